package util;

/**
 * Builds SQL statements from field descriptions
 */
public class QueryString {

	/**
	 * INSERT statement; fields are {name, type} pairs, values of character types are quoted
	 */
	public static String makeInsertString(String tbl, String[][] fields, String[] values) {
		StringBuilder names = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i != 0) {
				names.append(", ");
				vals.append(", ");
			}
			names.append(fields[i][0]);
			// The match is by substring, so VARCHAR and MEDIUMTEXT are quoted too; values needs at
			// least fields.length entries.
			String type = fields[i][1].toUpperCase();
			// A null value is written bare, as SQL null; values of other types are written as
			// given.
			if (values[i] != null && (type.contains("CHAR") || type.contains("TEXT")))
				vals.append("'").append(values[i].replace("'", "''")).append("'");
			else
				vals.append(values[i]);
		}
		return "insert into " + tbl + " (" + names + ") values (" + vals + ")";
	}
}
