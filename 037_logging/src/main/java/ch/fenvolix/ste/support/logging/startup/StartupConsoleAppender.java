package ch.fenvolix.ste.support.logging.startup;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.ConsoleAppender;

import java.util.Iterator;

import org.slf4j.LoggerFactory;

/**
 * Einfacher ConsoleAppender, der sich nur bei der Applikations-Startup-Phase anfügen soll.
 *
 * <p><b>Verwendung</b>
 * <pre>
 * &lt;appender name="STARTUP_STDOUT"
 *   class="ch.fenvolix.ste.support.logging.startup.StartupConsoleAppender"&gt;
 *
 *   &lt;encoder&gt;
 *     &lt;pattern&gt;[%thread] %-7level {%logger} -- %msg%n%subst{%ex}&lt;/pattern&gt;
 *   &lt;/encoder&gt;
 *
 *   &lt;filter class="ch.qos.logback.classic.filter.LevelFilter"&gt;
 *     &lt;level&gt;ERROR&lt;/level&gt;
 *     &lt;onMatch&gt;ACCEPT&lt;/onMatch&gt;
 *     &lt;onMismatch&gt;DENY&lt;/onMismatch&gt;
 *   &lt;/filter&gt;
 * &lt;/appender&gt;
 * </pre>
 * Mittels dem statischen {@link #enable(boolean)} kann der Output
 * ein und aus geschaltet werden. Standardmässig ist er ausgeschaltet.
 */
public class StartupConsoleAppender extends ConsoleAppender<LoggingEvent>
{
    /**
     * Schaltet den Output aller StartupConsoleAppender im aktuellen LoggerContext ein oder aus.
     *
     * @param enable <code>true</code>, um den Output einzuschalten
     */
    public static void enable(final boolean enable)
    {
        enable(enable, getLoggerContext());
    }

    /**
     * A null context is ignored. Only the first StartupConsoleAppender attached to each logger is
     * switched.
     */
    public static void enable(final boolean enable, final LoggerContext context)
    {
        if(context == null)
            return;
        for(final Logger logger : context.getLoggerList())
        {
            final StartupConsoleAppender appender = getAppender(logger);
            if(appender != null)
            {
                appender.setEnabled(enable);
            }
        }
    }

    protected static LoggerContext getLoggerContext()
    {
        // This cast only succeeds when the SLF4J binding is Logback; with another binding it
        // throws a ClassCastException.
        return (LoggerContext)LoggerFactory.getILoggerFactory();
    }

    /**
     * Returns the first appender of this type on the logger, or null if there is none.
     */
    private static StartupConsoleAppender getAppender(final Logger logger)
    {
        for(Iterator<Appender<LoggingEvent>> it = logger.iteratorForAppenders(); it.hasNext(); )
        {
            final Appender<LoggingEvent> appender = it.next();
            if(appender instanceof StartupConsoleAppender)
            {
                return (StartupConsoleAppender)appender;
            }
        }
        return null;
    }

    /**
     * Off by default, so nothing is written until enable(true) is called.
     */
    private boolean mEnabled = false;

    public synchronized boolean isEnabled()
    {
        return mEnabled;
    }

    public synchronized void setEnabled(final boolean enabled)
    {
        mEnabled = enabled;
    }

    /**
     * While disabled, events are dropped here after the base class has already handled them.
     * Reading mEnabled without the lock means a change made by another thread may not be seen at
     * once.
     */
    @Override
    protected void subAppend(final LoggingEvent event)
    {
        if(!mEnabled)
            return;
        super.subAppend(event);
    }
}
