package util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the program, read from a properties resource on the classpath
 */
public class Configuration {

	private static String cfgFile = "/configuration.properties";
	private static Properties properties = null;

	/**
	 * Sets and loads the properties resource, e.g. "/configuration.properties"
	 */
	public static void setCfgFile(String fileName) {
		cfgFile = fileName;
		// The properties are replaced before loading, so a failed load leaves an empty, non-null
		// set that is not reloaded, and every key reads as null.
		properties = new Properties();
		try {
			InputStream in = Configuration.class.getResourceAsStream(cfgFile);
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getProperty(String key) {
		if (properties == null)
			setCfgFile(cfgFile);
		return properties.getProperty(key);
	}
}
