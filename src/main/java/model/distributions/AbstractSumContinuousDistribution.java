/*
 * Models a weighted mixture of continuous distributions: density and cumulative probability are
 * coefficient-weighted sums over the components, and random values come from inverting the
 * mixture's cumulative probability. The constructor builds components through the subclass factory
 * getImplementedDistr, checks the weights, then calls countMean so a subclass can derive the mean
 * and spread that seed the inversion.
 */
package model.distributions;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.AbstractContinuousDistribution;

/**
 * Abstract class for sum of Beta, Gamma or Normal distributions
 *
 */
public abstract class AbstractSumContinuousDistribution extends AbstractContinuousDistribution implements ScoreDistributionInterface
{
	/**
	 * Weights, parallel to distr; they must sum to 1 within 1e-15.
	 */
	double[] coef;
	AbstractContinuousDistribution[] distr;
	/**
	 * Set by countMean; subclasses that do not compute them leave them 0.
	 */
	double mean;
	double standardDeviation;
	
	@Override
	public double density( double x )
	{
		double d = 0;
		for( int i = 0; i < coef.length; i++ )
			d += coef[i] * distr[i].density( x );
		
		return d;
	}
	
	@Override
	public double cumulativeProbability( double x ) throws MathException
	{
		double d = 0;
		for( int i = 0; i < coef.length; i++ )
			d += coef[i] * distr[i].cumulativeProbability( x );
		
		return d;
	}		
	
	/**
	 * Inverse-transform sampling: a uniform draw in [0,1) goes through the inverse cumulative
	 * probability, which the library searches for within the subclass domain bounds.
	 */
	public double generateRandomValue() throws MathException	
	{
		return inverseCumulativeProbability( Math.random() );
	}
	
	public abstract void countMean();
	
	public abstract AbstractContinuousDistribution getImplementedDistr( double param1, double param2 );
	
	@Override
	public abstract String toString();
	
	/**
	 * With a single entry, {param1, param2} gets weight 1; otherwise every entry is {weight,
	 * param1, param2}, and values past the third are ignored.
	 */
	public AbstractSumContinuousDistribution( ArrayList<double[]> data ) throws Exception
	{
		coef = new double[data.size()];
		distr = new AbstractContinuousDistribution[data.size()];
		
		if( data.size() == 1 && data.get(0).length == 2 )
		{
			coef[0] = 1;
			distr[0] = getImplementedDistr( data.get(0)[0], data.get(0)[1] );
		}
		else
		{
		
			int i = 0;
			double sumCoef = 0;
			for( double[] type : data )
			{
				if( type.length < 3 )
					throw new Exception("Distributions error: not enough arguments for distribution" );
				
				coef[i] = type[0];
				distr[i] = getImplementedDistr( type[1], type[2] );
				sumCoef += coef[i];
	
				i++;
			}
			// Weights 0.8 and 0.2 sum to exactly 1 and pass; 0.5 and 0.4 are rejected, as is empty
			// data with sum 0.
			if( Math.abs( sumCoef - 1 ) > 1e-15 )
				throw new Exception("Distributions error: sum of coefficients in the sum of distributions is not 1" );
		}
		
		// Runs after both arrays are filled because subclass versions read coef and distr.
		countMean();
	}

	
}
