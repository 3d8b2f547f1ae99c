package threads;

import model.StateModel;

import optimization.mcmc.MCMCParameters;

import solver.FBSolverLog;
import solver.MCMCFBSolver;

import tree.Tree;

public class FBThread2 extends FBThread {
  private MCMCFBSolver mfb;
  private Tree t;
  private StateModel m;
  public FBThread2(Tree t,StateModel m,MCMCParameters p ){
	  // Tree and model are kept so that a fallback solver can be built if the solve fails.
	  mfb=new MCMCFBSolver(t,m,p);
	  this.t=t;
	  this.m=m;
  }
  public void run(){
	  try{
	  fb=mfb.solveSample(0);
	  } catch(Exception e){
		  // the solve gave no result: a solver without leaf likelihoods carries the error
		  fb=new FBSolverLog(t,m,2);
		  fb.setException(e);
	  }
  }
}
