/*
 * Runs solveSample on its own thread and stores any exception in the solver rather than throwing
 * it.
 */
package threads;

import model.StateModel;

import solver.FBSolverLog;

import tree.Tree;

public class FBThread0 extends FBThread {
   public FBThread0(Tree t,StateModel m){
	   fb=new FBSolverLog(t,m,0);
   }
   public void run(){
	   try{
	   fb.solveSample();
	   } catch(Exception e){
		   fb.setException(e);
	   }
   }
}
