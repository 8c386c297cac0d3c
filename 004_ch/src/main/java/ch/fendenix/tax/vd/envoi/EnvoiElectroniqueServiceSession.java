package ch.fendenix.tax.vd.envoi;

import java.util.concurrent.atomic.AtomicBoolean;

/** Represents a session of interaction with a VaudCD provider */
public abstract class EnvoiElectroniqueServiceSession {

	/** set to true when the session is disposed */
	private final AtomicBoolean disposed = new AtomicBoolean(false);

	/** the request that is used to start the session */
	private final EnvoiElectroniqueServiceRequest request;

	/**
	 * A session cannot exist without the request that started it.
	 */
	protected EnvoiElectroniqueServiceSession(EnvoiElectroniqueServiceRequest request) {
		if (request == null) {
			throw new NullPointerException("request instance cannot be null");
		}
		this.request = request;
	}

	/**
	 * Disposes this session: should be used by the implementation to check the state and return false if the session has
	 * already been disposed
	 * @return true if the disposed flag got set for the first time, false if the session was already disposed
	 */
	public boolean dispose() {
		// compareAndSet lets only the first of several concurrent callers get true, so cleanup
		// runs only once.
		return this.disposed.compareAndSet(false, true);
	}

	/**
	 * @return true if the session was already disposed, false otherwise
	 */
	public boolean isDisposed() {
		return this.disposed.get();
	}

	/**
	 * @return the request that is used to start the session
	 */
	public EnvoiElectroniqueServiceRequest getRequest() {
		return this.request;
	}

}
