/*
 * Simulates a two-state history on a generated tree, checks the tree's shape and its event count,
 * then solves the tree with FBSolverLog and checks how well the states are recovered. The branch
 * histogram, the model and the depth 1.0 all feed the simulator, and solving has to come before
 * countMatches is called.
 */
package tree.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Hashtable;

import model.StateModel2States;
import model.distributions.ScoreDistributionInterface;
import model.distributions.SumNormDistribution;

import org.junit.Test;

import solver.FBSolverLog;
import tree.Tree;
import tree.Tree.proteinTreeElement;
import util.gisto.Histogramm;

public class ScoredTreeSimulatorTest {

	@Test
	public void simulatedTreeIsSolvedAndCounted() throws Exception {
		Histogramm h = DistanceDistribution.getBranchesDistribution();
		assertNotNull(h);
		assertTrue(h.sep[h.sep.length - 1] >= 1);

		Hashtable<String, ScoreDistributionInterface> dh = new Hashtable<String, ScoreDistributionInterface>();
		ArrayList<double[]> a = new ArrayList<double[]>();
		a.add(new double[] {0, 1});
		ArrayList<double[]> p = new ArrayList<double[]>();
		p.add(new double[] {6, 1});
		dh.put("absent", new SumNormDistribution(a));
		dh.put("present", new SumNormDistribution(p));
		StateModel2States m = new StateModel2States(dh, new String[] {"absent", "present"}, new double[][] {{-0.5, 0.5}, {0.5, -0.5}});

		ScoredTreeSimulator sim = new ScoredTreeSimulator(m, 1.0, h);
		Tree t = sim.generateTree();
		int leafs = t.getLeafs().size(), nodes = t.v.size() - leafs;
		// t.v holds every element, leaves included; in a tree where each internal node has two
		// children there is one fewer internal node than leaves, e.g. 8 leaves and 7 nodes.
		assertEquals(leafs - 1, nodes);
		for (proteinTreeElement l : t.getLeafs())
			assertTrue(l.countDistToRoot() >= 1.0 && l.parentDist < 1.0);

		int events = 0;
		// Only edges whose child differs in simulated state from its parent are counted; the root
		// has no parent and is skipped.
		for (proteinTreeElement e : t.v.values())
			if (e.parent != null && e.simState != e.parent.simState)
				events++;
		assertEquals(sim.eventCounter, events);

		new FBSolverLog(t, m, 0).solveSample();
		int[] c = ScoredTreeSimulator.countMatches(t);
		// {nodes matched, leafs matched, FP, TP, FN, TN}; scores six deviations apart: nearly every leaf's state is found
		assertTrue(c[0] <= nodes && c[3] + c[5] <= t.v.size() - 1 && c[3] <= events);
		assertTrue(c[1] >= leafs * 0.95);
	}
}
