/*
 * Stand-in for the e-tax statement library of the EWV (Verein eSteuerauszug), which is not served
 * by any package registry. It does the checks it can do on an eCH-0196 v2 statement: well-formed
 * XML, the taxStatement root, the identifying attributes, the tax period and its dates, and that
 * the statement reads into the eCH-0196 bindings without conversion errors (validateXML); and the
 * XML signature, when the statement carries one (verifyXML). The signature is checked against the
 * key given in its own KeyInfo: this proves the statement unchanged, not who signed it.
 */
package ch.ewv.taxstatement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class TaxStatement {

	public static final String NAMESPACE = "http://www.ech.ch/xmlns/eCH-0196/2";

	private static final String[] REQUIRED_ATTRIBUTES = {"id", "taxPeriod", "periodFrom", "periodTo"};

	private TaxStatement() {
	}

	/**
	 * Checks a statement.
	 *
	 * @throws SAXException if the statement is not well-formed or breaks one of the checks
	 * @throws ParseException if one of its period dates is no date
	 */
	public static void validateXML(byte[] xml)
		throws IOException, ParseException, ParserConfigurationException, SAXException, XPathExpressionException {

		Document doc = parse(xml);
		Element root = doc.getDocumentElement();
		if (!NAMESPACE.equals(root.getNamespaceURI()) || !"taxStatement".equals(root.getLocalName())) {
			throw new SAXException("Not an eCH-0196 v2 tax statement: root element {" + root.getNamespaceURI() + "}"
				+ root.getLocalName());
		}

		XPath xpath = XPathFactory.newInstance().newXPath();
		for (String attribute : REQUIRED_ATTRIBUTES) {
			String value = xpath.evaluate("/*/@" + attribute, doc);
			if (value == null || value.trim().isEmpty()) {
				throw new SAXException("Missing attribute " + attribute + " of taxStatement");
			}
		}

		String taxPeriod = xpath.evaluate("/*/@taxPeriod", doc).trim();
		if (!taxPeriod.matches("\\d{4}")) {
			throw new SAXException("Tax period is no year: " + taxPeriod);
		}
		int year = Integer.parseInt(taxPeriod);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		Date from = format.parse(xpath.evaluate("/*/@periodFrom", doc).trim());
		Date to = format.parse(xpath.evaluate("/*/@periodTo", doc).trim());
		if (yearOf(from) != year || yearOf(to) != year || from.after(to)) {
			throw new SAXException("Period " + format.format(from) + " - " + format.format(to)
				+ " does not lie in the tax period " + year);
		}

		// every value must convert to its type in the bindings (amounts, dates, valor numbers); parts
		// the bindings do not know are passed over, a value that does not convert stops the check
		try {
			Unmarshaller unmarshaller = JAXBContext.newInstance(ch.ech.xmlns.ech_0196._2.TaxStatement.class)
				.createUnmarshaller();
			unmarshaller.setEventHandler(event -> event.getLinkedException() == null);
			unmarshaller.unmarshal(doc);
		} catch (JAXBException e) {
			Throwable cause = e.getLinkedException() != null ? e.getLinkedException() : e;
			throw new SAXException("Invalid value in tax statement: " + cause.getMessage(), e);
		} catch (IllegalArgumentException e) {
			// a number that does not parse is thrown past the event handler
			throw new SAXException("Invalid value in tax statement: " + e.getMessage(), e);
		}
	}

	/**
	 * Verifies the XML signatures of a statement.
	 *
	 * @return true if the statement is signed and every signature is valid, false if it is not signed
	 * @throws XMLSignatureException if a signature does not match the statement
	 */
	public static boolean verifyXML(byte[] xml)
		throws IOException, MarshalException, ParserConfigurationException, SAXException, XMLSignatureException {

		Document doc = parse(xml);
		NodeList signatures = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (signatures.getLength() == 0) {
			return false;
		}
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		for (int i = 0; i < signatures.getLength(); i++) {
			DOMValidateContext context = new DOMValidateContext(new KeyInfoKeySelector(), signatures.item(i));
			XMLSignature signature = factory.unmarshalXMLSignature(context);
			if (!signature.validate(context)) {
				throw new XMLSignatureException("XML signature " + (i + 1) + " of the tax statement is invalid");
			}
		}
		return true;
	}

	private static Document parse(byte[] xml) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		DocumentBuilder builder = dbf.newDocumentBuilder();
		// errors are thrown to the caller, not printed
		builder.setErrorHandler(new DefaultHandler() {
			@Override
			public void error(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		return builder.parse(new ByteArrayInputStream(xml));
	}

	private static int yearOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	/**
	 * Takes the public key of the signature's KeyInfo (KeyValue or X509 certificate).
	 */
	private static final class KeyInfoKeySelector extends KeySelector {

		@Override
		public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
			XMLCryptoContext context) throws KeySelectorException {
			if (keyInfo == null) {
				throw new KeySelectorException("Signature without KeyInfo");
			}
			for (Object info : keyInfo.getContent()) {
				PublicKey key = null;
				if (info instanceof KeyValue) {
					try {
						key = ((KeyValue) info).getPublicKey();
					} catch (KeyException e) {
						throw new KeySelectorException(e);
					}
				} else if (info instanceof X509Data) {
					for (Object data : (List<?>) ((X509Data) info).getContent()) {
						if (data instanceof X509Certificate) {
							key = ((X509Certificate) data).getPublicKey();
						}
					}
				}
				if (key != null) {
					final Key selected = key;
					return () -> selected;
				}
			}
			throw new KeySelectorException("No public key in the signature's KeyInfo");
		}
	}
}
