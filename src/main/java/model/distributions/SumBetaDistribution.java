/*
 * Mixture of beta distributions on [0,1], each component built from an alpha and beta pair.
 */
package model.distributions;

import java.util.ArrayList;

import org.apache.commons.math.distribution.AbstractContinuousDistribution;
import org.apache.commons.math.distribution.BetaDistributionImpl;

public class SumBetaDistribution extends AbstractSumContinuousDistribution
{ 
	public SumBetaDistribution( ArrayList<double[]> data ) throws Exception
	{
		super( data );
	}
	
	@Override
	public String toString()
	{
		String res = "";
		for( int i = 0; i < coef.length; i++ )
		{
			if( i != 0 )
				res += "+";
			// Weights 0.8 and 0.2 render as e.g. "0.8beta(2.0,3.0)+0.2beta(1.0,1.0)".
			res += coef[i] + "beta(" + ((BetaDistributionImpl)distr[i]).getAlpha() + "," + ((BetaDistributionImpl)distr[i]).getBeta() + ")";
		}
		return res;
	}

	@Override
	public AbstractContinuousDistribution getImplementedDistr( double param1, double param2 ) {
		return new BetaDistributionImpl( param1, param2 );
	}
	
	@Override
	protected double getDomainLowerBound( double p )
	{
		return 0;
	}

	@Override
	protected double getDomainUpperBound( double p )
	{
		return 1;
	}

	/**
	 * The probability itself is the starting guess for inversion and already lies inside [0,1].
	 */
	@Override
	protected double getInitialDomain( double p )
	{
		return p;
	}
	
	/**
	 * The beta starting guess needs no mean, so mean and standardDeviation stay 0.
	 */
	public void countMean(){}

}
