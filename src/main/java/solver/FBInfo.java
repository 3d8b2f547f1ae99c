/*
 * Per-node forward-backward record filled by FBSolverLog: change matrix, log-space Backward, BackP
 * and Forward vectors, normalized posteriors FB, best-state indices, and printers rendering priors
 * or FB as bracketed comma lists.
 */
package solver;

public class FBInfo {
	
	public double[][] changeMatrix;
	public double[] priors;
	public double[] Backward;
	public double[] Forward;
	public double[] FB;
	public double[] BackP;
	
	public int FBstate;
	public int priorState;
	
	public String priorsToString() {
		StringBuilder s = new StringBuilder("[");
		for (int i=0;i<priors.length;i++) {
			if (i!=0) {s.append(',');}
			s.append(priors[i]);
		}
		s.append(']');
		return s.toString();
	}
	
	public  String posteriorsToString() {
		StringBuilder s = new StringBuilder("[");
		for (int i=0;i<FB.length;i++) {
			if (i!=0) {s.append(',');}
			s.append(FB[i]);
		}
		s.append(']');
		return s.toString();
	}

}
