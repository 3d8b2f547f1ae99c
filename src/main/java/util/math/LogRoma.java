package util.math;

/**
 * Arithmetic on values kept in logarithmic scale
 */
public class LogRoma {

	/**
	 * log(e^a + e^b) without overflow; -Infinity stands for log 0
	 */
	public static double logSum(double a, double b) {
		// If both are -Infinity the result is -Infinity.
		if (a == Double.NEGATIVE_INFINITY)
			return b;
		if (b == Double.NEGATIVE_INFINITY)
			return a;
		// The larger term is factored out so exp never gets a positive argument; logSum(1000,
		// 1000) = 1000 + log 2.
		if (a > b)
			return a + Math.log1p(Math.exp(b - a));
		return b + Math.log1p(Math.exp(a - b));
	}
}
