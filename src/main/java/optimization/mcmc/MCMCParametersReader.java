/*
 * Reads "MCMC length: N", "sample start: N" and "sample step: N" lines, case-insensitive and in
 * any order, into a parameters object. The first matching line for each setting wins, and reading
 * throws if any of the three is never found.
 */
package optimization.mcmc;

import java.io.BufferedReader;
import java.io.FileReader;

public class MCMCParametersReader {

	public MCMCParametersReader() {
	
	}

	/**
	 * Closes the file even when parsing throws.
	 */
	public static MCMCParameters read( String fileName ) throws Exception{
		BufferedReader br = new BufferedReader( new FileReader( fileName ) );
		try {
			return readFromBR( br );
		} finally {
			br.close();
		}
	}

	public static MCMCParameters readFromBR( BufferedReader br ) throws Exception{
		MCMCParameters p = new MCMCParameters();	
		String line = br.readLine();
		boolean lengthSet = false;
		boolean startSet = false;
		boolean stepSet = false;
		
		while( line != null ){
			
			//MCMC length
			if( !lengthSet && line.toLowerCase().matches("[ \t]*mcmc[ \t]+length[ \t]*:[ \t]*[1-9][0-9]*.*") ){
				// Splitting the trimmed line on spaces, tabs and colons gives e.g.
				// ["MCMC","length","100000"], so index 2 holds the number; text glued to it or a
				// value beyond int range makes parseInt throw.
				p.MCMCChainLength = Integer.parseInt( line.trim().split("[ \t:]+")[2]);
				if( p.MCMCChainLength <= 0 )
					throw new Exception("MCMC parameters: MCMC length should be positive ");
				lengthSet = true;
				
			}
			//sample start point
			if( !startSet && line.toLowerCase().matches("[ \t]*sample[ \t]+start[ \t]*:[ \t]*[0-9]+.*") ){
				p.sampleStartPoint = Integer.parseInt( line.trim().split("[ \t:]+")[2]);
				if( p.sampleStartPoint < 0 )
					throw new Exception("MCMC parameters: samole start point should not be negative ");
				startSet = true;
			}
			
			//sample step
			if( !stepSet && line.toLowerCase().matches("[ \t]*sample[ \t]+step[ \t]*:[ \t]*[1-9][0-9]*.*") ){
				p.sampleStep = Integer.parseInt( line.trim().split("[ \t:]+")[2]);
				if( p.sampleStep <= 0 )
					throw new Exception("MCMC parameters: sample step should be positive ");
				stepSet = true;
			}
			
			// Stops once all three are found, leaving later lines unread.
			if( lengthSet && startSet && stepSet )
				break;
			line = br.readLine();
		}

		if( !lengthSet || !startSet || !stepSet )
			throw new Exception("MCMC parameters: not all (MCMC length, start point, step) are set up correctly ");

		return p;
	}
}
