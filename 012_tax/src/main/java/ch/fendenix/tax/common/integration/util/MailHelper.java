/*
 * Sends mail in two ways: a prepared Email through the simplejavamail Mailer, or plain-text
 * addresses and content built into a JavaMail MimeMessage and sent with Transport. Settings come
 * either from ApplicationConfig or from constructor arguments. Both send paths first call
 * createSession, which returns null when no host is set, and both stop there in that case. The
 * Email path throws EmailSendingException on failure, while the address path logs errors and
 * returns a Status code instead of throwing.
 */
package ch.fendenix.tax.common.integration.util;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.failure.EmailSendingException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.codemonkey.simplejavamail.Email;
import org.codemonkey.simplejavamail.MailException;
import org.codemonkey.simplejavamail.Mailer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailHelper {

	private static final Logger LOG = LoggerFactory.getLogger(MailHelper.class);

	/**
	 * Numeric results returned by the String-based sendMail overloads: OK maps to 1 and FAILURE to
	 * 2.
	 */
	public enum Status {
		OK(1), FAILURE(2);

		private int code;

		private Status(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	private static final String MAIL_TRANSPORT_PROTOCOL_PROPERTY_KEY = "mail.transport.protocol";

	private static final String MAIL_SMTP_HOST_PROPERTY_KEY = "mail.smtp.host";

	private static final String MAIL_SMTP_PORT_PROPERTY_KEY = "mail.smtp.port";

	private static final String MAIL_SMTP_USER_PROPERTY_KEY = "mail.smtp.user";

	private static final String MAIL_SMTP_PASSWORD_PROPERTY_KEY = "mail.smtp.password";

	private static final String MAIL_SENDER_NAME_PROPERTY_KEY = "mail.confirmation.sender.name";

	private static final String MAIL_SENDER_ADDRESS_PROPERTY_KEY = "mail.confirmation.sender.address";

	private final String protocol;

	private final String host;

	private final String port;

	private String user;

	private String password;

	private String senderName;

	private String senderAddress;

	/**
	 * Reads all seven settings from ApplicationConfig.getInstance() without null checks, so
	 * missing entries stay null and are skipped later by createSession.
	 */
	public MailHelper() {
		final ApplicationConfig AppProps = ApplicationConfig.getInstance();
		this.protocol = AppProps.getMailTransportProtocol();
		this.host = AppProps.getMailSmtpHost();
		this.port = AppProps.getMailSmtpPort();
		this.user = AppProps.getMailSmtpUser();
		this.password = AppProps.getMailSmtpPassword();
		this.senderName = AppProps.getMailSenderName();
		this.senderAddress = AppProps.getMailSenderAdress();
	}

	/**
	 * User, password, sender name and sender address stay null here, so createSession leaves out
	 * those properties and setFromTaxme passes nulls to setFromAddress.
	 */
	public MailHelper(String protocol, String host, String port) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
	}

	public MailHelper(String protocol, String host, String port, String user, String password) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * Copies the configured sender name and address onto the email; only the no-argument
	 * constructor fills these fields.
	 */
	public void setFromTaxme(Email email) {
		email.setFromAddress(senderName, senderAddress);
	}

	/**
	 * The session check only guards against a missing host before any Mailer is built. Port must
	 * parse as a decimal int: "25" works, while null or "abc" raises NumberFormatException, which
	 * is rethrown as EmailSendingException.
	 */
	public void sendMail(Email email) throws EmailSendingException {
		try {
			Session session = createSession();
			if (session == null) {
				String message = "could not create session to send mail";
				LOG.warn(message);
				throw new EmailSendingException(message);
			}
			Mailer mailer =  new Mailer(host, Integer.parseInt(port), user, password);
			mailer.sendMail(email);
			return;

		} catch (NumberFormatException nfe) {
			String message = "error in converting number (port)";
			LOG.warn(message, nfe);
			throw new EmailSendingException(message, nfe);
		} 
		catch (MailException ex) {
			String message = "error in sending mail";
			LOG.warn(message, ex);
			throw new EmailSendingException(message, ex);
		}
	}

	/**
	 * Same as the full overload with no CC and no BCC.
	 */
	public int sendMail(String fromAddress, String toAddress, String subject, String content) {
		return sendMail(fromAddress, toAddress, null, null, subject, content);
	}

	/**
	 * Reports its outcome as a Status code and never throws a MessagingException. A null
	 * fromAddress calls setFrom() with no argument, leaving JavaMail to derive the sender from the
	 * session.
	 */
	public int sendMail(String fromAddress, String toAddress, String ccAddress, String bccAddress, String subject, String content) {
		try {
			Session session = createSession();
			if (session == null) {
				LOG.warn("could not create session to send mail");
				return Status.FAILURE.getCode();
			}

			Message msg = new MimeMessage(session);

			if (fromAddress != null) {
				msg.setFrom(new InternetAddress(fromAddress));
			} else {
				msg.setFrom();
			}

			try {
				// Parses toAddress as a comma-separated list without strict checking. A parse
				// error here returns FAILURE at once, while a bad CC or BCC reaches the outer
				// MessagingException handler with the same result.
				msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress, false));
			} catch (AddressException ae) {
				LOG.warn("mail recipients could not be set", ae);
				return Status.FAILURE.getCode();
			}

			if (ccAddress != null) {
				msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(ccAddress, false));
			}
			if (bccAddress != null) {
				msg.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(bccAddress, false));
			}

			// Encodes the subject as ISO-8859-1 so that non-ASCII characters survive in the
			// header; the body declares the same charset.
			msg.setSubject(encodeMailString(subject));
			msg.setContent(content, "text/plain;charset=iso-8859-1");

			msg.setSentDate(new Date());

			try {
				Transport.send(msg);
				return Status.OK.getCode();
			} catch (SendFailedException sfe) {
				final String invalidAdressesAsString = Arrays.toString(sfe.getInvalidAddresses());
				LOG.warn("Invalid receiver address specified '" + invalidAdressesAsString + "'", sfe);
				return Status.FAILURE.getCode();
			}
		} catch (MessagingException ex) {
			LOG.warn("error in sending mail", ex);
			return Status.FAILURE.getCode();
		}
	}

	/**
	 * Adds only non-null fields as properties. Port, user, password and sender entries are added
	 * only when a host is set; without a host, null is returned.
	 */
	private Session createSession() {
		final Properties props = new Properties();
		if (protocol != null) {
			props.put(MAIL_TRANSPORT_PROTOCOL_PROPERTY_KEY, protocol);
		}
		if (host != null) {
			props.put(MAIL_SMTP_HOST_PROPERTY_KEY, host);
			if (port != null) {
				props.put(MAIL_SMTP_PORT_PROPERTY_KEY, port);
			}
			if (user != null) {
				props.put(MAIL_SMTP_USER_PROPERTY_KEY, user);
			}
			if (password != null) {
				props.put(MAIL_SMTP_PASSWORD_PROPERTY_KEY, password);
			}
			if (senderAddress != null) {
				props.put(MAIL_SENDER_ADDRESS_PROPERTY_KEY, senderAddress);
			}
			if (senderName != null) {
				props.put(MAIL_SENDER_NAME_PROPERTY_KEY, senderName);
			}

			Session session = Session.getInstance(props, null);

			if (session != null) {
				session.setDebug(false);
				return session;
			}

			LOG.warn("Unable to send mail, because of invalid session object.");
			return null;
		}
		LOG.warn("Unable to send mail, because mail host not specified.");
		return null;
	}

	/**
	 * Returns the text unchanged when it is null or when encoding fails.
	 */
	private static String encodeMailString(String text) {
		if (text != null) {
			try {
				text = MimeUtility.encodeText(text, "iso-8859-1", null);
			} catch (UnsupportedEncodingException uex) {
				LOG.warn("could not encode mail string", uex);
			}
		}
		return text;
	}
}
