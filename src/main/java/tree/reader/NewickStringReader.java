/*
 * Reads a Newick tree from a text file into a NewickString tagged with the file name; the finally
 * block closes the file even if reading fails.
 */
package tree.reader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.math.exception.NoDataException;

import tree.NewickString;

/**
 * read file with Tree in NewickString format
 *
 */
public class NewickStringReader {
    
    public static NewickString readFromFile(String fileName) throws IOException{
        BufferedReader br=new BufferedReader (new FileReader(fileName));
        try {
            return new NewickString(fileName,readFromBR(br));
        } finally {
            br.close();
        }
    }
    
    /**
     * Concatenates every remaining line with no line breaks. Throws NoDataException if the reader
     * is already at its end, while an empty first line still passes.
     */
    public static  String readFromBR(BufferedReader br) throws IOException{
         String line=br.readLine();
        if (line==null){
            throw( new NoDataException());
        }
        StringBuffer treeString=new StringBuffer();
        
        while (line!=null){
            treeString.append(line);
            line=br.readLine();
        }
        return new String(treeString);

    }
}
