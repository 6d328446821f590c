/*
 * Checks the viewer portlet and several list, index and paging behaviours of the admin portlet,
 * through console lines and one direct indexer call. The viewer tests cover refused admin actions,
 * the captcha, subscribing with categories and a welcome bulletin, and unsubscribing by uuid. The
 * others check the addresse indexer's summary, that list orders match their toolbars, and that log
 * paging keeps its mailing. Viewer preferences a test changes are put back in a finally block,
 * since every test sees them.
 */
package as.asac.newsletter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.standin.Mail;
import as.asac.newsletter.web.indexer.AddresseIndexer;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.DocumentImpl;
import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.Summary;

import java.util.List;

import org.junit.Test;

/**
 * The viewer jobs V1 and V2, and the mends of faults that gave a wrong result.
 */
public class FaultsAndViewerTest extends NewsletterTestCase {

	@Test
	public void testAddresseSummaryHasEmailAsTitle() throws Exception {
		// Only fields are given, with an empty snippet and a null request and response. The title
		// must be the email, and the content must be name and surname joined by a space: "Hit" and
		// "Me" give "Hit Me".
		Document document = new DocumentImpl();

		document.addKeyword("email", "hit@example.com");
		document.addKeyword("name", "Hit");
		document.addKeyword("surname", "Me");

		Indexer<Addresse> indexer = new AddresseIndexer();
		Summary summary = indexer.getSummary(document, "", null, null);

		assertEquals("hit@example.com", summary.getTitle());
		assertEquals("Hit Me", summary.getContent());
	}

	@Test
	public void testAddresseListOrderAgreesWithToolbar() {
		// The render prints the search container's order column and the toolbar's getOrderByCol,
		// so both must name the same column.
		String out = run("render admin tab=tabAddresse");

		assertTrue(out, out.contains("order: createDate desc"));
		assertTrue(out, out.contains("toolbar: order by createDate"));
	}

	@Test
	public void testMailingRecipientsOrderAgreesWithToolbar() {
		// Mailing 42 need not exist, because only the order of the selected-recipients list and
		// its toolbar are compared.
		String out = run(
			"render admin jspPage=/html/admin/bulletin/mailing/addresse/selected.jsp mailingId=42");

		assertTrue(out, out.contains("order: name desc"));
		assertTrue(out, out.contains("toolbar: order by name"));
	}

	@Test
	public void testLogPagingKeepsMailing() {
		// The iterator URL printed for the log list must carry the namespaced mailingId, so later
		// pages stay on that mailing's logs.
		String out = run("render admin tab=tabLog mailingId=42");

		assertTrue(out, out.contains("_mailingId=42"));
	}

	@Test
	public void testViewerCannotRunAdminActionsNorSkipChecks() {
		run("action admin updateAddresseAction name=Kept email=guarded@example.com checkPrefs=false");

		String addresseIds = " addresseIds=" + addresse("guarded@example.com").getAddresseId();

		// Each admin-only action sent to the viewer must answer error-default-action; the address
		// staying active shows that the toggle did not run.
		for (String action : new String[] {"removeAddresseAction", "toggleActiveAddresseAction", "importCsvAction"}) {
			String out = run("action viewer " + action + addresseIds);

			assertTrue(out, out.contains("errors: [error-default-action]"));
		}

		assertTrue(addresse("guarded@example.com").isActive());

		// checkPrefs=false does not let a viewer subscription skip the captcha, and no address is
		// created.
		String out = run("action viewer subscribeAction name=Mal email=mal@example.org checkPrefs=false");

		assertTrue(out, out.contains("contact-error-captcha"));
		assertNull(addresse("mal@example.org"));

		run("action admin removeAddresseAction" + addresseIds);

		assertNull(addresse("guarded@example.com"));
	}

	@Test
	public void testSubscribeNeedsCaptchaThenUnsubscribe() {
		// A wrong captcha text is refused before any address is made.
		String out = run("action viewer subscribeAction name=Carla email=carla@example.org captchaText=wrong");

		assertTrue(out, out.contains("contact-error-captcha"));
		assertNull(addresse("carla@example.org"));

		// A resource line prints "content type: ..." first, so index 1 holds the captcha text the
		// resource returned.
		String captcha = run("resource viewer captcha").split("\n")[1];

		out = run(
			"action viewer subscribeAction name=Carla email=carla@example.org captchaText=" +
				captcha);

		assertTrue(out, out.contains("errors: []"));
		assertTrue(addresse("carla@example.org").isActive());

		// Unsubscribing deactivates the address rather than deleting it, since addresse() still
		// finds it. An unknown uuid reports error-email-not-found.
		run("action viewer unsubscribeAction addresseUuid=" + addresse("carla@example.org").getUuid());

		assertFalse(addresse("carla@example.org").isActive());
		assertTrue(
			run(
				"action viewer unsubscribeAction addresseUuid=nobody"
			).contains("error-email-not-found"));
	}

	@Test
	public void testSubscribeWithListsAndWelcomeBulletin() throws Exception {
		run(
			"action admin updateBulletinAction name_en_US=Welcome subject_en_US='Welcome @name@' " +
				"jsonArrayBody='[{\"locale\":\"en_US\",\"content\":\"Hello @name@\"}]' " +
					"mailingEmail=news@example.com startDateDay=1 startDateMonth=0 " +
						"startDateYear=2020");

		Bulletin bulletin = bulletin("Welcome");

		long vocabularyId = Long.parseLong(
			run(
				"vocabulary Topics as.asac.newsletter.model.Addresse"
			).replaceAll("\\D", ""));

		for (String title : new String[] {"Chosen", "Assigned"}) {
			run("action admin updateListAction title=" + title + " vocabularyId=" + vocabularyId);
		}

		List<AssetCategory> lists = AssetCategoryLocalServiceUtil.getVocabularyCategories(
			vocabularyId, -1, -1, null);

		// Turns the captcha off, makes choosing a category compulsory, and assigns the second list
		// to every subscriber.
		run(
			"pref viewer requireCaptcha=false mustRequireShowCategories=true " +
				"assignAssetCategoryIds=" + lists.get(1).getCategoryId());

		try {
			assertTrue(
				run(
					"action viewer subscribeAction name=Eve email=eve@example.com"
				).contains("error-cat-required"));

			// Eve picks the first list and is also given the assigned one, so she ends with 2
			// categories.
			run(
				"action viewer subscribeAction name=Eve email=eve@example.com " +
					"assetCategoryIds=" + lists.get(0).getCategoryId());

			assertEquals(
				2,
				AssetCategoryLocalServiceUtil.getCategoryIds(
					Addresse.class.getName(), addresse("eve@example.com").getAddresseId()).length);

			// The subscription mail must reach Eve by name and carry an unsubscribe link with her
			// uuid.
			String mails = String.join("\n", Mail.received());

			assertTrue(mails, mails.contains("To: Eve <eve@example.com>"));
			assertTrue(mails, mails.contains("unsubscribeAction"));
			assertTrue(mails, mails.contains(addresse("eve@example.com").getUuid()));

			// With bulletinUuid set, a new subscriber gets the Welcome bulletin once a job runs,
			// with @name@ in the subject filled as Dan.
			run("pref viewer bulletinUuid=" + bulletin.getUuid());
			run(
				"action viewer subscribeAction name=Dan email=dan@example.com " +
					"assetCategoryIds=" + lists.get(0).getCategoryId());
			run("job");

			assertTrue(String.join("\n", Mail.received()).contains("Subject: Welcome Dan"));
		}
		finally {
			// Puts the viewer preferences back. "" gives an empty value, because the console's
			// first quoted group matches nothing between the quotes.
			run(
				"pref viewer requireCaptcha=true mustRequireShowCategories=false " +
					"assignAssetCategoryIds=\"\" bulletinUuid=\"\"");
		}

		// The viewer's render of the bulletin shows the body with @name@ left as written.
		assertTrue(
			run(
				"render viewer bulletinUuid=" + bulletin.getUuid()
			).contains("body: Hello @name@"));
	}

}
