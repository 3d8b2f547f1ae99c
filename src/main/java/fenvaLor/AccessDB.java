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
	String cfg_name="/configuration.properties";
	Configuration.setCfgFile(cfg_name);
    Connection conn=ConnectionManager.getConnection();
    try{
	ArrayList<Locus> locuses=new ArrayList<Locus>();
    Statement stmt=conn.createStatement();	
	ResultSet rs=stmt.executeQuery(" SELECT locus_id FROM "+TFBSdbStructure.ps_data_tbl+" where "+
	"profile_id"+" = "+profileId+" and "+"genome_id"+" = "+genomeId);
	while(rs.next()){
		int locusId=rs.getInt("locus_id");
		Locus l=new Locus(locusId);
		l.genomeId=genomeId;
		locuses.add(l);
	}
		rs.close();
		stmt.close();
		return locuses;
   	 }catch(Exception e){e.printStackTrace();};	
   	 return null;
   	 }
	/**
	 * load A LIST OF LOCUses for that cog
	 * @param cog_tbl
	 * @param cogId
	 * @return list of loci, or null on error
	 */
	public static ArrayList<Locus> loadLocuses(String cog_tbl,int cogId){
		String cfg_name="/configuration.properties";
		Configuration.setCfgFile(cfg_name);
	    Connection conn=ConnectionManager.getConnection();
	    try{
		ArrayList<Locus> locuses=new ArrayList<Locus>();
	    Statement stmt=conn.createStatement();	
		ResultSet rs=stmt.executeQuery(" SELECT locus_id,version FROM "+cog_tbl+" where "+
		"cogInfoId"+" = "+cogId);
		while(rs.next()){
			int locusId=rs.getInt("locus_id");
			int version=rs.getInt("version");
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
		String cfg_name="/configuration.properties";
		Configuration.setCfgFile(cfg_name);
		String tbl=TFBSdbStructure.getCogLocusTBLName(profileId, taxNode);
	    Connection conn=ConnectionManager.getConnection();
	    try{
		Hashtable<Integer,LeafInfo> leafs=new Hashtable<Integer,LeafInfo>();
	    Statement stmt=conn.createStatement();	
		ResultSet rs=stmt.executeQuery(" SELECT "+"locus_id,genome_id,score,state"+" FROM "+tbl+" where "
		+"cogInfoId"+" = "+cogId);
		while(rs.next()){
			int locusId=rs.getInt("locus_id");	
			int genomeId=rs.getInt("genome_id");
			double score=rs.getDouble("score");
			LeafInfo li=new LeafInfoGenome(locusId+"",genomeId+"", score);
			leafs.put(locusId,li);
		}
			rs.close();
			stmt.close();
			return leafs;
	   	 }catch(Exception e){e.printStackTrace();};	
	   	 return null;
	}
	
	public static void addScoresColumnPS(int profilId,int taxNode){
		String tbl_name=TFBSdbStructure.getCogLocusTBLName(profilId,taxNode);
		DBTablesManipulator.addField(tbl_name, "score", "FLOAT");
		Connection conn=ConnectionManager.getConnection();
	    try{
		Statement stmt=conn.createStatement();
		    stmt.execute("update "+tbl_name+" as t,"+TFBSdbStructure.ps_data_tbl+" as s "
		    		+" set t."+"score"+" = s."+"score"+
		    		" where t."+"locus_id"+" = s."+"locus_id"+
		    		" and s."+"profile_id"+" = "+profilId);
			    stmt.close();
	    }catch(Exception e){e.printStackTrace();};		    
	}	
	public static void addScoresColumn(){
		DBTablesManipulator.addField(TFBSdbStructure.cogLocusGenome_tbl, "score", "FLOAT");
		String cfg_name="/configuration.properties";
		Configuration.setCfgFile(cfg_name);
	    Connection conn=ConnectionManager.getConnection();
	    try{
		Statement stmt=conn.createStatement();			
	    stmt.execute("update "+TFBSdbStructure.cogLocusGenome_tbl+" as t,"+TFBSdbStructure.genomeLocusScore_tbl+" as s "
	    		+" set t."+"score"+" = s."+"score"+" where t."+"locus_id"+" = s."+"locus_id");
		    stmt.close();
   	 }catch(Exception e){e.printStackTrace();};
	}
    
	public static void predictStates(int profilId,int taxNode,double threshold){
		String tbl_name=TFBSdbStructure.getCogLocusTBLName(profilId,taxNode);
		DBTablesManipulator.addField(tbl_name, "state", "TINYINT");
		
		Connection conn=ConnectionManager.getConnection();
	    try{
		Statement stmt=conn.createStatement();
	    stmt.execute("update "+tbl_name+" as t "+" set t."+"state"+" = IF(t."+"score"+">"+threshold+",1,0)");
		    stmt.close();
   	 }catch(Exception e){e.printStackTrace();};		
	}
	
	
public static Hashtable<Integer,String> loadGenomeNames(String tbl){
	
	String cfg_name="/configuration.properties";
	Configuration.setCfgFile(cfg_name);
    Connection conn=ConnectionManager.getConnection();
    try{
	Hashtable<Integer,String> h=new Hashtable<Integer,String>();
    Statement stmt=conn.createStatement();	
	ResultSet rs=stmt.executeQuery(" SELECT genome_id,name FROM "+tbl);
	while(rs.next()){
		int genomeId=rs.getInt("genome_id");
		String name=rs.getString("name");
		h.put(genomeId, name);
	}
		rs.close();
		stmt.close();
		return h;
   	 }catch(Exception e){e.printStackTrace();};	
   	 return null;	
}	

public static Hashtable<Integer,COGInfo> loadCOGInfos(){
	String cfg_name="/configuration.properties";
	Configuration.setCfgFile(cfg_name);
    Connection conn=ConnectionManager.getConnection();
    try{
	Hashtable<Integer,COGInfo> h=new Hashtable<Integer,COGInfo>();
    Statement stmt=conn.createStatement();	
	ResultSet rs=stmt.executeQuery(" SELECT cogInfoId,funCode,descr,gene_name from "+TFBSdbStructure.cogInfo_tbl);
	while(rs.next()){
		int cogId=rs.getInt("cogInfoId");
		String f=rs.getString("funCode");
		String d=rs.getString("descr");
		String g=rs.getString("gene_name");
		h.put(cogId,new COGInfo(cogId,f,d,g));
	}
		rs.close();
		stmt.close();
		return h;
   	 }catch(Exception e){e.printStackTrace();};	
   	 return null;
}	
	
public static ArrayList<COGPartInfo> loadPartialCogs(double lowThreshold,double highThreshold,int cogSizeThreshold,String tbl_name){
	String cfg_name="/configuration.properties";
	Configuration.setCfgFile(cfg_name);
    Connection conn=ConnectionManager.getConnection();
    try{
    ArrayList<COGPartInfo> a=new ArrayList<COGPartInfo>();
    Statement stmt=conn.createStatement();
    ResultSet rs=stmt.executeQuery(" SELECT cogInfoId,count(*),sum(state)/count(*) as p FROM "+tbl_name+" c "+
    		" group by cogInfoId "+" having p < "+highThreshold+" and p>"+lowThreshold+
    		" and count(*)<"+cogSizeThreshold+
    		" order by p asc, count(*) desc");
    while(rs.next()){
    	int cogId=rs.getInt("cogInfoId");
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
	String cfg_name="/configuration.properties";
	Configuration.setCfgFile(cfg_name);
    Connection conn=ConnectionManager.getConnection();
    try{
    ArrayList<COGPartInfo> a=new ArrayList<COGPartInfo>();
    Statement stmt=conn.createStatement();
    ResultSet rs=stmt.executeQuery(" SELECT cogInfoId,count(*),sum(state)/count(*) as p FROM "+tblName+" c "+
    		" group by cogInfoId "+" having p = "+i+
    		" order by count(*) desc");
    while(rs.next()){
    	int cogId=rs.getInt("cogInfoId");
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
