package threads;

import model.StateModel;

import optimization.mcmc.MCMCParameters;

import solver.MCMCFBSolver;

import tree.Tree;

public class FBThread2 extends FBThread {
  private MCMCFBSolver mfb;
  public FBThread2(Tree t,StateModel m,MCMCParameters p ){
	  mfb=new MCMCFBSolver(t,m,p);
  }
  public void run(){
	  try{
	  fb=mfb.solveSample(0);
	  } catch(Exception e){
		  fb.setException(e);
	  }
  }
}
