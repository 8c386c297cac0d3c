/*
 * Adds nothing to GILocalMonitor; GIThreadMonitorStack's listener checks for this type and never
 * stacks or attaches these monitors.
 */
package ch.fenvolix.ste.gaininsight.agent;

class GILocalStacklessMonitor extends GILocalMonitor {

	public GILocalStacklessMonitor(GIProcessor pProcessor, GIMonitorData pParent, String pType) {
		super(pProcessor, pParent, pType);
	}

}
