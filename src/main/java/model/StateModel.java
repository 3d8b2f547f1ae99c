package model;

import java.util.Hashtable;

import model.distributions.ScoreDistributionInterface;

import org.apache.commons.math.MathException;

import solver.FBInfo;

import tree.Tree;

/**
 * State model
 * 
 * also contains information regarding for state likelihood computation
 *
 */
public abstract class StateModel {
	
	// synonyms for state names
	private final String[] stateName;
	/**
	 * Maps a state name to its index. With duplicate names the last index wins.
	 */
	private final Hashtable<String,Integer> nameState;
	
	/**
	 * distributions for computation of existance likelihoods in each state
	 */
	public ScoreDistributionInterface[] distributions = null;
	
	/**
	 * stationary state frequencies (equilibrium frequencies)
	 */
	protected double[] eq;
	
	/**
	 * states frequencies (probabilities) in the end of the tree
	 */
	private double[] endeq;
	/**
	 * the same in logarithmic scale
	 */
	private double[] endeqLog;
	
	// default 10^-5
	public final double pseudoCountDistance = 1e-05;
	
	/**
	 * A null dh leaves distributions null, and the likelihood methods then throw. Each name must
	 * have an entry in dh. A null q skips setParameters, so rates must be set before use.
	 * setParameters runs before subclass field initializers, so any such initializer would
	 * overwrite what it sets.
	 */
	public StateModel(Hashtable<String,ScoreDistributionInterface> dh, String[] name, double[][] q) throws Exception{
		
		stateName = name;
		if(dh!=null) 
			distributions = new ScoreDistributionInterface[name.length];
		eq = new double[name.length];
		// end statistics
		endeq = new double[name.length];
		endeqLog = new double[name.length];
		
		nameState = new Hashtable<String, Integer>();
		
		for(int i=0;i<name.length;i++){
			// endeq starts at 1 for each state and endeqLog at 0 (log 1). They are not normalized.
			endeq[i] = 1;
			endeqLog[i] = 0;
			if(dh!=null){
				if(dh.containsKey(name[i])==false)
					throw new Exception("State model error: The state "+name[i]+" lacks it's distribution");
				distributions[i] = dh.get(name[i]);
				nameState.put(name[i],i);
			}
			else
				nameState.put(name[i],i);
		}
		
		if(q!=null)
			setParameters(q);
	}
	
	/**
	 * Sets transition rates
	 * @param q
	 */
	public abstract void setParameters(double[][] q);
	
	/**
	 * State transition probability matrix
	 * @param distance
	 * @param f
	 */
	public abstract void countChangeMatrix(double distance, FBInfo f) throws MathException;
	
	/**
	 * Index by state name
	 * @param name
	 * @return
	 */
	public int getStateInd(String name){
		// Unboxing throws NullPointerException for an unknown name.
		return nameState.get(name);
	}
	
	public boolean containsName(String name){
		if(nameState.containsKey(name))
			return true;
		else
			return false;
	}
	
	/**
	 * State name by index
	 * @param i
	 * @return
	 */
	public String getStateName(int i){
		return stateName[i];
	}
	
	
	/**
	 * Likelihoods for given score
	 * @param d
	 * @return
	 */
	public double[] getLikelihoods(double d){
		double[] lh = new double[distributions.length];
		for(int i=0;i<lh.length;i++)
			lh[i] = distributions[i].density(d);
		return lh;
	}
	
	/**
	 * Log likelihoods for given score
	 * @param d
	 * @param lh
	 */
	public void getLoglihoods(double d, double[] lh){
		// lh must have one slot per state. A zero density gives -Infinity.
		for(int i=0;i<lh.length;i++)
			lh[i] = Math.log(distributions[i].density(d));
	}
	
	/**
	 * Normalized state probabilities for the node score, and the most likely state
	 */
	public void setStateProbabilities(Tree.proteinTreeElement t){
		
		double d = t.inf.getScore();
		double max, sum;
		double[] lhp = new double[distributions.length];
		// Because max starts at 0, priorState is left unchanged if every weight is 0, and priors
		// become NaN from 0/0. On ties the first index wins.
		sum = 0; max = 0;
		for(int i=0;i<lhp.length;i++){
			lhp[i] = distributions[i].density(d) * endeq[i];
			sum += lhp[i];
			if(lhp[i] >max){
				max = lhp[i];
				t.fbi.priorState = i;
			}
		}
		for(int i=0;i<lhp.length;i++)
			lhp[i] = lhp[i]/sum;
		
		t.fbi.priors = lhp;
	}
	
	/**
	 * Return stationary state frequencies 
	 * @return
	 */
	public double[] getEqFrequency(){
		// Returns the internal array, not a copy.
		return eq;
	}
	
	/**
	 * Return state frequencies after evolution along the tree 
	 * @return
	 */
	public double[] getEndEqFrequency(){
		return endeq;
	}
	
	/**
	 * Return state frequencies after evolution along the tree in logarithmic scale
	 * @return
	 */
	public double[] getEndEqLogFrequency(){
		return endeqLog;
	}
	
	/**
	 * Return number of states
	 * @return
	 */
	public int getStatesNumber(){
		return stateName.length;
	}
	
	/**
	 * returns array of state names
	 * @return
	 */
	public String[] getNamesArray(){
		return stateName;
	}
	
	public abstract double[] countStateChangeProb(double distance, int prevState) throws MathException;
	
	
}
