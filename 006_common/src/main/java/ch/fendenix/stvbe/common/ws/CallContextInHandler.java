/*
 * Reads the CallContext element from the SOAP header of each incoming XFire message, turns it into
 * a CallContext object and stores it through CallContextUtil.setCurrentCtx. The element name and
 * namespace constants come from AbstractCallContextHandler. When there is no header, or the header
 * has no matching element, null is stored instead.
 */
package ch.fendenix.stvbe.common.ws;

import ch.fendenix.stvbe.common.transfer.callctx.CallContext;
import ch.fendenix.stvbe.common.util.CallContextUtil;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.xfire.MessageContext;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.transform.JDOMSource;

/**
 * Dieser Handler ist fuer die in-coming Nachrichten zustaendig. Er sucht im SOAP Header das
 * CallContext Element, konvertiert es in ein Objekt und merkt sich diese im CallContextUtil.
 */
public class CallContextInHandler extends AbstractCallContextHandler {

	private static final Log log = LogFactory.getLog(CallContextInHandler.class);


	/*
	 * Methode wir beim Behandeln einer Message aufgerufen
	 * @see org.codehaus.xfire.handler.Handler#invoke(org.codehaus.xfire.MessageContext)
	 */
	@Override
	public void invoke(MessageContext context) throws Exception {
		Element header = context.getInMessage().getHeader();
		CallContext ctx = null;

		if(header != null) {
			Element callCtxHeader = header.getChild(CALL_CTX_ELEM, CALL_CTX_NS);

			if(callCtxHeader != null) {
				// The guard skips converting the element to a string when debug logging is off.
				if(log.isDebugEnabled()) {
					log.debug("CallContext SOAP Header Element gefunden: " + toString(callCtxHeader));
				}
				ctx = getCallContext(callCtxHeader);
			} else {
				log.debug("Kein CallContext SOAP Header Element gefunden");
			}
		} else {
			log.debug("Kein SOAP Header gefunden");
		}
		// Reached on every normal path, so a message without the element stores null; if
		// getCallContext throws, the exception leaves invoke before this line and nothing is
		// stored.
		CallContextUtil.setCurrentCtx(ctx);
	}


	/**
	 * Extrahiert den CallContext aus dem XML und erzeugt eine Java-Instanz
	 *
	 * @param elem
	 *            XML Element im SOAP Header mit dem CallContext
	 * @return CallContext
	 * @throws JAXBException Fehler beim Parsen des XML
	 * @throws JDOMException Fehler mit dem XML
	 */
	protected CallContext getCallContext(Element elem) throws JAXBException, JDOMException {
		// Wraps the JDOM element as a transform Source, so CallContextUtil reads the element
		// directly without first turning it into text; subclasses can override the conversion.
		return CallContextUtil.fromXmlSource(new JDOMSource(elem));
	}


}
