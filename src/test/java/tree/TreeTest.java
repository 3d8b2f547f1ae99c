/*
 * Parses Newick text into Tree and checks bootstrap removal, detection of rooted input, written
 * names and lengths, and that unrooted input is rerooted at the midpoint of its longest
 * leaf-to-leaf path, with parent and child links kept consistent.
 */
package tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

import tree.Tree.proteinTreeElement;

public class TreeTest {

	@Test
	public void bootstrapValuesAreRemoved() {
		// The support values 0.95 and 87 follow closing parentheses, and both are removed.
		NewickString ns = new NewickString("((A:1,B:2)0.95:0.5,(C:1,D:1)87:0.5);");
		ns.removeBootstrap();
		assertEquals("((A:1,B:2):0.5,(C:1,D:1):0.5);", ns.getNewickString());
		Tree t = new Tree(ns);
		assertTrue(t.wasRooted());
		assertEquals(4, t.getLeafs().size());
		// With true the inner nodes and the root are named node0 to node2 and lengths print as
		// doubles; with false no names are written.
		assertEquals("((A:1.0,B:2.0)node0:0.5,(C:1.0,D:1.0)node1:0.5)node2;", t.makeNewickString(true).getNewickString());
		assertEquals("((A:1.0,B:2.0):0.5,(C:1.0,D:1.0):0.5);", t.makeNewickString(false).getNewickString());
	}

	@Test
	public void unrootedTreeIsRootedAtMidpoint() throws Exception {
		// Three children at the top level mark the tree as unrooted.
		Tree t = Tree.readTree(new BufferedReader(new StringReader("((A:1,B:2)90:0,C:3,(D:10,E:5)50:2);")));
		assertFalse(t.wasRooted());
		// the longest path, D to C, is 15: the root lies 7.5 from both ends
		assertEquals("((((A:1.0,B:2.0)node0:0.0,C:3.0)node2:2.0,E:5.0)node1:2.5,D:7.5)root;",
				t.makeNewickString(true).getNewickString());
		proteinTreeElement root = t.getRoot();
		// D and C each end 7.5 from the new root, half of the 15 on the path 10 + 2 + 3.
		assertEquals(7.5, t.v.get("D").countDistToRoot(), 1e-12);
		assertEquals(7.5, t.v.get("C").countDistToRoot(), 1e-12);
		assertEquals(7.5, t.countMaxDistToRoot(root), 1e-12);
		assertEquals(5, root.countChildrenLeafs());
		// Every node but the root must be a child of its parent.
		for (proteinTreeElement e : t.v.values())
			if (e != root)
				assertTrue(e.parent.leftChild == e || e.parent.rightChild == e);

		// the midpoint two edges below the old root: every link on the way is reversed
		t = Tree.readTree(new BufferedReader(new StringReader("(A:1,B:1,((C:1,D:1):1,(E:1,F:30):1):1);")));
		// The longest path, from F to A or to C, is 30 + 1 + 1 + 1 = 33, so the root sits 16.5
		// along F's branch, leaving 13.5 toward E's parent.
		assertEquals("((E:1.0,((C:1.0,D:1.0)node0:1.0,(A:1.0,B:1.0)node3:1.0)node2:1.0)node1:13.5,F:16.5)root;",
				t.makeNewickString(true).getNewickString());
		assertEquals(6, t.getRoot().countChildrenLeafs());
	}
}
