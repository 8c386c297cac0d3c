/*
 * Supplies one log record's fields to a DatabaseLogInserter; each getter taking an int receives
 * the target column's width, and the shown implementation cuts its text to fit.
 */
package ch.fenvolix.ste.support.logging.db;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Besteht gespeicherte Logdaten, welche in eine Datenbanktabelle geschrieben werden.
 * 
 * 
 */
public interface DatabaseLogData
{
	Timestamp getTimestamp();

	String getLevel(int maxColumnWidth);

	int getLevelNumber();

	String getThread(int maxColumnWidth);

	String getLogger(int maxColumnWidth);

	String getMessage(int maxColumnWidth);

	String getExceptionString(int maxColumnWidth);

	String getCallerData(int maxColumnWidth);

	Map<String, String> getMDC();

	String getServername(int maxColumnWidth);

	String getUser(int maxColumnWidth);
}
