/*
 * Declares the one operation of attaching leaf score data to a tree.
 */
package talnovio;

import tree.Tree;

public interface TalnoVioInterface {
	
	public void loadScores(Tree t);

}
