/*
 * Holds a 1D histogram as counts h aligned with edges sep and serves it as a score distribution
 * through density and generateRandomValue. sum caches the total count and pSep the cumulative bin
 * probabilities. shiftToSepMidpoint recomputes sum and clears pSep, and sampling rebuilds pSep on
 * first use. Other methods give summary statistics, averaging and text output in the layout that
 * readHisto parses.
 */
package util.gisto;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collection;

import model.distributions.ScoreDistributionInterface;

public class Histogramm implements ScoreDistributionInterface {
	public int[] h;
	public double[] sep;
	public double[] pSep;
	boolean includeOffset;
	
	public int sum;
	
	public static String START_OF_FILE = "";
	
	public Histogramm (int[] res, double[] sep){
		h=res;
		this.sep=sep;
		sum=getHSum();
	}
	public Histogramm (int[] res, double[] sep, boolean includeOffset){
		h=res;
		this.sep=sep;
		this.includeOffset=includeOffset;
		sum=getHSum();
	}
	/**
	 * Values below sep[0] map to bin 0, and values at or above the top edge give -1.
	 */
	public int getSepIndex(double d){
		for(int i=0; i<sep.length; i++){
			if(sep[i]>d){return Math.max(0, i-1);
			}
		}
		return -1;
	}
	/**
	 * Edges come from the last histogram iterated, so the collection must be non-empty and should
	 * share edges. Each slot is the rounded mean; for example, counts 3 and 4 give 4.
	 */
	public static Histogramm avgHisto(Collection<Histogramm> h){
		double[] sep=null;
		for(Histogramm histogramm:h){
			sep=histogramm.sep;
		}
		int[] res = new int[sep.length];
		for(Histogramm histogramm:h){
			for(int i=0; i<histogramm.h.length; i++){
				res[i]+=histogramm.h[i];
			}
		}
		for(int i=0; i<res.length; i++){
			res[i]=Math.round((float)res[i]/h.size());
		}
		
		return new Histogramm(res, sep);
	}
	public double[][] getTwoDimDoubleArray(){
		double[][] res = new double[sep.length][2];
		for(int i=0; i<sep.length; i++){
			res[i][0]=sep[i];
			res[i][1]=h[i];
		}
		return res;
	}
	
	/**
	 * Edges 0,1,2 become 0,0.5,1.5,2, and counts a,b,c become firstSepValue,a,b,c.
	 */
	public void shiftToSepMidpoint(int firstSepValue){
		double[] newsep = new double[sep.length+1];
		newsep[0]=sep[0];
		for(int i=0; i<sep.length-1; i++){
			newsep[i+1]=(sep[i]+sep[i+1])/2;
		}
		newsep[sep.length]=sep[sep.length-1];
		int[] newH = new int[h.length+1];
		newH[0]=firstSepValue;
		for(int i=0; i<h.length; i++){
			newH[i+1]=h[i];
		}
		this.sep=newsep;
		this.h=newH;
		sum=getHSum();
		pSep=null;
	}
	/**
	 * The first bin's width is used for every bin, so this is the fullest bin's midpoint only when
	 * widths are equal. Ties keep the earliest bin.
	 */
	public double getMaxSepPoint(){
		int max=0;
		int maxPos=0;
		for(int i=0; i<h.length; i++){
			if(h[i]>max){
				max=h[i];
				maxPos=i;
			}
		}
		double midSep=(sep[1]-sep[0])/2;
		return sep[maxPos]+midSep;
	}
	/**
	 * Each lower edge, not the bin midpoint, is weighted by its share of the count. getSTDev uses
	 * the same points.
	 */
	public double getExpectationSepPoint(){
		int sum = getHSum();
		
		double exp = 0;
		for(int i=0; i<h.length; i++){
			exp+=sep[i]*h[i]/sum;
		}
		return exp;
	}
	public double getSTDev(){
		int sum = getHSum();
		
		double e = getExpectationSepPoint();
		double exp = 0;
		for(int i=0; i<h.length; i++){
			exp+=sep[i]*sep[i]*h[i]/sum;
		}
		return Math.sqrt(exp-e*e);
	}
	public int getHSum(){
		int sum=0;
		for(int i=0; i<h.length; i++){
			sum+=h[i];
		}
		return sum;
	}
	
	public void write(String txtFile){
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
	public void print(){
		for(int i=0; i<sep.length; i++){
			System.out.println(sep[i]+" "+h[i]);
		}
	}
	
	/**
	 * share of the counts in the bin of x over the bin's width, 0 outside the separators
	 */
	public double density(double x){
		if(x<sep[0] || x>=sep[sep.length-1]) return 0;
		int i=getSepIndex(x);
		// With edges 0,1,2, counts 2,2,0 and sum 4, density(0.5) is 2/4/1 = 0.5.
		return (double)h[i]/sum/(sep[i+1]-sep[i]);
	}
	
	/**
	 * bin chosen by the cumulative pSep, then a uniform point inside it
	 */
	public double generateRandomValue(){
		if(pSep==null) setHistoPdiv();
		double r=Math.random();
		int i=0;
		while(i<pSep.length-1 && r>=pSep[i]) i++;
		// The last slot has no upper edge, so a draw landing there returns the top edge itself.
		if(i==sep.length-1) return sep[i];
		return sep[i]+Math.random()*(sep[i+1]-sep[i]);
	}
	
	public void setHistoPdiv(){ // cumulative probability per bin
		pSep=new double[h.length];
		for(int i=0; i<h.length; i++){
			if(i==0){
				pSep[i]=(double)h[i]/sum;
				continue;
			}
			else{
				if(i==h.length-1){
					// Forcing the last entry to 1 means rounding cannot leave a draw beyond every
					// bin. For example, counts 1,3,0 give 0.25,1,1.
					pSep[i]=1;
					continue;
				}else{
					pSep[i]=pSep[i-1]+(double)h[i]/sum;
				}
			}
		}
	}
}
