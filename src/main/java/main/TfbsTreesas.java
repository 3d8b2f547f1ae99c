/*
 * Runs the same tree, model and solver pipeline as Main, but without the discrete-state mode and
 * with file paths passed as arguments. It also prints each score distribution, the
 * gradient-descent rates or the log probability to stdout. It then writes full results and opens a
 * TreeFrame on the tree. main calls it with fixed paths in mode 0.
 */
package main;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Hashtable;

import model.StateModel;
import model.StateModel2States;
import model.StateModelMatrix;
import model.distributions.ModelDistributionsReader;
import model.distributions.ScoreDistributionInterface;
import model.distributions.SumNormDistribution;

import optimization.gradient.GradientDescent;
import optimization.mcmc.MCMCParameters;
import optimization.mcmc.MCMCParametersReader;

import talnovio.TalnoVio;
import talnovio.TalnoVioReader;

import solver.FBSolverLog;
import solver.MCMCFBSolver;

import tree.NewickString;
import tree.Tree;
import tree.TreeRootMover;
import tree.reader.NewickStringReader;
import tree.view.TreeFrame;

import util.math.matrix.Matrix;
import util.math.matrix.MatrixReader;
import util.math.matrix.MatrixWithHeader;

public class TfbsTreesas {
	public TfbsTreesas(){
		
	}
	
	public static void launchFromTexto(int countingMode, String tree1,String scores,String model1,String matrix,String outFile){
		
		try {
			NewickString ns = NewickStringReader.readFromFile(tree1);
			ns.removeBootstrap();
			
			Tree t = new Tree(ns);
			if(t.wasRooted()==false)
				TreeRootMover.moveRoot(t);
			
				
			// obtaining model distributions
			Hashtable<String,ScoreDistributionInterface> dh = new Hashtable<String, ScoreDistributionInterface>();		
			double[] scoreRestrictions = ModelDistributionsReader.readFromFile(model1,dh);
			// Each distribution is cast to SumNormDistribution. Any other type raises a
			// ClassCastException, which the outer catch prints.
			for(String k:dh.keySet())
				System.out.println(((SumNormDistribution)dh.get(k)).toString());			
			
			// object to compute statistics
			FBSolverLog fb = null;
			
			// reading rates matrix
			MatrixWithHeader q = MatrixReader.read(matrix);
			
			StateModel m;
			
			if(q.getSize()==2)
				m = new StateModel2States(dh, q.getHeader(), null);
			else
				m = new StateModelMatrix(dh, q.getHeader(), null);
			
			// reading scores array
			TalnoVio sl = TalnoVioReader.readFromFile(scores, m, scoreRestrictions);
			
			sl.loadScores(t);
			
			switch(countingMode){
				case(1): {
					q.checkRateMatrix();
					fb = new FBSolverLog(t,m,0);
					double[][] rates = new GradientDescent().start(fb, q.getData());
					// Here the rates go to stdout, not to the output writer.
					System.out.println("Rates found by gradient descent:\n"+Matrix.toString(rates));
					fb.solveSample();
					break;
				}
				case(2): {
					q.checkRateLimits();
					MCMCParameters p = MCMCParametersReader.read(matrix);
					p.setRateLimits(q.getData());
					MCMCFBSolver mfb = new MCMCFBSolver(t,m,p);
					fb = mfb.solveSample(0);
					break;
				}
				default:{
					q.checkRateMatrix();
					m.setParameters(q.getData());
					fb = new FBSolverLog(t,m,0);
					// solveSample returns a log probability. Math.exp of a large negative value
					// prints as 0.
					double prob = fb.solveSample();
					System.out.println("treeLogP: "+prob);
					System.out.println("treeP: "+Math.exp(prob));
					break;
				}
			}
			PrintWriter pw;
			if(outFile!=null)
				pw = new PrintWriter(new FileWriter(outFile));
			else
				pw = new PrintWriter(System.out);
				
			// Passing false always gives the full output, including all node state probabilities.
			fb.addResultsToPw(pw,false);
			
			pw.close();
			
			// Opened after the writer is closed, so the file is complete even if the window is
			// left open.
			new TreeFrame(t);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * test main
	 * @param args
	 */
	public static void main(String[] args){
		
			int countingMode = 0;
			
			String model1 = "ex1/model.txt";
			String matrix = "ex1/matrix.txt";
			String tree1 = "ex1/tree.txt";
			String scores1 = "ex1/scores.txt";
			
			String outFile = "ex1/res0.txt";
			
			
			launchFromTexto(countingMode,tree1,scores1,model1,matrix,outFile);
	}
}
