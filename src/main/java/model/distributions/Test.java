/*
 * Manual check of the normal mixture: builds 0.8 norm(0,0.5) + 0.2 norm(1,2), prints its mean and
 * deviation (about 0.2 and 1.077), draws and prints 100000 samples, and writes a histogram of them
 * named test_distr.
 */
package model.distributions;

import java.util.ArrayList;

import util.gisto.GistoPlotMaker;
import util.gisto.Histogramm;

public class Test {
	public static void main( String args[] ){
		ArrayList<double[]> data = new ArrayList<double[]>();
		
		data.add( new double[]{ 0.8, 0, 0.5 });
		data.add( new double[]{ 0.2, 1, 2 });
		
		try {
			SumNormDistribution sb = new SumNormDistribution( data );
			System.out.println( sb.mean + " " + sb.standardDeviation );

			int n = 100000;
			double[] res = new double[n]; 
			for( int i = 0; i < n; i++ ){
				res[i] = sb.generateRandomValue();
				System.out.println( i + " " + res[i] );
			}
			Histogramm h = GistoPlotMaker.getHistogramm( res, -2, 2, 80, false );
			h.write( "test_distr" );
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
