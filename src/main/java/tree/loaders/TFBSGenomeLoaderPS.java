/*
 * Fills the genome name table from ps_genomeNames_tbl on construction, without printing its size.
 */
package tree.loaders;

import fenvaLor.AccessDB;
import fenvaLor.tfbsTables.TFBSdbStructure;

public class TFBSGenomeLoaderPS extends GenomeLoader {
    
    public TFBSGenomeLoaderPS(){
        loadGenomeNames();
    }
    
    public void loadGenomeNames(){
        genomeNames=AccessDB.loadGenomeNames(TFBSdbStructure.ps_genomeNames_tbl);
    }

}
