/*
 * Holds the command-line settings that args4j fills from the annotated fields and that Main reads
 * through the getters. Parsing fails with a CmdLineException when -t, -s or -p is absent.
 */
package main;

import org.kohsuke.args4j.Option;

public class CmdLineOptions {
	
	@Option(name="-t", aliases="-tree", required=true, 
			usage="(required) specifies path to the file containing tree in newick format")
	private String tree;
	
	/**
	 * Not marked required, so args4j accepts its absence. Main checks for null itself when -dumb
	 * is off, then prints usage and stops.
	 */
	@Option(name="-m", aliases="-model", 
			usage="(required, but not for -dumb mode) specifies path to the file containing score distributions for all states in tHMM")
	private String model;
	
	@Option(name="-s", aliases="-scores", required=true, 
			usage="(required) specifies path to the file containing scores (and may be experimental state values) for all terminal nodes of the tree")
	private String scores;
	
	@Option(name ="-p", aliases= {"-param","-params","-parameters"}, required=true,
			usage="(required) specifies path to the file containing parameters required for the program run in a mode specified in option '-mode' ")
	private String param;
	
	/**
	 * Left unset, this stays at the int default 0. Main sends any value other than 1 or 2 to its
	 * fixed-rate default branch.
	 */
	@Option(name="-mode", 
			usage="specifies mode of program run (0-fixed user defined transition rates (default), 1-gradient descent optimization for transitions rates), 2-MCMC inference of transition rates posterior distribution")
	private int mode;
	
	/**
	 * Stays null when absent, and Main then writes to standard output.
	 */
	@Option(name="-o", aliases={"-out","-output","-outfile"}, 
			usage="specifies the name of file to write the output")
	private String outfile;
	
	@Option(name="-oe", aliases={"-onlyevents","-onlyEvents","-events"}, 
			usage="restricts program output only to predicted events and corrections information (without all nodes state probabilities)")
	private boolean onlyEvents;
	
	@Option(name = "-dumb", 
			usage = "mode for discrete states analysis")
	private boolean dumb;
	
	public String getTree(){
		return tree;
	}
	
	public String getModel(){
		return model;
	}
	
	public String getScores(){
		return scores;
	}
	
	public String getParam(){
		return param;
	}
	
	public int getMode(){
		return mode;
	}
	
	public String getOutfile(){
		return outfile;
	}
	
	public boolean isOnlyEvents(){
		return onlyEvents;
	}
	
	public boolean isDumb(){
		return dumb;
	}
}
