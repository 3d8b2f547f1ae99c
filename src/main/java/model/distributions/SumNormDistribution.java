/*
 * Mixture of normal distributions; countMean derives the mixture mean and standard deviation from
 * the components' means and deviations, and these seed the inverse cumulative search.
 */
package model.distributions;

import java.util.ArrayList;

import org.apache.commons.math.distribution.AbstractContinuousDistribution;
import org.apache.commons.math.distribution.NormalDistributionImpl;

public class SumNormDistribution extends AbstractSumContinuousDistribution
{ 
	public SumNormDistribution( ArrayList<double[]> data ) throws Exception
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
			res += coef[i] + "*norm(" + ((NormalDistributionImpl)distr[i]).getMean() + "," + ((NormalDistributionImpl)distr[i]).getStandardDeviation() + ")";
		}
		return res;
	}

	@Override
	public AbstractContinuousDistribution getImplementedDistr( double param1, double param2 )
	{
		return new NormalDistributionImpl( param1, param2 );
	}
	
	@Override
	protected double getDomainLowerBound( double p )
	{
		return -Double.MAX_VALUE;
	}

	@Override
	protected double getDomainUpperBound( double p )
	{
		return Double.MAX_VALUE;
	}

	@Override
	protected double getInitialDomain( double p )
	{
		// Starts one deviation below the mean for p under 0.5, one above for p over 0.5, and at
		// the mean for exactly 0.5.
		return p < 0.5? (mean - standardDeviation): (p > 0.5? mean + standardDeviation: mean);
	}
	
	@Override
	public void countMean(){
		mean = 0;
		double d = 0;
		for( int i = 0; i < distr.length; i++ )
		{
			mean += coef[i] * ((NormalDistributionImpl)distr[i]).getMean();
			d += coef[i] * ( Math.pow( ((NormalDistributionImpl)distr[i]).getStandardDeviation(), 2 ) + Math.pow( ((NormalDistributionImpl)distr[i]).getMean(), 2 ) );
		}

		standardDeviation = Math.sqrt( d - mean * mean );
	}

}
