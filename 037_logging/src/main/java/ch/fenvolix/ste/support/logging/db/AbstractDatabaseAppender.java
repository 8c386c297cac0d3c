package ch.fenvolix.ste.support.logging.db;

import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstrakter Appender, welcher die Logdaten in eine Datenbanktabelle schreibt. <br />
 * Der Logger wird asynchron ausgefuehrt. Die Log-Eintraege werden im Speicher gepuffert, sollte dieser Puffer nicht
 * mehr zur Verfuegung stehen, wenn ein weiterer Log-Eintrag dazu kommt, wird das Log verworfen und geht "verloren".
 * <br />
 * Der Logger kann hier nicht auf zuegellose Speicherresourcen zugreifen.
 * 
 * 
 * @param <I> DatabaseLogInserter, welcher verwendet wird.
 */
public abstract class AbstractDatabaseAppender<I extends DatabaseLogInserter> extends AppenderBase<LoggingEvent>
{
	private static final Logger log = LoggerFactory.getLogger(AbstractDatabaseAppender.class);

	private static final long DEFAULT_INTERVAL = 1000;
	/**
	 * Bounds memory use: with at most 1000 pending events, further events are dropped until the
	 * writer drains the queue.
	 */
	private static final int QUEUE_CAPACITY = 1000;
	private final Queue<DatabaseLogData> mQueue;
	private final AtomicLong mEventCount;
	private AsyncLogger mAsyncLogger;

	private long mAsyncInterval;

	/**
	 * Konstruktor
	 */
	public AbstractDatabaseAppender()
	{
		mQueue = new LinkedBlockingQueue<DatabaseLogData>(QUEUE_CAPACITY);
		mEventCount = new AtomicLong(0);
		mAsyncInterval = DEFAULT_INTERVAL;
	}

	/**
	 * Setze das Interval in Millisekunden, wie lange der AsyncLogger warten soll, bis er die Datensaetze ins Log
	 * schreibt.
	 * 
	 * @param interval in Millisekunden.
	 */
	public void setInterval(final long interval)
	{
		mAsyncInterval = interval;
		if (mAsyncLogger != null)
		{
			mAsyncLogger.setInterval(interval);
		}
	}

	/**
	 * @return Die Anzahl empfangener Events (unabhaengig ob sie erfolgreich in die DB geschrieben wurden)
	 */
	public long getEventCount()
	{
		return mEventCount.get();
	}

	/**
	 * @return Die Anzahl der Eintraege, die erfolgreich in die DB geschrieben wurden.
	 */
	public long getLoggedToDatabaseCount()
	{
		if (mAsyncLogger == null)
		{
			return 0;
		}
		return mAsyncLogger.getLoggedToDatabaseCount();
	}

	/**
	 * @return null, wenn es keinen Fehler bei der Datenbankkommunikation gab oder die Exception, wenn die
	 *         Datenbankoperation zu einem Fehler gefuehrt hat.
	 */
	public Exception getLastError()
	{
		if (mAsyncLogger == null)
		{
			return null;
		}
		return mAsyncLogger.getLastError();
	}

	@Override
	protected void append(final LoggingEvent event)
	{
		if (event == null)
		{
			return;
		}

		final LoggingEventLogData data = new LoggingEventLogData(event);

		// The result of offer is ignored, so a full queue silently drops the event, yet it is
		// still counted in mEventCount.
		mQueue.offer(data);
		mEventCount.incrementAndGet();
	}

	@Override
	public void start()
	{
		try
		{
			final DataSource dataSource = getDataSource();
			final I inserter = createInserter();
			// Runs before the writer thread exists, so tables are present before the first insert.
			preLoggerStart(dataSource, inserter);
			mAsyncLogger = new AsyncLogger(mQueue, inserter, dataSource);
			mAsyncLogger.setInterval(mAsyncInterval);

			final Thread thread = new Thread(mAsyncLogger, "Logback-Database-Logging");
			// A daemon thread never blocks JVM shutdown; events still in the queue at exit are
			// lost.
			thread.setDaemon(true);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		catch (final Exception e)
		{
			log.warn("Der Appender " + getClass().getName() + " konnte nich gestartet werden", e);
		}
		// Called even when setup failed; events are then queued but never written, and are dropped
		// once 1000 are buffered.
		super.start();
	}

	/**
	 * Diese Methode wird vor dem Starten des AsyncLogger aufgerufen, so dass die Tabellen angelegt werden koennen.
	 * 
	 * @param dataSource
	 */
	protected void preLoggerStart(final DataSource dataSource, final I inserter)
	{
	}

	/**
	 * @return die DataSource, auf welche die Log-Eintraege geschrieben werden.
	 */
	protected abstract DataSource getDataSource();

	/**
	 * @return Den Inserter, der verwendet wird um die LogEintraege in die Datbank zu schreiben
	 */
	protected abstract I createInserter();

	@Override
	public void stop()
	{
		final AsyncLogger asyncLogger = mAsyncLogger;
		if (asyncLogger != null)
		{
			// Only sets a flag; the thread ends after its current sleep of up to one interval, and
			// remaining queued events are not flushed.
			asyncLogger.stop();
		}
		super.stop();
	}

	protected static void setAutocommitOff(final Connection connection)
	{
		try
		{
			if (connection.getAutoCommit())
			{
				connection.setAutoCommit(false);
			}
		}
		catch (final SQLException e)
		{
		}
	}

	/**
	 * Asynchroner Logger, welcher die gepufferten Log-Eintraege direkt ueber JDBC in die Datenbank schreibt.
	 */
	private static class AsyncLogger implements Runnable
	{
		/**
		 * Not volatile, so the writer thread is not guaranteed to see a stop request from another
		 * thread promptly.
		 */
		private boolean mDoStop;
		private final Queue<DatabaseLogData> mLogQueue;
		private final DatabaseLogInserter mInserter;
		private final DataSource mDataSource;
		private final AtomicLong mLoggedCount = new AtomicLong(0);
		private Exception mLastError = null;
		private long mInterval = DEFAULT_INTERVAL;

		public AsyncLogger(final Queue<DatabaseLogData> queue, final DatabaseLogInserter inserter,
				final DataSource dataSource)
		{
			mLogQueue = queue;
			mInserter = inserter;
			mDataSource = dataSource;
		}

		public void stop()
		{
			mDoStop = true;
		}

		@Override
		public void run()
		{
			// Endlosschleife des Loggers
			while (!mDoStop)
			{
				try
				{
					if (!mLogQueue.isEmpty())
					{
						logBufferedEvents();
					}
					// Sleeps after each pass, so with the default 1000 ms an event waits up to
					// about one second before being written.
					Thread.sleep(mInterval);
				}
				catch (final InterruptedException e)
				{
					// Herunterfahren des Loggers: Schleife beenden
					stop();
				}
				catch (final Exception e)
				{
					// Es kann zu Problemen mit der Datenbank kommen. Wir koennen nicht viel machen, ausser die letzte
					// Fehlerbedingung zu dokumentieren
					mLastError = e;
				}
			}
		}

		private void logBufferedEvents() throws SQLException
		{
			final Connection connection = mDataSource.getConnection();
			// Autocommit is off, so the inserter must commit; the connection is closed even if
			// insertion fails.
			setAutocommitOff(connection);

			try
			{
				// The inserter drains the shared queue itself and returns how many rows it wrote.
				final int count = mInserter.log(mLogQueue, connection);
				mLoggedCount.addAndGet(count);
			}
			finally
			{
				connection.close();
			}
		}

		public long getLoggedToDatabaseCount()
		{
			return mLoggedCount.get();
		}

		public Exception getLastError()
		{
			return mLastError;
		}

		public void setInterval(final long interval)
		{
			mInterval = interval;
		}
	}
}
