package ch.fenvolix.ste.gaininsight.agent;

import java.util.Collection;

import org.apache.commons.lang.ArrayUtils;

/**
 * Small utility methods.
 * 
 */
public final class GIMonitorUtils {

	/**
	 * Checks whether {@link GIMonitorData#getType()} of the specified {@link GIMonitorData} is equal to the specified
	 * type.
	 * 
	 * @return <code>true</code> if the types are equal.
	 */
	public static boolean isMonitorOfType(GIMonitorData pMon, String pType) {
		// A null monitor or a null type yields false rather than an exception.
		return pMon != null && pType != null && pType.equals(pMon.getType());
	}

	/**
	 * Terminates monitors given in the specified collection.
	 * 
	 * @param pMonitors
	 *            The monitors
	 */
	public static void terminateMonitors(Collection<GIMonitor> pMonitors) {
		if (pMonitors == null) {
			return;
		}
		// Monitors already done are skipped by done() itself. A null element throws.
		for (GIMonitor m : pMonitors) {
			m.done();
		}
	}

	/**
	 * Finds the parent of the specified {@link GIMonitorData} that has the specified type.
	 * 
	 * @param pMon
	 *            The monitor
	 * @param pType
	 *            The type to look up
	 * @return The found parent or <code>null</code> if no parent is found
	 */
	public static GIMonitorData findParentOfType(GIMonitorData pMon, String pType) {
		if (pType == null) {
			return null;
		}

		// The search starts at pMon itself, so a monitor of the wanted type returns itself.
		while (pMon != null) {
			if (pType.equals(pMon.getType())) {
				return pMon;
			}
			pMon = pMon.getParent();
		}
		return null;
	}

	/**
	 * Finds the parent of the specified {@link GIMonitorData} that has type of any of pTypes
	 * 
	 * @param pMon
	 *            The monitor
	 * @param pTypes
	 *            The types to look up
	 * @return The found parent or <code>null</code> if no parent is found
	 */
	public static GIMonitorData findParentOfOneType(GIMonitorData pMon, String... pTypes) {
		if (pTypes == null) {
			return null;
		}

		while (pMon != null) {
			// The check includes pMon itself. A null type matches only if pTypes contains null.
			if (ArrayUtils.contains(pTypes, pMon.getType())) {
				return pMon;
			}
			pMon = pMon.getParent();
		}
		return null;
	}
	
	/**
	 * Returns wether the pChild has an ancestor pRoot.
	 * 
	 * @param pRoot
	 *            Possible Root
	 * @param pPossibleChild
	 *            Possible Child
	 * @return true if pChild is monitoring part of the operation defined by pRoot
	 */
	public static boolean isRootOf(GIMonitorData pRoot, GIMonitorData pPossibleChild) {
		while (pPossibleChild != null) {
			// This is an identity comparison, not equals, so an equal-ID copy of the root is not
			// recognised. The check includes pPossibleChild itself.
			if (pPossibleChild == pRoot) {
				return true;
			}
			pPossibleChild = pPossibleChild.getParent();
		}
		return false;
	}

	/**
	 * Returns the root monitor of the specified monitor.
	 * 
	 * @param pMon
	 *            Monitor to return the root
	 * @return The root monitor (pMon is root if it has null as its parent)
	 */
	public static GIMonitorData findRootOf(GIMonitorData pMon) {
		if (pMon == null) {
			return null;
		}
		GIMonitorData parent = pMon.getParent();
		while (parent != null) {
			pMon = parent;
			parent = pMon.getParent();
		}
		return pMon;
	}

	/**
	 * Returns the topmost ancestor of this monitor that is measured in this process, i.e. the monitor just below the
	 * first GIRemote-monitor or the root.
	 * 
	 * @param pMon
	 *            Monitor
	 * @return The local root monitor
	 */
	public static GIMonitorData findLocalRootOf(GIMonitorData pMon) {
		if (pMon == null) {
			return null;
		}
		GIMonitorData parent = pMon.getParent();
		while (parent != null) {
			// Returns the child of the first remote ancestor. A remote monitor passed in is itself
			// returned when none of its ancestors is remote.
			if (parent instanceof GIRemote) {
				return pMon;
			}
			pMon = parent;
			parent = pMon.getParent();
		}
		return pMon;
	}

	private GIMonitorUtils() {
		// prohibit instances
	}
}
