package ch.fenvolix.ste.support.logging.startup;

import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.filter.AbstractMatcherFilter;
import ch.qos.logback.core.spi.FilterReply;

/**
 * Sperrt bzw. erlaubt ein Appender bezogen auf einen Logger-Namen.
 */
public class LoggerFilter extends AbstractMatcherFilter
{
    private String mLogger;

    /**
     * Only a started filter, which requires a logger name, matches. Before that it stays neutral,
     * so mLogger is never null here. The match is a plain string prefix, so "com.a" also matches
     * "com.ab".
     */
    @Override
    public FilterReply decide(final Object eventObject)
    {
        if(!isStarted())
        {
            return FilterReply.NEUTRAL;
        }

        final LoggingEvent event = (LoggingEvent)eventObject;
        if(event.getLoggerRemoteView().getName().startsWith(mLogger))
        {
            return onMatch;
        }
        else
        {
            return onMismatch;
        }
    }

    /**
     * Logger, der gefiltert wird.
     * Nur wenn der Name des Event-Loggers mit dem hier angegebenen Namen beginnt, wird onMatch ausgeführt,
     * also bei "com.example.my" auch für "com.example.my.Test".
     *
     * @return logger-Name.
     */
    public String getLogger()
    {
        return mLogger;
    }

    public void setLogger(final String logger)
    {
        mLogger = logger;
    }

    /**
     * Without a logger name the filter stays stopped and keeps answering NEUTRAL.
     */
    @Override
    public void start()
    {
        if(mLogger != null)
        {
            super.start();
        }
    }
}
