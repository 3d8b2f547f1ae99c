/*
 * Parses a square matrix file: the first non-blank line lists state names, and each later
 * non-blank line starts with the matching name followed by one value per name. read opens the file
 * and closes it in a finally block around readFromBR.
 */
package util.math.matrix;

import java.io.BufferedReader;
import java.io.FileReader;

import org.apache.commons.math.exception.NoDataException;

public class MatrixReader {

    public static MatrixWithHeader read(String fileName) throws Exception {
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        try {
            return readFromBR(br);
        } finally {
            br.close();
        }
    }

    public static MatrixWithHeader readFromBR(BufferedReader br) throws Exception {
        String line = br.readLine();
        while (line != null && line.trim().equals(""))    /* skip blank lines before the header */
            line = br.readLine();
        if (line == null)
            throw new NoDataException();
        // Names are separated by runs of spaces, tabs or semicolons, and their count fixes the
        // matrix size.
        String[] header = line.trim().split("[ \t;]+");
        final int size = header.length;

        double[][] data = new double[size][size];
        for (int i = 0; i < header.length; i++) {
            line = br.readLine();
            if (line == null)
                throw new Exception("Error in matrix file: Wrong column length");
            // A blank line between rows decrements i, so the same row index is read again.
            if (!line.trim().equals("")) {
                String[] lineArray = line.trim().split("[ \t;]+");

                // A row needs its label plus size values; the reported line number i+2 assumes no
                // blank lines were skipped.
                if (lineArray.length-1 != size)
                    throw new Exception("Error in matrix file: Wrong row length at line "+(i+2));

                // Row i must carry the i-th header name, so the header "A B" needs rows starting
                // with "A" and then "B".
                if (!lineArray[0].equals(header[i]))
                    throw new Exception("Error in matrix file: Inconsistent row and column state names");
                for (int j = 0; j < size; j++)
                    data[i][j] = Double.parseDouble(lineArray[j+1]);
            } else
                i--;
        }
        return new MatrixWithHeader(data, header);
    }

}
