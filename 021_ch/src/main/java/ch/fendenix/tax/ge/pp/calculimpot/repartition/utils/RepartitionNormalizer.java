/*
 * Rewrites an HSQLDB file database in place. It opens the database at a base path whose ".script"
 * file must already exist, then issues SHUTDOWN so the engine closes the database and writes its
 * files back out. The main method picks the path from the arguments and turns the boolean result
 * of normalize into the process exit code: 0 on success, 1 otherwise.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class RepartitionNormalizer {
	private static final String HSQLDB_JDBC_DRIVER = "org.hsqldb.jdbcDriver";

	/**
	 * This path is relative to the working directory and is a base name, so ".script" is appended
	 * when checking for the file.
	 */
	private static final String DEFAULT_SCRIPT_LOCATION = "../getax-pp-configurations/src/main/resources/common/resources/repartition/repartition";
	
	public static void main(String[] args) {
		String scriptLocation;
		switch (args.length) {
		case 0:
			System.out.println("No script location given, using default: " + DEFAULT_SCRIPT_LOCATION);
			scriptLocation = DEFAULT_SCRIPT_LOCATION;
			break;
		case 1:
			scriptLocation = args[0];
			break;
		// Two or more arguments exit with status 1 and print no message.
		default:
			System.exit(1);
			return;
		}
		
		System.exit(normalize(scriptLocation) ? 0 : 1);
	}

	public static boolean normalize(String scriptLocation) {
		// The location is a base name: for example, "data/repartition" needs
		// "data/repartition.script" to exist.
		File script = new File(scriptLocation + ".script");
		if (!script.isFile()) {
			System.err.println("Cannot find script file: " + script.getAbsolutePath() + ". Make sure to specify the script base name without extension.");
			return false;
		}

		Connection connection;
		try {
			// Loading the driver class registers it, so DriverManager can resolve the
			// "jdbc:hsqldb:" URL below.
			Class.forName(HSQLDB_JDBC_DRIVER).newInstance();
			// The variable is initialised here so the finally block sees a definitely assigned
			// variable.
			connection = null;
		}
		catch (ClassNotFoundException e) {
			System.err.println("HSQLDB Driver not found, makes sure it is on the classpath.");
			e.printStackTrace();
			return false;
		}
		catch (IllegalAccessException e) {
			System.err.println("Invalid driver class.");
			e.printStackTrace();
			return false;
		}
		catch (InstantiationException e) {
			System.err.println("Drivers initialization failure.");
			e.printStackTrace();
			return false;
		}

		try {
			Properties props = new Properties();
			props.setProperty("user", "sa");
			props.setProperty("password", "");
			props.setProperty("readonly", "false");
			// The URL uses the base name without its extension, matching the script file checked
			// above.
			connection = DriverManager.getConnection("jdbc:hsqldb:file:" + new File(scriptLocation).getAbsolutePath(), props);
			
			connection.createStatement().execute("SHUTDOWN");
		}
		catch (SQLException e) {
			System.err.println("Failed to process database.");
			e.printStackTrace();
			return false;
		}
		finally {
			if (connection != null) {
				try {
					connection.close();
				}
				catch (SQLException e) {
					// ignore
				}
			}
		}
		System.out.println("Finished");
		return true;
	}
}
