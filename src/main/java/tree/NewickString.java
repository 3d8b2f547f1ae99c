/*
 * Wraps a Newick string with a name, defaulting to "unnamed"; it can strip bootstrap values in
 * place and write the string to a file.
 */
package tree;

import java.io.FileWriter;
import java.io.PrintWriter;

public class NewickString {
   String name;
   String newickString;
   public NewickString(String newickString ){
	   this.newickString=newickString;
	   this.name="unnamed";
   }
   public NewickString(String name, String newickString ){
	   this.name=name;
	   this.newickString=newickString;
   }
   
   public String getName(){
	   return name;
   }
   
   public String getNewickString(){
	   return newickString;
   }
   
   public void removeBootstrap(){
	   // drop bootstrap values written after a closing bracket
	   String bootstrapRegex="\\)[\\d\\.]+:";
	   // Example: "(a:1,b:2)95:0.3" becomes "(a:1,b:2):0.3".
	   newickString=newickString.replaceAll(bootstrapRegex, "):");
   }
   
   public void writeToFile(String fileName){
       // Errors are printed as a stack trace, not thrown.
       try{
    	   PrintWriter pw=new PrintWriter(new FileWriter(fileName));
    	   pw.println(newickString);
    	   pw.close();
       }catch(Exception e){e.printStackTrace();}
   }
}
