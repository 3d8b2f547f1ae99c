/*
 * Runs a forward-backward pass in log space over a binary tree whose node states follow a
 * StateModel. The constructors attach an FBInfo to every node in t.v and seed leaf Backward
 * vectors. countBackP then recurses post-order, building each node's change matrix and upward
 * message, and combines the root with the model's log equilibrium frequencies into treeP.
 * countForward runs pre-order to derive Forward vectors and normalized posteriors, so it needs
 * treeP and the change matrices from the latest countBackP. countEvents compares best states along
 * edges and at leaves, and the print methods report the results.
 */
package solver;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import model.StateModel;

import org.apache.commons.math.MathException;

import solver.resultObjects.Correction;
import solver.resultObjects.Event;

import tree.Tree;
import tree.Tree.proteinTreeElement;

import util.math.LogRoma;

public class FBSolverLog {

	/**
	 * Log-likelihood given to a leaf's observed state when it is seeded one-hot; 1e-16 sits just
	 * above log(1) = 0.
	 */
	public static final double pseudoLog1 = 1e-16;
	/**
	 * Log-likelihood given to every non-observed state of a one-hot seeded leaf.
	 */
	public static final double pseudoLog0 = Math.log(1.0 - Math.exp(1e-16)); 
	public static final double sumErrorThreshold = 1e-16;
	/**
	 * Set only through setException; read by hasError and getErrorText.
	 */
	private Exception e;

	Tree tree;
	public StateModel model;
	proteinTreeElement root;

	int mode; //0 - continuous, 1 - discrete, 3 - given leaf priors
	/**
	 * Log total tree probability from countBackP; posteriors subtract it before exponentiating.
	 */
	double treeP;
	int eventCounter;
	int correctionsCounter;
	/**
	 * Edges whose endpoint best states differ, bucketed [parent state][child state]; corrections
	 * holds leaves whose prior state differs from the best state, bucketed [prior][best]; a null
	 * cell means none.
	 */
	ArrayList<Event>[][] events;
	ArrayList<Correction>[][] corrections;

	/**
	 * Allocates fresh arrays sized to the model's state count on every node in t.v; only leaves
	 * get Backward seeded, and a mode other than 0 or 1 leaves their Backward all zero.
	 */
	public FBSolverLog(Tree t, StateModel m, int mode) {
		this.tree = t;
		this.model = m;
		this.root = t.getRoot();
		this.mode = mode;
		int n = m.getStatesNumber();
		Iterator<String> iterator = t.v.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			proteinTreeElement pte = t.v.get(key);
			pte.fbi = new FBInfo();
			pte.fbi.changeMatrix = new double[n][n];
			pte.fbi.Backward = new double[n];
			if (pte.isLeaf) {
				if (mode == 0) {
					setLeafLikelihoodsAndPriors(pte,pte.fbi.Backward);
				} else if (mode == 1) {
					getLeafDiscreteLikelihoods(pte,pte.fbi.Backward);					
				}
			}
			pte.fbi.Forward = new double[n];
			pte.fbi.BackP = new double[n];
		}
	}
	
	/**
	 * Each leaf's Backward is the caller's array for its name, shared rather than copied, and
	 * priorState is its first largest entry, e.g. {0.2, 0.5, 0.5} gives 1. Throws if a leaf name
	 * is absent from h or its array length differs from the state count.
	 */
	public FBSolverLog(Tree t, StateModel m, Hashtable<String, double[]> h) throws Exception {
		this.tree = t;
		this.model = m;
		this.root = t.getRoot();
		this.mode = 3;
		int n = m.getStatesNumber();
		Iterator<String> iterator = t.v.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			proteinTreeElement pte = t.v.get(key);
			pte.fbi = new FBInfo();
			pte.fbi.changeMatrix = new double[n][n];
			pte.fbi.Backward = new double[n];
			if (pte.isLeaf) {
				if (!h.containsKey(pte.name)) {
					throw new Exception("no hay hoja este :"+pte.name);
				} else {
					double[] p = h.get(pte.name);
					if (m.getStatesNumber() != p.length) {
						throw new Exception("the array length is not the same as states number:"+pte.name);
					}
					pte.fbi.priors = p;
					pte.fbi.Backward = pte.fbi.priors;
					for (int i=1;i<p.length;i++) {
						if (p[i] > p[pte.fbi.priorState]) {pte.fbi.priorState = i;}
					}
				}
			}
			pte.fbi.Forward = new double[n];
			pte.fbi.BackP = new double[n];
		}				
	}
	public void setException(Exception error) {
		this.e = error;
	}


	/**
	 * The backward pass comes first because the forward pass needs treeP, BackP and the change
	 * matrices; events come last because they read the FBstate set by the forward pass.
	 */
	public double solveSample() throws Exception {
		countBackP();
		countForward(root);
		countEvents();
		return treeP;
	}
	
	public double countOnlyP() throws MathException {
		countBackP();
		return treeP;
	}

	/**
	 * Root Forward is the model's log equilibrium frequency; treeP folds Backward[i] + Forward[i]
	 * over all root states with LogRoma.logSum, with the first term seeding the accumulator.
	 */
	protected void countBackP() throws MathException {
		countBackward(root);
		treeP = 0;
		root.fbi.Forward = getRootStateLogFrequency();
		for (int i=0;i<root.fbi.Backward.length;i++) {
			double p = root.fbi.Backward[i] + root.fbi.Forward[i];
			if (i == 0) {
				treeP = p;
			} else {
				treeP = LogRoma.logSum(treeP, p);
			}
		}
	}

	/**
	 * Post-order: a non-leaf's Backward[i] is the sum of both children's BackP[i], which is the
	 * product of their messages in log space; leaves keep their seeded values.
	 */
	private void countBackward(proteinTreeElement t) throws MathException {
		if (!t.isLeaf) {
				countOneChildBackP(t.leftChild);
				countOneChildBackP(t.rightChild);
				for (int i=0;i<t.leftChild.fbi.BackP.length;i++) {
					t.fbi.Backward[i] = t.leftChild.fbi.BackP[i] + t.rightChild.fbi.BackP[i];
				}

		}
	}

	/**
	 * Recurses first so the child's Backward is final, then has the model fill the child's change
	 * matrix for its parentDist. BackP[i] folds log(M[i][j]) + Backward[j] over child states j
	 * with LogRoma.logSum, so row i is the parent's state; a zero matrix entry gives a
	 * negative-infinity term.
	 */
	private void countOneChildBackP(proteinTreeElement t)
			throws MathException {
		countBackward(t);
		model.countChangeMatrix(t.parentDist, t.fbi);
		for (int i=0;i<t.fbi.changeMatrix.length;i++) {
			for (int j=0;j<t.fbi.changeMatrix[i].length;j++) {
				double p = Math.log(t.fbi.changeMatrix[i][j]) + t.fbi.Backward[j];
				if (j == 0) {
					t.fbi.BackP[i] = p;
				} else {
					t.fbi.BackP[i] = LogRoma.logSum(t.fbi.BackP[i], p);
				}
			}
		}
	}

	/**
	 * The root keeps the Forward set by countBackP. For any other node, Forward[j] folds over
	 * parent states i the neighbor's BackP[i], the parent's Forward[i] and log M[i][j] from this
	 * node's own change matrix, so the parent must be processed first.
	 */
	private void countForwardValues(proteinTreeElement t) throws MathException {
		if (t.parent != null) {
			proteinTreeElement neighb = t.getNeighbor();
			t.fbi.Forward = new double[t.parent.fbi.Forward.length];
			for (int j=0;j<t.parent.fbi.Forward.length;j++) {
				double sumI = 0;
				for (int i=0;i<t.parent.fbi.Forward.length;i++) {
					double p = neighb.fbi.BackP[i] + t.parent.fbi.Forward[i] + Math.log(t.fbi.changeMatrix[i][j]);
					if (i == 0) {
						sumI = p;
					} else {
						sumI = LogRoma.logSum(sumI,p);
					}
				}
				t.fbi.Forward[j] = sumI;
			}
		}
	}

	/**
	 * Pre-order: posterior FB[i] = exp(Forward[i] + Backward[i] - treeP). If these sum more than
	 * 1e-6 away from 1 it throws; otherwise they are renormalized. FBstate is the first index with
	 * the largest value, e.g. {0.3, 0.7} gives 1.
	 */
	private void countForward(proteinTreeElement t) throws Exception {
		countForwardValues(t);		
		double maxP = 0;
		double[] FB =  new double[t.fbi.Forward.length];
		double sum = 0;
		for (int i=0;i<t.fbi.Forward.length;i++) {
			FB[i] = Math.exp(t.fbi.Forward[i] + t.fbi.Backward[i]-treeP);
			sum += FB[i];
			if (FB[i]>maxP) {maxP = FB[i]; t.fbi.FBstate = i;}
		}
		if (Math.abs(sum - 1.0) > 1e-6) {
			throw new Exception("Accumulated error in logarothm count!");
		}
		for (int i=0;i<FB.length;i++) {
			FB[i] = FB[i]/sum;
		}
		t.fbi.FB = FB;
		if (!t.isLeaf) {
			countForward(t.leftChild);
			countForward(t.rightChild);
		}
	}

	protected void countForward(Hashtable<String, double[]> store) throws MathException {
		countForward(root, store);
	}

	/**
	 * Sampling variant: adds this node's unnormalized posteriors into store's array for its name,
	 * with no sum check and no FBstate. Repeated calls accumulate, so the caller divides by the
	 * sample count; store needs an entry for every node.
	 */
	protected void countForward(proteinTreeElement t, Hashtable<String, double[]> store) throws MathException {
		countForwardValues(t);
		double[] storeFB = store.get(t.name);
		for (int i=0;i<storeFB.length;i++) {
			storeFB[i] += Math.exp(t.fbi.Forward[i] + t.fbi.Backward[i]-treeP);
		}
		if (!t.isLeaf) {
			countForward(t.leftChild,store);
			countForward(t.rightChild, store);
		}
	}

	/**
	 * With an observed state the leaf is seeded one-hot. Otherwise the model sets the leaf's state
	 * probabilities and writes its score's log-likelihoods into res, and priorState keeps its
	 * default 0 here.
	 */
	private void setLeafLikelihoodsAndPriors(proteinTreeElement t, double[] res) {
		if (t.inf.getExpState() != null) {
			int i = t.inf.getExpState();
			t.fbi.priors = new double[res.length];
			t.fbi.priorState = i;
			for (int j=0;j<res.length;j++) {
				if (j == i) {
					res[j] = pseudoLog1;
					t.fbi.priors[j] = 1.0;
				} else {
					res[j] = pseudoLog0;
					t.fbi.priors[j] = 0.0;
				}
			}
		} else {
			model.setStateProbabilities(t);
			model.getLoglihoods(t.inf.getScore(), res);
		}			
	}
	
	/**
	 * Discrete mode always seeds one-hot, so every leaf needs an observed state; unboxing a
	 * missing one throws NullPointerException.
	 */
	private void getLeafDiscreteLikelihoods(proteinTreeElement t, double[] res) {
		int i = t.inf.getExpState();
		t.fbi.priors = new double[res.length];
		t.fbi.priorState = i;
		for (int j=0;j<res.length;j++) {
			if (j == i) {
				res[j] = pseudoLog1;
				t.fbi.priors[j] = 1.0;
			} else {
				res[j] = pseudoLog0;
				t.fbi.priors[j] = 0.0;
			}
		}
	}

	private double[] getRootStateLogFrequency() {
		return model.getEndEqLogFrequency();
	}

	/**
	 * Rebuilds both grids and counters from scratch, so repeated calls don't accumulate. It reads
	 * FBstate and priorState, so a forward pass or integrateFB must come first.
	 */
	protected void countEvents() {
		int n = model.getStatesNumber();
		events = new ArrayList[n][n];
		corrections = new ArrayList[n][n];
		eventCounter = 0;
		correctionsCounter = 0;
		Iterator<proteinTreeElement> iterator = tree.v.values().iterator();
		while (iterator.hasNext()) {
			proteinTreeElement node = iterator.next();
			countEvents(node);
		}
	}

	private void countEvents(proteinTreeElement node) {
		// The root has no incoming edge.
		if (node.parent == null) {return;}
		if (node.parent.fbi.FBstate != node.fbi.FBstate) {
			eventCounter++;
			Event e = new Event(node.parent.fbi.FBstate, node.fbi.FBstate, node);
			if (events[node.parent.fbi.FBstate][node.fbi.FBstate] == null) {
				events[node.parent.fbi.FBstate][node.fbi.FBstate] = new ArrayList<Event>();
			}
			events[node.parent.fbi.FBstate][node.fbi.FBstate].add(e);
		}
		// For leaves, compare the seeded prior state with the posterior best state.
		if (node.isLeaf && node.fbi.priorState!=node.fbi.FBstate) {
			correctionsCounter++;
			if (corrections[node.fbi.priorState][node.fbi.FBstate] == null){
				corrections[node.fbi.priorState][node.fbi.FBstate] = new ArrayList<Correction>();
			}
			corrections[node.fbi.priorState][node.fbi.FBstate].add(new Correction(node));
		}
	}

	/**
	 * Prints the total, then each non-empty [from][to] cell in row-major order with state names;
	 * countEvents must have run first, or events is null.
	 */
	private void addEventsToPw(PrintWriter pw) {
		pw.println("Events number:"+eventCounter);
		for (int i=0;i<events.length;i++) {
			for (int j=0;j<events[i].length;j++) {
				if (events[i][j]!= null) {
					pw.println("Events ("+events[i][j].size()+") from state "+model.getStateName(i)+ " to state "+model.getStateName(j)+":");
					Iterator<Event> iterator = events[i][j].iterator();
					while (iterator.hasNext()) {
						pw.println(iterator.next().toString());
					}
				}
			}
		}
	}

	/**
	 * Same layout as addEventsToPw, for corrections keyed by prior and best state.
	 */
	private void addCorrectionsToPw(PrintWriter pw) {
		pw.println("Corrections number:"+correctionsCounter);
		for (int i=0;i<corrections.length;i++) {
			for (int j=0;j<corrections[i].length;j++) {
				if (corrections[i][j]!= null) {
					pw.println("Corrections ("+corrections[i][j].size()+") from state "+model.getStateName(i)+ " to state "+model.getStateName(j)+":");
					Iterator<Correction> iterator = corrections[i][j].iterator();
					while (iterator.hasNext()) {
						pw.println(iterator.next().toString());
					}
				}
			}
		}
	}

	/**
	 * One line per node in t.v iteration order, giving name then FB; FB must be set on every node.
	 */
	private void addAllNodeValuesToPw(PrintWriter pw) {
		pw.println("Node state probabilities values:");
		Iterator<String> iterator = tree.v.keySet().iterator();
		while (iterator.hasNext()) {
			String tn = iterator.next();
			proteinTreeElement t = tree.v.get(tn);
			pw.println(t.name+" "+t.fbi.posteriorsToString());
		}	
	}

	/**
	 * Any failure, including opening the file, is printed and swallowed, so callers get no signal.
	 */
	public void writeResultsToFile(String fileName, boolean onlyEvents) {
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(fileName));
			addResultsToPw(pw, onlyEvents);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sections in order: treeP, events, corrections, then per-node posteriors unless onlyEvents is
	 * set.
	 */
	public void addResultsToPw(PrintWriter pw, boolean onlyEvents) {
		pw.println("Log treeP: "+treeP);
		pw.println();
		addEventsToPw(pw);
		pw.println();
		addCorrectionsToPw(pw);
		if (!onlyEvents) {
			pw.println();
			addAllNodeValuesToPw(pw);
		}		
	}

	public Tree getTree() {
		return tree;
	}

	public double getTreeP() {
		return treeP;
	}

	public StateModel getModel() {
		return model;
	}

	public int getEventsNumber() {
		return eventCounter;
	}
	public int getCorrectionNumber() {
		return correctionsCounter;
	}


	/**
	 * Returns the internal grids, not copies; null cells mean no entries.
	 */
	public ArrayList<Event>[][] getEvents() {
		return events;
	}

	public ArrayList<Correction>[][] getCorrections() {
		return corrections;
	}
	
	public boolean hasError() {
		if (e != null) {
			return true;
		}
		return false;
	}
	/**
	 * Meaningful only after hasError returns true; with no error recorded, e is null.
	 */
	public String getErrorText() {
		return e.getMessage();
	}



}
