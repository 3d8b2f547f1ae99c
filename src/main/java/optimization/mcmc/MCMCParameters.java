/*
 * Holds the chain length, the sampling start and stride, and per-entry upper limits for random
 * rates. Defaults are 100000 steps, start 500 and stride 50. Fields are protected so the reader in
 * this package sets them directly; constructors and setters do no validation.
 */
package optimization.mcmc;

/**
 * Class for keeping MCMC parameters
 *
 */
public class MCMCParameters {
	
	/**
	 * Null until setRateLimits is called.
	 */
	protected double[][] rateLimits;
	
	protected int MCMCChainLength = 100000;
	protected int sampleStartPoint = 500;
	protected int sampleStep = 50;
	
	public MCMCParameters(){};
	
	public MCMCParameters( int length, int start, int step) {
		MCMCChainLength = length;
		sampleStartPoint = start;
		sampleStep = step;
	}

	public void setRateLimits( double[][] limits ) {
		this.rateLimits = limits;
	}
	
	public int getMCMCChainLength() {
		return MCMCChainLength;
	}

	public int getSampleStartPoint() {
		return sampleStartPoint;
	}

	public int getSampleStep() {
		return sampleStep;
	}
	
	public double[][] getRateLimits() {
		return rateLimits;
	}

	public void setMCMCChainLength( int length ) {
		this.MCMCChainLength = length;
	}

	public void setSampleStartPoint( int start ) {
		this.sampleStartPoint = start;
	}

	public void setSampleStep( int step ) {
		this.sampleStep = step;
	}
}
