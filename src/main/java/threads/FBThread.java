/*
 * Thread base whose subclasses fill fb, read back through getResult.
 */
package threads;

import solver.FBSolverLog;

public abstract class FBThread extends Thread {
  protected FBSolverLog fb;
  public FBSolverLog getResult(){
	  return this.fb;
  } 
}
