package util;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Keeps one connection to the database named in the configuration (url, user, password)
 */
public class ConnectionManager {

	private static Connection conn = null;

	public static Connection getConnection() {
		try {
			// Reconnects when there is no connection or it was closed; on failure the error is
			// printed and the previous value, possibly null, is returned.
			if (conn == null || conn.isClosed())
				conn = DriverManager.getConnection(Configuration.getProperty("url"),
						Configuration.getProperty("user"), Configuration.getProperty("password"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}
}
