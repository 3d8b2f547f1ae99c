/*
 * Records a change from one state to another on the branch into a tree node, with p taken as the
 * product of the parent's FB value for the from state and the node's FB value for the to state.
 */
package solver.resultObjects;

import tree.Tree;

public class Event {
int from;
int to;
double p;
double avgDistToLeafs;
Tree.proteinTreeElement t;
public Event(int from,int to,Tree.proteinTreeElement t){
	this.from=from;
	this.to=to;
	this.t=t;
	// Example: parent FB[from]=0.8 and node FB[to]=0.6 give p=0.48; this needs the node to have a
	// parent.
	p=t.parent.fbi.FB[from]*t.fbi.FB[to];
	avgDistToLeafs=t.countAvgToLeafs();
}
public String toString(){
	StringBuilder s=new StringBuilder(from+">"+to+" "+t.name);
	s.append(" p="+p+"(parent p"+t.parent.fbi.posteriorsToString());
	s.append(" this p"+t.fbi.posteriorsToString());
	s.append(" parent dist="+t.parentDist+" avg dist to leafs="+avgDistToLeafs);
	return s.toString();
}
public int getFrom(){
	return from;
}
public int getTo(){
	return to;
}
public double getP(){
	return p;
}
public String getNodeName(){
	return t.name;
}
public double getAvgDistToLeafs(){
	return avgDistToLeafs;
}
}
