/*
 * Static helpers that read and write the TFBS database tables named in TFBSdbStructure. Each
 * method gets a connection from ConnectionManager and builds one SQL statement by concatenating
 * table names, field names and numeric arguments. It then either maps result rows into Locus,
 * LeafInfo, COGInfo or COGPartInfo objects or updates a table in place. The writers feed the
 * readers on a cog-locus table: a score column is added and filled from a score table,
 * predictStates turns scores into 0/1 states, and loadPartialCogs and loadAllStateCogs then group
 * those states by COG. Errors from the query part of each method are caught and printed, and
 * loaders then return null instead of a collection.
 */
package fenvaLor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import fenvaLor.dnaObjects.COGInfo;
import fenvaLor.dnaObjects.COGPartInfo;
import fenvaLor.dnaObjects.Locus;
import fenvaLor.tfbsTables.TFBSdbStructure;

import tree.LeafInfo;
import tree.genome.LeafInfoGenome;

import util.Configuration;
import util.ConnectionManager;
import util.DBTablesManipulator;

public class AccessDB {
	/**
	 * load loci previously selected for a specific profile and genome
	 * @param profileId
	 * @param genomeId
	 * @return list of loci, or null on error
	 */
	public static ArrayList<Locus> loadLocusesfromPsData(int profileId,int genomeId){
	// Points the configuration at the classpath properties file before asking ConnectionManager
	// for a connection; most other methods repeat this step.
	Configuration.setCfgFile("/configuration.properties");
    Connection conn=ConnectionManager.getConnection();
    try{
	ArrayList<Locus> locuses=new ArrayList<Locus>();
    Statement stmt=conn.createStatement();	
	// Profile and genome ids are concatenated into the WHERE clause, so only locus ids stored for
	// exactly that profile and genome pair are returned.
	ResultSet rs=stmt.executeQuery(" SELECT "+TFBSdbStructure.LOCUS_ID_FIELD+" FROM "+TFBSdbStructure.ps_data_tbl+" where "+
	TFBSdbStructure.PROFILE_ID_FIELD+" = "+profileId+" and "+TFBSdbStructure.GENOME_ID_FIELD+" = "+genomeId);
	while(rs.next()){
		int locusId=rs.getInt(TFBSdbStructure.LOCUS_ID_FIELD);
		Locus l=new Locus(locusId);
		// The genome id is not among the selected columns, so it is copied from the argument onto
		// every returned locus.
		l.genomeId=genomeId;
		locuses.add(l);
	}
		rs.close();
		stmt.close();
		return locuses;
   	 }catch(Exception e){e.printStackTrace();};	
   	 // Reached only when the query or row reading threw; a query with no matching rows still
   	 // returns an empty list.
   	 return null;
   	 }
	/**
	 * load A LIST OF LOCUses for that cog
	 * @param cog_tbl
	 * @param cogId
	 * @return list of loci, or null on error
	 */
	public static ArrayList<Locus> loadLocuses(String cog_tbl,int cogId){
		Configuration.setCfgFile("/configuration.properties");
	    Connection conn=ConnectionManager.getConnection();
	    try{
		ArrayList<Locus> locuses=new ArrayList<Locus>();
	    Statement stmt=conn.createStatement();	
		// cog_tbl is inserted verbatim as the table name, so any table with locus id, version and
		// COG id columns can be read this way.
		ResultSet rs=stmt.executeQuery(" SELECT "+TFBSdbStructure.LOCUS_ID_FIELD+","+TFBSdbStructure.VERSION_FIELD+" FROM "+cog_tbl+" where "+
		TFBSdbStructure.COG_ID_FIELD+" = "+cogId);
		while(rs.next()){
			int locusId=rs.getInt(TFBSdbStructure.LOCUS_ID_FIELD);
			int version=rs.getInt(TFBSdbStructure.VERSION_FIELD);
			Locus l=new Locus(locusId,version);
			locuses.add(l);
		}
			rs.close();
			stmt.close();
			return locuses;
	   	 }catch(Exception e){e.printStackTrace();};	
	   	 return null;
	}
	/**
	 * load LeafInfo objects for particular taxNode and particular profile
	 * @param profileId
	 * @param taxNode
	 * @param cogId
	 * @return leaf infos keyed by locus id, or null on error
	 */
	public static Hashtable<Integer,LeafInfo> loadLeafInfo(int profileId,int taxNode,int cogId){
		Configuration.setCfgFile("/configuration.properties");
		// The table name is derived from the profile and taxonomy node, so each such pair reads
		// its own cog-locus table.
		String tbl=TFBSdbStructure.getCogLocusTBLName(profileId, taxNode);
	    Connection conn=ConnectionManager.getConnection();
	    try{
		Hashtable<Integer,LeafInfo> leafs=new Hashtable<Integer,LeafInfo>();
	    Statement stmt=conn.createStatement();	
		ResultSet rs=stmt.executeQuery(" SELECT "+TFBSdbStructure.LOCUS_ID_FIELD+","+TFBSdbStructure.GENOME_ID_FIELD+","+TFBSdbStructure.SCORE_FIELD+","+TFBSdbStructure.STATE_FIELD+" FROM "+tbl+" where "
		+TFBSdbStructure.COG_ID_FIELD+" = "+cogId);
		while(rs.next()){
			int locusId=rs.getInt(TFBSdbStructure.LOCUS_ID_FIELD);	
			int genomeId=rs.getInt(TFBSdbStructure.GENOME_ID_FIELD);
			double score=rs.getDouble(TFBSdbStructure.SCORE_FIELD);
			// Ids are handed to LeafInfoGenome as decimal strings, e.g. locus 1234 becomes "1234".
			LeafInfo li=new LeafInfoGenome(locusId+"",genomeId+"", score);
			// Keyed by locus id; if one locus appeared twice for this COG, the later row would
			// replace the earlier one.
			leafs.put(locusId,li);
		}
			rs.close();
			stmt.close();
			return leafs;
	   	 }catch(Exception e){e.printStackTrace();};	
	   	 return null;
	}
	
	/**
	 * Adds a FLOAT score column to the cog-locus table for this profile and taxNode, then copies
	 * in each locus's score from the profile score table with a multi-table UPDATE. The join is on
	 * locus id and restricted to this profile. Rows with no matching locus are not touched by the
	 * update.
	 */
	public static void addScoresColumnPS(int profilId,int taxNode){
		String tbl_name=TFBSdbStructure.getCogLocusTBLName(profilId,taxNode);
		DBTablesManipulator.addField(tbl_name, TFBSdbStructure.SCORE_FIELD, "FLOAT");
		Connection conn=ConnectionManager.getConnection();
	    try{
		Statement stmt=conn.createStatement();
		    stmt.execute("update "+tbl_name+" as t,"+TFBSdbStructure.ps_data_tbl+" as s "
		    		+" set t."+TFBSdbStructure.SCORE_FIELD+" = s."+TFBSdbStructure.SCORE_FIELD+
		    		" where t."+TFBSdbStructure.LOCUS_ID_FIELD+" = s."+TFBSdbStructure.LOCUS_ID_FIELD+
		    		" and s."+TFBSdbStructure.PROFILE_ID_FIELD+" = "+profilId);
			    stmt.close();
	    }catch(Exception e){e.printStackTrace();};		    
	}	
	/**
	 * Same column-filling step for the genome-wide cog-locus table, taking scores from the genome
	 * locus score table joined on locus id alone.
	 */
	public static void addScoresColumn(){
		DBTablesManipulator.addField(TFBSdbStructure.cogLocusGenome_tbl, TFBSdbStructure.SCORE_FIELD, "FLOAT");
		Configuration.setCfgFile("/configuration.properties");
	    Connection conn=ConnectionManager.getConnection();
	    try{
		Statement stmt=conn.createStatement();			
	    stmt.execute("update "+TFBSdbStructure.cogLocusGenome_tbl+" as t,"+TFBSdbStructure.genomeLocusScore_tbl+" as s "
	    		+" set t."+TFBSdbStructure.SCORE_FIELD+" = s."+TFBSdbStructure.SCORE_FIELD+" where t."+TFBSdbStructure.LOCUS_ID_FIELD+" = s."+TFBSdbStructure.LOCUS_ID_FIELD);
		    stmt.close();
   	 }catch(Exception e){e.printStackTrace();};
	}
    
	/**
	 * Adds a TINYINT state column and derives it from the score with a strict comparison: with
	 * threshold 0.5, score 0.7 gives 1 and score 0.5 gives 0. It reads the score field, so it
	 * belongs after the score column has been filled.
	 */
	public static void predictStates(int profilId,int taxNode,double threshold){
		String tbl_name=TFBSdbStructure.getCogLocusTBLName(profilId,taxNode);
		DBTablesManipulator.addField(tbl_name, TFBSdbStructure.STATE_FIELD, "TINYINT");
		
		Connection conn=ConnectionManager.getConnection();
	    try{
		Statement stmt=conn.createStatement();
	    stmt.execute("update "+tbl_name+" as t "+" set t."+TFBSdbStructure.STATE_FIELD+" = IF(t."+TFBSdbStructure.SCORE_FIELD+">"+threshold+",1,0)");
		    stmt.close();
   	 }catch(Exception e){e.printStackTrace();};		
	}
	
	
public static Hashtable<Integer,String> loadGenomeNames(String tbl){
	
	Configuration.setCfgFile("/configuration.properties");
    Connection conn=ConnectionManager.getConnection();
    try{
	Hashtable<Integer,String> h=new Hashtable<Integer,String>();
    Statement stmt=conn.createStatement();	
	// The table is passed in, so any table with genome id and genome name columns can supply
	// names; a repeated genome id keeps the last name read.
	ResultSet rs=stmt.executeQuery(" SELECT "+TFBSdbStructure.GENOME_ID_FIELD+","+TFBSdbStructure.GENOME_NAME_FIELD+" FROM "+tbl);
	while(rs.next()){
		int genomeId=rs.getInt(TFBSdbStructure.GENOME_ID_FIELD);
		String name=rs.getString(TFBSdbStructure.GENOME_NAME_FIELD);
		h.put(genomeId, name);
	}
		rs.close();
		stmt.close();
		return h;
   	 }catch(Exception e){e.printStackTrace();};	
   	 return null;	
}	

public static Hashtable<Integer,COGInfo> loadCOGInfos(){
	Configuration.setCfgFile("/configuration.properties");
    Connection conn=ConnectionManager.getConnection();
    try{
	Hashtable<Integer,COGInfo> h=new Hashtable<Integer,COGInfo>();
    Statement stmt=conn.createStatement();	
	// One COGInfo per row of the COG info table, keyed by COG id.
	ResultSet rs=stmt.executeQuery(" SELECT "+TFBSdbStructure.COG_ID_FIELD+","+TFBSdbStructure.COG_FUN_FIELD+","+TFBSdbStructure.COG_DESCR_FIELD+","+TFBSdbStructure.COG_GENE_NAME_FIELD+" from "+TFBSdbStructure.cogInfo_tbl);
	while(rs.next()){
		int cogId=rs.getInt(TFBSdbStructure.COG_ID_FIELD);
		String f=rs.getString(TFBSdbStructure.COG_FUN_FIELD);
		String d=rs.getString(TFBSdbStructure.COG_DESCR_FIELD);
		String g=rs.getString(TFBSdbStructure.COG_GENE_NAME_FIELD);
		h.put(cogId,new COGInfo(cogId,f,d,g));
	}
		rs.close();
		stmt.close();
		return h;
   	 }catch(Exception e){e.printStackTrace();};	
   	 return null;
}	
	
public static ArrayList<COGPartInfo> loadPartialCogs(double lowThreshold,double highThreshold,int cogSizeThreshold,String tbl_name){
	Configuration.setCfgFile("/configuration.properties");
    Connection conn=ConnectionManager.getConnection();
    try{
    ArrayList<COGPartInfo> a=new ArrayList<COGPartInfo>();
    Statement stmt=conn.createStatement();
    // p is the fraction of a COG's loci in state 1; e.g. 3 of 10 loci gives p=0.3. All three
    // filters are strict, so with low 0.1, high 0.9 and size threshold 20 that COG is kept, while
    // one at exactly p=0.9 or with 20 loci is dropped. Rows come ordered by rising p, with larger
    // COGs first when p is equal.
    ResultSet rs=stmt.executeQuery(" SELECT "+TFBSdbStructure.COG_ID_FIELD+",count(*),sum("+TFBSdbStructure.STATE_FIELD+")/count(*) as p FROM "+tbl_name+" c "+
    		" group by "+TFBSdbStructure.COG_ID_FIELD+" "+" having p < "+highThreshold+" and p>"+lowThreshold+
    		" and count(*)<"+cogSizeThreshold+
    		" order by p asc, count(*) desc");
    while(rs.next()){
    	int cogId=rs.getInt(TFBSdbStructure.COG_ID_FIELD);
    	// Columns are read by the labels the query produced, so these strings must match the
    	// SELECT text exactly.
    	int size=rs.getInt("count(*)");
    	double p=rs.getDouble("p");
    	a.add(new COGPartInfo(cogId,size,p));
    }
		rs.close();
		stmt.close();
		return a;
   	 }catch(Exception e){e.printStackTrace();};	
   	 return null;
}
/**
 * select from the particular table all the COGs that have all loci in one
 * state creates a list of COGIinfo objects
 * @param i
 * @param tblName
 * @return list of COGs, or null on error
 */
public static ArrayList<COGPartInfo> loadAllStateCogs(int i, String tblName){
	Configuration.setCfgFile("/configuration.properties");
    Connection conn=ConnectionManager.getConnection();
    try{
    ArrayList<COGPartInfo> a=new ArrayList<COGPartInfo>();
    Statement stmt=conn.createStatement();
    // With i=1 only COGs whose loci are all in state 1 pass, and with i=0 only those with no locus
    // in state 1. Larger COGs come first.
    ResultSet rs=stmt.executeQuery(" SELECT "+TFBSdbStructure.COG_ID_FIELD+",count(*),sum("+TFBSdbStructure.STATE_FIELD+")/count(*) as p FROM "+tblName+" c "+
    		" group by "+TFBSdbStructure.COG_ID_FIELD+" "+" having p = "+i+
    		" order by count(*) desc");
    while(rs.next()){
    	int cogId=rs.getInt(TFBSdbStructure.COG_ID_FIELD);
    	int size=rs.getInt("count(*)");
    	double p=rs.getDouble("p");
    	a.add(new COGPartInfo(cogId,size,p));
    }
		rs.close();
		stmt.close();
		return a;
   	 }catch(Exception e){e.printStackTrace();};	
   	 return null;
}   
}
