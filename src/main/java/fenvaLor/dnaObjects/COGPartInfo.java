/*
 * Holds a COG id together with a size and a value p.
 */
package fenvaLor.dnaObjects;

public class COGPartInfo {
 public int id;
 public int size;
 public double p;
 public COGPartInfo(int id,int s,double p){
	 this.id=id;
	 this.size=s;
	 this.p=p;
 }
}
