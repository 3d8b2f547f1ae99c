package util.math;

public class CommonMath {

	/**
	 * bound of |x| under which the Pade approximation of exp is used as it is
	 */
	public static final double padeBound = 0.5;

	/**
	 * Smallest m >= 0 such that |x| / 2^m <= padeBound (scaling and squaring)
	 */
	public static int pow2(double x) {
		int m = 0;
		double d = Math.abs(x);
		// For x = 3 it halves to 1.5, 0.75 and 0.375, so m = 3; for |x| <= 0.5, zero or NaN it is
		// 0.
		while (d > padeBound) {
			d /= 2;
			m++;
		}
		return m;
	}
}
