/*
 * Identifies a locus by id, with optional version, operon, genome and COG ids; each constructor
 * sets a different subset and leaves the rest zero.
 */
package fenvaLor.dnaObjects;

public class Locus {
  public int id;
  public int version;
  public int operonId;
  public int genomeId;
  public int cogId;
  public Locus(int locusId){
	  this.id=locusId;
  }
  
  public Locus(int locusId, int version){
	  this.id=locusId;
	  this.version=version;
  }
  
  public Locus(int locusId, int version, int operonId){
	  this.id=locusId;
	  this.version=version;
	  this.operonId=operonId;
  }
  
  public Locus(int locusId, int version, int genomeId, int cogId){
	  this.id=locusId;
	  this.version=version;
	  this.genomeId=genomeId;
	  this.cogId=cogId;
  }
  
  /**
   * Equality compares id only, so loci with the same id but a different version, genome or COG are
   * equal.
   */
  public boolean equals(Object obj){
	  if(obj instanceof Locus){
		  if(((Locus)obj).id==this.id) return true;
		  else return false;
	  }
	  else return false;
  }
}
