/*
 * Wraps one logback event as the source of a database row. Its thread-dependent data is fixed at
 * construction, because append creates the object in the logging thread while the AsyncLogger
 * reads it later from its own thread. Each text getter cuts its value to the given column width:
 * the logger name keeps its end, all others keep their start, and null stays null.
 */
package ch.fenvolix.ste.support.logging.db;

import ch.fenvolix.ste.support.logging.util.ServernameUtil;
import ch.qos.logback.classic.spi.CallerData;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.classic.spi.ThrowableInformation;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementierung des DatabaseLogData fuer LoggingEvents (logback)
 * 
 * 
 */
class LoggingEventLogData implements DatabaseLogData
{
	private final LoggingEvent mEvent;
	private final Map<String, String> mMdcSnapshot;

	public LoggingEventLogData(final LoggingEvent event)
	{
		if (event == null)
		{
			throw new IllegalArgumentException("null event");
		}
		mEvent = event;
		// Makes the event hold its formatted message, thread name and MDC now, rather than
		// computing them when the writer thread reads them.
		mEvent.prepareForDeferredProcessing();
		// ermittle die Caller-Daten sofort, solange das Event noch im aufrufenden Thread ist
		mEvent.getCallerData();

		final Map<String, String> propertyMap = mEvent.getMDCPropertyMap();
		if (propertyMap != null)
		{
			// A copy, so the values stay those present when the event was created however long it
			// waits in the queue.
			mMdcSnapshot = new HashMap<String, String>(propertyMap);
		}
		else
		{
			// An empty map rather than null, so getMDC never returns null.
			mMdcSnapshot = Collections.emptyMap();
		}
	}

	@Override
	public Timestamp getTimestamp()
	{
		// A new Timestamp on each call, built from the event's epoch milliseconds.
		return new Timestamp(mEvent.getTimeStamp());
	}

	@Override
	public String getLogger(final int maxColumnWidth)
	{
		// Cut from the front so the most specific part survives: a.b.Service with width 7 gives
		// Service.
		return truncRight(mEvent.getLoggerRemoteView().getName(), maxColumnWidth);
	}

	@Override
	public String getLevel(final int maxColumnWidth)
	{
		// Example: ERROR with width 3 gives ERR.
		return truncLeft(mEvent.getLevel().levelStr, maxColumnWidth);
	}

	@Override
	public int getLevelNumber()
	{
		return mEvent.getLevel().levelInt;
	}

	@Override
	public String getThread(final int maxColumnWidth)
	{
		return truncLeft(mEvent.getThreadName(), maxColumnWidth);
	}

	@Override
	public String getMessage(final int maxColumnWidth)
	{
		return truncLeft(mEvent.getFormattedMessage(), maxColumnWidth);
	}

	@Override
	public String getExceptionString(final int maxColumnWidth)
	{
		final ThrowableInformation info = mEvent.getThrowableInformation();
		if (info == null)
		{
			return null;
		}
		// Each line gets CRLF before the whole text is cut to the column width, so a long trace
		// loses its end.
		final String[] stacktrace = info.getThrowableStrRep();
		if (stacktrace == null)
		{
			return null;
		}
		final StringBuilder sb = new StringBuilder(1024);
		for (final String line : stacktrace)
		{
			sb.append(line).append("\r\n");
		}
		return truncLeft(sb.toString(), maxColumnWidth);
	}

	@Override
	public String getServername(final int maxColumnWidth)
	{
		// Looked up when the row is written, not when the event was logged.
		return truncLeft(ServernameUtil.getServerName(), maxColumnWidth);
	}

	@Override
	public Map<String, String> getMDC()
	{
		return mMdcSnapshot;
	}

	@Override
	public String getCallerData(final int maxColumnWidth)
	{
		final CallerData[] datas = mEvent.getCallerData();
		if (datas == null)
		{
			return null;
		}
		final StringBuilder b = new StringBuilder(256);
		for (final CallerData data : datas)
		{
			// One line per frame, for example a.B#run, a tab, [B.java(42)], then CRLF.
			b.append(data.getClassName()).append("#").append(data.getMethodName());
			b.append("\t[");
			b.append(data.getFileName()).append("(").append(data.getLineNumber()).append(")]");
			b.append("\r\n");
		}
		return truncLeft(b.toString(), maxColumnWidth);

	}

	@Override
	public String getUser(final int maxColumnWidth)
	{
		if (mMdcSnapshot == null)
		{
			return null;
		}
		return truncLeft(mMdcSnapshot.get("user"), maxColumnWidth);
	}

	private static String truncLeft(final String str, final int length)
	{
		if (str == null)
		{
			return null;
		}
		// Strings no longer than the width are returned unchanged.
		if (str.length() <= length)
		{
			return str;
		}
		return str.substring(0, length);
	}

	private static String truncRight(final String str, final int length)
	{
		if (str == null)
		{
			return null;
		}
		final int strLength = str.length();
		if (strLength <= length)
		{
			return str;
		}
		return str.substring(strLength - length);
	}
}
