/*
 * Builds SQL text by joining strings and runs it through a Statement on the connection from
 * ConnectionManager.getConnection(), to create, copy, alter and drop tables, delete or insert
 * rows, bulk-load files and read single columns. Each method fetches the connection itself and
 * keeps no state between calls, so they can be called in any order. createTableCopy chains exist
 * and dropTable, and the typed loaders all route through loadIntValues, loadDoubleValues or
 * loadStringValue. Most failures are caught, printed and turned into false, null or nothing;
 * AddRecord instead ends the process.
 */
package util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class DBTablesManipulator {
	/**
	 * 
	 * @param tblName table's name
	 * @param args key - field name, value - data format
	 * @param primeKey primary key column(s), or null for none
	 * @param index columns to index, or null for none
	 * @return true if the table was created
	 */
	public static boolean createTable(String tblName, String[][] args, String primeKey, String[]index) {
		Connection conn = ConnectionManager.getConnection();
		// q gathers the column list; for args {{"id","int"},{"name","text"}}, primeKey "id" and
		// index {"name"} it becomes "id int, name text, PRIMARY KEY(id), KEY(name)".
		String q = "";
		for (int i=0; i<args.length; i++) {
			q += args[i][0] + " " + args[i][1];
			
			// The comma goes only between column definitions, so the last one has none before the
			// key clauses.
			if (i < args.length - 1) {
				q += ", ";
			}
		}
		
		if (primeKey != null) {
			q += ", PRIMARY KEY(" + primeKey+")";
		}

		if (index != null) {
			for (int i = 0; i < index.length; i++) {
				q += ", KEY(" + index[i] + ")";
			}
		}
		try {
			Statement stmt = conn.createStatement(); 
			// The statement wraps q in parentheses after the table name and ends with a semicolon.
			stmt.execute("create table " + tblName + "(" + q + ");");
			stmt.close();
			System.out.println("Table " + tblName + " created");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}		
	}
	
	public static boolean addField(String tblName, String columnName, String format) {
 		Connection conn = ConnectionManager.getConnection();
 		try {
 			Statement stmt = conn.createStatement(); 
 			stmt.execute("alter table " + tblName + " add column " + columnName + " "  + format);
 			stmt.close();
 			System.out.println("Field " + columnName + "(" + format + ") was added to table " + tblName);
 			return true;
 		} catch (Exception e) {
 			return false;
 		}		
	}
	
	public static boolean dropField(String tblName, String columnName) {
 		Connection conn = ConnectionManager.getConnection();
 		try {
 			Statement stmt = conn.createStatement(); 
 			stmt.execute("alter table " + tblName + " drop column " + columnName);
 			stmt.close();
 			System.out.println("Field " + columnName +  " was dropped in table " + tblName);
 			return true;
 		} catch (Exception e) {
 			return false;
 		}
	}

	public static boolean exist(String tblName) {
 		Connection conn = ConnectionManager.getConnection();
 		try {
 			Statement stmt = conn.createStatement(); 
 			// The result depends only on whether the statement throws: any exception, whatever its
 			// cause, prints its trace and gives false.
 			stmt.execute("alter table " + tblName );
 			stmt.close();
 			System.out.println("Table " + tblName + "exists"); 			
 			return true;
 		} catch (Exception e) {
 			e.printStackTrace();
 			return false;
 		}		
	}
	
	public static boolean dropTable(String tblName) {
 		Connection conn = ConnectionManager.getConnection();
 		try {
 			Statement stmt = conn.createStatement(); 
 			// The outcome is reported only through the return value; createTableCopy ignores it.
 			stmt.execute("drop table " + tblName );
 			stmt.close();
 			System.out.println("Table " + tblName + "+dropped");
 			return true;
 		} catch (Exception e) {
 			e.printStackTrace();
 			return false;
 		}		
		
	}
	
	public static void delIntRecord(String tblName, String field, Integer value) {
		Connection conn = ConnectionManager.getConnection(); 
 		try {
			Statement stmt = conn.createStatement();
			// value is joined as text, so the condition compares field with its decimal digits.
			stmt.execute("delete from " + tblName + " where " + field + " = " + value);
			stmt.close();
 		} catch (Exception e) {
 			e.printStackTrace();
 			System.out.println("Failed to delete from " + tblName);
 		}	
 	 }

	public static void delAll(String tblName) {
		Connection conn = ConnectionManager.getConnection(); 
 		try {
			Statement stmt = conn.createStatement();
			// With no where clause every row is removed while the table itself stays.
			stmt.execute("delete from " + tblName);
			stmt.close();
 		} catch (Exception e) {
 			e.printStackTrace();
 			System.out.println("Failed to delete from " + tblName);
 		}	
 	 }

	public static ArrayList<Integer> loadDistinctIntValues( String tblName, String field) {
		String qString = "select distinct " + field + " from " + tblName;
		return loadIntValues(field, qString);
	}
	
	/**
	 * loadIntValuesOnEqCondition(tblName, "disease_id", "disease_name", "Obesity");
	 * select disease_id from disease where disease_name = Obesity
	 */
	public static ArrayList<Integer> loadIntValuesOnEqCondition(String tblName, String field, String conditionField, String conditionValue) {
		// conditionValue is inserted verbatim, so a text value must carry its own SQL quotes, as
		// in "'Obesity'".
		String qString = "select " + field + " from " + tblName +  " where " + conditionField + " = " + conditionValue;
		return loadIntValues(field, qString);
	}
	
	public static ArrayList<Double> loadDoubleValuesOnEqCondition (String tblName, String field, String conditionField, String conditionValue) {
		String qString = "select " + field + " from " + tblName +  " where " + conditionField + " = " + conditionValue;
		return loadDoubleValues(field, qString);
	}

	/**
	 * Reads the column named field from every row of qString; field must match a column label in
	 * the query's result.
	 */
	public static ArrayList<Integer> loadIntValues(String field, String qString) {
		Connection conn = ConnectionManager.getConnection(); 
		ArrayList<Integer> res = new ArrayList<Integer>();  
 		try {			
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(qString);
			while (rs.next()) {
				// getInt gives 0 for an SQL NULL, so NULL and zero look the same in the list.
				int value = rs.getInt(field);
				res.add(value);
			}
			rs.close();
			stmt.close();
			return res;
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		// Only reached after an exception: no rows gives an empty list, failure gives null.
 		return null;
	}
	
	public static ArrayList<Double> loadDoubleValues(String field, String qString) {
		Connection conn = ConnectionManager.getConnection(); 
		ArrayList<Double> res = new ArrayList<Double>();  
 		try {			
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(qString);
			while (rs.next()) {
				// getDouble likewise gives 0.0 for an SQL NULL.
				double value = rs.getDouble(field);
				res.add(value);
			}
			rs.close();
			stmt.close();
			return res;
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		return null;
	}
	
	public static String loadStringValuesOnEqCondition ( String tblName, String field, String conditionField, String conditionValue ) {
		String qString = "select " + field + " from " + tblName +  " where " + conditionField + " = " + conditionValue;
		return loadStringValue(field, qString);		
	}
	
	public static String loadStringValue(String field, String qString) {
		Connection conn = ConnectionManager.getConnection(); 
		String value = null; 
 		try {		
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(qString);
			// Each row overwrites value, so the result is the last row's string, or null when
			// there are no rows.
			while (rs.next()) {
				value = rs.getString(field);
 			}
			rs.close();
			stmt.close();
			return value; 			
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		return null;
	}
	
	public static void AddRecord(String tblName, String[][] fields, String[] values) throws IllegalArgumentException {
		Connection conn = ConnectionManager.getConnection(); 
		// The lengths are checked before any SQL is built, so a mismatch throws without touching
		// the table.
		if (fields.length != values.length) {
			throw new IllegalArgumentException("non equal length of fields and values arrays (" + 
						fields.length + " and " + values.length);
		}
		// The insert text comes from QueryString.makeInsertString.
		String qString = QueryString.makeInsertString(tblName, fields, values);
 		try {
			Statement stmt = conn.createStatement();
			stmt.execute(qString);
			stmt.close();
 		} catch (Exception e) {
 			e.printStackTrace();
 			System.out.println("Falied to add record with qString " + qString);
 			// A failed insert ends the whole JVM with status 1 rather than returning to the
 			// caller.
 			System.exit(1);
 		}
	}
	
	
	public static boolean createTableCopy(String originalTableName, String newTableName, boolean overrideOption) {
		// When the new table is absent, exist still prints a stack trace before returning false,
		// and the copy goes ahead.
		if (exist(newTableName)) {
			if (overrideOption ) {
				dropTable(newTableName);
			} else {
				System.out.println("You already have table " + newTableName + ". Overriding option is false");
				return false;
			}
		}
		Connection conn = ConnectionManager.getConnection(); 
		try {
			Statement stmt = conn.createStatement(); 
			// The select both defines the new table's columns and fills it with every row of the
			// source.
			stmt.execute("create table " + newTableName + " select * from " + originalTableName);
			stmt.close();
			System.out.println("Table " + originalTableName + " was copied into " + newTableName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Loads records from a delimited file; if enclosed is not null, it is used as the field enclosure character.
	 */
	public static void addRecordsFromFile(String tbl, String fileName, String fieldDelim, String lineDelim , String enclosed) {
		Connection conn = ConnectionManager.getConnection(); 
		// fileName sits inside single quotes; LOCAL asks the client to read the file and send it
		// to the server.
		String q = "LOAD DATA LOCAL INFILE '" + fileName +  "' INTO TABLE " + tbl + 
						" FIELDS TERMINATED BY '" + fieldDelim + "'";
		// A null enclosed leaves out the enclosure clause.
		if (enclosed != null) {
			q += "ENCLOSED BY '" + enclosed + "'"; 
		}

		// A null lineDelim leaves out the line clause, so the server's default line terminator
		// applies.
		if (lineDelim != null) {
			q += " LINES TERMINATED BY '" + lineDelim + "'";
		}
	 
		try {
			Statement stmt = conn.createStatement();
			stmt.execute(q);
			stmt.close();
 		} catch (Exception e) {
 			// Failures are only printed; the caller gets no signal that rows were not loaded.
 			e.printStackTrace();
 		}
	}
	
	
	public static void main ( String [] args ) {
		// Prints the result of exist for a table named gene.
		System.out.println(exist("gene"));
	}

}
