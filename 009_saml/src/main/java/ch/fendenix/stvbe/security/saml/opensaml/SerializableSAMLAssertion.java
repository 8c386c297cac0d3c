package ch.fendenix.stvbe.security.saml.opensaml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;
import org.w3c.dom.Element;

/**
 * Serialisierbare SAMLAssertion
 */
public class SerializableSAMLAssertion extends SAMLAssertion implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Assertion XML captured in writeObject. It carries the content through Java serialization,
	 * and readResolve rebuilds the assertion from it.
	 */
	private byte[] assertionContent;

	/**
	 * <p>Constructor for SAMLAssertion.</p>
	 *
	 * @param element the parent XML element
	 * @throws SAMLException when an error in the SAML assertion occurs
	 */
	public SerializableSAMLAssertion(final Element element) throws SAMLException {
		super(element);
	}

	/**
	 * <p>Constructor for SAMLAssertion.</p>
	 *
	 * @param in a InputStream containing XML data
	 * @param flags a int.
	 * @throws SAMLException when an error in the SAML assertion occurs
	 */
	public SerializableSAMLAssertion(final InputStream in, final int flags) throws SAMLException {
		super(in, flags);
	}

	/**
	 * <p>Constructor for SAMLAssertion.</p>
	 *
	 * @param in a InputStream containing XML data
	 * @throws SAMLException when an error in the SAML assertion occurs
	 */
	public SerializableSAMLAssertion(final InputStream in) throws SAMLException {
		super(in);
	}

	/*
	 * (non-Javadoc)
	 * @see org.opensaml.SAMLAssertion#SAMLAssertion(java.lang.String, java.util.Date, java.util.Date, java.util.Collection, java.util.Collection, java.util.Collection)
	 */
	public SerializableSAMLAssertion(final String issuer, final Date notBefore, final Date notOnOrAfter,
			final Collection conditions, final Collection advice, final Collection statements)
			throws SAMLException {
		super(issuer, notBefore, notOnOrAfter, conditions, advice, statements);
	}

	/*
	 * (non-Javadoc)
	 * @see org.opensaml.SAMLAssertion#SAMLAssertion(java.lang.String, java.util.Date, java.lang.String,
	 * java.util.Date, java.util.Date, java.util.Collection, java.util.Collection, java.util.Collection)
	 */
	public SerializableSAMLAssertion(final String issuer, final Date issueInstant, final String assertionId,
			final Date notBefore, final Date notOnOrAfter, final Collection conditions,
			final Collection advice, final Collection statements) throws SAMLException {
		super(issuer, issueInstant, assertionId, notBefore, notOnOrAfter, conditions, advice, statements);
	}

	/**
	 * Copy constructor: the other assertion is written to XML and parsed again, so the copy shares
	 * no DOM with the original.
	 */
	public SerializableSAMLAssertion(final SAMLAssertion other) throws SAMLException {
		super(toInputStream(other));
	}

	/**
	 * Null must be refused here, because this runs inside super(...), where no check can come
	 * first.
	 */
	private static InputStream toInputStream(final SAMLAssertion samlAssertion) throws SAMLException {
		if (samlAssertion == null) {
			throw new IllegalArgumentException("SAML Assertion may not be null");
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			samlAssertion.toStream(baos);
		} catch (IOException e) {
			throw new SAMLException("IO Fehler", e);
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The XML must be captured before defaultWriteObject so that the byte array is among
			// the fields written.
			this.toStream(baos);
			assertionContent = baos.toByteArray();
			oos.defaultWriteObject();
		} catch (SAMLException e) {
			// writeObject may only throw IOException, so the SAML failure is turned into one.
			throw new IOException("can't write SAML Assertion to byte array: " + e.getMessage());
		}
	}

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
	}

	/**
	 * Swaps the deserialized instance for one built by the normal parsing constructor from the
	 * stored bytes. A parse failure surfaces as an unchecked RuntimeException.
	 */
	private Object readResolve() throws ObjectStreamException {
		try {
			return new SerializableSAMLAssertion(new ByteArrayInputStream(this.assertionContent));
		} catch (SAMLException e) {
			throw new RuntimeException("can't initialize SAML Assertion", e);
		}
	}

}
