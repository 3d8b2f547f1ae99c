/*
 * Holds a position on a scaffold with begin, end and length; only strand "-" gives dir false, and
 * only circ 1 sets isCircular.
 */
package fenvaLor.dnaObjects;

public class DnaPosition {
  public int scaffoldId;
  public boolean dir;
  public int begin;
  public int end;
  public boolean isCircular;
  public int length;
  
  public DnaPosition(int scaffoldId,String strand,int begin,int end,int circ,int length){
	  this.scaffoldId=scaffoldId;
	  dir=true;
	  if(strand.equals("-")) dir=false;
	  this.begin=begin;
	  this.end=end;
	  if(circ==1) this.isCircular=true;
	  this.length=length;
  }
  
  public String toString(){
	  return scaffoldId+" "+dir+" "+begin+" "+end+" "+isCircular+" "+length;
  }
}
