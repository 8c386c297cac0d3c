package ch.fendenix.stvbe.common.ws;

import ch.fendenix.stvbe.common.transfer.callctx.CallContext;
import ch.fendenix.stvbe.common.transfer.callctx.ObjectFactory;
import ch.fendenix.stvbe.common.util.AppInfo;
import ch.fendenix.stvbe.common.util.CallContextUtil;

import java.net.InetAddress;
import java.util.Locale;

import javax.xml.bind.JAXBException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.xfire.MessageContext;
import org.codehaus.xfire.exchange.OutMessage;
import org.jdom.JDOMException;
import org.jdom.transform.JDOMResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dieser Handler ist fuer out-going Nachrichten zustaendig und schreibt den aktuellen
 * CallContext/CallTrace in den SOAP Header.
 */
public class CallContextOutHandler extends AbstractCallContextHandler {

	private static final Log log = LogFactory.getLog(CallContextOutHandler.class);

	/**
	 * Instance of this context call
	 */
	private String instance;
	/**
	 * Version of this context call
	 */
	private String applicationVersion;
	/**
	 * Name of this context call
	 */
	private String systemName;

	/* Use a SOAP ObjectFactory for CallContext creation */
	private ObjectFactory objFactory = new ObjectFactory();


	public CallContextOutHandler() {
		// Takes system name and version from AppInfo. Null values become "" in the setters.
		this(AppInfo.getInstance().getName(), AppInfo.getInstance().getVersion());
	}


	/**
	 * Public Constructur, initializes the fields
	 */
	public CallContextOutHandler(String systemName, String applicationVersion) {
		// The instance has the form "hostname / address". If the local host lookup fails, the
		// instance stays "", and the handler is still created.
		try {
			StringBuffer sb = new StringBuffer();
			InetAddress addr = InetAddress.getLocalHost();
			sb.append(addr.getHostName());
			sb.append(" / ");
			sb.append(addr.getHostAddress());
			instance = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			instance = "";
		}
		setSystemName(systemName);
		setApplicationVersion(applicationVersion);
	}


	public void setSystemName(String systemName) {
		// Null is stored as "" so the caller entry never has a null system name.
		if(systemName == null) {
			systemName = "";
		}
		this.systemName = systemName;
	}


	public void setApplicationVersion(String applicationVersion) {
		// Null is stored as "" so the caller entry never has a null version.
		if(applicationVersion == null) {
			applicationVersion = "";
		}
		this.applicationVersion = applicationVersion;
	}


	/*
	 * Methode wird beim Behandeln einer Message aufgerufen
	 * @see org.codehaus.xfire.handler.Handler#invoke(org.codehaus.xfire.MessageContext)
	 */
	@Override
	public void invoke(MessageContext context) throws Exception {
		CallContext ctx = prepareCallContext();

		// If the message already exists as a DOM document under "dom.message", the header must be
		// written into that document. Otherwise it is added to the OutMessage's JDOM header.
		Document outputDoc = (Document)context.getOutMessage().getProperty("dom.message");
		if(outputDoc != null) {
			createDomHeader(ctx, outputDoc);
		} else {
			createJdomHeader(ctx, context.getOutMessage());
		}
	}


	/**
	 * Erstellt den CallContext fuer out-going Nachrichten
	 *
	 * @return ctx Erstellter CallContext
	 */
	protected CallContext prepareCallContext() {
		CallContext ctx = createCallContext();

		initCallContextLanguage(ctx);
		initCallContextCallTrace(ctx);
		return ctx;
	}


	/**
	 * Erstellt den CallContext aus dem aktuellen zum Clonen. Sollte es keinen utn gebene
	 * CallContext geben, wird ein neuer erstellt.
	 *
	 * @return
	 */
	protected CallContext createCallContext() {
		// Without an incoming context, a new empty one is created, so a call trace can still be
		// sent.
		CallContext ctx = CallContextUtil.getCurrentCtx();
		if(ctx == null) {
			log.warn("Kein aktueller CallContext gefunden");
			ctx = objFactory.createCallContext();
		} else {
			// zum clonen, damit der aktuelle CallContext unveraendert bleibt
			ctx = this.clone(ctx);
		}
		return ctx;
	}


	protected void initCallContextLanguage(CallContext ctx) {
		// A null or blank language is replaced by the JVM default language code, e.g. "de".
		if(ctx.getLanguage() == null || ctx.getLanguage().trim().length() == 0) {
			log.warn("Keine Sprache im CallContext gesetzt. Setze default");
			ctx.setLanguage(Locale.getDefault().getLanguage());
		}
	}


	/**
	 * Every outgoing call appends exactly one caller entry after those already present, so the
	 * trace grows by one per hop. A missing trace is created first.
	 */
	protected void initCallContextCallTrace(CallContext ctx) {
		CallContext.CallTrace.Caller caller = objFactory.createCallContextCallTraceCaller();
		caller.setInstance(instance);
		caller.setSystemName(systemName);
		caller.setVersion(applicationVersion);
		if(ctx.getCallTrace() == null) {
			ctx.setCallTrace(objFactory.createCallContextCallTrace());
		}
		ctx.getCallTrace().getCaller().add(caller);
	}


	/**
	 * Deep copy via an XML round trip: marshal into a DOM node, then unmarshal it into a new
	 * instance.
	 */
	private CallContext clone(CallContext ctx) {
		DOMResult result = new DOMResult();
		CallContextUtil.toXmlResult(ctx, result);
		return CallContextUtil.fromXmlSource(new DOMSource(result.getNode()));
	}


	/**
	 * Erzeugt den CallContext Header mit Hilfe von org.w3c.DOM.
	 *
	 * @param ctx CallContext
	 * @param doc         Das aktuelle DOM Dokument, in dem der SOAP CallContext Header
	 *                    eingebettet werden soll
	 * @throws Exception wird bei einem Fehler geworfen
	 */
	protected void createDomHeader(CallContext ctx, Document doc) throws Exception {

		log.debug("CallContext Header wird mit org.w3c.DOM erstellt");

		// Get the existing SOAP Header element or create a new one if it
		// doesn't already exist

		// Get the <SOAP:Envelope> element
		Element envelope = doc.getDocumentElement();

		// Only the SOAP 1.1 envelope namespace is searched. A header in a different namespace is
		// not found, and a second one is created.
		Element soapHeader = findChildElement(envelope,
				"http://schemas.xmlsoap.org/soap/envelope/", "Header");

		if(soapHeader != null) {
			log.debug("SOAP Header existiert bereits");
		} else {
			log.debug("SOAP Header wird erstellt");
			soapHeader = createElementInSameNamespace(envelope, "Header");

			// Should be the first child of <soap:Envelope>
			envelope.insertBefore(soapHeader, envelope.getFirstChild());
		}
		createDomElement(ctx, soapHeader);
	}


	/**
	 * Erzeugt den CallContext Header mit JDOM.
	 *
	 * @param ctx CallContext
	 * @param msg         Das aktuelle Objekt, in dem der SOAP Header via
	 *                    {@link OutMessage#getOrCreateHeader()} hinzugefuegt werden kann
	 * @throws Exception wird bei einem Fehler geworfen
	 */
	protected void createJdomHeader(CallContext ctx, OutMessage msg) throws Exception {
		log.debug("CallContext Header wird mit JDOM erstellt");

		// erstellt ein JDOM ResultObjekt fuer den CallContext
		JDOMResult result = new JDOMResult();
		// The JDOMResult holds a document whose root element is the marshalled CallContext.
		CallContextUtil.toXmlResult(ctx, result);

		// konvertiere den callcontext
		org.jdom.Element callCtxHeader = result.getDocument().detachRootElement();

		// erstelle SOAP Header, falls noch keiner existiert
		org.jdom.Element soapHeader = msg.getOrCreateHeader();

		// setze den callcontext in den soap header
		soapHeader.addContent(callCtxHeader);

		if(log.isDebugEnabled()) {
			log.debug("CallContext SOAP Header gesetzt: "
					+ toString(callCtxHeader));
		}

	}


	/**
	 * Hilfsmethode um den CallContext in ein DOM Element zu konvertieren. Zum spaeteren schreiben an
	 * den Output
	 *
	 * @param callContext
	 * @param node        Node in den der CallContext geschrieben werden soll
	 * @throws JAXBException Fehler beim Schreiben des XML
	 * @throws JDOMException Fehler mit dem XML
	 */
	protected void createDomElement(CallContext callContext, Node node) throws JAXBException, JDOMException {

		// With a target node, the marshalled context is appended as a child of node, here the SOAP
		// header.
		DOMResult result = new DOMResult(node);

		// The marshalled context is appended as a child of the existing node; this does not create
		// a new document.
		CallContextUtil.toXmlResult(callContext, result);
	}


	/**
	 * Finds the child element in the given parent node.
	 *
	 * @return <code>null</code> if not found
	 */
	private static Element findChildElement(Element parent, String namespaceUri,
			String localName) {
		// Only direct children are searched, not deeper descendants.
		NodeList children = parent.getChildNodes();

		int len = children.getLength();
		for(int i = 0; i < len; i++) {
			Node child = children.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE) {
				Element elementChild = (Element)child;
				/*
				 * Warning: Do not perform null references! The
				 * namespace might be null
				 */
				if(namespaceUri.equals(elementChild.getNamespaceURI())
						&& localName.equals(elementChild.getLocalName())) {
					return elementChild;
				}
			}
		}
		return null;
	}


	/**
	 * Creates a child element of the given parent node. The namespace and prefix of the new element
	 * is the same as of the parent.
	 *
	 * @param parent
	 * @param localName
	 * @return
	 */
	private static Element createElementInSameNamespace(Element parent,
			String localName) {
		// Adopts the parent's prefix, e.g. "soap:Header". Without a prefix, the name is plain
		// "Header" in the parent's namespace.
		String qName = localName;
		String prefix = parent.getPrefix();
		if(prefix != null && prefix.length() > 0) {
			qName = prefix + ":" + localName;
		}
		String nsUri = parent.getNamespaceURI();
		return parent.getOwnerDocument().createElementNS(nsUri, qName);
	}


	/**
	 * @return Returns the current objFactory.
	 */
	public ObjectFactory getObjFactory() {
		return objFactory;
	}

}
