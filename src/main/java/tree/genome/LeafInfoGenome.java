/*
 * Leaf information that also carries a genome string. The second constructor unboxes a non-null
 * expected-state Byte for LeafInfo.
 */
package tree.genome;

import tree.LeafInfo;

public class LeafInfoGenome extends LeafInfo {
    
    String genome;
    
    public LeafInfoGenome (String id,String genome,double score){
        super (id,score);
        this.genome=genome;
    }
    
    public LeafInfoGenome (String id,String genome,double score,Byte expState){
        super (id,score,expState.byteValue());
        this.genome=genome;
    }
    
    public String getGenome(){
        return genome;
    }
}
