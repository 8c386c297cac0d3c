package ch.fendenix.tax.common.integration.util;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.failure.EmailSendingException;

import java.net.ServerSocket;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

import org.codemonkey.simplejavamail.Email;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Mails sent with the mail keys of the ApplicationConfig (test-config.properties) to an SMTP server
 * running in this JVM (GreenMail).
 */
public class MailHelperTest extends TestCase {

    private GreenMail smtp;

    protected void setUp() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port. The socket is closed again so that GreenMail can
        // bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // ApplicationConfig is a shared instance. MailHelper picks this port up from it instead of
        // the one in test-config.properties.
        ApplicationConfig.getInstance().setProperty(ApplicationConfig.KEY_MAIL_SMTP_PORT, String.valueOf(port));
    }

    protected void tearDown() {
        smtp.stop();
    }

    public void testSendMail() throws Exception {
        MailHelper helper = new MailHelper();

        // confirmation mail from the configured sender (simple-java-mail)
        Email email = new Email();
        helper.setFromTaxme(email);
        email.addRecipient("Anna Muster", "anna@example.ch", Message.RecipientType.TO);
        email.setSubject("Quittung");
        email.setText("Ihre Steuererklärung ist eingegangen.");
        // This variant returns nothing. A failure shows up as EmailSendingException, as at the end
        // of this test.
        helper.sendMail(email);

        // plain mail; the subject is sent ISO-8859-1 encoded
        assertEquals(MailHelper.Status.OK.getCode(),
                helper.sendMail("support@steuer.example", "hans@example.ch", "Rückfrage", "Bitte Beleg nachreichen."));
        // a recipient list that is no address list: nothing sent
        assertEquals(MailHelper.Status.FAILURE.getCode(),
                helper.sendMail("support@steuer.example", "hans@@example.ch, <", "Rückfrage", "x"));

        // Only two mails arrive: the address list that could not be parsed sent nothing.
        MimeMessage[] received = smtp.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("Quittung", received[0].getSubject());
        assertEquals("Steuerverwaltung <noreply@steuer.example>", received[0].getFrom()[0].toString());
        assertEquals("anna@example.ch", received[0].getAllRecipients()[0].toString().replaceAll(".*<|>", ""));
        assertEquals("Rückfrage", received[1].getSubject());
        assertEquals("Bitte Beleg nachreichen.", GreenMailUtil.getBody(received[1]).trim());

        // no server on the configured port: the confirmation mail fails with EmailSendingException
        smtp.stop();
        try {
            helper.sendMail(email);
            fail();
        } catch (EmailSendingException e) {
            assertEquals("error in sending mail", e.getMessage());
        }
    }
}
