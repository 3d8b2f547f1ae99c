/*
 * Estimates posterior node states averaged over model parameters sampled by MCMC. solveSample
 * builds an FBSolverLog for the mode, runs the chain on it, averages posteriors over sampled items
 * in integrateFB, and counts events from the averaged best states.
 */
package solver;

import java.util.Hashtable;
import java.util.Iterator;

import model.StateModel;

import optimization.mcmc.MCMC;
import optimization.mcmc.MCMCParameters;

import tree.Tree;

public class MCMCFBSolver {

	private MCMCParameters param;
	public MCMC mcmc;
	private Tree tree;
	public StateModel model;
	/**
	 * Leaf arrays keyed by leaf name, used only in mode 3; null with the three-argument
	 * constructor.
	 */
	private Hashtable<String, double[]> priorsHash;
	
	public MCMCFBSolver(Tree t, StateModel m, MCMCParameters p) {
		this.tree = t;
		this.model = m;
		this.param = p;
	}
	//leaf priors given by leaf name
	public MCMCFBSolver(Tree t, StateModel m, MCMCParameters p, Hashtable<String, double[]> h) {
		this.tree = t;
		this.model = m;
		this.param = p;
		this.priorsHash = h;
	}
	
	/**
	 * Mode 3 reads leaf arrays from priorsHash, so it needs the four-argument constructor.
	 */
	public FBSolverLog solveSample(int mode) throws Exception {
		FBSolverLog FBModel;
		if (mode == 3) {
			FBModel = new FBSolverLog(tree, model, priorsHash);
		} else {
			FBModel = new FBSolverLog(tree, model, mode);
		}
		mcmc = new MCMC();
		mcmc.start(FBModel, param.getRateLimits(), param.getMCMCChainLength());		
		integrateFB(FBModel, mcmc.getSampleIter(param.getSampleStartPoint(), param.getSampleStep()));
		FBModel.countEvents();
		return FBModel;
	}

	/**
	 * For each sampled item, countBackP refreshes the change matrices and treeP under the new
	 * parameters before countForward adds posteriors into FBstore. Each node's sums are then
	 * divided by sampleSize, checked to be within 1e-6 of 1, and renormalized, and the first
	 * largest entry becomes FBstate; e.g. sums {1.2, 0.8} over 2 samples give {0.6, 0.4} and state
	 * 0.
	 */
	public void integrateFB(FBSolverLog f, MCMC.MCMCIterator iter) throws Exception {
		Hashtable<String, double[]> FBstore = new Hashtable<String, double[]>();
		Iterator<String> iterator = f.tree.v.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			FBstore.put(key, new double[model.getStatesNumber()]);
		}
		int sampleSize = 0;
		while (iter.hasNext()) {
			f.model.setParameters(iter.getNextItem());
			f.countBackP();
			f.countForward(FBstore);
			sampleSize++;
		}
		Iterator<String> iterator1 = f.tree.v.keySet().iterator();
		while (iterator1.hasNext()) {
			String key = iterator1.next();
			FBInfo fbi = f.tree.v.get(key).fbi;
			double[] r = new double[fbi.Forward.length];
			double[] s = FBstore.get(key);
			double maxP = 0; 
			double sum = 0;
			for (int i=0;i<r.length;i++) {
				r[i] = s[i] / sampleSize;
				sum +=r[i];
				if (r[i]>maxP) {maxP = r[i]; fbi.FBstate = i;}
			}		
			if (Math.abs(sum - 1.0) > 1e-6) {
				throw new Exception("Accumulated error in logarothm count!");
			}
			for (int i=0;i<r.length;i++) {
				r[i] = r[i]/sum;
			}
			fbi.FB = r;
		}
	}
	
	
}
