/*
 * Simulates a random binary tree with a hidden state at each node and a score at each leaf, then
 * compares simulated states with inferred ones. generateTree draws the root state from the model's
 * equilibrium frequencies and grows both subtrees through generateNode. Each edge gets a length
 * sampled from the distances histogram and a state drawn from the model's change probabilities for
 * that length. A branch stops once its distance from the root reaches distToRoot, and that node
 * becomes a leaf scored from its state's distribution. countMatches measures agreement between
 * simState and fbi.FBstate.
 */
package tree.generator;

import java.util.Hashtable;
import java.util.Iterator;

import model.StateModel;

import org.apache.commons.math.MathException;

import tree.LeafInfo;
import tree.Tree;
import tree.Tree.proteinTreeElement;

import util.gisto.Histogramm;

public class ScoredTreeSimulator {
    
    /**
     * Counts edges whose child state differs from the parent's; generateTree resets it.
     */
    public int eventCounter;
    StateModel model;
    double distToRoot;
    int nodeCounter=0;
    Histogramm distances;
    
    public ScoredTreeSimulator (StateModel model,double distThreshold,Histogramm distances){
        this.model=model;
        this.distToRoot=distThreshold;
        this.distances=distances;
    }
    
    public Tree generateTree() throws MathException{
        // Both counters restart, so node names begin at node0 for each tree.
        eventCounter=0;
        nodeCounter=0;
        Tree t= new Tree();
        t.v=new Hashtable<String, proteinTreeElement>();
        String name="node"+nodeCounter;
        proteinTreeElement root= new proteinTreeElement(name);
        nodeCounter++;
        int state=generateState(model.getEqFrequency());
        root.simState=state;
        root.isLeaf=false;
        t.v.put(name,root);
        generateNode(root,t,0,true);
        generateNode(root,t,0,false);
        t.root=root;
        return t;
    }
    
    /**
     * sumDist is the path length from the root to parent; each call adds one node named node plus
     * the running nodeCounter.
     */
    private void generateNode(proteinTreeElement parent,Tree t,double sumDist,boolean isLeft) throws MathException{
        double d=generateDistance();
        int prevState=parent.simState;
        int state=generateState(model.countStateChangeProb(d, prevState));
        
        if (state!=prevState){
            eventCounter++;
        }
        sumDist+=d;
        String name="node"+nodeCounter;
        proteinTreeElement newNode=new proteinTreeElement(name);
        nodeCounter++;
        newNode.parentDist=d;
        newNode.parent=parent;
        if (isLeft){
            parent.leftChild=newNode;
        } else {
            parent.rightChild=newNode;
        }
        newNode.simState=state;
        t.v.put(name, newNode);
        // Example: distToRoot 1.0 and a path of 0.7 plus d 0.4 give 1.1, so this node becomes a
        // leaf.
        if (sumDist<distToRoot){
            newNode.isLeaf=false;
            generateNode(newNode,t,sumDist,true);
            generateNode(newNode,t,sumDist,false);
        } else {
            newNode.inf=new LeafInfo();
            newNode.inf.setScore(model.distributions[state].generateRandomValue());
        }
    }
    
    /**
     * Picks index i with probability d[i] by comparing one uniform draw to the running sum; if
     * rounding leaves the sum below the draw, the last index is returned.
     */
    private int generateState(double [] d){
        double r=Math.random();
        double sum=0;
        for (int i=0;i<d.length;i++) {
            sum+=d[i];
            if (r<sum) {
                return i;
            }
        }
        return d.length-1;
    }
    
    /**
     * Rejection sampling: a uniform value in [0,1) is accepted with probability equal to its
     * histogram bin's count over the total, so accepted distances follow the histogram's shape.
     */
    private double generateDistance (){
        double currD;
        while (true){
            currD=Math.random();
            int ind=distances.getSepIndex(currD);
            double p= ((double)distances.h[ind])/distances.sum;
            boolean rejected=Math.random()>p;
            if (!rejected) {
                break;
            }
        }
        return currD;
    }
    
    /**
     * Returns {nodeCount, leafCount, FP, TP, FN, TN}; every node needs fbi set. The first two
     * count internal nodes and leaves whose simulated and FB states agree. For each edge where
     * either end disagrees, FP counts a change in FB states and FN a change in simulated states.
     * Otherwise TP or TN records whether the state changed.
     */
    public static int[] countMatches(Tree t){
        int leafCount=0;
        int nodeCount=0;
        int FP=0;
        int FN=0;
        int TP=0;
        int TN=0;
        Iterator<String> iterator=t.v.keySet().iterator();
        while (iterator.hasNext()){
            String e=iterator.next();
            proteinTreeElement pte=t.v.get(e);
            if (pte.simState==pte.fbi.FBstate){
                if (pte.isLeaf){
                    leafCount++;
                } else{
                    nodeCount++;
                }
            }
            if (pte.parent!=null){
                if (pte.simState!=pte.fbi.FBstate || pte.parent.simState!=pte.parent.fbi.FBstate){
                    if (pte.fbi.FBstate!=pte.parent.fbi.FBstate) {
                        FP++;
                    }
                    if (pte.simState!=pte.parent.simState){
                        FN++;
                    }
                } else {
                    if (pte.simState!=pte.parent.simState){
                        TP++;
                    } else {
                        TN++;
                    }
                }
            }
        }
      return new int[]{nodeCount,leafCount,FP,TP,FN,TN};
    }
}
