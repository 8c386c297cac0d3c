package ch.fenvolix.ste.gaininsight.agent.util;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorData;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorUtils;
import ch.fenvolix.ste.gaininsight.agent.GIThreadMonitorStack;

/**
 * This utility class finds monitors and values in the monitor hierarchy of the current thread.
 */
public final class GIHierarchyUtil
{
	
	/**
	 * Finds the first parent with the passed type and adds the details as an entry.
	 *
	 * @param monitorType one of the types to look-up
	 * @param detailName  the name of the detail added to the monitor
	 * @param description the value of the detail added to the monitor
	 * @return true, iff the detail could be set
	 */
	public static boolean setDetail(final String monitorType, final String detailName, final String description)
	{
		// This is the nearest enclosing monitor of that type, counting up from the current monitor
		// of this thread.
		final GIMonitor action = findTopOfType(monitorType);

		if( null==action )
		{
			// nothing to-be written
			return false;
		}

		// Any earlier value under the same detail name is overwritten if setValue replaces it.
		action.setValue(detailName, description);

		return true;
	}
	
	/**
	 * Finds the monitor that is nearest to the current monitor that is of an one of the passed-in types
	 *
	 * @param monitorType the types to look for
	 * @return the found monitor, or null if there is none
	 */
	public static GIMonitor findTopOfType(final String... monitorType) {
		final GIMonitor current = GIThreadMonitorStack.currentMonitor();
		if( current==null )
		{
			// no running monitor
			return null;
		}
		// The search can return a GIMonitorData that is not a GIMonitor, such as a remote stub;
		// that case gives null, because only a GIMonitor can take values.
		final GIMonitorData monitor = GIMonitorUtils.findParentOfOneType( current, monitorType );
		if( monitor instanceof GIMonitor )
		{
			return (GIMonitor) monitor;
		}
		return null;
	}
	
	/**
	 * Searches the hierarchy from current up, for a detail with the given key.
	 *
	 * @param key the key of the detail
	 * @return the first value found, or null
	 */
	public static String findValue( final String key )
	{
		if (key == null) {
			return null;
		}

		GIMonitor current = GIThreadMonitorStack.currentMonitor();
		// Walks up from the current monitor and stops at the first non-null value, so the nearest
		// monitor wins.
		while (current != null) {
			final String value = current.getValue(key);
			if (value != null) {
				return value;
			}

			final GIMonitorData parent = current.getParent();
			// Stops at a parent that is not a GIMonitor, so values on remote or stub parents are
			// never searched.
			if (parent instanceof GIMonitor) {
				current = (GIMonitor) parent;
			} else {
				break;
			}
		}
		
		return null;
	}

	// not instantiable
	private GIHierarchyUtil()
	{
		// nothing to do
	}
	
}
