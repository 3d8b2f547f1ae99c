/*
 * Runs main.Main end to end: each test writes tree, model, score and rate files into a temporary
 * folder, passes them as arguments with an -o file, and parses the lines written there. The "Log
 * treeP" line and the per-node probability lines after their header are compared with an
 * exhaustive sum over every state assignment of the fixed three-leaf tree, using closed-form
 * transition probabilities. The error helper instead captures standard error and requires that no
 * output file appears.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs main.Main as a user does, with an -o file, and checks what it wrote
 */
public class MainTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * A and B hang from an inner node 0.2 below the root and C hangs from the root; brute uses
	 * these four lengths.
	 */
	static final String TREE = "((A:0.3,B:0.5):0.2,C:0.4);";
	/**
	 * Absent is N(0,1) and present N(4,1), as the lik rows of the first test show.
	 */
	static final String NORM2 = "type = norm\nstate = absent\n0 1\nstate = present\n4 1\n";
	static final String SCORES = "A 3.5\nB 4.2\nC 0.5\n";
	/**
	 * Off-diagonal rates are 1 from absent to present and 2 from present to absent, and each row
	 * sums to 0.
	 */
	static final String MATRIX2 = "absent present\nabsent -1 1\npresent 2 -2\n";
	static final String MCMC = "MCMC length: 2000\nsample start: 200\nsample step: 10\n";

	/**
	 * Files.write replaces an existing file, so reusing a name such as "matrix" overwrites the
	 * earlier one.
	 */
	private String file(String name, String text) throws Exception {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	/** runs Main with -o and returns the output lines */
	private List<String> run(String... args) throws Exception {
		File out = new File(dir.getRoot(), "out.txt");
		// Deleting first lets the exists check prove that this run wrote the file, not an earlier
		// one.
		out.delete();
		String[] a = new String[args.length + 2];
		System.arraycopy(args, 0, a, 0, args.length);
		a[args.length] = "-o";
		a[args.length + 1] = out.getPath();
		Main.main(a);
		assertTrue("no output written", out.exists());
		return Files.readAllLines(out.toPath());
	}

	/** runs Main on a mistake, returns what it wrote to stderr; no output file may appear */
	private String runError(String... args) throws Exception {
		// Standard error is restored in finally, so a throw from Main does not leave it redirected
		// for later tests.
		PrintStream err = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setErr(new PrintStream(b));
		// Named apart from out.txt, so output left by an earlier successful run cannot spoil the
		// check that nothing was written.
		File out = new File(dir.getRoot(), "err_out.txt");
		try {
			String[] a = new String[args.length + 2];
			System.arraycopy(args, 0, a, 0, args.length);
			a[args.length] = "-o";
			a[args.length + 1] = out.getPath();
			Main.main(a);
		} finally {
			System.setErr(err);
		}
		assertFalse(out.exists());
		return b.toString();
	}

	private static double logTreeP(List<String> out) {
		// "Log treeP: " is 11 characters, so substring(11) leaves just the number.
		for (String l : out)
			if (l.startsWith("Log treeP: "))
				return Double.parseDouble(l.substring(11));
		throw new AssertionError("no Log treeP in " + out);
	}

	private static Map<String, double[]> nodes(List<String> out) {
		Map<String, double[]> res = new HashMap<String, double[]>();
		// Every line after the header must be a node line "name ... [p0,p1,...]"; its key is the
		// text before the first space and its values must sum to 1 within 1e-9.
		int i = out.indexOf("Node state probabilities values:");
		assertTrue(i >= 0);
		for (String l : out.subList(i + 1, out.size())) {
			String[] p = l.substring(l.indexOf('[') + 1, l.indexOf(']')).split(",");
			double[] d = new double[p.length];
			double sum = 0;
			for (int j = 0; j < p.length; j++) {
				d[j] = Double.parseDouble(p[j]);
				sum += d[j];
			}
			assertEquals(1.0, sum, 1e-9);
			res.put(l.substring(0, l.indexOf(' ')), d);
		}
		return res;
	}

	/**
	 * Normal density with mean mu and standard deviation sd.
	 */
	static double norm(double x, double mu, double sd) {
		return Math.exp(-(x - mu) * (x - mu) / (2 * sd * sd)) / (sd * Math.sqrt(2 * Math.PI));
	}

	/**
	 * eq0 = r10/(r01+r10) is the long-run share of state 0 and a = e^(-(r01+r10)d) is how much of
	 * the start survives after d. For rates 1 and 2 at d = 0.2: eq0 = 2/3, a = e^-0.6 ≈ 0.549, so
	 * P(0 to 0) ≈ 0.667 + 0.333·0.549 ≈ 0.850; each row sums to 1.
	 */
	static DoubleFunction<double[][]> twoStates(double r01, double r10) {
		return d -> {
			double eq0 = r10 / (r01 + r10), a = Math.exp(-(r01 + r10) * d);
			return new double[][] {{eq0 + (1 - eq0) * a, (1 - eq0) * (1 - a)}, {eq0 * (1 - a), 1 - eq0 + eq0 * a}};
		};
	}

	/**
	 * log P of TREE and the posterior of leaf A, by summing over all state assignments
	 * (every root state weighs 1, as FBSolverLog takes it); lik[leaf A,B,C][state]
	 */
	static double[] brute(DoubleFunction<double[][]> p, double[][] lik) {
		int n = lik[0].length;
		// pn covers the 0.2 branch from root r to inner node m, pa and pb lead from m to A and B,
		// and pc from r to C.
		double[][] pn = p.apply(0.2), pa = p.apply(0.3), pb = p.apply(0.5), pc = p.apply(0.4);
		double total = 0;
		double[] res = new double[n + 1];
		// n^5 assignments are summed: 32 for two states, 243 for three.
		for (int r = 0; r < n; r++)
			for (int m = 0; m < n; m++)
				for (int x = 0; x < n; x++)
					for (int y = 0; y < n; y++)
						for (int z = 0; z < n; z++) {
							double w = pn[r][m] * pa[m][x] * pb[m][y] * pc[r][z] * lik[0][x] * lik[1][y] * lik[2][z];
							total += w;
							// res[x+1] gathers the weight with A in state x, so after the division
							// by total it is A's posterior.
							res[x + 1] += w;
						}
		for (int x = 0; x < n; x++)
			res[x + 1] /= total;
		// res[0] holds log total, to match the printed "Log treeP".
		res[0] = Math.log(total);
		return res;
	}

	private static void assertBrute(double[] expected, List<String> out) {
		assertEquals(expected[0], logTreeP(out), 1e-9);
		double[] a = nodes(out).get("A");
		for (int i = 0; i < a.length; i++)
			assertEquals(expected[i + 1], a[i], 1e-9);
	}

	@Test
	public void fixedRatesTwoStates() throws Exception {
		List<String> out = run("-t", file("tree", TREE), "-m", file("model", NORM2), "-s", file("scores", SCORES),
				"-p", file("matrix", MATRIX2));
		// The inner nodes are printed as node0 and node1 in this order.
		assertEquals("((A:0.3,B:0.5)node0:0.2,C:0.4)node1;", out.get(0));
		double[][] lik = new double[3][2];
		double[] s = {3.5, 4.2, 0.5};
		for (int i = 0; i < 3; i++) {
			// Each score's likelihood under the two NORM2 states; A's 3.5, for example, is far
			// likelier under present.
			lik[i][0] = norm(s[i], 0, 1);
			lik[i][1] = norm(s[i], 4, 1);
		}
		assertBrute(brute(twoStates(1, 2), lik), out);
		// A, B and the root present, C absent: one event, on the branch to C
		Map<String, double[]> n = nodes(out);
		assertTrue(n.get("node0")[1] > 0.5 && n.get("node1")[1] > 0.5 && n.get("C")[0] > 0.5);
		assertTrue(out.contains("Events number:1"));
		assertTrue(out.contains("Events (1) from state present to state absent:"));
		// An event line starts with the from and to state indices and the leaf, here 1>0 on C.
		assertTrue(out.stream().anyMatch(l -> l.startsWith("1>0 C p=")));
		assertTrue(out.contains("Corrections number:0"));
	}

	@Test
	public void fixedRatesThreeStatesThroughJblas() throws Exception {
		// State c is a mixture whose lines give weight, mean and standard deviation, so its
		// likelihood is 0.5·N(-1,0.5) + 0.5·N(6,1), built the same way below.
		String model = "type = norm\nstate = a\n0 1\nstate = b\n3 1\nstate = c\n0.5 -1 0.5\n0.5 6 1\n";
		String matrix = "a b c\na -1 0.5 0.5\nb 0.5 -1 0.5\nc 0.5 0.5 -1\n";
		List<String> out = run("-t", file("tree", TREE), "-m", file("model", model), "-s", file("scores", SCORES),
				"-p", file("matrix", matrix));
		double[][] lik = new double[3][3];
		double[] s = {3.5, 4.2, 0.5};
		for (int i = 0; i < 3; i++) {
			lik[i][0] = norm(s[i], 0, 1);
			lik[i][1] = norm(s[i], 3, 1);
			lik[i][2] = 0.5 * norm(s[i], -1, 0.5) + 0.5 * norm(s[i], 6, 1);
		}
		// With every off-diagonal rate 0.5, P(same) = 1/3 + 2/3·e^(-1.5d) and the rest is split
		// evenly; at d = 0.3, same ≈ 0.758 and other ≈ 0.121.
		assertBrute(brute(d -> {
			double same = 1 / 3.0 + 2 / 3.0 * Math.exp(-1.5 * d), other = (1 - same) / 2;
			return new double[][] {{same, other, other}, {other, same, other}, {other, other, same}};
		}, lik), out);
	}

	@Test
	public void gradientDescentRaisesTheLikelihood() throws Exception {
		String tree = file("tree", TREE), model = file("model", NORM2), scores = file("scores", SCORES);
		// Log likelihood at the given rates, where the descent starts.
		double start = logTreeP(run("-t", tree, "-m", model, "-s", scores, "-p", file("matrix", MATRIX2)));
		List<String> out = run("-mode", "1", "-t", tree, "-m", model, "-s", scores, "-p", file("matrix", MATRIX2));
		double found = logTreeP(out);
		// Mode 1 must raise it by more than 1e-3.
		assertTrue(found > start + 1e-3);
		// the rates printed are those the results were computed with
		int i = out.indexOf("Rates found by gradient descent:");
		// The two lines after the header are bracketed rate rows; stripping the brackets and
		// splitting on commas gives the four entries of a new matrix file.
		String[] r0 = out.get(i + 1).replaceAll("[\\[\\]]", "").split(",");
		String[] r1 = out.get(i + 2).replaceAll("[\\[\\]]", "").split(",");
		String q = "absent present\nabsent " + r0[0] + " " + r0[1] + "\npresent " + r1[0] + " " + r1[1] + "\n";
		List<String> again = run("-t", tree, "-m", model, "-s", scores, "-p", file("found", q));
		// A fixed-rate run at the printed rates must reproduce the likelihood and A's posterior to
		// 1e-12, which holds only if the values are printed in full and the mode 1 results were
		// computed at them.
		assertEquals(found, logTreeP(again), 1e-12);
		assertEquals(nodes(again).get("A")[1], nodes(out).get("A")[1], 1e-12);
	}

	@Test
	public void mcmcAveragesOverSampledRates() throws Exception {
		// The lik rows below use 5(1-x)^4 for absent and 5x^4 for present, so A's 0.8 gives
		// 5·0.2^4 and 5·0.8^4.
		String model = "type = beta\nstate = absent\n1 5\nstate = present\n5 1\n";
		String scores = "A 0.8\nB 0.9\nC 0.1\n";
		List<String> out = run("-mode", "2", "-t", file("tree", TREE), "-m", file("model", model),
				"-s", file("scores", scores), "-p", file("limits", "absent present\nabsent 0 3\npresent 3 0\n" + MCMC));
		Map<String, double[]> n = nodes(out);
		assertTrue(n.get("A")[1] > 0.9 && n.get("B")[1] > 0.9 && n.get("C")[0] > 0.9);
		// the average lies between the posteriors of the extreme rates of the limits
		double lo = 1, hi = 0;
		// The corners use 1e-6 rather than 0, because twoStates(0, 0) would compute 0/0.
		for (double r : new double[] {1e-6, 3})
			for (double s : new double[] {1e-6, 3}) {
				double[][] lik = {{5 * Math.pow(0.2, 4), 5 * Math.pow(0.8, 4)}, {5 * Math.pow(0.1, 4), 5 * Math.pow(0.9, 4)},
						{5 * Math.pow(0.9, 4), 5 * Math.pow(0.1, 4)}};
				double pa = brute(twoStates(r, s), lik)[2];
				lo = Math.min(lo, pa);
				hi = Math.max(hi, pa);
			}
		// A's averaged posterior must lie within the range found at the four rate corners, with
		// 1e-9 slack.
		assertTrue(n.get("A")[1] >= lo - 1e-9 && n.get("A")[1] <= hi + 1e-9);
	}

	@Test
	public void dumbModeUsesTheGivenStates() throws Exception {
		String tree = file("tree", TREE), states = file("states", "A present\nB present\nC absent\n");
		// Given states make each leaf likelihood 1 for its own state and 0 for the other.
		double[] expected = brute(twoStates(1, 2), new double[][] {{0, 1}, {0, 1}, {1, 0}});
		assertEquals(expected[0], logTreeP(run("-dumb", "-t", tree, "-s", states, "-p", file("m", MATRIX2))), 1e-9);
		for (String[] mode : new String[][] {{"-mode", "1", "-p", file("m", MATRIX2)},
				{"-mode", "2", "-p", file("l", "absent present\nabsent 0 3\npresent 3 0\n" + MCMC)}}) {
			// Both rate modes must keep the given states with probability exactly 1.
			List<String> out = run("-dumb", mode[0], mode[1], mode[2], mode[3], "-t", tree, "-s", states);
			Map<String, double[]> n = nodes(out);
			assertEquals(1.0, n.get("A")[1], 0);
			assertEquals(1.0, n.get("B")[1], 0);
			assertEquals(1.0, n.get("C")[0], 0);
		}
	}

	@Test
	public void textModelUsesTheHistograms() throws Exception {
		// bins [-2,0) [0,2) [2,4) [4,6)
		String model = "type = text\nstate = absent\n-2\t10\n0\t30\n2\t10\n4\t0\n6\t0\n"
				+ "state = present\n-2\t0\n0\t5\n2\t15\n4\t30\n6\t0\n";
		List<String> out = run("-t", file("tree", TREE), "-m", file("model", model),
				"-s", file("scores", "A 4.5\nB 3.1\nC -1\n"), "-p", file("matrix", MATRIX2));
		// Density is count / 50 / 2, as each state counts 50 in all and each bin is 2 wide: A's
		// 4.5 falls in [4,6) with 0 and 0.3, B's 3.1 in [2,4) with 0.1 and 0.15, C's -1 in [-2,0)
		// with 0.1 and 0.
		double[][] lik = {{0, 30 / 50.0 / 2}, {10 / 50.0 / 2, 15 / 50.0 / 2}, {10 / 50.0 / 2, 0}};
		assertBrute(brute(twoStates(1, 2), lik), out);
		// C's present likelihood is 0, so its absent posterior is exactly 1.
		assertEquals(1.0, nodes(out).get("C")[0], 0);
		// A score of 6.5 lies past the last separator 6 and must be refused.
		assertTrue(runError("-t", file("tree", TREE), "-m", file("model", model),
				"-s", file("scores", "A 6.5\nB 3.1\nC -1\n"), "-p", file("matrix", MATRIX2)).contains("out of bounds"));
	}

	@Test
	public void mistakesAreReported() throws Exception {
		String tree = file("tree", TREE), model = file("model", NORM2), scores = file("scores", SCORES),
				matrix = file("matrix", MATRIX2);
		// The cases in order: no -m, no -p, a row summing to 0.5, a zero off-diagonal limit in
		// mode 2, a negative score under a gamma model, an unknown state name in a score line's
		// third column, and MCMC settings with only the length.
		assertTrue(runError("-t", tree, "-s", scores, "-p", matrix).contains("-model is required"));
		assertTrue(runError("-t", tree, "-m", model, "-s", scores).contains("is required"));
		assertTrue(runError("-t", tree, "-m", model, "-s", scores, "-p",
				file("bad", "absent present\nabsent -1 1.5\npresent 2 -2\n")).contains("Sum of values in matrix rows should be 0"));
		assertTrue(runError("-mode", "2", "-t", tree, "-m", model, "-s", scores, "-p",
				file("bad", "absent present\nabsent 0 0\npresent 3 0\n" + MCMC)).contains("the rest should be positive"));
		assertTrue(runError("-t", tree, "-m", file("gamma", "type = gamma\nstate = absent\n1 1\nstate = present\n5 1\n"),
				"-s", file("neg", "A 1\nB -0.5\nC 2\n"), "-p", matrix).contains("is out of bounds"));
		assertTrue(runError("-t", tree, "-m", model, "-s", file("unknown", "A 1 absent\nB 2 maybe\nC 2\n"), "-p", matrix)
				.contains("exp state name maybe is not specified"));
		assertTrue(runError("-mode", "2", "-t", tree, "-m", model, "-s", scores, "-p",
				file("nomcmc", "absent present\nabsent 0 3\npresent 3 0\nMCMC length: 100\n")).contains("MCMC parameters: not all"));
	}
}
