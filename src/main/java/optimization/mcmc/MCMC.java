/*
 * Samples rate matrices: each step draws a fresh random matrix within per-entry limits, sets it on
 * the model and scores it, independent of the current state. A higher score is always accepted, a
 * lower one by a Metropolis test on the log difference. The current score and matrix are recorded
 * after every step, and MCMCIterator reads the recorded matrices at a fixed start and stride, so
 * start must run first.
 */
package optimization.mcmc;

import org.apache.commons.math.MathException;

import solver.FBSolverLog;

public class MCMC {
	
	//data and current result
	private double[] resChain;
	private double[][][] parametersChain;
	
	private int accepted = 0;
	
	public void start( FBSolverLog FBModel, double[][] rateLimits, int stepsNumber ) throws MathException
	{
		resChain = new double[stepsNumber];
		parametersChain = new double[stepsNumber][][];
		
		// A proposal scoring above this is accepted on the first step; until one is accepted,
		// recorded matrices are null.
		double currentTreeP = - 10000000;
		double[][] currentRateMatrix = null;
		
		for( int i = 0; i < stepsNumber; i++ ){
			double[][] rm = getRandomRates( rateLimits );
			FBModel.model.setParameters( rm );
			double treeP = FBModel.countOnlyP();
			// Accepts with probability min(1, exp(treeP - currentTreeP)); a drop of 0.7 is
			// accepted about half the time.
			if( treeP > currentTreeP || treeP - currentTreeP > Math.log( Math.random() ) ){
				currentTreeP = treeP;
				currentRateMatrix = rm;
				accepted++;
			}
			resChain[i] = currentTreeP;
			parametersChain[i] = currentRateMatrix;
			// At step 0 and every 100000 steps, requests garbage collection and pauses 100 ms.
			if( i % 100000 == 0 ){
				try {
					System.gc();
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
				
		}
	}
	
	/**
	 * limits must be square. Off-diagonal entries are uniform in [0, limit), and each diagonal is
	 * minus its row sum so rows sum to zero; limits [[0,2],[1,0]] with draws 0.5 and 0.4 give
	 * [[-1,1],[0.4,-0.4]].
	 */
	public double[][] getRandomRates( double[][] limits ) {
		double[][] res = new double[limits.length][limits.length];
		
		for( int i = 0; i < limits.length; i++ ){
			double sum = 0;
			for( int j = 0; j < limits.length; j++ ){
				if( i == j )
					continue;
				res[i][j] = Math.random() * limits[i][j];
				sum += res[i][j];
			}
			res[i][i] = -sum;
		}
		return res;
	}
	
	public MCMCIterator getSampleIter( int startPos, int step ){
		return new MCMCIterator( startPos, step );
	}
	
	public class MCMCIterator{
		int currentPos;
		int step;
		
		public MCMCIterator( int start, int step ){
			// Starts one stride back so the first getNextItem returns position start; start 500,
			// step 50 over 100000 steps yields 500, 550, ..., 99950.
			this.currentPos = start - step;
			this.step = step;
		}
		
		public boolean hasNext(){
			if( currentPos + step > parametersChain.length - 1 )
				return false;
			return true;
		}
		public double[][] getNextItem(){
			currentPos += step;
			return parametersChain[currentPos];
		}
	}
}
