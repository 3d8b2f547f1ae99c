/*
 * Runs the tree analysis from the command line. It reads a Newick tree, strips bootstrap values
 * and roots the tree if needed. It then builds a state model from the header of the rate matrix,
 * attaches leaf scores to the tree and runs the solver chosen by mode. The tree and the solver
 * results go to a file or stdout. The -dumb branch reads discrete states and builds the model
 * without score distributions. The other branch needs the -model file for them.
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

import optimization.gradient.GradientDescent;
import optimization.mcmc.MCMCParameters;
import optimization.mcmc.MCMCParametersReader;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

import talnovio.TalnoVio;
import talnovio.TalnoVioReader;

import solver.FBSolverLog;
import solver.MCMCFBSolver;

import tree.NewickString;
import tree.Tree;
import tree.TreeRootMover;
import tree.reader.NewickStringReader;

import util.math.matrix.Matrix;
import util.math.matrix.MatrixReader;
import util.math.matrix.MatrixWithHeader;

public class Main {

	
	public static void main(String[] args){
		
		CmdLineOptions cmdlo = new CmdLineOptions();
		CmdLineParser parser =  new CmdLineParser(cmdlo);
		
		try{
			try {
				// On a parse failure, usage is printed and the method returns before any file is
				// read.
				parser.parseArgument(args);
			} catch (CmdLineException e) {
				System.err.println(e.getMessage());
	            System.err.println("./tHMM [options...] ");
	            parser.printUsage(System.err);
	            return;
			}
			
			int countingMode =  cmdlo.getMode();
			
			NewickString ns = NewickStringReader.readFromFile(cmdlo.getTree());
			ns.removeBootstrap();
			Tree t = new Tree(ns);
			// The same wasRooted check is made again before output, to print a note that the tree
			// was rerooted.
			if(t.wasRooted()==false)
				TreeRootMover.moveRoot(t);//перемещаем корень
			
			
			// object to compute statistics
			FBSolverLog fb = null;
			// Stays null except in mode 1, so the rates line is printed only after gradient
			// descent.
			double[][] rates = null;
			
			boolean dumb = cmdlo.isDumb();
			
			if(dumb){
				// in this case discrete states scores
				MatrixWithHeader q = MatrixReader.read(cmdlo.getParam());
				StateModel m;
				// A size of 2 selects the two-state model and any other size the
				// matrix-exponential model. Both get null rates here, so rates must come later
				// from setParameters or a solver.
				if(q.getSize()==2)
					m = new StateModel2States(null, q.getHeader(), null);
				else
					m = new StateModelMatrix(null, q.getHeader(), null);
				
				// reading scores array
				TalnoVio sl = TalnoVioReader.readStatesFromFile(cmdlo.getScores(), m);
				
				// Scores must be attached to the tree before any solver is built on it.
				sl.loadScores(t);
				
				switch(countingMode){
					case(1): {
						q.checkRateMatrix();
						// The solver flag passed is 1 in this branch, while the non-dumb branch
						// passes 0.
						fb = new FBSolverLog(t,m,1);
						rates = new GradientDescent().start(fb, q.getData());
						fb.solveSample();
						break;	
					}
					case(2): {
						q.checkRateLimits();
						// The -p file is parsed a second time, now for MCMC settings. The matrix
						// read from it earlier supplies the rate limits.
						MCMCParameters p = MCMCParametersReader.read(cmdlo.getParam());
						p.setRateLimits(q.getData());
						MCMCFBSolver mfb = new MCMCFBSolver(t,m,p);
						fb = mfb.solveSample(1);
						break;
					}
					default:{
						q.checkRateMatrix();
						m.setParameters(q.getData());
						fb = new FBSolverLog(t,m,1);
						fb.solveSample();
						break;
					}
				}
			}
			else{
			

				// obtaining model distributions
				if(cmdlo.getModel()==null){
					System.err.println("-model is required for tHMM (not required only for -dumb mode!)");
					parser.printUsage(System.err);
					return;
				}
				Hashtable<String,ScoreDistributionInterface> dh = new Hashtable<String, ScoreDistributionInterface>();	
				// Fills dh keyed by state name and returns restrictions that the score reader
				// needs. The StateModel constructor throws if a header state has no entry in dh.
				double[] scoreRestrictions = ModelDistributionsReader.readFromFile(cmdlo.getModel(),dh);

				// reading rates matrix
				MatrixWithHeader q = MatrixReader.read(cmdlo.getParam());
				StateModel m;
				if(q.getSize()==2)
					m = new StateModel2States(dh, q.getHeader(), null);
				else
					m = new StateModelMatrix(dh, q.getHeader(), null);
					
					
				// reading scores array
				TalnoVio sl = TalnoVioReader.readFromFile(cmdlo.getScores(), m, scoreRestrictions);
				sl.loadScores(t);
				
				switch(countingMode){
					case(1): {
						q.checkRateMatrix();
						fb = new FBSolverLog(t,m,0);
						rates = new GradientDescent().start(fb, q.getData());
						fb.solveSample();
						break;
					}
					case(2): {
						q.checkRateLimits();
						MCMCParameters p = MCMCParametersReader.read(cmdlo.getParam());
						p.setRateLimits(q.getData());
						MCMCFBSolver mfb = new MCMCFBSolver(t,m,p);
						fb = mfb.solveSample(0);
						break;
					}
					default:{
						q.checkRateMatrix();
						m.setParameters(q.getData());
						fb = new FBSolverLog(t,m,0);
						fb.solveSample();				
						break;
					}
				}
			}
			
			String outFile =  cmdlo.getOutfile();
			
			PrintWriter pw;
			if(outFile!=null)
				pw = new PrintWriter(new FileWriter(outFile));
			else
				pw = new PrintWriter(System.out);
				
			if (t.wasRooted()==false)
				pw.println("Tree was rooted at midpoint!");
			
			pw.println(t.makeNewickString(true).getNewickString()); 
			pw.println();
			if(rates!=null)
				pw.println("Rates found by gradient descent:\n"+Matrix.toString(rates));
				
			// Every mode branch assigns fb, so it is not null here.
			fb.addResultsToPw(pw,cmdlo.isOnlyEvents());
			
			
			pw.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
