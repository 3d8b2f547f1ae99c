/*
 * Parses leaf score files into a TalnoVio map from leaf name to LeafInfo. Lines are split on
 * spaces, tabs and semicolons, and blank lines are skipped. An empty input throws NoDataException,
 * and a later line for the same name replaces an earlier one. The file variants close the reader
 * even when parsing fails.
 */
package talnovio;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import model.StateModel;

import org.apache.commons.math.exception.NoDataException;

import tree.LeafInfo;

public class TalnoVioReader {
	
	public static TalnoVio readFromFile(String fileName, StateModel m, double[] scoreRestrictions) throws Exception {		
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try {
			return readFromBR(br, m, scoreRestrictions);
		} finally {
			br.close();
		}
	}
	
	public static TalnoVio readStatesFromFile(String fileName, StateModel m) throws Exception {
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try {
			return readStatesFromBR(br, m);
		} finally {
			br.close();
		}
	}
	
	/**
	 * Line format is name, score, then an optional state name. The score must be above
	 * scoreRestrictions[0] and, if a second bound is given, below it; e.g. with {0, 1}, both 0 and
	 * 1 fail but 0.5 passes. A state name must exist in the model, and its index is stored cast to
	 * byte; extra tokens are ignored.
	 */
	public static TalnoVio readFromBR(BufferedReader br, StateModel m, double[] scoreRestrictions) throws Exception {
		String line = br.readLine();
		Hashtable<String, LeafInfo> scores = new Hashtable<String, LeafInfo>();
		if (line == null) {
			throw new NoDataException();
		}
		while (line != null) {
			StringTokenizer st = new StringTokenizer(line, " \t;");
			if (!st.hasMoreTokens()) {
				line = br.readLine();
				continue;
			}
			String name = st.nextToken();
			if (!st.hasMoreTokens()) {
				throw new Exception("Score data error: no score specified for leaf " + name);
			}
			double score = Double.parseDouble(st.nextToken());
			if (scoreRestrictions != null) {
				if (score <= scoreRestrictions[0] || 
						(scoreRestrictions.length>1 && score >= scoreRestrictions[1])) {
					throw new Exception("Score data error: score " + score + " is out of bounds specified in distributions file ");
				}
			}
			LeafInfo l;
			if (st.hasMoreTokens()) {
				String expname = st.nextToken();
				if (!m.containsName(expname)) {
					throw new Exception("Score data error: exp state name " + expname + " is not specified in the state model/matrix file");
				}
				l = new LeafInfo(name, score, (byte)m.getStateInd(expname));
			} 
			else {
				l = new LeafInfo(name, score);
			}			
			scores.put(name, l);
			line = br.readLine();
		}
		return new TalnoVio(scores);
	}
	
	
	/**
	 * Line format is name and state name only; every record gets score 0.0 and the state index
	 * cast to byte, and later tokens are ignored.
	 */
	public static TalnoVio readStatesFromBR(BufferedReader br, StateModel m) throws Exception {
		String line = br.readLine();
		Hashtable<String, LeafInfo> scores = new Hashtable<String, LeafInfo>();
		if (line == null) {
			throw new NoDataException();
		}
		while (line != null) {
			StringTokenizer st = new StringTokenizer(line, " \t;");
			if (!st.hasMoreTokens()) {
				line = br.readLine();
				continue;
			}
			String name = st.nextToken();
			if (!st.hasMoreTokens()) {
				throw new Exception("Score data error: no score or state specified for leaf " + name);
			}
			String expname = st.nextToken();
			if (!m.containsName(expname)) {
				throw new Exception("Score data error: exp state name " + expname + " is not specified in the state model/matrix file");
			}
			LeafInfo l = new LeafInfo(name, 0.0, (byte)m.getStateInd(expname));
			scores.put(name, l);
			line = br.readLine();
		}
		return new TalnoVio(scores);
	}

}
