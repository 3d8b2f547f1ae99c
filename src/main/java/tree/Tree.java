/*
 * Builds a binary tree of proteinTreeElement nodes from a Newick string by repeatedly collapsing
 * the innermost bracket group into one named node, storing every node in the name-keyed table v.
 * Parent, child and branch-length links live in the nodes; the root is found by climbing parent
 * links and then cached. Groups with more than two children are chained into binary nodes and mark
 * the tree unrooted, which readTree repairs through TreeRootMover. The tree can be written back as
 * Newick text, optionally with genome names added to leaf labels.
 */
package tree;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import solver.FBInfo;

import tree.genome.LeafInfoGenome;
import tree.loaders.GenomeLoader;
import tree.reader.NewickStringReader;

public class Tree {
	/**
	 * Every node keyed by name: leaf names come from the string, and unlabeled internal nodes
	 * become node0, node1 and so on.
	 */
	public  Hashtable<String,proteinTreeElement> v;
	private String name;
	private boolean rooted=true;
	public proteinTreeElement root;
	public String getName(){
		return this.name;
	}
	public boolean wasRooted(){
		return this.rooted;
	}
	
	public Tree(){}
	
	/**
	 * Simpler parser: every internal node is named nodeN, the trailing ';' and the tree name are
	 * not handled, and rooted stays true.
	 */
	public Tree(NewickString newickString, boolean plain){
		v=new Hashtable<String,proteinTreeElement>();
		int i=0;
		String s=newickString.getNewickString();
		//for plain format
		s=s.replaceAll("\\)[0-9]\\.[0-9]+:", "):");
	    StringBuffer sb=new StringBuffer(s);
	    // Each pass takes the first ')' and the nearest '(' before it, which is an innermost
	    // group; it stops once the string starts with a node name.
	    while(sb.charAt(0)=='('){
	    	int endIndex=sb.indexOf(")");
	    	int startIndex=sb.substring(0, endIndex).lastIndexOf("(");
	    	String s1=sb.substring(startIndex+1, endIndex);
	    	// Tokens alternate name, length, name, length, so every child needs a branch length or
	    	// parseDouble fails.
	    	StringTokenizer st=new StringTokenizer(s1,",:");
	    	String ch1=st.nextToken();
	    	double dist1=Double.parseDouble(st.nextToken());
	    	String ch2=st.nextToken();
	    	double dist2=Double.parseDouble(st.nextToken());
	    	// 1,2
	    	this.addTreeElements(ch1, dist1, ch2, dist2, i);
	    	while(st.hasMoreTokens()){
	    		ch1="node"+i; // previous
	    		// Example: (a:1,b:3,c:2) makes node0 from a and b, gives node0 length (1+3)/2=2,
	    		// then joins it with c in node1.
	    		dist1=(dist1+dist2)/2.0;
	    		i++;
	    		ch2=st.nextToken();
	    		dist2=Double.parseDouble(st.nextToken());
	    		addTreeElements(ch1,dist1,ch2,dist2,i);	    		
	    	}
	    	// NODE x NODE Y ->NODE Z
	    	sb.replace(startIndex, endIndex+1, "node"+i);
	    	i++;
	    }
	}
	
	private void addTreeElements(String ch1, double dist1, String ch2, double dist2, int index){
		proteinTreeElement l=null;
    	if(ch1.startsWith("node"))
    		l=v.get(ch1);
    	else 
    		l=new proteinTreeElement(ch1);
    	proteinTreeElement r=null;
    	if(ch2.startsWith("node"))
    		r=v.get(ch2);
    	else 
    		r=new proteinTreeElement(ch2);
    	
    	// The constructor takes (name, right, left), so ch1 becomes the left child and ch2 the
    	// right.
    	proteinTreeElement P=new proteinTreeElement("node"+index,r,l);
    	l.parent=P;
    	l.parentDist=dist1;
    	r.parent=P;
    	r.parentDist=dist2;
    	this.v.put(ch1, l);
    	this.v.put(ch2,r);
    	this.v.put("node"+index, P);
	}
	
	/**
	 * Main parser: accepts internal-node labels and an optional trailing ';', and chains groups of
	 * three or more children into binary nodes.
	 */
	public Tree(NewickString newickString){
    	this.v=new Hashtable<String,proteinTreeElement>();
    	name=newickString.getName();
        int i=0;
	    StringBuffer sb=new StringBuffer(newickString.getNewickString());
	    //last ';' symbol
	    if(sb.charAt(sb.length()-1)==';') sb.deleteCharAt(sb.length()-1);
	    while(sb.charAt(0)=='('){
	    	int endIndex=sb.indexOf(")");
	    	int startIndex=sb.substring(0, endIndex).lastIndexOf("(");
	    	String s1=sb.substring(startIndex+1, endIndex);
	    	// The label runs from ')' to the next ':', or to the string end for the outermost
	    	// group; in ((a:1,b:2)x:0.5,c:1) the inner group is x and the root's empty label
	    	// becomes node0.
	    	int nodeNameInd=sb.indexOf(":",endIndex);
	    	if(nodeNameInd==-1) nodeNameInd=sb.length();
	    	String nodeName=sb.substring(endIndex+1, nodeNameInd);
	    	StringTokenizer st=new StringTokenizer(s1,",:");
	    	String ch1=st.nextToken();
	    	double dist1=Double.parseDouble(st.nextToken());
	    	String ch2=st.nextToken();
	    	double dist2=Double.parseDouble(st.nextToken());
	    	if(nodeName.equals("")) {
	    		nodeName="node"+i;
	    		i++;
	    	}
	    	// node name duplicates avoidance
	    	while(v.containsKey(nodeName))
	    		nodeName=nodeName+"_2";
	    	// 1,2 -> 3
	    	addTreeElements(ch1,dist1,ch2,dist2,nodeName,this.v);
	    	// more than two children: the tree is unrooted
	    	while(st.hasMoreTokens()){
	    		ch1=nodeName; // previous
	    		ch2=st.nextToken();
	    		nodeName="node"+i;
	    		i++;
	    		dist2=Double.parseDouble(st.nextToken());
	    		// Each extra child halves its own length for both branches: in (a:1,b:3,c:2) node0
	    		// holds a and b, then node1 joins node0 and c at length 1 each.
	    		dist1=dist2/2.0;
	    		dist2=dist1;
	    		addTreeElements(ch1,dist1,ch2,dist2,nodeName,this.v);
	    		this.rooted=false;
	    	}
	    	// NODE x NODE Y ->NODE Z
	    	sb.replace(startIndex, nodeNameInd, nodeName);
	    }
	}
	private void addTreeElements(String ch1, double dist1, String ch2, double dist2,
								 String nodeName, Hashtable<String,proteinTreeElement> v){
		proteinTreeElement l=null;
		// A leaf name seen again means the string used it twice; the message is printed and the
		// existing leaf is re-parented under the new node.
		if(v.containsKey(ch1)) {
			l=v.get(ch1);
			if(l.isLeaf)
				System.out.println("Error duplicate leaf name: "+l.name);
		}
    	else
    		l=new proteinTreeElement(ch1);
    	proteinTreeElement r=null;
    	if(v.containsKey(ch2)){
    		r=v.get(ch2);
    		if(r.isLeaf)
    			System.out.println("Error duplicate leaf name: "+r.name);
    	}
    	else 
    		r=new proteinTreeElement(ch2);
    	
    	proteinTreeElement P=new proteinTreeElement(nodeName,r,l);
    	l.parent=P;
    	l.parentDist=dist1;
    	r.parent=P;
    	r.parentDist=dist2;
    	v.put(ch1, l);
    	v.put(ch2,r);
    	v.put(nodeName, P);
	}
    /**
     * Order follows the hash table, not the tree layout.
     */
    public ArrayList<proteinTreeElement> getLeafs(){
    	ArrayList<proteinTreeElement> s=new ArrayList<proteinTreeElement>();
    	for(Iterator<String> iter=v.keySet().iterator(); iter.hasNext(); ) {
    		String element=iter.next();
    		// all elements of the tree structure
    	    proteinTreeElement t=v.get(element);
    	    if(t.isLeaf) s.add(t);
    	}
    	return s;
    }
	public proteinTreeElement[] getLeafArray() {
		ArrayList<proteinTreeElement> v=getLeafs();
		proteinTreeElement[] a=new proteinTreeElement[v.size()];
		a=v.toArray(a);
		return a;
	}
	
    /**
     * Climbs parent links from an arbitrary node of v; an empty table throws
     * NoSuchElementException, and after restructuring the cached root keeps its old value until
     * set to null.
     */
    public proteinTreeElement getRoot() {
     if(root!=null) return root;
     root=this.v.elements().nextElement();
     while(root.parent!=null) root=root.parent;
     return root;
    }
	public NewickString makeNewickString(boolean addNames){
		proteinTreeElement root=this.getRoot();
		StringBuilder sb=new StringBuilder();
		addNewickElement(sb,root,addNames);
		sb.append(";");
		String s=sb.toString();
		return new NewickString(this.name,s);
	}
	/**
	 * Writes the left then the right child, each followed by its branch length; internal names
	 * appear only with addNames and the root gets no length, e.g. (a:1.0,b:2.0)node0;
	 */
	public void addNewickElement(StringBuilder sb, proteinTreeElement t, boolean addNames){
		if(t.isLeaf) {
			sb.append(t.name);
		}
		else{
			sb.append("(");
			addNewickElement(sb,t.leftChild,addNames);
			sb.append(":"+t.leftChild.parentDist);
			sb.append(",");
			addNewickElement(sb,t.rightChild,addNames);
			sb.append(":"+t.rightChild.parentDist);
			sb.append(")");
			if(addNames) sb.append(t.name);
		}
	}
	
	/**
	 * Strips bootstrap values from ns itself, so the caller's string changes too.
	 */
	public static Tree getTreeFromBootstrappedString(NewickString ns){
		ns.removeBootstrap();
		return new Tree(ns);
	}
	
	public void printNodes(){
		for(Iterator<String> iterator=v.keySet().iterator(); iterator.hasNext(); ){
			String key=iterator.next();
			proteinTreeElement pte=v.get(key);
			System.out.println(pte.name);
			if(pte.parent!=null) System.out.println("parent:"+pte.parent.name+"("+pte.parentDist+")");
			if(!pte.isLeaf) System.out.println("lchild:"+pte.leftChild.name+" rchild:"+pte.rightChild.name);
			System.out.println("-----------------");
		}
	}
	public static Tree readTree(BufferedReader br) throws IOException{
		// read the newick tree from the reader
		String s= NewickStringReader.readFromBR(br);
		NewickString ns=new NewickString(s);
		ns.removeBootstrap();
		Tree t=new Tree(ns);
		// if tree was not rooted
		if(!t.wasRooted()){
			// Only trees that had a group of three or more children are re-rooted.
			TreeRootMover.moveRoot(t);
		}
		return t;
	}
	/**
	 * Greatest summed branch length from t down to any leaf beneath it; a leaf gives 0.
	 */
	public double countMaxDistToRoot(proteinTreeElement t){
		if(t.isLeaf) return 0.0;
		else
		return Math.max(t.leftChild.parentDist+countMaxDistToRoot(t.leftChild), 
						t.rightChild.parentDist+countMaxDistToRoot(t.rightChild));
	}
	
	public void writeNewickTree(String fileName,GenomeLoader gl){
		if(gl!=null){
			for(proteinTreeElement leaf:this.getLeafs()){
				if(leaf.inf instanceof LeafInfoGenome){
					// Appends the genome name with spaces and Newick delimiters turned into '_',
					// so the output still parses; leaf names change in place while v keeps the old
					// keys.
					leaf.name=leaf.name+"_"+gl.getGenomeName(
							Integer.parseInt(((LeafInfoGenome)leaf.inf).getGenome())).trim()
							.replace(' ','_').replace(':','_').replace('(','_').replace(')','_').replace(',','_');
				}
		  }			
		}
		NewickString ns=this.makeNewickString(true);
		ns.writeToFile(fileName);
	}
	
	public void writeScoresTable(String fileName){
		try{
			PrintWriter pw=new PrintWriter(new FileWriter(fileName));
			proteinTreeElement[] leafs=this.getLeafArray();
			for(int i=0;i<leafs.length;i++){
				// One "name score" line per leaf; every leaf needs inf set.
				pw.println(leafs[i].name+" "+leafs[i].inf.score);
			}
			pw.close();
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Leaves have no children and internal nodes have both; parentDist is the branch length to the
	 * parent, inf holds leaf data and fbi solver data.
	 */
	public static class proteinTreeElement {
		public boolean isLeaf;
		public proteinTreeElement leftChild;
		public proteinTreeElement rightChild;
		public proteinTreeElement parent;
		public String name;
		public double parentDist;
		public LeafInfo inf;
		public int simState;
		//internal fb information
		public FBInfo fbi;
		
		public proteinTreeElement(String name) {
			this.name=name;
			isLeaf=true;
			parentDist=0;
			parent=null;
			rightChild=null;
			leftChild=null;
		}
		public proteinTreeElement(String id, proteinTreeElement rightCh, proteinTreeElement leftCh) {
			this.name=id;
			isLeaf=false;
			leftChild=leftCh;
			rightChild=rightCh;
			parent=null;
			parentDist=0.0;
		}
		
		public void delLinks(){
			parent=null;
			leftChild=null;
			rightChild=null;
		}
		/**
		 * Needs a parent; on the root this throws NullPointerException.
		 */
		public boolean isLeftChild() {
			if(parent.leftChild==this) return true;
			else return false;
		}
		public proteinTreeElement getNeighbor() {
			if(parent==null) return null;
			if(isLeftChild()) return parent.rightChild;
			else return parent.leftChild;	
		}
		
		/**
		 * Sums branch lengths up to the root, so the root gives 0.
		 */
		public double countDistToRoot(){
			proteinTreeElement t=this;
			double dist=0.0;
			while(t.parent!=null){
				dist+=t.parentDist;
				t=t.parent;
			}
			return dist;
		}
		
		public int countChildrenLeafs(){
			if(isLeaf) return 1;
			else
				return(leftChild.countChildrenLeafs()+rightChild.countChildrenLeafs());
		}

		
		/**
		 * Each level weights its two sides equally, not each leaf: a left leaf at 1 and a right
		 * node at 2 with leaves at 1 and 3 give (1 + 2+2)/2 = 2.5.
		 */
		public double countAvgToLeafs(){
			if(this.isLeaf) return 0.0;
			else{
				double d=(this.leftChild.parentDist+this.leftChild.countAvgToLeafs()+
						  this.rightChild.parentDist+this.rightChild.countAvgToLeafs())/2;
				return d;
			}
		}

        public boolean equals(Object o){
        	if(o instanceof proteinTreeElement && this.name.equals(((proteinTreeElement)o).name)) return true;
        	else return false;
        }
		
  }
				   
}
