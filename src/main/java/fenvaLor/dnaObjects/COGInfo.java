/*
 * Holds one COG record's id, function code, description and gene name; toString joins them
 * tab-separated as id, fun, geneName, descr.
 */
package fenvaLor.dnaObjects;

public class COGInfo {
	public int id;
	public String descr;
	public String fun;
	public String geneName; 
	public COGInfo(int id,String fun,String descr,String gName){
		this.id=id;
		this.descr=descr;
		this.fun=fun;
		this.geneName=gName;
	}
	
	public String toString(){
		return id+"\t"+fun+"\t"+geneName+"\t"+descr;
	}
}
