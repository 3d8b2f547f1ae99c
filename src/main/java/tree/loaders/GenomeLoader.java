package tree.loaders;

import java.util.Hashtable;

/**
 * load table with names of genomes
 *
 */
public abstract class GenomeLoader {
    
    Hashtable<Integer,String> genomeNames;
    
    public abstract void loadGenomeNames();
    
    /**
     * Returns null for an unknown id; fails before loadGenomeNames has run.
     */
    public String getGenomeName(int gId){
        return genomeNames.get(gId);
    }


}
