package model;

import java.util.Hashtable;

import model.distributions.ScoreDistributionInterface;

import solver.FBInfo;

public class StateModel2States extends StateModel {
	double rate01;
	double rate10;

	double k;
	double a;
	
	public StateModel2States(Hashtable<String,ScoreDistributionInterface> dh, String[] name, double[][] q) throws Exception {
		super(dh, name, q);
	}

	
	/**
	 * Fills the 2x2 transition probability matrix for the given branch length
	 */
	@Override
	public void countChangeMatrix(double distance, FBInfo f) {
		// Branch lengths below 1e-5 are raised to 1e-5.
		if(distance<pseudoCountDistance)
			distance = pseudoCountDistance;
		
		// Example: rate01=1, rate10=3 gives eq=[0.75,0.25] and k=4. At distance 0.25,
		// a=e^-1≈0.368, so P00=0.75+0.25·0.368≈0.842 and P01≈0.158.
		a = Math.exp(-k*distance);
		
		f.changeMatrix[0][0] = eq[0] + eq[1]*a;
		f.changeMatrix[0][1] = 1 - f.changeMatrix[0][0];
		
		f.changeMatrix[1][1] = eq[1] + eq[0]*a;
		f.changeMatrix[1][0] = 1 - f.changeMatrix[1][1]; 
	}
	
	
	/**
	 * Q matrix - 2x2 in this case
	 */
	@Override
	public double[] countStateChangeProb(double distance, int prevstate){
		// Unlike countChangeMatrix, this does not clamp the distance.
		double[] d = new double[2];
		if(prevstate==0){
			d[0] = eq[0] +  eq[1]*Math.exp(-k*distance);
			d[1]  = 1 - d[0];
		}
		else{
			d[1] = eq[1] +  eq[0]*Math.exp(-k*distance);
			d[0] = 1 - d[1];
		}
		return d;
	}
	
	
	@Override
	public void setParameters(double[][] q){
		// Q matrix input! - by row, initial state
		
		// 0 -> 1 transition
		rate01 = q[0][1];
		// 1 -> 0 transition
		rate10 = q[1][0];
		
		// Both rates zero gives NaN frequencies.
		eq[0] = rate10/(rate10+rate01);
		eq[1] = 1 - eq[0];
		
		// k-parameter
		k = rate01 + rate10; 
	}

}
