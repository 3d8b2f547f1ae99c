/*
 * Runs the forward-backward solver on a three-leaf tree and a two-state normal model built from
 * strings, once directly and once through a worker thread, and compares their likelihoods and node
 * probabilities. The MCMC thread is checked by its posteriors and by whether it hands on the error
 * of a failing solve. A second test feeds log leaf priors to MCMCFBSolver instead of score
 * distributions and checks the result against a hand computation and its corrections.
 */
package solver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Hashtable;

import model.StateModel2States;
import model.distributions.ModelDistributionsReader;
import model.distributions.ScoreDistributionInterface;

import optimization.mcmc.MCMCParameters;

import org.junit.Test;

import talnovio.TalnoVioReader;
import threads.FBThread;
import threads.FBThread0;
import threads.FBThread2;
import tree.Tree;

public class SolverTest {

	private static final String TREE = "((A:0.3,B:0.5):0.2,C:0.4);";

	/**
	 * Each solve gets a fresh tree, since results are stored on the nodes' fbi and would otherwise
	 * overwrite one another.
	 */
	private static Tree tree() throws Exception {
		return Tree.readTree(new BufferedReader(new StringReader(TREE)));
	}

	private static StateModel2States model(Tree t) throws Exception {
		Hashtable<String, ScoreDistributionInterface> dh = new Hashtable<String, ScoreDistributionInterface>();
		ModelDistributionsReader.readFromBR(new BufferedReader(new StringReader(
				"type = norm\nstate = absent\n0 1\nstate = present\n4 1\n")), dh);
		StateModel2States m = new StateModel2States(dh, new String[] {"absent", "present"}, new double[][] {{-1, 1}, {2, -2}});
		// Loads the scores onto the leaves of this t, so a model and its tree are built as a pair.
		TalnoVioReader.readFromBR(new BufferedReader(new StringReader("A 3.5\nB 4.2\nC 0.5\n")), m, null).loadScores(t);
		return m;
	}

	/**
	 * join waits for the thread to end, so its result is complete; a failure is read from the
	 * result rather than thrown here.
	 */
	private static FBSolverLog runThread(FBThread th) throws Exception {
		th.start();
		th.join();
		assertFalse(th.getResult().hasError());
		return th.getResult();
	}

	@Test
	public void solvesInThreads() throws Exception {
		Tree t = tree();
		FBSolverLog direct = new FBSolverLog(t, model(t), 0);
		double p = direct.solveSample();
		// A's probabilities from the direct solve are the reference for the thread runs.
		double[] a = t.v.get("A").fbi.FB;

		Tree t0 = tree();
		FBSolverLog fb0 = runThread(new FBThread0(t0, model(t0)));
		assertEquals(p, fb0.getTreeP(), 1e-12);
		assertArrayEquals(a, t0.v.get("A").fbi.FB, 1e-12);

		Tree t2 = tree();
		MCMCParameters mp = new MCMCParameters(500, 100, 10);
		mp.setRateLimits(new double[][] {{0, 3}, {3, 0}});
		// Limits of 3 bound the off-diagonal rates, and the two states come from the model.
		FBSolverLog fb2 = runThread(new FBThread2(t2, model(t2), mp));
		assertEquals(2, fb2.getModel().getStatesNumber());
		assertTrue(t2.v.get("A").fbi.FB[1] > 0.9 && t2.v.get("C").fbi.FB[0] > 0.9);

		// a solve that fails (no leaf scores loaded) hands its error on
		FBThread2 failing = new FBThread2(tree(), fb2.getModel(), mp);
		// The fresh tree has no scores loaded, so the solve fails and the thread's result carries
		// the error.
		failing.start();
		failing.join();
		assertTrue(failing.getResult().hasError());
	}

	@Test
	public void givenLeafPriorsAreTheLeafLikelihoods() throws Exception {
		Tree t = tree();
		// No distributions or rates: the leaf likelihoods come from the priors h, given as natural
		// logs.
		StateModel2States m = new StateModel2States(null, new String[] {"absent", "present"}, null);
		Hashtable<String, double[]> h = new Hashtable<String, double[]>();
		h.put("A", new double[] {Math.log(0.2), Math.log(0.8)});
		h.put("B", new double[] {Math.log(0.1), Math.log(0.9)});
		h.put("C", new double[] {Math.log(0.7), Math.log(0.3)});
		MCMCParameters mp = new MCMCParameters(300, 0, 1);
		// Limits of 1e-9 keep every rate near 0.
		mp.setRateLimits(new double[][] {{0, 1e-9}, {1e-9, 0}});
		FBSolverLog fb = new MCMCFBSolver(t, m, mp, h).solveSample(3);
		// with rates near 0 every node keeps the root's state: A's posterior is
		// 0.2*0.1*0.7 : 0.8*0.9*0.3
		double absent = 0.2 * 0.1 * 0.7, present = 0.8 * 0.9 * 0.3;
		// 0.014 and 0.216 give A's present posterior 0.216 / 0.230 ≈ 0.939.
		assertEquals(present / (absent + present), t.v.get("A").fbi.FB[1], 1e-6);
		// the prior state is the most likely one of the given priors: only C, absent by them, is corrected
		assertEquals(1, fb.getCorrectionNumber());
		assertEquals("C", fb.getCorrections()[0][1].get(0).leaf.name);

		h.remove("C");
		try {
			// The catch returns on a refusal naming C; the throw after it is reached only if no
			// exception came.
			new MCMCFBSolver(tree(), m, mp, h).solveSample(3);
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("C"));
			return;
		}
		throw new AssertionError("a leaf without priors was not refused");
	}
}
