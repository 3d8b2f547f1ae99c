/*
 * Attaches score records to a tree: loadScores sets each leaf's inf to the record stored under its
 * name in the constructor's map, or null when the name is absent.
 */
package talnovio;

import java.util.Hashtable;
import java.util.Iterator;

import tree.LeafInfo;
import tree.Tree;
import tree.Tree.proteinTreeElement;

public class TalnoVio implements TalnoVioInterface {
	
	private Hashtable<String, LeafInfo> scores;
	
	public TalnoVio(Hashtable<String, LeafInfo> scoreMap) {
		scores = scoreMap;
	}
	
	public void loadScores(Tree t) {
		Iterator<proteinTreeElement> iterator = t.getLeafs().iterator();
		while (iterator.hasNext()) {
			proteinTreeElement pte = iterator.next();
			pte.inf = scores.get(pte.name);
        }
	}


}
