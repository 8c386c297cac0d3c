/*
 * Logs each finished monitor at debug level with its type, wall time in milliseconds and its
 * values, through a processor registered with GIMonitorManager. The static enable methods build a
 * fresh processor and hand it to switchProcessor, which unregisters the one this class registered
 * before, so this class keeps at most one registered at a time. Enabled types accumulate across
 * enable calls in shared state.
 */
package ch.fenvolix.ste.gaininsight.contrib;

import ch.fenvolix.ste.gaininsight.agent.GIMonitorData;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorManager;
import ch.fenvolix.ste.gaininsight.agent.GIProcessor;
import ch.fenvolix.ste.gaininsight.agent.GIProcessorAdapter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A logging processor for the monitors in the application.
 */
public final class GainInsightLogger {
    private static final Logger log = LoggerFactory.getLogger(GainInsightLogger.class);

    /**
     * Null means every type is logged; enable adds to this set, enableAll resets it to null.
     */
    private static Set<String> sEnabledTypes;
    private static GIProcessor sProcessor;

    /**
     * Enable logging of every monitor.
     */
    public static synchronized void enableAll() {
        sEnabledTypes = null;
        GIProcessor processor = new LoggingProcessor(null);
        switchProcessor(processor);
    }

    /**
     * Enable logging of a specific monitor type.
     */
    public static synchronized void enable(String type) {
        if (sEnabledTypes == null) {
            sEnabledTypes = new HashSet<>();
        }
        sEnabledTypes.add(type);
        // The processor gets a copy, so later enable calls cannot change the filter of an already
        // registered processor.
        GIProcessor processor = new LoggingProcessor(new HashSet<>(sEnabledTypes));
        switchProcessor(processor);
        sEnabledTypes.add(type);
    }

    /**
     * Disable logging entirely.
     */
    public static synchronized void disable() {
        // Leaves sEnabledTypes as is, so a later enable adds to the earlier types.
        switchProcessor(null);
    }

    private static synchronized void switchProcessor(GIProcessor processor) {
        if (sProcessor != null) {
            GIMonitorManager.unregisterProcessor(sProcessor);
        }
        sProcessor = processor;
        if (processor != null) {
            GIMonitorManager.registerProcessor(processor);
        }
    }


    /**
     * A simple processor for logging monitors.
     */
    private static final class LoggingProcessor extends GIProcessorAdapter {
        /**
         * Null matches every type.
         */
        private final Set<String> mTypes;

        public LoggingProcessor(Set<String> types) {
            mTypes = types;
        }

        @Override
        public void monitorDone(GIMonitorData monitor) {
            // The debug check comes first so the details string is only built when it will be
            // logged.
            if (matches(monitor.getType()) && log.isDebugEnabled()) {
                String details = detailToString(monitor);
                // Divides the wall time by 1,000,000 to log milliseconds; 2,500,000 becomes 2 if
                // the value is integral.
                log.debug("Monitor of type {} done in {} ms: " + details, monitor.getType(), monitor.getWallTime() / (1000 * 1000));

            }
        }

        /**
         * Joins values as "a=1, b=2" in the map's iteration order; an empty map gives "".
         */
        private String detailToString(GIMonitorData monitor) {
            StringBuilder b = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : monitor.getValues().entrySet()) {
                if (first) {
                    first = false;
                } else {
                    b.append(", ");
                }
                b.append(entry.getKey());
                b.append("=");
                b.append(entry.getValue());
            }
            return b.toString();
        }

        private boolean matches(String type) {
            if (mTypes == null) {
                return true;
            }
            return mTypes.contains(type);
        }
    }

    private GainInsightLogger() {
    }
}
