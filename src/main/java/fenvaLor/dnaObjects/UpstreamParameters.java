/*
 * Holds a left and a right coordinate, set once at construction.
 */
package fenvaLor.dnaObjects;

public class UpstreamParameters {
   public int leftCoord;
   public int rightCoord;
   public UpstreamParameters(int left,int right){
	   this.leftCoord=left;
	   this.rightCoord=right;
   }
}
