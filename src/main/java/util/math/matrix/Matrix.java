/*
 * Static helpers on double[][] matrices: validating rate matrices, scaling and adding element by
 * element, products and powers, determinants by cofactor expansion, inverses through the adjugate,
 * and the 1-norm. It also builds the coefficient table ck that MatrixTExp uses for its rational
 * exponential approximation. det recurses through getArray, dropping one row and one column index
 * per level; minor and cofactorMatrix build on det, and inverse reuses the cofactors for both the
 * determinant and the adjugate. multNumber, addMatrix, minusMatrix and transpose overwrite their
 * first argument, while multNumberNew and matrixMult return new arrays.
 */
package util.math.matrix;

import org.apache.commons.math.MathException;

public class Matrix {
    /**
     * Order used for the coefficient table; ck holds p-1 entries, for k = 1..p-1.
     */
    public static final int p = 10;
    public static final double[] ck;
    
    static {
       ck = new double[p-1];
       // Entry i stores the coefficient for k = i+1, so ck[0] = countck(1, 10) = 10/20 = 0.5.
       for (int i = 0; i < ck.length; i++)
           ck[i] = countck(i+1, p);
    }
    
    /*****************************************/
    /* Static methods for matrix processing */
    /*****************************************/

    public static void checkRateMatrix(double[][] matrix) throws Exception {
        /* check that some of elements is out of the scape */
        for (int i = 0; i < matrix.length; i++) {
            double res = 0;
            for (int j = 0; j < matrix[i].length; j++) {
                // The factor is -0.5 on the diagonal and at least 0.5 elsewhere, so d is negative
                // exactly when a diagonal entry is positive or an off-diagonal entry is negative;
                // zero entries pass.
                double d = (Math.abs(j-i) - 0.5)* matrix[i][j];
                if (d < 0)
                    throw new Exception("Error in matrix file: " +
                            "Sum of values in matrix rows should be 0;" +
                            " diagonal element is" +
                            " negative, the rest are positive double values");
                res += matrix[i][j];
            }

            // Row sums are accepted within 1e-15 of zero, so a row such as {-3, 1, 2} passes both
            // checks.
            if (Math.abs(res) > 0.000000000000001)
                throw new Exception("Error in matrix file: " +
                        "Sum of values in matrix rows should be 0;" +
                        " diagonal element is" +
                        " negative, the rest are positive double values");

        }
    }

    public static void checkRateLimits(double[][] matrix) throws Exception {
        /* check that some of non-diagonal elements is out of the scape */
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                // Unlike checkRateMatrix, a zero off-diagonal entry fails here; diagonal entries
                // are never inspected.
                if (i != j && matrix[i][j] <= 0)
                    throw new Exception("Error in matrix file: " +
                        "diagonal values are out of consideration," +
                        " the rest should be positive double values");
            }
        }
    }
    
    public static double[][] multNumberNew(double[][] a, double d) throws MathException {
        // The result's shape comes from row 0, so a must be rectangular with at least one row; a
        // itself is left unchanged.
        double[][] r = new double[a.length][a[0].length];
        for (int i = 0; i < a.length; i++)
            for (int j = 0; j < a[i].length; j++)
                r[i][j] = a[i][j] * d;
        return r;
    }
    
    /**
     * Scales a in place, unlike multNumberNew.
     */
    public static void multNumber(double[][] a, double d) throws MathException {
        for (int i = 0; i < a.length; i++)
            for (int j = 0; j < a[i].length; j++)
                a[i][j] = a[i][j]*d;
    }

    /**
     * Writes the sum into a; b must be at least as large as a in both directions.
     */
    public static void addMatrix(double[][] a, double[][] b) throws MathException {
        for (int i = 0; i < a.length; i++)
            for (int j = 0; j < a[i].length; j++)
                a[i][j] = a[i][j] + b[i][j];
    }
    
    /**
     * Subtracts b from a in place, with the same shape rule as addMatrix.
     */
    public static void minusMatrix(double[][] a, double[][] b) throws MathException {
        for (int i = 0; i < a.length; i++)
            for (int j = 0; j < a[i].length; j++)
                a[i][j] = a[i][j] - b[i][j];
    }
    
    /**
     * Each row becomes one bracketed, comma-separated line, for example [1.0,2.0] followed by a
     * newline.
     */
    public static String toString(double[][] matrix) {
        StringBuffer r = new StringBuffer();
        for (int i = 0; i < matrix.length; i++) {
            r.append('[');
            for (int j = 0; j < matrix[i].length; j++) {
                if (j != 0)
                    r.append(',');
                r.append(matrix[i][j]);
            }
            r.append(']');
            r.append('\n');
        }
        return new String(r);
    }
    
    public static double[][] getIdentityMatrix(int n) {
        double[][] E = new double[n][n];
        for (int i = 0; i < E.length; i++)
            for (int j = 0; j < E.length; j++)
                if (i == j)
                    E[i][j] = 1;
                else
                    E[i][j] = 0;
        
        return E;
    }
    
    
    public static double[][] matrixMult(double[][] a, double[][] b) throws MathException {
        // Java zero-fills res, so the inner loop can accumulate into it; a's column count must
        // equal b's row count.
        double[][] res = new double[a.length][b[0].length];
        for (int i = 0; i < res.length; i++)
            for (int j = 0; j < res[0].length; j++)
                for (int k = 0; k < a[i].length; k++)
                    res[i][j] += a[i][k]*b[k][j];
        return res;
    }
    
    public static double[][] power(double[][] a, int k) throws MathException {
        if (k == 0)
            return getIdentityMatrix(a.length);
        // Multiplying by the identity gives a new array, so even k == 1 does not return a itself;
        // MatrixTExp scales the returned array in place, which would otherwise change its input.
        double[][] res = matrixMult(a, getIdentityMatrix(a.length));
        if (k == 1)
            return res;
        // Each pass multiplies once more by a, so k = 3 gives a*a*a after two passes.
        for (int i = 0; i < k-1; i++)
            res = Matrix.matrixMult(res, a);
        return res;
    }
    
    public static double[][] cofactorMatrix(double[][] a) throws MathException {
        double[][] m = new double[a[0].length][a.length];
        for (int i = 0; i < a[0].length; i++)
            for (int j = 0; j < a.length; j++)
                m[i][j] = ((i+j)%2 == 0 ? 1 : -1) * minor(a, j, i);
        
        return m;
    }
    
    public static void transpose(double[][] d) {
        // Swaps each entry above the diagonal once with its mirror below; only square arrays are
        // handled.
        for (int i = 0; i < d.length; i++)
            for (int j = i+1; j < d[i].length; j++) {
               double c = d[i][j];
               d[i][j] = d[j][i];
               d[j][i] = c;
            }
    }
    
    public static double[][] inverse(double[][] a) throws MathException {
        double[][] res = cofactorMatrix(a);
        double det = 0.0;
        // Expands the determinant along row 0, using the cofactors already computed.
        for (int i = 0; i < a.length; i++)
            det += a[0][i]*res[0][i];
        // Only an exact zero determinant is rejected.
        if (det == 0)
            throw new MathException();
        // Transposing the cofactor matrix gives the adjugate, and dividing it by det gives the
        // inverse.
        transpose(res);
        multNumber(res, 1/det);
        return res;
    }
    
    /*****************************************/
    /* Approximation functions */
    /*****************************************/
    
    /**
     * Counts values of special formula.
     * @param k coefficent
     * @param PadeOrder order of approximation
     * @return value of formula
     */
    public static double countck(int k, int PadeOrder) {
        long a;
        long b;
        long c;
        // Both branches compute q!(2q-k)!/((2q)! k! (q-k)!) with q = PadeOrder; the branch cancels
        // the larger of k! and (q-k)! against q! so the long products stay small. For k = 2 and q
        // = 10: a = 9*10 = 90, b = 2, c = 19*20 = 380, giving 90/380/2 ≈ 0.118.
        if (k > PadeOrder-k) {
            a = powerFromTo(k+1, PadeOrder);
            b = powerFromTo(1, PadeOrder-k);
            c = powerFromTo(2*PadeOrder-k+1, 2*PadeOrder);
        } else {
            a = powerFromTo(PadeOrder-k+1, PadeOrder);
            b = powerFromTo(1, k);
            c = powerFromTo(2*PadeOrder-k+1, 2*PadeOrder);
        }
        return ((double)a)/c/b;
    }
    
    public static long powerFromTo(int a, int b) {
        long res = 1;
        // Multiplies the integers a..b inclusive; the result is 1 when a > b.
        for (int i = a; i <= b; i++)
            res *= i;
        return res;
    }
    
    public static double norm1(double[][] matrix) {
        // Returns the largest absolute column sum; the column count is taken from row 0.
        double max = 0;
        for (int i = 0; i < matrix[0].length; i++) {
            double si = sumModCol(i, matrix);
            if (si > max)
                max = si;
        }
        return max;
    }
    
    public static double sumModCol(int i, double[][] matrix) {
        double sm = 0;
        for (int j = 0; j < matrix.length; j++)
            sm += Math.abs(matrix[j][i]);
        return sm;
    }
    
    public static double minor(double[][] matrix, int i, int j) {
       int[] colIdx = new int[matrix.length-1];
       int[] rowIdx = new int[matrix.length-1];
       // colIdx lists every index except i and rowIdx every index except j, so column i and row j
       // are removed.
       for (int k = 0; k < colIdx.length; k++) {
           if (k < i)
               colIdx[k] = k;
           else
               colIdx[k] = k+1;
           if (k < j)
               rowIdx[k] = k;
           else
               rowIdx[k] = k+1;
       }
       return det(matrix, colIdx, rowIdx);
    }

    /**
     * Returns the determinant of the submatrix selected by the given column and row indices.
     */
    public static double det(double[][] matrix, int[] colIdx, int[] rowIdx) {
        // One- and two-element selections are computed directly and end the recursion.
        if (colIdx.length == 1)
            return matrix[rowIdx[0]][colIdx[0]];
        if (colIdx.length == 2)
            return matrix[rowIdx[0]][colIdx[0]]*matrix[rowIdx[1]][colIdx[1]] -
                matrix[rowIdx[0]][colIdx[1]]*matrix[rowIdx[1]][colIdx[0]];
        double d = 0;
        // Expands along the first selected row: hi drops that row, and each term drops selected
        // column i. The sign follows i's position in colIdx, not the underlying column number, and
        // the cost grows factorially with size.
        int[] hi = getArray(rowIdx, 0);
        for (int i = 0; i < colIdx.length; i++) {
            int[] wi = getArray(colIdx, i);
            d += ((i%2 == 0) ? 1 : -1) * matrix[rowIdx[0]][colIdx[i]]*det(matrix, wi, hi);
        }       
        
        return d;
    }
    
    private static int[] getArray(int[] indices, int i) {
        // Copies indices without position i; for example, {0, 2, 3} with i = 1 gives {0, 3}.
        int[] wi = new int[indices.length-1];
        for (int j = 0; j < wi.length; j++) {
            if (j < i)
                wi[j] = indices[j];
            else
                wi[j] = indices[j+1];
        }
        return wi;
    }

    public static void print(double[][] a) {
        System.out.println(Matrix.toString(a));
    }
    
    public static void main(String[] args) {
        // Prints a 3×3 sample matrix and then its exponential at t = -2, computed through
        // MatrixTExp.
        double[][] d = {{1.0,4.0,7.0},{2.0,5.0,8.0},{3.0,6.0,8.0}}; 
        Matrix.print(d);
        try {
            MatrixTExp te = new MatrixTExp(d);
            Matrix.print(te.getExp(-2.0));
        } catch (MathException e) {
            e.printStackTrace();
        }    
    }
}
