/*
 * Asks each wrapped strategy in order for a log directory and returns the first non-empty answer,
 * or null when none has one.
 */
package ch.fenvolix.ste.support.logging.logdir;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Kombiniert mehrere Strategien; das erste nicht-leere logging-Dir wird geliefert.
 */
public class ChainedLogDirStrategy implements LogDirStrategy
{
    private final Collection<LogDirStrategy> mStrategies;

    public ChainedLogDirStrategy(final Collection<LogDirStrategy> strategies)
    {
        if(strategies == null)
            throw new IllegalArgumentException();
        // Copies the collection, so later changes to the caller's collection do not affect the
        // chain.
        mStrategies = new ArrayList<LogDirStrategy>(strategies);
    }

    public ChainedLogDirStrategy(final LogDirStrategy... strategies)
    {
        if(strategies == null)
            throw new IllegalArgumentException();
        mStrategies = new ArrayList<LogDirStrategy>();
        Collections.addAll(mStrategies, strategies);
    }

    public String getLogDir()
    {
        for(final LogDirStrategy strategy : mStrategies)
        {
            final String candidate = strategy.getLogDir();
            // Null and empty strings both count as no answer, so the next strategy is asked.
            if(candidate != null && candidate.length() != 0)
                return candidate;
        }
        return null;
    }
}
