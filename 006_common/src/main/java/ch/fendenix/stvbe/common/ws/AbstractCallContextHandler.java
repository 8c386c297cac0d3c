package ch.fendenix.stvbe.common.ws;

import org.codehaus.xfire.handler.AbstractHandler;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;

/**
 * Abstrakte Basisklasse fuer das CallContext Handling, welches generisch ist fuer beide Richtungen
 * (in/out).
 */
public abstract class AbstractCallContextHandler extends AbstractHandler {

	/**
	 * Namespace and element name of the CallContext header are shared by the in and out handlers,
	 * so both sides read and write the same element.
	 */
	protected static final Namespace CALL_CTX_NS = Namespace.getNamespace("http://sv.fin.be.ch/schemas/base/20070131/CallContext");
	protected static final String CALL_CTX_ELEM = "CallContext";


	/**
	 * Serializes an element for debug logging. Callers check isDebugEnabled first, so no XML is
	 * built when debug is off.
	 */
	protected String toString(Element elem) {
		XMLOutputter out = new XMLOutputter();
		return out.outputString(elem);
	}

}
