/*
 * Drives the admin portlet through run command strings from NewsletterTestCase. Each test checks
 * either the returned text or the stored state, read through addresse and
 * AssetCategoryLocalServiceUtil. Address lists are asset categories in a vocabulary named Lists
 * for Addresse. _list creates that vocabulary on first use and caches its id in a static field
 * that the tests share.
 */
package as.asac.newsletter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import as.asac.newsletter.model.Addresse;

import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Jobs A1 to A8 of the admin portlet: the admin screen, addresses and their lists.
 */
public class AddresseJobsTest extends NewsletterTestCase {

	@Test
	public void testAddAddresseValidatesEmail() {
		// First an invalid email is rejected, and then a missing one is rejected with a separate
		// message key.
		assertTrue(
			run(
				"action admin updateAddresseAction name=X email=bad checkPrefs=false"
			).contains("error-email-valid"));
		assertTrue(
			run(
				"action admin updateAddresseAction checkPrefs=false"
			).contains("error-email-required"));

		run("action admin updateAddresseAction name=Uno email=uno@example.com checkPrefs=false");

		// A second address with an existing email reports error-email-exist, and the first address
		// keeps its name.
		assertTrue(
			run(
				"action admin updateAddresseAction name=Dos email=uno@example.com requireCaptcha=false"
			).contains("error-email-exist"));
		assertEquals("Uno", addresse("uno@example.com").getName());
	}

	@Test
	public void testImportAndExportCsv() throws Exception {
		long listId = _list("Imported");

		run("action admin updateAddresseAction name=Old email=old@example.com checkPrefs=false");

		Path csv = Files.createTempFile("import", ".csv");

		Files.writeString(
			csv,
			"Carla;Cruz;carla@example.com;es_ES;female;Vigo;1990/01/02;Imported\n" +
				"Older;;old@example.com;en_US;;;;Imported\n\nShort;line\nBad;One;not-an-email;en_US\n");

		String out = run("action admin importCsvAction file=@" + csv);

		assertTrue(out, out.contains("render parameter count: 5"));
		assertTrue(out, out.contains("render parameter saved: 1"));
		assertTrue(out, out.contains("render parameter duplicated: 1"));
		// Without overwrite, the existing row keeps its name.
		assertEquals("Old", addresse("old@example.com").getName());

		// With overwrite=true, the duplicate takes the imported name and is put in the Imported
		// list, which is matched by its title.
		run("action admin importCsvAction overwrite=true file=@" + csv);

		Addresse older = addresse("old@example.com");

		assertEquals("Older", older.getName());
		assertEquals(
			listId,
			AssetCategoryLocalServiceUtil.getCategoryIds(
				Addresse.class.getName(), older.getAddresseId())[0]);

		out = run("resource admin exportAddresseResource");

		// The export line has the same field order as the imported CSV line.
		assertTrue(out, out.contains("Carla;Cruz;carla@example.com;es_ES;female;Vigo;1990/01/02;Imported"));
	}

	@Test
	public void testListFilterAndSortAddresses() {
		long listId = _list("Filtered");

		run(
			"action admin updateAddresseAction name=Zoe email=zoe@example.com addressCity=Lugo " +
				"assetCategoryIds=" + listId + " checkPrefs=false");
		run(
			"action admin updateAddresseAction name=Abel email=abel@example.com addressCity=Lugo " +
				"active=false checkPrefs=false");

		// Both Lugo addresses are listed even though Abel is inactive, and a name-ascending order
		// puts Abel before Zoe.
		String out = run("render admin tab=tabAddresse addressCity=Lugo orderByCol=name orderByType=asc");

		assertTrue(out, out.contains("total: 2, order: name asc"));
		assertTrue(out, out.indexOf("name=Abel") < out.indexOf("name=Zoe"));

		// Only Zoe was given the list's category, so the category filter leaves one row.
		out = run("render admin tab=tabAddresse selectedCategoryIds=" + listId);

		assertTrue(out, out.contains("total: 1"));
		assertTrue(out, out.contains("Categories: Filtered"));

		// Adding active=false to the city filter leaves only the inactive Abel.
		out = run("render admin tab=tabAddresse addressCity=Lugo active=false");

		assertTrue(out, out.contains("total: 1"));
		assertTrue(out, out.contains("name=Abel"));
	}

	@Test
	public void testListsAddEditDelete() throws Exception {
		// A list without a vocabularyId is rejected.
		assertTrue(
			run(
				"action admin updateListAction title=NoVocabulary"
			).contains("error-vocabulary-required"));

		long listId = _list("Draft");

		// Passing the categoryId turns the save into a rename of the existing category.
		run("action admin updateListAction categoryId=" + listId + " title=Final vocabularyId=" + _vocabularyId);

		assertEquals(
			"Final", AssetCategoryLocalServiceUtil.getCategory(listId).getName());

		run("action admin removeListAction categoryIds=" + listId);

		assertNull(AssetCategoryLocalServiceUtil.fetchAssetCategory(listId));
	}

	@Test
	public void testOpenAdminScreen() {
		String out = run("render admin tab=tabAddresse");

		assertTrue(out, out.contains("jsp: /html/admin/view.jsp"));
		// With no order in the request, the toolbar shows createDate as the sort column.
		assertTrue(out, out.contains("toolbar: order by createDate"));
	}

	@Test
	public void testToggleAndDeleteAddresses() {
		run("action admin updateAddresseAction name=Tog email=tog@example.com checkPrefs=false");

		long addresseId = addresse("tog@example.com").getAddresseId();

		// After one toggle the new address is expected to read as inactive.
		run("action admin toggleActiveAddresseAction addresseIds=" + addresseId);

		assertFalse(addresse("tog@example.com").isActive());

		run("action admin removeAddresseAction addresseIds=" + addresseId);

		assertNull(addresse("tog@example.com"));
	}

	private long _list(String title) {
		// The vocabulary is created only once. Every non-digit character of the output is
		// stripped, leaving the id.
		if (_vocabularyId == 0) {
			_vocabularyId = Long.parseLong(
				run(
					"vocabulary Lists as.asac.newsletter.model.Addresse"
				).replaceAll("\\D", ""));
		}

		run("action admin updateListAction title=" + title + " vocabularyId=" + _vocabularyId);

		// Finds the created category by its exact name. Bounds of -1 fetch all categories, and get
		// throws when no category has that title.
		return AssetCategoryLocalServiceUtil.getVocabularyCategories(
			_vocabularyId, -1, -1, null
		).stream(
		).filter(
			category -> category.getName().equals(title)
		).findFirst(
		).get(
		).getCategoryId();
	}

	/**
	 * Static, so the vocabulary made by the first test that needs it is reused by the later tests
	 * in the same JVM.
	 */
	private static long _vocabularyId;

}
