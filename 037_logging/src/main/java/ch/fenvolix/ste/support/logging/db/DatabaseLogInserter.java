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
	 * Takes entries from the queue, writes them over the given connection and returns the number
	 * written.
	 */
	int log(Queue<DatabaseLogData> queue, Connection connection) throws SQLException;
}
