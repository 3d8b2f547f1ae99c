/*
 * Builds fixed-width histograms from 1D or paired 2D data and writes or reads them as
 * whitespace-separated text. getSeparators turns a range and a bin count into bin edges, and
 * getHistogram counts values per edge index: a sorted sweep in 1D, and findSepIndex for each point
 * in 2D. The write methods print edges beside counts to paths prefixed with START_OF_FILE.
 * readHisto parses the 1D layout back into a Histogramm. includeOffset decides whether
 * out-of-range values are clamped into the end slots or dropped.
 */
package util.gisto;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class GistoPlotMaker {
	public static int[] h;
	public static String START_OF_FILE = "/media/local/user/eclipse_workspace/Signal/G_images/";
	
	/**
	 * res[0] holds the A values and res[1] the matching D values. A bins become columns and D bins
	 * rows, with the columns reversed when inverse is set.
	 */
	public static void writeInFileGisto(double[][] res, double minA, double maxA, int numbBarA, double minD, double maxD, int numbBarD, String txtFileName, boolean includeOffset, boolean inverse){
		double[] sepA = getSeparators(minA, maxA, numbBarA);
		double[] sepD = getSeparators(minD, maxD, numbBarD);
		int[][] h = getHistogram(res, sepA, sepD, includeOffset);
		if(inverse) writeGistoInverse(h, sepA, sepD, txtFileName);
		else writeGisto(h, sepA, sepD, txtFileName);
	}
	public static Histogramm getHistogramm(double[] res, double min, double max, int pNumb, boolean includeOffset){
		double[] sep = getSeparators(min, max, pNumb);
		return getHistogram(res, sep, includeOffset);
	}
	public static void writeGisto(int[] h, double[] sep, String txtFile){
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(START_OF_FILE+txtFile));
			for(int i=0; i<sep.length; i++){
				pw.println(sep[i]+"\t"+h[i]);
			}
			pw.flush();
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * h is indexed [A][D]. A header of sepA edges is followed by one row per sepD edge, giving
	 * that edge and then the count for each A bin. Write errors are printed and swallowed.
	 */
	public static void writeGisto(int[][] h, double[] sepA, double[] sepD, String txtFile){
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(START_OF_FILE+txtFile));
			pw.print("     ");
			for(int i=0; i<sepA.length; i++){
				pw.print("   "+sepA[i]);
			}pw.println();
			
			for(int j=0; j<sepD.length; j++){
				pw.print(sepD[j]);
				for(int i=0; i<sepA.length; i++){
					pw.print("   "+h[i][j]);
				}
				pw.println();
			}
			pw.flush();
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void writeGistoInverse(int[][] h, double[] sepA, double[] sepD, String txtFile){
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(START_OF_FILE+txtFile));
			pw.print("     ");
			
			for(int i=sepA.length-1; i>=0; i--){
				pw.print("   "+sepA[i]);
			}pw.println();
			
			for(int j=0; j<sepD.length; j++){
				pw.print(sepD[j]);
				for(int i=sepA.length-1; i>=0; i--){
					pw.print("   "+h[i][j]);
				}
				pw.println();
			}
			pw.flush();
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The last of the pocketsNumber+1 edges is assigned max directly, so rounding cannot leave it
	 * short. For example, 0..1 with 4 pockets gives 0, 0.25, 0.5, 0.75, 1.
	 */
	public static double[] getSeparators(double min, double max, int pocketsNumber){
		double[] result = new double[pocketsNumber+1];
		for(int i=0; i<pocketsNumber; i++){
			result[i]=min+(max-min)*i/pocketsNumber;
		}
		result[pocketsNumber]=max;
		return result;
	}
	
	/**
	 * Sorts the caller's array in place and needs at least one value, since data[0] is read first.
	 * There is one slot per edge; the last slot holds values equal to the top edge, or every value
	 * above it when includeOffset is set. With edges 0,0.25,0.5,0.75,1 and data 0.1,0.3,0.3,1.0,
	 * the result is 1,2,0,0,1.
	 */
	public static Histogramm getHistogram(double[] data, double[] sep, boolean includeOffset){
		int[] result = new int[sep.length];
		
		Arrays.sort(data);
		int firstSepIndex=0;
		while(firstSepIndex<sep.length-2&&(data[0]>=sep[firstSepIndex+1]))firstSepIndex++;
		int firstDataIndex=0;
		
		// values below the first separator go to the first bin only when offsets are included
		if(includeOffset){
			for(; firstDataIndex<data.length&&data[firstDataIndex]<sep[0]; firstDataIndex++)result[0]++;
		}
		else for(; firstDataIndex<data.length&&data[firstDataIndex]<sep[0]; firstDataIndex++);
		int i=firstDataIndex;
		for(int j=firstSepIndex; j<sep.length-1&&i!=data.length; j++){
			
			// Sorted values fill bin j until one reaches the next edge. The break stops the loop
			// from reading past the end.
			while(data[i]<sep[j+1]){
				result[j]++;
				if((++i)==data.length) break;
			}
		}
		if(includeOffset){
			for(; i<data.length; i++) result[sep.length-1]++;
		}
		else{
			for(; i<data.length; i++){
				if(data[i]==sep[sep.length-1]) result[sep.length-1]++;
			}
		}
		return new Histogramm(result, sep, includeOffset);
	}
	public static int[][] getHistogram(double[][] data, double[] sepA, double[] sepD, boolean includeOffset){
		int[][] result = new int[sepA.length][sepD.length];
		
		for(int i=0; i<data[0].length; i++){
			double currentA=data[0][i];
			double currentD=data[1][i];
			int j=findSepIndex(currentA, sepA, includeOffset);
			int k=findSepIndex(currentD, sepD, includeOffset);
			
			if(j>=0&&k>=0)result[j][k]++;
		}
		return result;
	}
	/**
	 * Returns the bin whose lower edge is the last one not above x, and the extra last slot when x
	 * equals the top edge. With edges 0,0.25,0.5,0.75,1, x=0.3 gives 1 and x=1 gives 4. An
	 * out-of-range x gives an end slot or -1, which the 2D counter skips.
	 */
	public static int findSepIndex(double x, double[] sep, boolean includeOffset){
		if(x<sep[0]){if(includeOffset)return 0; else return -1;}
		if(x>sep[sep.length-1]){if(includeOffset)return sep.length-1; else return -1;}
		int i=1;
		for(; i<sep.length; i++){
			if(x<sep[i]){
				return i-1;
			}
		}
		return sep.length-1;
	}
	/**
	 * Each line must hold an edge and an integer count separated by spaces or tabs, the layout
	 * that writeGisto and Histogramm.write produce. The result has includeOffset false.
	 */
	public static Histogramm readHisto(BufferedReader br)throws IOException {
		String line = br.readLine();
		ArrayList<Double> sep = new ArrayList<Double>();
		ArrayList<Integer> h = new ArrayList<Integer>();
		while(line!=null){
			StringTokenizer st = new StringTokenizer(line," \t");
			sep.add(Double.parseDouble(st.nextToken()));
			h.add((Integer.parseInt(st.nextToken())));
			line=br.readLine();
		}
		double[] s = new double[sep.size()];
		int i=0;
		for(double v:sep){
			s[i]=v;
			i++;
		}
		int[] hh = new int[h.size()];
		i=0;
		for(int v:h){
			hh[i]=v;
			i++;
		}
		return new Histogramm(hh, s);
	}
}
