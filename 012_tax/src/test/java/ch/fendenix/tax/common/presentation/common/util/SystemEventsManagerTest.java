package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.presentation.bd.test.TmoImpl;
import ch.fendenix.tax.common.transfer.dto.SystemEventDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

/**
 * The system events of the TMO delegate that the host registers (here
 * META-INF/services/ch.fendenix.tax.common.presentation.bd.Tmo of the tests) reach the listeners.
 */
public class SystemEventsManagerTest extends TestCase {

    /** the host's TMO delegate: one event per refresh (a new model deployed) */
    public static class EventsTmo extends TmoImpl {
        /**
         * Every call returns one ENGINES_UPDATED event, so each refresh delivers exactly one
         * event.
         */
        public Collection getSystemEvents() {
            return Arrays.asList(new SystemEventDTO(SystemEventDTO.ENGINES_UPDATED));
        }
    }

    public void testRefresh() {
        final List<Integer> received = new ArrayList<Integer>();
        SystemEventListener failing = new SystemEventListener() {
            public void systemEvent(SystemEventDTO ev) {
                throw new IllegalStateException("listener failed");
            }
        };
        SystemEventListener listener = new SystemEventListener() {
            public void systemEvent(SystemEventDTO ev) {
                received.add(ev.getType());
            }
        };
        // The manager is a shared singleton, so the listeners are removed at the end to keep them
        // out of other tests.
        SystemEventsManager manager = SystemEventsManager.getInstance();
        // The failing listener is registered first, so the second one is only reached if delivery
        // goes on after an exception.
        manager.addSystemEventListener(failing);
        manager.addSystemEventListener(listener);

        // a failing listener does not keep the event from the others
        manager.refresh();
        assertEquals(Arrays.asList(SystemEventDTO.ENGINES_UPDATED), received);

        manager.removeSystemEventListener(listener);
        manager.removeSystemEventListener(failing);
        manager.refresh();
        // Once both are removed, a refresh reaches no one, and the count stays at 1.
        assertEquals(1, received.size());
    }
}
