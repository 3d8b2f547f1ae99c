package tree.genome;

import tree.LeafInfo;

public class LeafInfoGenome extends LeafInfo {
    
    String genome;
    
    public LeafInfoGenome (String id,String genome,double score2){
        super (id,score2);
        this.genome=genome;
    }
    
    public LeafInfoGenome (String id,String genome,double score2,Byte expState){
        super (id,score2,expState.byteValue());
        this.genome=genome;
    }
    
    public String getGenome(){
        return genome;
    }
}
