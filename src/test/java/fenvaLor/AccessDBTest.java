/*
 * Exercises AccessDB and the genome loaders against database tables that each test creates, fills
 * with a few rows, reads back through the code under test and drops at the end. The first test
 * follows rows of a per-pair cog-locus table and the ps_data table through score copying and state
 * prediction into leaf infos and COG groupings, then repeats the score copy for the plain
 * cog-locus table. The second test covers genome names from two tables, a Newick file written with
 * those names, COG descriptions and locus lists. The two tests build some tables under the same
 * names, and each drops what it built.
 */
package fenvaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenvaLor.dnaObjects.COGInfo;
import fenvaLor.dnaObjects.COGPartInfo;
import fenvaLor.dnaObjects.Locus;
import fenvaLor.tfbsTables.TFBSdbStructure;

import tree.LeafInfo;
import tree.NewickString;
import tree.genome.LeafInfoGenome;
import tree.genome.TreeWithGenomes;
import tree.loaders.TFBSGenomeLoader;
import tree.loaders.TFBSGenomeLoaderPS;
import tree.loaders.TFBSTalnoVio;

import util.DBTablesManipulator;

/**
 * Against the MariaDB server that db/start.sh starts; each test builds the rows it reads
 */
public class AccessDBTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Drops, creates and fills the table in that order, so rows left over from an earlier or
	 * failed run cannot reach what a test reads; the key may be null, as it is for ps_data.
	 */
	private static void table(String tbl, String[][] structure, String key, String[][] rows) {
		DBTablesManipulator.dropTable(tbl);
		DBTablesManipulator.createTable(tbl, structure, key, null);
		for (String[] r : rows)
			DBTablesManipulator.AddRecord(tbl, structure, r);
	}

	@Test
	public void scoresAndStates() {
		// The 7 and 562 in this table name are the same pair passed below to addScoresColumnPS,
		// predictStates and TFBSTalnoVio, so all of those calls address this table.
		String cl = TFBSdbStructure.getCogLocusTBLName(7, 562);
		// cog, locus, version, genome
		table(cl, TFBSdbStructure.cogLocusGenome_tbl_STRUCTURE, TFBSdbStructure.LOCUS_ID_FIELD, new String[][] {
				{"10", "1", "1", "1"}, {"10", "2", "1", "2"}, {"10", "3", "1", "3"},
				{"20", "4", "1", "1"}, {"20", "5", "1", "2"}, {"30", "6", "1", "1"}});
		// The first column matches the genome and the third the locus of the cog-locus rows, and
		// the sixth is the score read back below; the last row repeats locus 6 under 8 instead of
		// 7, with score 0.1.
		table(TFBSdbStructure.ps_data_tbl, TFBSdbStructure.ps_data_tbl_STRUCTURE, null, new String[][] {
				{"1", "7", "1", "yes", "-120", "5.5", "TTGACA"}, {"2", "7", "2", "yes", "-80", "4.5", "TTGATA"},
				{"3", "7", "3", "no", "-60", "1.0", "ATGACT"}, {"1", "7", "4", "yes", "-40", "2.0", "TAGACA"},
				{"2", "7", "5", "no", "-90", "0.5", "CTGACG"}, {"1", "7", "6", "yes", "-30", "6.0", "TTGACA"},
				{"1", "8", "6", "yes", "-30", "0.1", "TTGACA"}});
		AccessDB.addScoresColumnPS(7, 562);
		// With threshold 3.0 the scores 5.5, 4.5 and 1.0 give COG 10 the states 1, 1, 0; 2.0 and
		// 0.5 give COG 20 the states 0, 0; and locus 6's 6.0 under 7 gives COG 30 state 1, so the
		// 0.1 under 8 plays no part.
		AccessDB.predictStates(7, 562, 3.0);

		// COG 10 has loci 1 to 3, so three leaves; entry 2 carries locus 2's score 4.5 and genome
		// "2" from its rows.
		Hashtable<Integer, LeafInfo> leafs = new TFBSTalnoVio(7, 562).loadLeafsInfo(10);
		assertEquals(3, leafs.size());
		assertEquals(4.5, leafs.get(2).getScore(), 1e-6);
		assertEquals("2", ((LeafInfoGenome) leafs.get(2)).getGenome());

		// COG 10: states 1,1,0; COG 20: 0,0; COG 30: 1
		ArrayList<COGPartInfo> part = AccessDB.loadPartialCogs(0.1, 0.9, 5, cl);
		// Only COG 10 has a share of state 1, 2/3, inside 0.1 to 0.9, while COGs 20 and 30 sit at
		// 0 and 1; the third argument admits COG 10's three loci at 5 but, as checked below, not
		// at 3.
		assertEquals(1, part.size());
		assertEquals(10, part.get(0).id);
		assertEquals(3, part.get(0).size);
		assertEquals(2 / 3.0, part.get(0).p, 1e-4);
		assertEquals(0, AccessDB.loadPartialCogs(0.1, 0.9, 3, cl).size());
		// COG 10 is mixed, so it is in neither list; each list holds only the COG whose every
		// locus has that state.
		ArrayList<COGPartInfo> zero = AccessDB.loadAllStateCogs(0, cl), one = AccessDB.loadAllStateCogs(1, cl);
		assertEquals(1, zero.size());
		assertEquals(20, zero.get(0).id);
		assertEquals(1, one.size());
		assertEquals(30, one.get(0).id);

		// the whole-genome scores go to the plain cog_locus table
		String cog = TFBSdbStructure.cogLocusGenome_tbl;
		// Rebuilt with only loci 1 and 2, each of which has a row in the score table below.
		table(cog, TFBSdbStructure.cogLocusGenome_tbl_STRUCTURE, TFBSdbStructure.LOCUS_ID_FIELD, new String[][] {
				{"10", "1", "1", "1"}, {"10", "2", "1", "2"}});
		table(TFBSdbStructure.genomeLocusScore_tbl, TFBSdbStructure.genomeLocusScore_tbl_STRUCTURE,
				TFBSdbStructure.genomeLocusScore_tbl_PRIMARY_KEY, new String[][] {{"1", "1", "1", "3.25"}, {"2", "2", "1", "-1.5"}});
		// Each locus takes the score of the score-table row with its genome and locus, so locus 2
		// of genome 2 gets -1.5.
		AccessDB.addScoresColumn();
		assertEquals(-1.5, DBTablesManipulator.loadDoubleValuesOnEqCondition(cog, "score", "locus_id", "2").get(0), 1e-6);
		// With the pair -1, -1 these calls work on the plain table, as the 3.25 read back for
		// locus 1 shows.
		AccessDB.predictStates(-1, -1, 0);
		Hashtable<Integer, LeafInfo> all = AccessDB.loadLeafInfo(-1, -1, 10);
		assertEquals(3.25, all.get(1).getScore(), 1e-6);

		for (String t : new String[] {cl, cog, TFBSdbStructure.ps_data_tbl, TFBSdbStructure.genomeLocusScore_tbl})
			DBTablesManipulator.dropTable(t);
	}

	/**
	 * Genome names come from two separate tables, and the rest of the test reads COG rows and
	 * locus rows through AccessDB.
	 */
	@Test
	public void namesAndCogs() throws Exception {
		table(TFBSdbStructure.genomeNames_tbl, TFBSdbStructure.genomeNames_tbl_STRUCTURE, TFBSdbStructure.genomeNames_tbl_PRIMARY_KEY,
				new String[][] {{"1", "Escherichia coli K-12"}, {"2", "Vibrio cholerae (O1)"}});
		table(TFBSdbStructure.ps_genomeNames_tbl, TFBSdbStructure.genomeNames_tbl_STRUCTURE, TFBSdbStructure.genomeNames_tbl_PRIMARY_KEY,
				new String[][] {{"1", "E. coli"}});
		// Each loader reads its own table: genome 1 under the ps loader gives the short name, not
		// the one in genomeNames.
		assertEquals("Vibrio cholerae (O1)", new TFBSGenomeLoader().getGenomeName(2));
		assertEquals("E. coli", new TFBSGenomeLoaderPS().getGenomeName(1));

		TreeWithGenomes t = new TreeWithGenomes(new NewickString("(l1:0.5,l2:0.25);"));
		t.genomeLoader = new TFBSGenomeLoader();
		t.v.get("l1").inf = new LeafInfoGenome("1", "1", 0.5);
		t.v.get("l2").inf = new LeafInfoGenome("2", "2", 1.5);
		File f = new File(dir.getRoot(), "named.txt");
		t.writeNewickTree(f.getPath(), t.genomeLoader);
		// Each leaf name gets "_" and its genome name with spaces and parentheses turned into "_",
		// so " (O1)" becomes "__O1_"; the root is written as node0.
		assertEquals("(l1_Escherichia_coli_K-12:0.5,l2_Vibrio_cholerae__O1_:0.25)node0;", Files.readAllLines(f.toPath()).get(0));

		table(TFBSdbStructure.cogInfo_tbl, TFBSdbStructure.cogInfo_tbl_STRUCTURE, TFBSdbStructure.cogInfo_tbl_PRIMARY_KEY,
				new String[][] {{"10", "K", "Transcriptional regulator", "lexA"}, {"20", "E", "Amino acid permease", "aroP"}});
		Hashtable<Integer, COGInfo> cogs = AccessDB.loadCOGInfos();
		assertEquals(2, cogs.size());
		// toString puts the fourth column before the third, tab-separated.
		assertEquals("10\tK\tlexA\tTranscriptional regulator", cogs.get(10).toString());

		String cl = "test_cog_loci";
		table(cl, TFBSdbStructure.cogLocusGenome_tbl_STRUCTURE, TFBSdbStructure.LOCUS_ID_FIELD,
				new String[][] {{"10", "1", "3", "1"}, {"10", "2", "4", "2"}, {"20", "3", "1", "1"}});
		ArrayList<Locus> loci = AccessDB.loadLocuses(cl, 10);
		assertEquals(2, loci.size());
		// These lookups rely on Locus equality matching the id passed to its constructor; version
		// 4 comes from locus 2's third column.
		assertTrue(loci.contains(new Locus(1)) && loci.contains(new Locus(2)));
		assertEquals(4, loci.get(loci.indexOf(new Locus(2))).version);

		table(TFBSdbStructure.ps_data_tbl, TFBSdbStructure.ps_data_tbl_STRUCTURE, null, new String[][] {
				{"1", "7", "1", "yes", "-120", "5.5", "TTGACA"}, {"2", "7", "2", "no", "-80", "4.5", "TTGATA"},
				{"1", "8", "3", "yes", "-60", "1.0", "ATGACT"}});
		// Locus 1 is the one row with 7 in the second column, genome 1 and "yes"; locus 2 has
		// genome 2 and "no", and locus 3 is under 8.
		ArrayList<Locus> ps = AccessDB.loadLocusesfromPsData(7, 1);
		assertEquals(1, ps.size());
		assertEquals(1, ps.get(0).id);
		assertEquals(1, ps.get(0).genomeId);

		for (String tbl : new String[] {TFBSdbStructure.genomeNames_tbl, TFBSdbStructure.ps_genomeNames_tbl,
				TFBSdbStructure.cogInfo_tbl, cl, TFBSdbStructure.ps_data_tbl})
			DBTablesManipulator.dropTable(tbl);
	}
}
