/*
 * Drives the admin portlet's bulletin and mailing actions through console lines. Tests create
 * bulletins and addresses with action lines, run the scheduler with "job", then check the local
 * services, the received mails and the printed output. _mailing builds a bulletin whose mailing
 * has the given recipients and reads the mailing id back from the bulletin list render.
 * _addRecipientsInBackground waits for the thread that adds recipients. Every test works on the
 * same service data, so each uses its own names and emails, and a test that lowers taskMaxElements
 * sets it back to 20 in a finally block.
 */
package as.asac.newsletter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.MailingLog;
import as.asac.newsletter.service.AddresseLocalServiceUtil;
import as.asac.newsletter.service.BulletinLocalServiceUtil;
import as.asac.newsletter.service.MailEntryLocalServiceUtil;
import as.asac.newsletter.service.MailingLocalServiceUtil;
import as.asac.newsletter.service.MailingLogLocalServiceUtil;
import as.asac.newsletter.standin.Host;
import as.asac.newsletter.standin.Mail;
import as.asac.newsletter.standin.StandIn;
import as.asac.newsletter.web.util.NewsletterUtil;

import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.List;

import javax.portlet.PortletPreferences;

import org.junit.Test;

/**
 * Jobs A9 to A18 of the admin portlet: bulletins, their mailings, recipients, sending and logs.
 */
public class BulletinJobsTest extends NewsletterTestCase {

	@Test
	public void testBulletinWithoutNameOrSender() {
		// An action line prints "errors: [...]" with the keys the action reported, so a bulletin
		// with only a subject must report both the missing name and the missing sender email.
		String out = run("action admin updateBulletinAction subject_en_US=Only");

		assertTrue(out, out.contains("error-name-required"));
		assertTrue(out, out.contains("error-email-required"));

		// The assertion matches the whole printed list, so once a name and a sender are given,
		// this visible asset's publish date must be the only error.
		out = run(
			"action admin updateBulletinAction name_en_US=Dated subject_en_US=Dated " +
				"mailingEmail=news@example.com assetVisible=true assetPublishDate=01/02/2030");

		assertTrue(out, out.contains("errors: [error-publish-date]"));
	}

	@Test
	public void testEntriesOfMissingMailingOrBulletinAreNotSent() throws Exception {
		long orphanId = _mailing("Orphan", 2019, "news@example.com", "orphan@example.com");
		long survivorId = _mailing("Survivor", 2020, "news@example.com", "survivor@example.com");

		run("action admin taskMailingAction mailingId=" + orphanId);
		run("action admin taskMailingAction mailingId=" + survivorId);

		MailingLocalServiceUtil.deleteMailing(orphanId);

		// Deleting the mailing must also leave it unscheduled before the job runs.
		assertFalse(NewsletterUtil.isScheduled(orphanId));

		run("job");

		// The subject 'Hi @name@' is filled with the address name that _mailing took from the
		// email's local part, here "survivor". The orphan's entries are dropped without being
		// sent, so both counts end at 0.
		assertTrue(String.join("\n", Mail.received()).contains("Subject: Hi survivor"));
		assertEquals(0, MailEntryLocalServiceUtil.countByMailingId(orphanId));
		assertEquals(0, MailEntryLocalServiceUtil.countByMailingId(survivorId));

		long bareId = _mailing("Bare", 2020, "news@example.com", "bare@example.com");

		BulletinLocalServiceUtil.deleteBulletin(
			MailingLocalServiceUtil.fetchMailing(bareId).getBulletinId());

		String out = run("action admin taskMailingAction mailingId=" + bareId);

		// Queuing a mailing whose bulletin has been deleted still reports no errors and gives a
		// redirect, but adds no entries.
		assertTrue(out, out.contains("errors: []"));
		assertFalse(out, out.contains("redirect: null"));
		assertEquals(0, MailEntryLocalServiceUtil.countByMailingId(bareId));

		MailingLocalServiceUtil.deleteMailing(bareId);
	}

	@Test
	public void testCheckBulletinsPublishesDueScheduledBulletin() throws Exception {
		// With a publish date and time given, the bulletin starts as STATUS_SCHEDULED, and the
		// next job run must change it to STATUS_APPROVED.
		run(
			"action admin updateBulletinAction name_en_US=Due subject_en_US=Due " +
				"mailingEmail=news@example.com assetPublishDate=01/01/2021 " +
					"assetPublishTime=10:00");

		Bulletin bulletin = bulletin("Due");

		assertEquals(WorkflowConstants.STATUS_SCHEDULED, bulletin.getAssetStatus());

		run("job");

		bulletin = BulletinLocalServiceUtil.getBulletin(bulletin.getBulletinId());

		assertEquals(WorkflowConstants.STATUS_APPROVED, bulletin.getAssetStatus());
	}

	@Test
	public void testMailingRecipients() throws Exception {
		// The line prints "vocabularyId: N", and the label has no digits, so stripping every
		// non-digit leaves only the id: "vocabularyId: 35" gives 35.
		long vocabularyId = Long.parseLong(
			run(
				"vocabulary Readers as.asac.newsletter.model.Addresse"
			).replaceAll("\\D", ""));

		run("action admin updateListAction title=Readers vocabularyId=" + vocabularyId);

		// The vocabulary holds only the list created just above, so its first category is that
		// list; -1, -1 asks for all rows.
		long listId = AssetCategoryLocalServiceUtil.getVocabularyCategories(
			vocabularyId, -1, -1, null
		).get(
			0
		).getCategoryId();

		run(
			"action admin updateAddresseAction name=Rita email=rita@example.com " +
				"assetCategoryIds=" + listId + " checkPrefs=false");

		long mailingId = _mailing("Recipients", 2020, "news@example.com");

		_addRecipientsInBackground(
			"addList=true mailingId=" + mailingId + " selectedCategoryIds=" + listId);

		assertEquals(1, MailingLocalServiceUtil.countAddresses(mailingId));
		assertEquals(
			addresse("rita@example.com").getAddresseId(),
			MailingLocalServiceUtil.getAddressePrimaryKeys(mailingId)[0]);
		// The available-addresses page prints its rows, so once Rita is a recipient her email must
		// be gone from it.
		assertFalse(
			run(
				"render admin jspPage=/html/admin/bulletin/mailing/addresse/available.jsp " +
					"mailingId=" + mailingId
			).contains("rita@example.com"));

		_addRecipientsInBackground("addAll=true mailingId=" + mailingId);

		// addAll takes every address of the group, including those that other tests created, so
		// the expected count is read from the service.
		int all = AddresseLocalServiceUtil.getByGroupId(StandIn.GROUP_ID).size();

		assertEquals(all, MailingLocalServiceUtil.countAddresses(mailingId));

		run(
			"action admin removeMailingAddresseAction mailingId=" + mailingId +
				" addresseIds=" + addresse("rita@example.com").getAddresseId());

		assertEquals(all - 1, MailingLocalServiceUtil.countAddresses(mailingId));

		run("action admin removeAllMailingAddresseAction mailingId=" + mailingId);

		assertEquals(0, MailingLocalServiceUtil.countAddresses(mailingId));
	}

	@Test
	public void testPausePlayUnscheduleSendNowAndDelete() throws Exception {
		long mailingId = _mailing(
			"Control", 2020, "news@example.com", "p1@example.com", "p2@example.com");

		run("action admin taskMailingAction mailingId=" + mailingId);
		// Queuing the same mailing twice must not duplicate entries: the count stays at 2.
		run("action admin taskMailingAction mailingId=" + mailingId);

		assertEquals(2, MailEntryLocalServiceUtil.countByMailingId(mailingId));

		// A paused mailing keeps its entries through a job run, and it reads status 2 afterwards.
		run("action admin pauseMailingAction mailingId=" + mailingId);
		run("job");

		assertEquals(2, MailEntryLocalServiceUtil.countByMailingId(mailingId));
		assertEquals(2, MailingLocalServiceUtil.fetchMailing(mailingId).getStatus());

		run("action admin playMailingAction mailingId=" + mailingId);
		// With taskMaxElements at 1, the job sends one of the two entries. That leaves one entry
		// and a progress of 50, that is 1 of 2. The finally block restores 20 even if the job
		// throws.
		run("config system taskMaxElements=1");

		try {
			run("job");
		}
		finally {
			run("config system taskMaxElements=20");
		}

		assertEquals(1, MailEntryLocalServiceUtil.countByMailingId(mailingId));
		assertTrue(
			run(
				"resource admin mailingStatus mailingIds=" + mailingId
			).contains("\"progress\":50"));

		run("action admin untaskMailingAction mailingId=" + mailingId);

		assertEquals(0, MailEntryLocalServiceUtil.countByMailingId(mailingId));
		assertEquals(0, MailingLocalServiceUtil.fetchMailing(mailingId).getStatus());

		// sendNowAction queues the two recipients again and sets status 1, leaving both entries in
		// place.
		run("action admin sendNowAction mailingId=" + mailingId);

		List<MailEntry> mailEntries = MailEntryLocalServiceUtil.getByMailingId(
			mailingId, -1, -1, null);

		assertEquals(2, mailEntries.size());
		assertEquals(1, MailingLocalServiceUtil.fetchMailing(mailingId).getStatus());

		run(
			"action admin removeMailEntryAction mailEntryIds=" +
				mailEntries.get(0).getMailEntryId());

		assertEquals(1, MailEntryLocalServiceUtil.countByMailingId(mailingId));

		Mailing mailing = MailingLocalServiceUtil.fetchMailing(mailingId);

		// Removing the bulletin must also remove its mailing and that mailing's remaining entry.
		run("action admin removeBulletinAction bulletinIds=" + mailing.getBulletinId());

		assertNull(MailingLocalServiceUtil.fetchMailing(mailingId));
		assertNull(BulletinLocalServiceUtil.fetchBulletin(mailing.getBulletinId()));
		assertEquals(0, MailEntryLocalServiceUtil.countByMailingId(mailingId));
	}

	@Test
	public void testQueuedMailWaitsForItsDateAndKeepsItsEntryWhenSendingFails() {
		// The 2100 start date keeps the later mailing's entry waiting through the job. The sender
		// "not an address" makes sending the other mailing's entry fail.
		long laterId = _mailing("Later", 2100, "news@example.com", "later@example.com");
		long failingId = _mailing("Failing", 2020, "not an address", "fail@example.com");

		run("action admin taskMailingAction mailingId=" + laterId);
		run("action admin taskMailingAction mailingId=" + failingId);
		run("config system taskMaxElements=1");

		try {
			run("job");

			// The failed entry stays queued, and its one log records sent as false.
			assertEquals(1, MailEntryLocalServiceUtil.countByMailingId(laterId));
			assertEquals(1, MailEntryLocalServiceUtil.countByMailingId(failingId));

			List<MailingLog> mailingLogs =
				MailingLogLocalServiceUtil.getByMailingIdAndGroupId(
					failingId, StandIn.GROUP_ID, -1, -1, null);

			assertEquals(1, mailingLogs.size());
			assertFalse(mailingLogs.get(0).getSent());
		}
		finally {
			// Unqueuing both mailings keeps their entries out of the job runs of other tests.
			run("config system taskMaxElements=20");
			run("action admin untaskMailingAction mailingId=" + laterId);
			run("action admin untaskMailingAction mailingId=" + failingId);
		}
	}

	@Test
	public void testScheduleAndSendMailing() throws Exception {
		long mailingId = _mailing(
			"Weekly", 2020, "news@example.com", "sam@example.com", "off@example.com");

		run(
			"action admin toggleActiveAddresseAction addresseIds=" +
				addresse("off@example.com").getAddresseId());
		run("action admin taskMailingAction mailingId=" + mailingId);

		assertEquals(2, MailEntryLocalServiceUtil.countByMailingId(mailingId));

		run("job");

		Mailing mailing = MailingLocalServiceUtil.fetchMailing(mailingId);

		assertEquals(3, mailing.getStatus());
		assertEquals(0, MailEntryLocalServiceUtil.countByMailingId(mailingId));
		assertEquals(
			1, MailingLogLocalServiceUtil.countByMailingIdAndGroupId(mailingId, StandIn.GROUP_ID));

		// The body holds @name@, @email@ and a relative link. The mails must show sam's name and
		// the link made absolute, and must never show off's email, which @email@ would put in any
		// mail sent to off.
		String mails = String.join("\n", Mail.received());

		assertTrue(mails, mails.contains("Subject: Hi sam"));
		assertTrue(mails, mails.contains("Dear sam"));
		assertTrue(mails, mails.contains("http://localhost:8080/web/guest/news"));
		assertFalse(mails, mails.contains("off@example.com"));

		String out = run("resource admin mailingStatus mailingIds=" + mailingId);

		assertTrue(out, out.contains("\"progress\":100"));

		out = run("render admin tab=tabLog mailingId=" + mailingId);

		assertTrue(out, out.contains("total: 1"));

		long mailingLogId = MailingLogLocalServiceUtil.getByMailingIdAndGroupId(
			mailingId, StandIn.GROUP_ID, -1, -1, null
		).get(
			0
		).getMailingLogId();

		// Removing that log by id empties this mailing's logs; removeAllMailingLogAction then
		// clears every log of the group.
		run("action admin removeMailingLogAction mailingLogIds=" + mailingLogId);

		assertEquals(
			0, MailingLogLocalServiceUtil.countByMailingIdAndGroupId(mailingId, StandIn.GROUP_ID));

		run("action admin removeAllMailingLogAction");

		assertEquals(0, MailingLogLocalServiceUtil.countByGroupId(StandIn.GROUP_ID));
	}

	/**
	 * A bulletin named name with its mailing from the sender, starting on 1 January of the year,
	 * with an active address for each recipient email; returns the mailing's id.
	 */
	private long _mailing(String name, int year, String sender, String... emails) {
		// Quoted values keep spaces inside one parameter, because the console's token pattern
		// reads '...' as a single value. startDateMonth is zero-based, so 0 is January.
		run(
			"action admin updateBulletinAction name_en_US=" + name +
				" subject_en_US='Hi @name@' jsonArrayBody='[{\"locale\":\"en_US\"," +
					"\"content\":\"<p>Dear @name@ <a href=/web/guest/news>news</a> " +
						"@email@</p>\"}]' mailingEmail='" + sender +
							"' startDateDay=1 startDateMonth=0 startDateYear=" + year);

		// The render prints "list-mailingsPrimaryKeys: " followed by the id. (?s) lets .* span the
		// lines around it, and the group keeps the digits right after the label.
		String out = run("render admin tab=tabBulletin keywords=" + name);
		long mailingId = Long.parseLong(
			out.replaceAll("(?s).*list-mailingsPrimaryKeys: (\\d+).*", "$1"));

		for (String email : emails) {
			run(
				"action admin updateAddresseAction name=" + email.split("@")[0] + " email=" +
					email + " checkPrefs=false");
			run(
				"action admin updateMailingAddresseAction addSelected=true mailingId=" +
					mailingId + " addresseIds=" + addresse(email).getAddresseId());
		}

		return mailingId;
	}

	/**
	 * Runs updateMailingAddresseAction with the parameters and waits until the thread it starts has
	 * ended: the thread replaces the addressesSize preference and clears it when it is done.
	 */
	private void _addRecipientsInBackground(String parameters) throws Exception {
		// Setting "started" before the action keeps the loop below from seeing an empty value
		// before the thread has begun.
		PortletPreferences portletPreferences = Host.preferences(Host.ADMIN);

		portletPreferences.setValue("addressesSize", "started");

		run("action admin updateMailingAddresseAction " + parameters);

		// Polls every 100 ms, at most 600 times (about 60 seconds), until the value is null or
		// empty. The assertion then fails on a timeout and also on null, so the thread must leave
		// an empty string.
		for (int i = 0; (i < 600) &&
			 Validator.isNotNull(portletPreferences.getValue("addressesSize", null)); i++) {

			Thread.sleep(100);
		}

		assertEquals("", portletPreferences.getValue("addressesSize", null));
	}

}
