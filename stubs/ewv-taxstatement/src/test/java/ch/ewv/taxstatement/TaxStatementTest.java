package ch.ewv.taxstatement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class TaxStatementTest extends TestCase {

	private String sample;

	@Override
	protected void setUp() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/taxstatement_2022.xml")) {
			sample = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public void testValidateRefusesBrokenStatement() throws Exception {
		TaxStatement.validateXML(bytes(sample));

		assertRefused(sample.replace("totalTaxValue=\"5000.00\"", "totalTaxValue=\"5'000\""));
		assertRefused(sample.replace("periodTo=\"2022-12-31\"", "periodTo=\"2023-03-31\""));
		assertRefused(sample.replace("id=\"CH0000000000000000000042022123100001\" ", ""));
		assertRefused(sample.replace("<taxStatement xmlns=\"http://www.ech.ch/xmlns/eCH-0196/2\"", "<taxStatement"));
		assertRefused(sample.substring(0, sample.length() / 2));
	}

	public void testVerifyRefusesChangedSignedStatement() throws Exception {
		assertFalse("unsigned", TaxStatement.verifyXML(bytes(sample)));

		String signed = sign(sample);
		assertTrue(TaxStatement.verifyXML(bytes(signed)));
		try {
			TaxStatement.verifyXML(bytes(signed.replace("balance=\"20000.00\"", "balance=\"2000.00\"")));
			fail("changed statement passed the signature check");
		} catch (XMLSignatureException expected) {
			// ok
		}
	}

	private static void assertRefused(String xml) throws Exception {
		try {
			TaxStatement.validateXML(bytes(xml));
			fail("broken statement passed: " + xml.substring(0, Math.min(300, xml.length())));
		} catch (SAXException expected) {
			// ok
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Enveloped RSA-SHA256 signature with the public key in KeyInfo, as a bank would sign. */
	private static String sign(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(bytes(xml)));
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();

		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null),
			Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo si = fac.newSignedInfo(
			fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
			fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
			Collections.singletonList(ref));
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		fac.newXMLSignature(si, kif.newKeyInfo(Collections.singletonList(kif.newKeyValue(kp.getPublic()))))
			.sign(new DOMSignContext(kp.getPrivate(), doc.getDocumentElement()));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toString(StandardCharsets.UTF_8);
	}
}
