/*
 * Contract shared by mixtures and histograms: density values and random sampling.
 */
package model.distributions;

import org.apache.commons.math.MathException;

public interface ScoreDistributionInterface {
	
	public double density( double x );
	
	public double generateRandomValue() throws MathException;
	
}
