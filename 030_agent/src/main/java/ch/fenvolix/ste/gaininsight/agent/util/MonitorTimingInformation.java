/*
 * Builds timing information from a monitor's wall time, net CPU time and net running time, read
 * once at construction.
 */
package ch.fenvolix.ste.gaininsight.agent.util;

import ch.fenvolix.ste.gaininsight.agent.GIMonitorData;
import ch.fenvolix.ste.statistics.timing.TimingInformationImpl;

public class MonitorTimingInformation extends TimingInformationImpl
{

	public MonitorTimingInformation( final GIMonitorData monitor )
	{
		super( monitor.getWallTime(), monitor.getNetCpuUsedTime(), monitor.getNetRunningTime() );
	}
	
}
