/*
 * Checks that ModelDistributionsReader refuses malformed model text with a message naming the
 * problem and turns a "text" model into per-state histograms whose densities and draws match the
 * counts. It then checks histogram binning at the edges, the mean and spread of a histogram, and
 * that normal and gamma mixtures invert their cumulative probability, with the normal one drawing
 * values around its mean.
 */
package model.distributions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;

import util.gisto.GistoPlotMaker;
import util.gisto.Histogramm;

public class DistributionsTest {

	/**
	 * Returns the message of the exception reading throws; the return after fail only satisfies
	 * the compiler, since fail throws.
	 */
	private static String readError(String model) {
		try {
			ModelDistributionsReader.readFromBR(new BufferedReader(new StringReader(model)),
					new Hashtable<String, ScoreDistributionInterface>());
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("no error for " + model);
		return null;
	}

	@Test
	public void modelMistakesAreRefused() {
		assertTrue(readError("state = a\n0 1\n").contains("No distribution type specified"));
		assertTrue(readError("type = poisson\nstate = a\n1\n").contains("Wrong distribution type"));
		// The coefficients 0.5 and 0.6 sum to 1.1.
		assertTrue(readError("type = norm\nstate = a\n0.5 0 1\n0.6 2 1\n").contains("sum of coefficients"));
		assertTrue(readError("type = norm\nstate = a\nstate = b\n0 1\n").contains("No score distribution specified for state a"));
		// A blank line does not count as a distribution for state a.
		assertTrue(readError("type = text\nstate = a\n\nstate = b\n0 1\n1 0\n").contains("No score distribution specified for state a"));
	}

	@Test
	public void textModelIsAHistogramPerState() throws Exception {
		Hashtable<String, ScoreDistributionInterface> dh = new Hashtable<String, ScoreDistributionInterface>();
		double[] r = ModelDistributionsReader.readFromBR(new BufferedReader(new StringReader(
				"type = text\nstate = a\n0\t1\n1\t3\n3\t0\nstate = b\n-1\t2\n2\t2\n4\t0\n")), dh);
		// The result spans the lowest and the highest separator over both states, here both from
		// state b.
		assertEquals(-1, r[0], 0);
		assertEquals(4, r[1], 0);
		ScoreDistributionInterface a = dh.get("a");
		// State a counts 1 and 3, 4 in all: [0,1) gives 1/4/1 = 0.25 and [1,3) gives 3/4/2 =
		// 0.375; 3 itself and anything below 0 give 0.
		assertEquals(0.25, a.density(0.5), 1e-12);
		assertEquals(0.375, a.density(2.9), 1e-12);
		assertEquals(0, a.density(-0.1), 0);
		assertEquals(0, a.density(3), 0);
		int n = 40000, first = 0;
		for (int i = 0; i < n; i++) {
			double x = a.generateRandomValue();
			assertTrue(x >= 0 && x < 3);
			if (x < 1)
				first++;
		}
		// With 40000 draws the first-bin share has a standard error near 0.0022, so 0.01 allows
		// about 4.6 of them.
		assertEquals(0.25, (double) first / n, 0.01);
	}

	@Test
	public void histogramOfSamplesAtTheEdges() {
		// every value at the highest separator, or below the lowest
		assertArrayEquals(new int[] {0, 0, 0, 2}, GistoPlotMaker.getHistogramm(new double[] {2, 2}, -2, 2, 3, false).h);
		assertArrayEquals(new int[] {0, 0, 0, 0}, GistoPlotMaker.getHistogramm(new double[] {-3, -5}, -2, 2, 3, false).h);
		// The last flag decides whether values below the lowest separator are counted in the first
		// bin or dropped.
		assertArrayEquals(new int[] {2, 0, 0, 0}, GistoPlotMaker.getHistogramm(new double[] {-3, -5}, -2, 2, 3, true).h);
		// two equal counts at 0 and 4: mean 2, standard deviation 2
		Histogramm h = new Histogramm(new int[] {5, 0, 5}, new double[] {0, 2, 4});
		assertEquals(2, h.getExpectationSepPoint(), 1e-12);
		assertEquals(2, h.getSTDev(), 1e-12);
	}

	/**
	 * The timeout fails the test instead of letting it hang if a call below does not return within
	 * a minute.
	 */
	@Test(timeout = 60000)
	public void mixtureDrawsReturnWithItsMean() throws Exception {
		// model.distributions.Test's mixture, whose median is not its mean
		ArrayList<double[]> data = new ArrayList<double[]>();
		// Rows give weight, mean and standard deviation: 0.8·N(0,0.5) + 0.2·N(1,2), with mean
		// 0.8·0 + 0.2·1 = 0.2.
		data.add(new double[] {0.8, 0, 0.5});
		data.add(new double[] {0.2, 1, 2});
		SumNormDistribution sn = new SumNormDistribution(data);
		for (double p : new double[] {0.55, 0.59, 0.3, 0.999})
			assertEquals(p, sn.cumulativeProbability(sn.inverseCumulativeProbability(p)), 1e-6);
		int n = 20000;
		double sum = 0;
		for (int i = 0; i < n; i++)
			sum += sn.generateRandomValue();
		// The mixture variance is 0.2 + 0.8 + 0.16 = 1.16, so the mean of 20000 draws has a
		// standard error near 0.0076 and 0.03 is about 4 of them.
		assertEquals(0.2, sum / n, 0.03);

		data.clear();
		data.add(new double[] {0.5, 1, 1});
		data.add(new double[] {0.5, 9, 1});
		SumGammaDistribution sg = new SumGammaDistribution(data);
		assertEquals(0.45, sg.cumulativeProbability(sg.inverseCumulativeProbability(0.45)), 1e-6);
	}
}
