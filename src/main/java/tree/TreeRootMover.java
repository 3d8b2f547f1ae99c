/*
 * Re-roots a binary tree by moving its root onto an existing branch. countMaxPairD makes one
 * post-order pass that yields a distance pairD and a leaf argMax. setPointOfReroot then climbs
 * from argMax by half of pairD and stores the node it reaches in the static pointOfReroot.
 * moveRoot inserts a new root on that node's parent branch, and change reverses parent links from
 * there up to the old root, which is then spliced out and dropped from the name map.
 */
package tree;

/**
 * movers root of Tree to new position without changing
 * tree topology
 *
 */
public class TreeRootMover {
    
    private static Tree.proteinTreeElement pointOfReroot;
    
    public static void moveRoot(Tree t){
        Tree.proteinTreeElement oldRoot=t.getRoot();
       
        maxDist md=countMaxPairD(oldRoot);
        // Distance still to climb from argMax to the new root.
        double d=md.pairD/2;
        // Example: argMax branch 1, its parent's branch 4 and d=3 give pointOfReroot = that parent
        // and extraD=2.
        double extraD=setPointOfReroot(md.argMax,d);
        
        // Part of the split branch above the new root: 4-2=2 in that example.
        double d2=pointOfReroot.parentDist-extraD;
        pointOfReroot.parentDist=extraD;
        // On a branch just below the old root no node is inserted: d2 moves onto the neighbour's
        // branch and the old root stays.
        if (pointOfReroot.parent.parent==null){
           pointOfReroot.getNeighbor().parentDist+=d2;
            return; 
        }
        Tree.proteinTreeElement tnext=pointOfReroot.parent;
        
        String rootName="root";
        while (t.v.containsKey(rootName)){
            rootName+="_2";
        }
        Tree.proteinTreeElement root= new Tree.proteinTreeElement(rootName,pointOfReroot,tnext);
        
        // The new root takes pointOfReroot's child slot, which change(tnext, root, ...) then finds
        // and replaces with tnext's old parent.
        if (pointOfReroot.isLeftChild()){
            tnext.leftChild=root;
        } else {
            tnext.rightChild=root;
        }
        root.parent=tnext;
        pointOfReroot.parent=root;
        change(tnext,root,d2);
        // Cleared after change, which made root the parent of tnext.
        root.parent=null;
        oldRoot.delLinks();
        t.v.remove(oldRoot.name);
        t.v.put(rootName,root);
        t.root=root;
    }
    
    /**
     * Walks up from t toward the old root, making each node a child of the node below it and
     * giving it the branch length that node used to carry. At the old root, which has no parent,
     * its other child is attached directly to newParent with the two lengths summed, so the old
     * root drops out of the tree.
     */
    private static void change(Tree.proteinTreeElement t, Tree.proteinTreeElement newParent,double newParentDist){
        if (t.parent==null){
             Tree.proteinTreeElement neighb;
             if (t.leftChild==newParent){
                 neighb=t.rightChild;
             } else {
                 neighb=t.leftChild;
             }
             neighb.parent=newParent;
             neighb.parentDist+=newParentDist;
             if (newParent.leftChild==t){
                 newParent.leftChild=neighb;
             } else {
                 newParent.rightChild=neighb;
             }
             return;
        }
        Tree.proteinTreeElement tmp=t.parent;
        double tmpd=t.parentDist;
        t.parent=newParent;
        t.parentDist=newParentDist;
        if (t.leftChild==newParent){
            t.leftChild=tmp;
        } else {
            t.rightChild=tmp;
        }
        change(tmp,t,tmpd);
    }
    
    /**
     * Post-order: d is the largest distance from t down to a leaf, argMax is that leaf, and pairD
     * is the larger of the kept child's pairD and the sum of both child depths at t. Example:
     * child depths 3 and 2 give d=3 and pairD of at least 5.
     */
    private static maxDist countMaxPairD(Tree.proteinTreeElement t){
        if (t.isLeaf){
            return new maxDist(t);
        }
        maxDist dl=countMaxPairD(t.leftChild);
        maxDist dr=countMaxPairD(t.rightChild);
        double d1=dl.d+t.leftChild.parentDist;
        double d2=dr.d+t.rightChild.parentDist;
        maxDist res;
        if (d1>d2){
            dl.d=d1;
            res=dl;
        } else {
            dr.d=d2;
            res=dr;
        }
        double max=d1+d2;
        if (max>res.pairD){
            res.pairD=max;
        }
        return res;
    }
    
    /**
     * Result for one subtree; the same object is passed up and updated at each level.
     */
    private static class maxDist {
        double d;         
        double pairD;
        Tree.proteinTreeElement argMax;
        public maxDist (Tree.proteinTreeElement t){
            argMax=t;
        }
    }
    
    /**
     * Subtracts branch lengths going up while d exceeds the current one, so the returned d is at
     * most pointOfReroot.parentDist.
     */
    private static double setPointOfReroot(Tree.proteinTreeElement leaf,double d){
        while(d-leaf.parentDist>0){
            d-=leaf.parentDist;
            leaf=leaf.parent;
        }
        pointOfReroot=leaf;
        return d;
    }
    
    public static void main (String [] args){
        NewickString ns= new NewickString("((A:1,B:2):0,C:3,(D:10,E:5):2);");
        System.out.println(ns.newickString);
        Tree t= new Tree(ns);
        Tree.proteinTreeElement root=t.getRoot();
        maxDist md=countMaxPairD(root);
        System.out.println(md.d+" "+md.pairD+" "+md.argMax.name);
        System.out.println(t.makeNewickString(true).newickString);
        moveRoot(t);
        t.printNodes();
        System.out.println(t.makeNewickString(true).newickString);
    }
    
    
}
