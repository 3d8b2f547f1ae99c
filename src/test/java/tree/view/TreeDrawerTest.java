/*
 * Builds a solved four-leaf tree and checks the PNG that TreeDrawer writes for it: its size, and
 * the counts of pure black and pure red pixels. Distributions are read before the model is built,
 * the model before scores are loaded, and solving comes before drawing.
 */
package tree.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import model.StateModel2States;
import model.distributions.ModelDistributionsReader;
import model.distributions.ScoreDistributionInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solver.FBSolverLog;
import talnovio.TalnoVioReader;
import tree.Tree;

public class TreeDrawerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void solvedTreeIsDrawnToPng() throws Exception {
		Tree t = Tree.readTree(new BufferedReader(new StringReader("((A:0.3,B:0.5):0.2,(C:0.4,D:0.1):0.3);")));
		Hashtable<String, ScoreDistributionInterface> dh = new Hashtable<String, ScoreDistributionInterface>();
		// Each state line is followed by the two parameters of its distribution: absent 0 1 and
		// present 4 1.
		ModelDistributionsReader.readFromBR(new BufferedReader(new StringReader(
				"type = norm\nstate = absent\n0 1\nstate = present\n4 1\n")), dh);
		StateModel2States m = new StateModel2States(dh, new String[] {"absent", "present"}, new double[][] {{-1, 1}, {2, -2}});
		// D's line names a state after its score, and no other leaf's line does.
		TalnoVioReader.readFromBR(new BufferedReader(new StringReader("A 4\nB 3.8\nC 0.2\nD 0.1 absent\n")), m, null).loadScores(t);
		new FBSolverLog(t, m, 0).solveSample();

		// an unsolved tree drawn before, with a coefficient, leaves the next layout as it was
		TreeDrawer.getImage(Tree.readTree(new BufferedReader(new StringReader("(A:0.3,B:0.5);"))), 100);
		String name = new File(dir.getRoot(), "tree").getPath();
		// writeImage is given the path without an extension, and the file is read back with .png
		// added.
		TreeDrawer.writeImage(t, name, "png");
		BufferedImage bi = ImageIO.read(new File(name + ".png"));
		assertEquals(900, bi.getWidth());
		assertEquals(400, bi.getHeight());
		int black = 0, red = 0;
		for (int x = 0; x < bi.getWidth(); x++)
			for (int y = 0; y < bi.getHeight(); y++) {
				// Masking off the alpha byte lets an opaque black pixel compare equal to 0.
				int rgb = bi.getRGB(x, y) & 0xffffff;
				if (rgb == 0)
					black++;
				if (rgb == 0xff0000)
					red++;
			}
		// branches, pies and names in black; the observed state of D marked in red
		assertTrue(black > 500);
		assertTrue(red > 10);
	}
}
