/*
 * Times the exponentiation of a random 12x12 matrix with entries in [0,10), first with jblas expm
 * and then with MatrixTExp, printing the elapsed milliseconds.
 */
package test;

import org.apache.commons.math.MathException;
import org.jblas.DoubleMatrix;
import org.jblas.MatrixFunctions;

import util.math.matrix.MatrixTExp;

public class MatrixTest {

public static double[][] getRandomMatrix(int n,int r){
	double f[][]=new double[n][n];
	for (int i=0;i<f.length;i++)
		for (int j=0;j<f.length;j++)
			f[i][j]=Math.random()*r;
	return f;
}

public static void main(String[] args) throws MathException {

	double d[][]=getRandomMatrix(12, 10);
	long t=System.currentTimeMillis();
	 DoubleMatrix dm=new DoubleMatrix(d);
	 MatrixFunctions.expm(dm);
	 long t1=System.currentTimeMillis();
	 System.out.println("jblas time:"+(t1-t));
	 // The qte time covers only MatrixTExp construction; getExp(1.0) is timed separately as the
	 // matrix time.
	 MatrixTExp qte=new MatrixTExp(d);
	 long t2=System.currentTimeMillis();
	 System.out.println("qte time:"+(t2-t1));
	 qte.getExp(1.0);
	 long t3=System.currentTimeMillis();
	 System.out.println("matrix time:"+(t3-t2));
	}
}
