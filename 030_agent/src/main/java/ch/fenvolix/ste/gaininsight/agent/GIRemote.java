package ch.fenvolix.ste.gaininsight.agent;

/**
 * Marker interface that indicates that the {@link GIMonitorData} with this annotation did not happen in this context.
 * 
 * An example is a webservice-call.
 * 
 * 
 */
public interface GIRemote {

}
