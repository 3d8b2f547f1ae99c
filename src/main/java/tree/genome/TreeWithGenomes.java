package tree.genome;

import tree.NewickString;
import tree.Tree;
import tree.loaders.GenomeLoader;

/**
 * protein Tree augmented with link to object, which explains Genomes ids
 *
 */
public class TreeWithGenomes extends Tree {
    
    /**
     * Not set by the constructor. It must be assigned before drawing, because TreeDrawer
     * dereferences it for every leaf.
     */
    public GenomeLoader genomeLoader;
    
    public TreeWithGenomes(NewickString ns){
        super(ns);
    }

}
