/*
 * Computes exp(tA) by scaling and squaring with a rational approximation. The constructor divides
 * A by 2^m when m > 0 and stores each power k = 1..order-1 multiplied by ck[k-1]. getExp then
 * scales t, builds a numerator and a denominator from the stored powers, multiplies the numerator
 * by the inverse of the denominator, and squares the result repeatedly.
 */
package util.math.matrix;

import org.apache.commons.math.MathException;

import util.math.CommonMath;

/**
 * Class calculates matrix exp for the given matrix.
 */
public class MatrixTExp {
    private final int order = Matrix.p;
    /**
     * Index 0 stays null; Qp adds the identity term separately.
     */
    private double[][][] scaledPowers = new double[order][][];
    private int m;
    private int dim;
    
    /**
     * Counts matrix powers
     */
    public MatrixTExp(double[][] matrix) throws MathException {
        double norm = Matrix.norm1(matrix);
        m = CommonMath.pow2(norm);
        dim = matrix.length;
        double[][] a = matrix;
        if (m > 0)
            a = Matrix.multNumberNew(matrix, 1/Math.pow(2.0, m));
        for (int k = 1; k < order; k++) {
            scaledPowers[k] = Matrix.power(a, k);
            Matrix.multNumber(scaledPowers[k], Matrix.ck[k-1]);
        }
    }
    
    public double[][] getExp(double t) throws MathException {
        int tm = CommonMath.pow2(t);
        int m2 = m + tm;
        if (tm > 0)
            t = t/Math.pow(2.0, tm);
        
        double[][] res = padeExp(t);
        // Since exp(X) = exp(X/2^s)^(2^s), squaring m2 = m + tm times undoes both the matrix
        // scaling and the time scaling.
        for (int i = 0; i < m2; i++)
            res = Matrix.matrixMult(res, res);
        return res;
    }
    
    private double[][] padeExp(double t) throws MathException {
        double[][][] q = Qp(t);
        // The result is the inverse of the alternating-sign sum multiplied by the plain sum.
        double[][] q2inverse = Matrix.inverse(q[1]);
        return Matrix.matrixMult(q2inverse, q[0]);
    }
    
    private double[][][] Qp(double t) throws MathException {
        double[][] res = Matrix.getIdentityMatrix(dim);
        double[][] res2 = Matrix.getIdentityMatrix(dim);
        
        for (int k = 1; k < order; k++) {
            double tk = Math.pow(t, k);
            double[][] m = Matrix.multNumberNew(scaledPowers[k], tk);
            Matrix.addMatrix(res, m);
            // Odd powers enter res2 with a minus sign, so res2 equals res evaluated at -t.
            if (k % 2 == 1)
                Matrix.minusMatrix(res2, m);                
            else
                Matrix.addMatrix(res2, m);
        }
        return new double[][][] {res, res2};
    }
}
