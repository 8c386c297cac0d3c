package ch.fenvolix.ste.gaininsight.agent;

import java.util.Map;

/**
 * A no-op implementation of {@link GIProcessor}.
 * 
 * Just implements all methods but doing nothing.
 * 
 * 
 */
public abstract class GIProcessorAdapter implements GIProcessor {

	/**
	 * {@inheritDoc}
	 * 
	 * This implementation does not do anything.
	 */
	public void monitorCreated(final GIMonitorData pData) {
		// nothing
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This implementation does not do anything.
	 */
	public void monitorDone(final GIMonitorData pData) {
		// nothing
	}

	/** {@inheritDoc} */
	@Override
	public void contextStarted(GIID pId, String pType, long pStartTS, Map<String, String> pValues) {
		// nothing
	}

	/** {@inheritDoc} */
	@Override
	public void contextModified(GIID pId, long pTimestamp, Map<String, String> pModifiedValues) {
		// nothing
	}

	/** {@inheritDoc} */
	@Override
	public void contextEnded(GIID pId, long pTimestamp, Map<String, String> pModifiedValues) {
		// nothing
	}

}
