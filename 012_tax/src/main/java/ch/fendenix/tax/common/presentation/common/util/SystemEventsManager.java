package ch.fendenix.tax.common.presentation.common.util;

import ch.fendenix.tax.common.transfer.dto.SystemEventDTO;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * singleton based object to refresh all registered SystemEventListeners.
 * <p/>
 * In order to refresh the listeners this object has to be polled with the method refresh(). This method will ask the
 * TMO for new SystemEventDTOs and propagate them to all registered SystemEventListeners.
 * <p/>
 * In order to recieve SystemEvents this singleton has to be used with addSystemEventListener(SystemEventListener li).
 * all added SystemEventListeners needs to call removeSystemEventListener(SystemEventListener li) when the application
 * doesn't need the SystemEventListener anymore.
 */
public class SystemEventsManager
{

    private static Logger log = Logger.getLogger(SystemEventsManager.class);

    private static SystemEventsManager instance;

    private Collection listeners = new LinkedList();

    /**
     * do not create SystemEventsManager except in this class!
     */
    private SystemEventsManager()
    {
        // singleton
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static SystemEventsManager getInstance()
    {
        if (instance == null) {
            instance = new SystemEventsManager(); // singleton
        }
        return instance;
    }

    /**
     * refresh the SystemEvents.
     * <p/>
     * this has to be done periodically.
     */
    public void refresh()
    {
        // Every event returned is passed to all listeners, in the order the TMO delivers them.
        Collection events = ActionHelper.getTmo().getSystemEvents();
        Iterator it = events.iterator();
        while (it.hasNext()) {
            SystemEventDTO ev = (SystemEventDTO) it.next();
            notifyListeners(ev);
        }
    }

    /**
     * adds a new listener.
     *
     * @param li
     */
    public void addSystemEventListener(SystemEventListener li)
    {
        // Guarded because notifyListeners iterates the same list. An unguarded change would throw
        // ConcurrentModificationException.
        synchronized (listeners) {
            listeners.add(li);
        }
        if (log.isDebugEnabled()) {
            // The size is read without the lock, so the logged count is only informational.
            log.debug("SystemEventListener added: " + li + " " + listeners.size() + " listeners listening");
        }
    }

    /**
     * removes a listener.
     *
     * @param li
     */
    public void removeSystemEventListener(SystemEventListener li)
    {
        synchronized (listeners) {
            listeners.remove(li);
        }
        if (log.isDebugEnabled()) {
            log.debug("removed SystemEventListener: " + li + " " + listeners.size() + " listeners listening");
        }
    }

    /**
     * notify all listeners about the new systemEvent
     *
     * @param ev
     */
    private void notifyListeners(SystemEventDTO ev)
    {
        if (log.isDebugEnabled()) {
            log.debug("notifing " + listeners.size() + " listeners about a system event type=" + ev.getType());
        }
        synchronized (listeners) {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                SystemEventListener li = (SystemEventListener) it.next();
                // A failing listener is logged and skipped, so the remaining listeners still
                // receive the event.
                try {
                    li.systemEvent(ev);
                } catch (Exception e) {
                    log.error("SystemEventListener callback failed", e);
                }
            }
        }
    }
}
