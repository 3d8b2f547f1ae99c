/*
 * Runs DBTablesManipulator against a live database and takes one table through creation, inserts,
 * lookups, adding and dropping a field, a bulk load from a file, copying, deletion and a final
 * drop. Each step depends on rows left by the steps before it, so the order matters. The two drops
 * at the start clear tables left by an earlier failed run.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenvaLor.tfbsTables.TFBSdbStructure;

/**
 * Against the MariaDB server that db/start.sh starts
 */
public class DBTablesManipulatorTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void tables() throws Exception {
		String tbl = "test_genome_names", copy = "test_genome_names_copy";
		// The results of these drops are not checked, since the tables may not exist.
		DBTablesManipulator.dropTable(tbl);
		DBTablesManipulator.dropTable(copy);
		assertFalse(DBTablesManipulator.exist(tbl));
		assertTrue(DBTablesManipulator.createTable(tbl, TFBSdbStructure.genomeNames_tbl_STRUCTURE,
				TFBSdbStructure.genomeNames_tbl_PRIMARY_KEY, new String[] {TFBSdbStructure.GENOME_NAME_FIELD}));
		assertTrue(DBTablesManipulator.exist(tbl));
		String[][] f = TFBSdbStructure.genomeNames_tbl_STRUCTURE;
		DBTablesManipulator.AddRecord(tbl, f, new String[] {"1", "Escherichia coli K-12"});
		DBTablesManipulator.AddRecord(tbl, f, new String[] {"2", "Vibrio cholerae O1 'El Tor'"});
		// Ids 1 and 3 share a name, so the lookup on that name below returns two ids.
		DBTablesManipulator.AddRecord(tbl, f, new String[] {"3", "Escherichia coli K-12"});
		// a table that exists is not created again
		assertFalse(DBTablesManipulator.createTable(tbl, f, null, null));

		assertEquals("Vibrio cholerae O1 'El Tor'",
				DBTablesManipulator.loadStringValuesOnEqCondition(tbl, "name", "genome_id", "2"));
		// Here the value is written with its own SQL quotes, while the numeric id above is passed
		// bare.
		assertEquals(Arrays.asList(1, 3),
				DBTablesManipulator.loadIntValuesOnEqCondition(tbl, "genome_id", "name", "'Escherichia coli K-12'"));

		assertTrue(DBTablesManipulator.addField(tbl, "score", "FLOAT"));
		assertFalse(DBTablesManipulator.addField(tbl, "score", "FLOAT"));
		// Only id and score are given, so this row gets no name.
		DBTablesManipulator.AddRecord(tbl, new String[][] {{"genome_id", "INTEGER"}, {"score", "FLOAT"}}, new String[] {"4", "2.5"});
		assertEquals(Arrays.asList(2.5), DBTablesManipulator.loadDoubleValuesOnEqCondition(tbl, "score", "genome_id", "4"));

		File data = dir.newFile("names.txt");
		// The three columns match id, name and the score field just added; the quoted name holds a
		// comma that must not split it.
		Files.write(data.toPath(), "5,\"Bacillus subtilis, 168\",0.5\n6,\"Shewanella\",1.5\n".getBytes());
		DBTablesManipulator.addRecordsFromFile(tbl, data.getPath(), ",", "\\n", "\"");
		assertEquals("Bacillus subtilis, 168", DBTablesManipulator.loadStringValuesOnEqCondition(tbl, "name", "genome_id", "5"));
		assertEquals(Arrays.asList(1.5), DBTablesManipulator.loadDoubleValuesOnEqCondition(tbl, "score", "genome_id", "6"));

		assertTrue(DBTablesManipulator.dropField(tbl, "score"));
		assertFalse(DBTablesManipulator.dropField(tbl, "score"));

		assertTrue(DBTablesManipulator.createTableCopy(tbl, copy, false));
		assertFalse(DBTablesManipulator.createTableCopy(tbl, copy, false));
		DBTablesManipulator.delIntRecord(tbl, "genome_id", 3);
		// With true the copy is made even though the copy table exists, and it lacks the deleted
		// id 3.
		assertTrue(DBTablesManipulator.createTableCopy(tbl, copy, true));
		ArrayList<Integer> ids = DBTablesManipulator.loadDistinctIntValues(copy, "genome_id");
		// Sorted because the query gives no row order.
		Collections.sort(ids);
		assertEquals(Arrays.asList(1, 2, 4, 5, 6), ids);

		// delAll empties the copy but keeps the table, so dropping it still succeeds.
		DBTablesManipulator.delAll(copy);
		assertTrue(DBTablesManipulator.loadDistinctIntValues(copy, "genome_id").isEmpty());
		assertTrue(DBTablesManipulator.dropTable(copy));
		assertTrue(DBTablesManipulator.dropTable(tbl));
		assertFalse(DBTablesManipulator.exist(tbl));
	}
}
