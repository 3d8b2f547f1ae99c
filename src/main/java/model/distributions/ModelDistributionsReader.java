/*
 * Parses a model description from a file or reader. It finds the "type" line, then reads one block
 * per "state" line, building either a weighted sum of beta, gamma or normal distributions or a
 * histogram for each state. Each result goes into the caller's table under the state name.
 * readFromBR dispatches to readSum or readText and returns score bounds: {0,1} for beta, {0} for
 * gamma, null for normal, and for text the smallest and largest histogram separators.
 */
package model.distributions;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.commons.math.exception.NoDataException;

import util.gisto.GistoPlotMaker;
import util.gisto.Histogramm;

public class ModelDistributionsReader {

	public ModelDistributionsReader() {
	
	}

	/**
	 * Closes the file even when parsing throws.
	 */
	public static double[] readFromFile( String fileName, Hashtable<String, ScoreDistributionInterface> distributions ) throws Exception {
		BufferedReader br = new BufferedReader( new FileReader(fileName) );
		try {
			return readFromBR( br, distributions );
		} finally {
			br.close();
		}
	}
	
	/**
	 * Throws NoDataException on empty input and a plain Exception when no line starts with "type"
	 * (any case, leading spaces allowed); earlier lines are skipped.
	 */
	public static double[] readFromBR( BufferedReader br, Hashtable<String, ScoreDistributionInterface> distributions ) throws Exception {
		String line = br.readLine();
		if( line == null )
			throw new NoDataException();
		while( line != null && !line.trim().toLowerCase().startsWith("type") )
			line = br.readLine();
		
		if( line == null )
			throw new Exception("Model error: No distribution type specified in model file!");
		
		//bounds for y, x = 0, 1
		double scoreRestrictions[] = null;
		// Takes the text after the first '='; a line without '=' yields the whole line, which is
		// then rejected as a wrong type.
		String type = line.substring( line.indexOf('=') + 1 ).trim().toLowerCase();

		if( type.equals("text") ){
			scoreRestrictions = readText( br, distributions );
		}
		else if( type.equals("beta") ){
			readSum( br, type, distributions );
			scoreRestrictions = new double[]{ 0, 1 };
		}
		else if( type.equals("norm") ||  type.toLowerCase().equals("normal") ){
			readSum( br, type, distributions );
		}
		else if( type.equals("gamma") ){
			readSum( br, type, distributions );
			scoreRestrictions = new double[]{ 0 };
		}
		else {
			throw new Exception("Model error: Wrong distribution type specified!");
		}
		
		return scoreRestrictions;
	}
	
	/**
	 * Lines before the first "state" line are ignored, and each block runs to the next "state"
	 * line or end of input. Every non-empty line becomes one mixture entry, e.g. "0.8 0 0.5" gives
	 * weight 0.8 with parameters 0 and 0.5.
	 */
	private static void readSum( BufferedReader br, String type, Hashtable<String, ScoreDistributionInterface> distributions ) throws Exception
	{
		String line = br.readLine();
		while( line != null && !line.trim().toLowerCase().startsWith("state") )
			line = br.readLine();
		
		if( line == null )
			throw new Exception("Model error: No score distributions specified" );
		
		while( line != null )
		{
			// A repeated state name replaces the earlier entry in the table.
			String name = line.substring( line.indexOf('=') + 1 ).trim();
			ArrayList<double[]> data = new ArrayList<double[]>();
			
			line = br.readLine();
			while( line != null && !line.trim().toLowerCase().startsWith("state") )
			{
				if( line.trim().equals("") ) // skip empty lines
				{
					line = br.readLine();
					continue;
				}
				
				String[] nparam = line.trim().split("[ \t;]+"); // split by delimiters
				// Extra tokens are dropped; a non-numeric token makes parseDouble throw
				// NumberFormatException.
				int l = Math.min( nparam.length, 3 );
				
				double d[] = new double[l];
				for( int j = 0; j < l; j++ )
					d[j] = Double.parseDouble( nparam[j] );
				
				data.add( d );
				line = br.readLine();
			}
			
			if( data.size() == 0 )
				throw new Exception("Model error: No score distribution specified for state " + name );
	
			AbstractSumContinuousDistribution distr;
			// type arrives lowercased; anything other than norm, normal or gamma builds a beta
			// sum.
			if( type.equals("norm") || type.equals("normal") )
				distr = new SumNormDistribution( data );
			else if( type.equals("gamma") )	
				distr = new SumGammaDistribution( data );
			else
				distr = new SumBetaDistribution( data );
			
			distributions.put( name, distr );
		}
		
	}

	/**
	 * Same block structure as readSum, but each state's non-empty lines are trimmed, joined with
	 * newlines and handed to the histogram reader.
	 */
	private static double[] readText( BufferedReader br, Hashtable<String, ScoreDistributionInterface> distributions ) throws Exception
	{
		String line = br.readLine();
		while( line != null && !line.trim().toLowerCase().startsWith("state") )
			line = br.readLine();
		
		if( line == null )
			throw new Exception("Model error: No score distributions specified" );
		
		// Starts at the extremes so the first histogram sets both bounds and later ones can only
		// widen them, e.g. separators spanning [-1,3] and [0,5] give {-1,5}.
		double[] scoreRestrictions = new double[]{ Double.MAX_VALUE, -Double.MAX_VALUE };
		while( line != null )
		{
			String name = line.substring( line.indexOf('=') + 1 ).trim();
			StringBuilder data = new StringBuilder();
			
			line = br.readLine();
			while( line != null && !line.trim().toLowerCase().startsWith("state") )
			{
				if( !line.trim().equals("") ) // skip empty lines
					data.append( line.trim() ).append( '\n' );
				line = br.readLine();
			}
			
			if( data.length() == 0 )
				throw new Exception("Model error: No score distribution specified for state " + name );
			
			// lines "separator count" as util.gisto.Histogramm writes them
			Histogramm h = GistoPlotMaker.readHisto( new BufferedReader( new StringReader( data.toString() ) ) );
			distributions.put( name, h );
			
			scoreRestrictions[0] = Math.min( scoreRestrictions[0], h.sep[0] );
			scoreRestrictions[1] = Math.max( scoreRestrictions[1], h.sep[h.sep.length - 1] );
		}
		return scoreRestrictions;
	}
}
