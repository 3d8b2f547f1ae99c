/*
 * Names the database tables, their columns and their column layouts for locus scores,
 * position-specific site scores, COG membership, COG trees, genome names, COG descriptions and
 * per-COG sampling results. A table is described by a name string, column-name constants that
 * several tables share, mostly a primary-key constant, and a STRUCTURE array of {column, SQL type}
 * pairs. Table names are static but not final, so they can be reassigned at run time, while column
 * names and layouts are constants. Two helpers derive suffixed variants of the COG-locus and tree
 * table names from a profile id and a node number.
 */
package fenvaLor.tfbsTables;

public class TFBSdbStructure {
  // table genome loci scores 
	public static String genomeLocusScore_tbl="genome_locus_scores";
	public static final String GENOME_ID_FIELD="genome_id";
	public static final String LOCUS_ID_FIELD="locus_id";
	public static final String VERSION_FIELD="version";
	public static final String SCORE_FIELD="score";
	/**
	 * Keyed on locus id alone, so a locus has a single score row whatever its genome or version.
	 */
	public static final String genomeLocusScore_tbl_PRIMARY_KEY=LOCUS_ID_FIELD;
	/**
	 * Each inner pair is a column name followed by its SQL type.
	 */
	public static final String [][] genomeLocusScore_tbl_STRUCTURE={{GENOME_ID_FIELD,"INTEGER"},{LOCUS_ID_FIELD,"INTEGER"},{VERSION_FIELD,"INTEGER"},{SCORE_FIELD,"FLOAT"}};
	// table position specific scores 
	public static String ps_data_tbl="score_data";
	public static final String PROFILE_ID_FIELD="profile_id"; 
    public static final String POSITION_FIELD="pos";
    public static final String SITE_FIELD="site";
    public static final String IS_MAJOR_FIELD="is_major";
    /**
     * Columns for this table's index, in the order profile, locus, genome; the table declares no
     * primary key.
     */
    public static final String [] ps_data_tbl_INDEX={PROFILE_ID_FIELD,LOCUS_ID_FIELD,GENOME_ID_FIELD};
    public static final String [][] ps_data_tbl_STRUCTURE={{GENOME_ID_FIELD,"INTEGER"},{PROFILE_ID_FIELD,"INTEGER"},{LOCUS_ID_FIELD,"INTEGER"},{IS_MAJOR_FIELD,"VARCHAR(5)"},{POSITION_FIELD,"INTEGER"},{SCORE_FIELD,"FLOAT"},{SITE_FIELD,"VARCHAR(60)"}};
    // table cog-locus genome relation
    public static String cogLocusGenome_tbl="cog_locus";
    // LOCUS_ID_FIELD is in table genomeLocusScore_tbl
    // VERSION_FIELD is in table genomeLocusScore_tbl
    public static final String COG_ID_FIELD="cogInfoId";
    /**
     * Also keyed on locus id, so each locus maps to one COG within a given table.
     */
    public static final String cogLocusGenome_tbl_PRIMARY_KEY=LOCUS_ID_FIELD;
    public static final String [][] cogLocusGenome_tbl_STRUCTURE={{COG_ID_FIELD,"INTEGER"},{LOCUS_ID_FIELD,"INTEGER"},{VERSION_FIELD,"INTEGER"},{GENOME_ID_FIELD,"FLOAT"}};
    public static final String STATE_FIELD="state";
    
    /**
     * A negative profile id or node gives the base name; otherwise both are appended, e.g. (3, 12)
     * gives cog_locus_3_12 and (-1, 12) gives cog_locus.
     */
    public static String getCogLocusTBLName(int profilId,int taxNode){
    	if(profilId<0 || taxNode<0) return cogLocusGenome_tbl;
    	else return cogLocusGenome_tbl+"_"+profilId+"_"+taxNode;
    }
    // table cog trees
    // COG_ID_FIELD is in table cogLocusGenome_tbl
    public static String cogTrees_tbl="cog_trees";
    public static final String TREE_ID_FIELD="treeId";
    public static final String NEWICK_STRING_FIELD="newick";
    /**
     * Keyed by COG id, so one Newick tree row per COG.
     */
    public static final String cogTrees_tbl_PRIMARY_KEY=COG_ID_FIELD;
    public static final String [][] cogTrees_tbl_STRUCTURE={{COG_ID_FIELD,"INTEGER"},{TREE_ID_FIELD,"INTEGER"},{NEWICK_STRING_FIELD,"TEXT"}};
    /**
     * Same rule as getCogLocusTBLName: (3, 12) gives cog_trees_3_12, and a negative argument gives
     * cog_trees.
     */
    public static String getTreeTBLName(int profilId,int taxNode){
    	if(profilId<0 || taxNode<0) return cogTrees_tbl;
    	else return cogTrees_tbl+"_"+profilId+"_"+taxNode;
    }
    // table genome names
    public static String ps_genomeNames_tbl="genome_names_ps";
    /**
     * Separate genome-name table; genomeNames_tbl_STRUCTURE below is the layout declared for
     * genome names.
     */
    public static String genomeNames_tbl="genome_names";
    public static final String GENOME_NAME_FIELD="name";
   // GENOME_ID_FIELD is in table genomeLocusScore_tbl
    public static final String genomeNames_tbl_PRIMARY_KEY=GENOME_ID_FIELD;
    public static final String [][] genomeNames_tbl_STRUCTURE={{GENOME_ID_FIELD,"INTEGER"},{GENOME_NAME_FIELD,"VARCHAR(255)"}};
    // table COGs
    public static String cogInfo_tbl="cog_info";
    // COG fun_code
    // COG descr
    // COG gene name
    public static final String COG_DESCR_FIELD="descr";
    public static final String COG_FUN_FIELD="funCode";
    public static final String COG_GENE_NAME_FIELD="gene_name";
    // COG id is in table cogLocusGenome_tbl
    public static final String cogInfo_tbl_PRIMARY_KEY=COG_ID_FIELD;
    /**
     * Function codes over 5 characters and gene names over 20 do not fit these columns.
     */
    public static final String [][] cogInfo_tbl_STRUCTURE={{COG_ID_FIELD,"INTEGER"},{COG_FUN_FIELD,"VARCHAR(5)"},{COG_DESCR_FIELD,"VARCHAR(255)"},{COG_GENE_NAME_FIELD,"VARCHAR(20)"}};
    // results for hmm sampling, per COG
    public static String events_hmm_tbl="tfbs_events_hmm";
    // COG_ID_FIELD is in table cogLocusGenome_tbl
    public static final String COG_SIZE_FIELD="cog_size";
    public static final String SAMPLE_AUTOREPEATS="sample_ar";
    public static final String RATE01_E="rate01_expect";
    public static final String RATE10_E="rate10_expect";
    public static final String RATE01_STDEV="rate01_stdev";
    public static final String RATE10_STDEV="rate10_stdev";
    public static final String EVENTS_NUMBER="events_numb";
    // PARS_EVENTS_NUMBER=(1<->2 events)
    public static final String PARS_EVENTS_NUMBER="pars_events";
    public static final String events_hmm_tbl_PRIMARY_KEY=COG_ID_FIELD;
    /**
     * One row per COG: its size, sample_ar, expected rate01 and rate10 with their standard
     * deviations, and two integer event counts.
     */
    public static final String [][] events_hmm_tbl_STRUCTURE={
    	{COG_ID_FIELD,"INTEGER"},
    	{TFBSdbStructure.COG_SIZE_FIELD,"INTEGER"},
		{TFBSdbStructure.SAMPLE_AUTOREPEATS,"FLOAT"},        
		{TFBSdbStructure.RATE01_E,"FLOAT"},
		{TFBSdbStructure.RATE10_E,"FLOAT"},
		{TFBSdbStructure.RATE01_STDEV,"FLOAT"},
		{TFBSdbStructure.RATE10_STDEV,"FLOAT"},
		{TFBSdbStructure.EVENTS_NUMBER,"INTEGER"},
		{TFBSdbStructure.PARS_EVENTS_NUMBER,"INTEGER"}};
    
    // detailed info per event;
    public static String events_hmm_data_tbl="tfbs_events_data_hmm";
    // COG_ID_FIELD is in table events_hmm_tbl
    public static final String EVENT_PROBABILITY="event_p";
    public static final String EVENT_ID_FIELD="event_id";
    public static final String EVENT_TYPE="event_type";
    public static final String NODE_NAME_FIELD="node";
    // number of leaves in node
    public static final String NODE_SIZE_FIELD="node_size";
    /**
     * Events are keyed by their own id and point to their COG, so one COG can have many event
     * rows.
     */
    public static final String events_hmm_data_tbl_PRIMARY_KEY=EVENT_ID_FIELD;
    /**
     * Event type is a TINYINT and node names are limited to 25 characters.
     */
    public static final String [][] events_hmm_data_tbl_STRUCTURE={{EVENT_ID_FIELD,"INTEGER"},{COG_ID_FIELD,"INTEGER"},{EVENT_TYPE,"TINYINT"},{EVENT_PROBABILITY,"FLOAT"},{NODE_NAME_FIELD,"VARCHAR(25)"},{NODE_SIZE_FIELD,"INTEGER"}};
    // leaf information
    public static String leafs_p_hmm_tbl="tfbs_leafs_p_hmm";
    public static final String CDS_ID_FIELD="cds_id";
    // the loglike deviation between 0 1 and 1 1 state
    public static final String DSCORE="Dscore";
    public static final String PRIOR_P="prior_p";
    public static final String POSTERIOR_P="posterior_p";
    // COG_ID_FIELD is in table events_hmm_tbl
    public static final String leafs_p_hmm_tbl_PRIMARY_KEY=CDS_ID_FIELD;
    public static final String [][] leafs_p_hmm_tbl_STRUCTURE={{COG_ID_FIELD,"INTEGER"},{CDS_ID_FIELD,"INTEGER"},{DSCORE,"FLOAT"},{PRIOR_P,"FLOAT"},{POSTERIOR_P,"FLOAT"}};
}
