/*
 * Wraps one protein tree leaf and prints its prior state, its FBstate, its name, and its prior and
 * posterior values.
 */
package solver.resultObjects;

import tree.Tree;

public class Correction {
public Tree.proteinTreeElement leaf;
public Correction(Tree.proteinTreeElement t){
	leaf=t;
}
public String toString(){
	StringBuilder s=new StringBuilder(leaf.fbi.priorState+">"+leaf.fbi.FBstate+" "+leaf.name+" priors");
	s.append(leaf.fbi.priorsToString());
	s.append("] posteriors"+leaf.fbi.posteriorsToString());
	return s.toString();
}
}
