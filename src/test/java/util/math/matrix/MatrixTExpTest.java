package util.math.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.jblas.DoubleMatrix;
import org.jblas.MatrixFunctions;
import org.junit.Test;

public class MatrixTExpTest {

	private static void assertExp(double[][] a, double t) throws Exception {
		// The reference is jblas expm of a scaled by t.
		double[][] expected = MatrixFunctions.expm(new DoubleMatrix(a).mul(t)).toArray2();
		double[][] res = new MatrixTExp(a).getExp(t);
		// Tolerance is relative for entries above 1 and absolute 1e-9 below.
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a.length; j++)
				assertEquals(expected[i][j], res[i][j], 1e-9 * Math.max(1, Math.abs(expected[i][j])));
	}

	@Test
	public void agreesWithJblas() throws Exception {
		// Matrix.main's matrix: norm and t both call for scaling and squaring
		assertExp(new double[][] {{1, 4, 7}, {2, 5, 8}, {3, 6, 8}}, -2.0);
		// a rate matrix with norm under the Pade bound, no scaling
		assertExp(new double[][] {{-0.2, 0.1, 0.1}, {0.05, -0.1, 0.05}, {0, 0.1, -0.1}}, 0.3);
		// a 4x4 one, as the n-state model would have
		assertExp(new double[][] {{-3, 1, 1, 1}, {2, -4, 1, 1}, {0.5, 0.5, -2, 1}, {1, 2, 3, -6}}, 1.7);
	}

	@Test
	public void nonSquareOperations() throws Exception {
		double[][] a = {{1, 2, 3}, {4, 5, 6}};
		// 2x3 times 3x2 gives 2x2; row 0 is {1+3, 2+3} = {4, 5}.
		double[][] p = Matrix.matrixMult(a, new double[][] {{1, 0}, {0, 1}, {1, 1}});
		assertArrayEquals(new double[] {4, 5}, p[0], 0);
		assertArrayEquals(new double[] {10, 11}, p[1], 0);
		assertEquals(2, p.length);
		// These calls change a in place: row 0 becomes ({1,2,3}+1-{0,0,2})*2 = {4,6,4}.
		Matrix.addMatrix(a, new double[][] {{1, 1, 1}, {1, 1, 1}});
		Matrix.minusMatrix(a, new double[][] {{0, 0, 2}, {0, 0, 2}});
		Matrix.multNumber(a, 2);
		assertArrayEquals(new double[] {4, 6, 4}, a[0], 0);
		assertArrayEquals(new double[] {10, 12, 10}, a[1], 0);
	}
}
