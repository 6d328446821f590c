package as.asac.newsletter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.service.MailEntryLocalServiceUtil;
import as.asac.newsletter.service.MailingLocalServiceUtil;
import as.asac.newsletter.service.MailingLogLocalServiceUtil;
import as.asac.newsletter.standin.Mail;
import as.asac.newsletter.standin.StandIn;

import org.junit.Test;

/**
 * Jobs A9 to A18 of the admin portlet: bulletins, their mailings, recipients, sending and logs.
 */
public class BulletinJobsTest extends NewsletterTestCase {

	@Test
	public void testBulletinWithoutNameOrSender() {
		String out = run("action admin updateBulletinAction subject_en_US=Only");

		assertTrue(out, out.contains("error-name-required"));
		assertTrue(out, out.contains("error-email-required"));
	}

	@Test
	public void testScheduleAndSendMailing() throws Exception {
		run("config system taskSleep=0");
		run("action admin updateAddresseAction name=Sam email=sam@example.com checkPrefs=false");
		run(
			"action admin updateAddresseAction name=Off email=off@example.com active=false " +
				"checkPrefs=false");
		run(
			"action admin updateBulletinAction name_en_US=Weekly subject_en_US='Hi @name@' " +
				"jsonArrayBody='[{\"locale\":\"en_US\",\"content\":\"<p>Dear @name@ " +
					"<a href=/web/guest/news>news</a> @email@</p>\"}]' " +
						"mailingEmail=news@example.com startDateDay=1 startDateMonth=0 " +
							"startDateYear=2020");

		String out = run("render admin tab=tabBulletin keywords=Weekly");
		long mailingId = Long.parseLong(
			out.replaceAll("(?s).*list-mailingsPrimaryKeys: (\\d+).*", "$1"));

		run(
			"action admin updateMailingAddresseAction addSelected=true mailingId=" + mailingId +
				" addresseIds=" + addresse("sam@example.com").getAddresseId() +
					" addresseIds=" + addresse("off@example.com").getAddresseId());

		assertEquals(2, MailingLocalServiceUtil.countAddresses(mailingId));

		run("action admin taskMailingAction mailingId=" + mailingId);

		assertEquals(2, MailEntryLocalServiceUtil.countByMailingId(mailingId));

		run("job");

		Mailing mailing = MailingLocalServiceUtil.fetchMailing(mailingId);

		assertEquals(3, mailing.getStatus());
		assertEquals(0, MailEntryLocalServiceUtil.countByMailingId(mailingId));
		assertEquals(
			1, MailingLogLocalServiceUtil.countByMailingIdAndGroupId(mailingId, StandIn.GROUP_ID));

		String mails = String.join("\n", Mail.received());

		assertTrue(mails, mails.contains("Subject: Hi Sam"));
		assertTrue(mails, mails.contains("Dear Sam"));
		assertTrue(mails, mails.contains("http://localhost:8080/web/guest/news"));
		assertTrue(mails, !mails.contains("off@example.com"));

		out = run("resource admin mailingStatus mailingIds=" + mailingId);

		assertTrue(out, out.contains("\"progress\":100"));

		run("action admin removeAllMailingLogAction mailingId=" + mailingId);

		assertEquals(
			0, MailingLogLocalServiceUtil.countByMailingIdAndGroupId(mailingId, StandIn.GROUP_ID));
	}

}
