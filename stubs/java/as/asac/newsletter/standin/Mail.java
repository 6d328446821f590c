/**
 * Liferay stand-in: the portal's mail service (MailServiceUtil). Each message goes out through
 * javax.mail to the SMTP server at the system properties mail.smtp.host and mail.smtp.port (default
 * 127.0.0.1:3025), where a GreenMail server started here receives it.
 */
package as.asac.newsletter.standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import com.liferay.mail.kernel.model.MailMessage;
import com.liferay.mail.kernel.service.MailService;
import com.liferay.mail.kernel.service.MailServiceUtil;
import com.liferay.petra.string.StringBundler;
import com.liferay.portal.kernel.exception.SystemException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Mail {

	public static void install() {
		StandIn.facade(
			MailServiceUtil.class, Proxies.of(MailService.class, new Sender()));
	}

	/**
	 * What the SMTP server received, a copy for each recipient: sender, recipients, subject,
	 * content type and body.
	 */
	public static List<String> received() throws Exception {
		List<String> mails = new ArrayList<>();

		for (MimeMessage mimeMessage : _greenMail.getReceivedMessages()) {
			mails.add(
				StringBundler.concat(
					"From: ", InternetAddress.toUnicodeString(mimeMessage.getFrom()),
					"\nTo: ",
					InternetAddress.toUnicodeString(mimeMessage.getAllRecipients()),
					"\nSubject: ", mimeMessage.getSubject(), "\nContent-Type: ",
					mimeMessage.getContentType(), "\n\n", mimeMessage.getContent()));
		}

		return mails;
	}

	public static GreenMail start() {
		Properties properties = _properties();

		_greenMail = new GreenMail(
			new ServerSetup(
				Integer.parseInt(properties.getProperty("mail.smtp.port")),
				properties.getProperty("mail.smtp.host"),
				ServerSetup.PROTOCOL_SMTP));

		_greenMail.start();

		return _greenMail;
	}

	private static Properties _properties() {
		Properties properties = new Properties();

		properties.setProperty(
			"mail.smtp.host", System.getProperty("mail.smtp.host", "127.0.0.1"));
		properties.setProperty(
			"mail.smtp.port", System.getProperty("mail.smtp.port", "3025"));

		return properties;
	}

	private static GreenMail _greenMail;

	private static class Sender {

		public void sendEmail(MailMessage mailMessage) {
			MimeMessage mimeMessage = new MimeMessage(
				Session.getInstance(_properties()));

			try {
				mimeMessage.setFrom(mailMessage.getFrom());
				mimeMessage.setRecipients(
					Message.RecipientType.TO, mailMessage.getTo());
				mimeMessage.setSubject(mailMessage.getSubject(), "UTF-8");
				mimeMessage.setText(
					mailMessage.getBody(), "UTF-8",
					mailMessage.isHTMLFormat() ? "html" : "plain");

				// Sends at once over SMTP before returning, rather than through Liferay's message
				// bus. Only the sender, the To recipients, the subject and the body are copied;
				// CC, BCC and attachments are dropped.
				Transport.send(mimeMessage);
			}
			catch (MessagingException messagingException) {
				throw new SystemException(messagingException);
			}
		}

	}

}
