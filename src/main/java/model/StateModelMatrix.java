/*
 * Models N states with a rate matrix Q. Transition probabilities for a branch of length t come
 * from the matrix exponential exp(Q·t), computed by jblas. setParameters must run before either
 * probability method, since mat is null until then.
 */
package model;

import java.util.Hashtable;

import model.distributions.ScoreDistributionInterface;

import org.jblas.DoubleMatrix;
import org.jblas.MatrixFunctions;

import solver.FBInfo;

public class StateModelMatrix extends StateModel{

	private DoubleMatrix mat;

	public StateModelMatrix(Hashtable<String, ScoreDistributionInterface> dh,String[] name, double[][] q) throws Exception {
		super(dh, name, q);
	}

	@Override
	public void setParameters(double[][] q){
		mat = new DoubleMatrix(q);
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see model.StateModel#countStateChangeProb(double, int)
	 */
	@Override
	public double[] countStateChangeProb(double distance, int prevState){
		
		// Builds the whole exponential matrix on every call and returns only row prevState. Unlike
		// countChangeMatrix, the distance is not clamped here.
		return MatrixFunctions.expm(mat.mul(distance)).toArray2()[prevState];
		
	}
    /*
	 * (non-Javadoc)
	 * @see model.StateModel#countChangeMatrix(double, solver.FBInfo)
	 */
	@Override
	public void countChangeMatrix(double distance, FBInfo f){
		if(distance<=0)
			distance = pseudoCountDistance;
		
		f.changeMatrix = MatrixFunctions.expm(mat.mul(distance)).toArray2(); 
	}
}
