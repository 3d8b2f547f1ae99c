/*
 * Fills the genome name table from the TFBS genome names table on construction, then prints how
 * many entries loaded.
 */
package tree.loaders;

import fenvaLor.AccessDB;
import fenvaLor.tfbsTables.TFBSdbStructure;

public class TFBSGenomeLoader extends GenomeLoader{
    
    public TFBSGenomeLoader(){
        loadGenomeNames();
    }

    public void loadGenomeNames(){
        genomeNames=AccessDB.loadGenomeNames(TFBSdbStructure.genomeNames_tbl);
        System.out.println(genomeNames.size());
    }
}
