/*
 * Forwards java.util.logging records to Log4j. publish maps each record's level through decode,
 * drops the record if that level is below the effective level of the Log4j logger with the same
 * name, and otherwise hands an event straight to that logger's appenders. The handler holds no
 * buffers or resources, so close and flush do nothing.
 */
package ch.fendenix.tax.common.transfer.util;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.log4j.Logger;

/**
 * Convenience class converting java.util.logging message records
 * into Log4j Logging events
 */
public class Log4jHandler extends Handler {

	/**
	 * These thresholds are java.util.logging integer levels, from FINER (400) up to SEVERE (1000).
	 */
	private static final int TRACE = Level.FINER.intValue();

	private static final int DEBUG = Level.FINE.intValue();

	private static final int INFO = Level.INFO.intValue();

	private static final int WARN = Level.WARNING.intValue();

	private static final int ERROR = Level.SEVERE.intValue();

	@Override
	public void close() {
	}

	@Override
	public void flush() {
	}

	@Override
	public void publish(LogRecord record) {
		Logger logger = Logger.getLogger(record.getLoggerName());
		org.apache.log4j.Level level = decode(record.getLevel().intValue());
		if (level.isGreaterOrEqual(logger.getEffectiveLevel())) {
			// getMessage returns the raw message, without substituting the record's parameters.
			String message = record.getMessage();
			Throwable t = record.getThrown();
			long timestamp = record.getMillis();
			String fqcn = record.getSourceClassName();
			org.apache.log4j.spi.LoggingEvent event = new org.apache.log4j.spi.LoggingEvent(fqcn, logger, timestamp, level,
					message, t);
			logger.callAppenders(event);
		}
	}

	/**
	 * The checks run in ascending order, so WARNING (900) passes INFO (800) and ends at WARN.
	 * FINEST and FINER both become DEBUG. Anything above SEVERE, such as OFF, falls through to
	 * INFO.
	 */
	private org.apache.log4j.Level decode(int i) {
		if(i <= TRACE) {
			return org.apache.log4j.Level.DEBUG;
		}
		if(i <= DEBUG) {
			return org.apache.log4j.Level.DEBUG;
		}
		if(i <= INFO) {
			return org.apache.log4j.Level.INFO;
		}
		if(i <= WARN) {
			return org.apache.log4j.Level.WARN;
		}
		if(i <= ERROR) {
			return org.apache.log4j.Level.ERROR;
		}
		return org.apache.log4j.Level.INFO;
	}

}
