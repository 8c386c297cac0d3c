package ch.fenvolix.ste.support.cxf.client;

import org.w3c.dom.Element;

/**
 * Supplies the CallContext element (meta information of the call) that a client proxy sends as
 * a SOAP header with each call; null sends none.
 */
public interface CallContextProvider {

	/**
	 * Asked once per outgoing message, so it may return a fresh element on each call.
	 */
	public Element getCallContext();

}
