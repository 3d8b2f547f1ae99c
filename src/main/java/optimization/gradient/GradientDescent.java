package optimization.gradient;

import org.apache.commons.math.MathException;

import solver.FBSolverLog;

/**
 * Gradient descent (ascent of the tree log likelihood) over the transition rates
 * 
 * the off-diagonal rates are optimized in logarithmic scale so they stay positive,
 * the diagonal element is minus the sum of the rest of its row
 */
public class GradientDescent {
	
	public static final double tolerance = 1e-6;
	public static final int maxIterations = 1000;
	public static final double startStep = 0.5;
	public static final double gradientDelta = 1e-5;
	
	private double treeP;
	
	/**
	 * Maximises FBModel.countOnlyP() starting from the rate matrix q; 
	 * leaves the model set to the best rates found
	 * @return best rate matrix
	 */
	public double[][] start( FBSolverLog FBModel, double[][] q ) throws MathException
	{
		int n = q.length;
		// The diagonal of x stays 0 and is never read; getRates rebuilds each diagonal entry from
		// its row.
		double[][] x = new double[n][n];
		for( int i = 0; i < n; i++ )
			for( int j = 0; j < n; j++ )
				if( i != j )
					x[i][j] = Math.log( q[i][j] );
		
		// treeP must hold the value at x before getGradient runs, because the forward differences
		// are taken against it.
		treeP = countP( FBModel, x );
		double[][] grad = getGradient( FBModel, x );
		double step = startStep;
		
		for( int it = 0; it < maxIterations && step > tolerance; it++ ){
			double norm = 0;
			for( int i = 0; i < n; i++ )
				for( int j = 0; j < n; j++ )
					norm += grad[i][j] * grad[i][j];
			norm = Math.sqrt( norm );
			// Stops when the gradient is zero or NaN, for example when countP gives NaN.
			if( norm == 0 || Double.isNaN( norm ) )
				break;
			
			double[][] y = new double[n][n];
			for( int i = 0; i < n; i++ )
				for( int j = 0; j < n; j++ )
					y[i][j] = x[i][j] + step * grad[i][j] / norm;
			
			double p = countP( FBModel, y );
			if( p > treeP ){
				x = y;
				treeP = p;
				// The gradient is recomputed only after an accepted move; a rejected move halves
				// step and keeps the old gradient.
				grad = getGradient( FBModel, x );
			}
			else
				step /= 2;
		}
		
		double[][] rates = getRates( x );
		// countP leaves the model at the last rates it tried, which may be a rejected y, so the
		// model is set back to the best rates here.
		FBModel.model.setParameters( rates );
		return rates;
	}
	
	private double[][] getGradient( FBSolverLog FBModel, double[][] x ) throws MathException
	{
		double[][] grad = new double[x.length][x.length];
		for( int i = 0; i < x.length; i++ )
			for( int j = 0; j < x.length; j++ ){
				if( i == j )
					continue;
				// x is shifted in place and shifted back, so the caller's x is unchanged; the
				// model is left at the last shifted rates.
				x[i][j] += gradientDelta;
				grad[i][j] = ( countP( FBModel, x ) - treeP ) / gradientDelta;
				x[i][j] -= gradientDelta;
			}
		return grad;
	}
	
	private double countP( FBSolverLog FBModel, double[][] x ) throws MathException
	{
		FBModel.model.setParameters( getRates( x ) );
		return FBModel.countOnlyP();
	}
	
	private double[][] getRates( double[][] x )
	{
		double[][] res = new double[x.length][x.length];
		for( int i = 0; i < x.length; i++ ){
			double sum = 0;
			for( int j = 0; j < x.length; j++ ){
				if( i == j )
					continue;
				res[i][j] = Math.exp( x[i][j] );
				sum += res[i][j];
			}
			// Each row sums to 0; off-diagonal rates 1 and 2 give a diagonal of -3.
			res[i][i] = -sum;
		}
		return res;
	}
}
