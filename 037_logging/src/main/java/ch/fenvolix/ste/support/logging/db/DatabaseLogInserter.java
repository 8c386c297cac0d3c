package ch.fenvolix.ste.support.logging.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Queue;

/**
 * Fuegt alle Log-Eintraege in die angegebene Datenbanktabelle
 * 
 * 
 */
public interface DatabaseLogInserter
{
	/**
	 * Prueft, ob die Log-Tabellen in der Datenbank bereits bestehen.
	 */
	boolean isTablesCreated(Connection connection) throws SQLException;

	/**
	 * Legt die Log-Tabellen an, falls sie noch nicht bestehen.
	 */
	void assureTablesExist(Connection connection) throws SQLException;

	/**
	 * Takes entries from the queue, writes them over the given connection and returns the number
	 * written.
	 */
	int log(Queue<DatabaseLogData> queue, Connection connection) throws SQLException;
}
