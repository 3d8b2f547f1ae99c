/*
 * Per-leaf data: an id, a mutable score and an expected state that stays null unless the
 * three-argument constructor supplies it.
 */
package tree;

public class LeafInfo {
  protected String id;
  protected double score;
  protected Byte expState=null;
  public LeafInfo(){
  	
  }
  
  public LeafInfo(String id,double score){
	  this.id=id;
	  this.score=score;
  }
  
  public LeafInfo(String id,double score,byte expState){
	  this.id=id;
	  this.expState=expState;
	  this.score=score;
 }
  public String getId(){
	  return id;
  }
  public double getScore(){
	 return score;
  }
  
  public void setScore(double d) {
	   this.score=d;	
  }
  
  public Byte getExpState(){
	  return this.expState;
  }
  
}
