/*
 * Mixture of gamma distributions on the positive reals; countMean derives the mixture mean, which
 * seeds the inverse cumulative search.
 */
package model.distributions;

import java.util.ArrayList;

import org.apache.commons.math.distribution.AbstractContinuousDistribution;
import org.apache.commons.math.distribution.GammaDistributionImpl;

public class SumGammaDistribution extends AbstractSumContinuousDistribution
{
	public SumGammaDistribution( ArrayList<double[]> data ) throws Exception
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
			res += coef[i] + " gamma(" + ((GammaDistributionImpl)distr[i]).getAlpha() + "," + ((GammaDistributionImpl)distr[i]).getBeta() + ")";
		}
		return res;
	}

	@Override
	public AbstractContinuousDistribution getImplementedDistr( double param1, double param2 )
	{
		// param1 and param2 are the library's alpha (shape) and beta (scale).
		return new GammaDistributionImpl( param1, param2 );
	}
	
	@Override
	protected double getDomainLowerBound( double p )
	{
		return Double.MIN_VALUE; //min positive value;
	}

	@Override
	protected double getDomainUpperBound( double p )
	{
		return Double.MAX_VALUE;
	}

	@Override
	protected double getInitialDomain( double p )
	{
		// Starts at half the mean for p below 0.5, otherwise at the mean; with mean 4 that is 2
		// for p=0.1 and 4 for p=0.9.
		return p < 0.5? mean * 0.5: mean;
	}
	
	@Override
	public void countMean(){
		mean = 0;
		for( int i = 0; i < distr.length; i++ )
			mean += coef[i] * ((GammaDistributionImpl)distr[i]).getAlpha() * ((GammaDistributionImpl)distr[i]).getBeta();
	}

}
