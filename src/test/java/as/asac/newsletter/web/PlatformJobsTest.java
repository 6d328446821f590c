/*
 * Checks the module's links to the platform through console lines: documents and summaries after a
 * reindex, asset renderers for addresses and bulletins, system and company configuration, the
 * control panel entry, and the web content widget resources with their templates.
 */
package as.asac.newsletter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import as.asac.newsletter.web.portlet.configuration.NewsletterInstanceConfiguration;
import as.asac.newsletter.standin.Host;

import java.util.Map;

import org.junit.Test;

/**
 * Jobs A12 and A19 to A22: web content widgets, configuration, search indexing, asset rendering
 * and the control panel entry.
 */
public class PlatformJobsTest extends NewsletterTestCase {

	@Test
	public void testAssetRenderingAndIndexing() {
		run("action admin updateAddresseAction name=Ivy email=ivy@example.com checkPrefs=false");
		run(
			"action admin updateBulletinAction name_en_US=Indexed subject_en_US=S " +
				"assetTitle_en_US='Asset title' assetDescription_en_US='Asset text' " +
					"mailingEmail=news@example.com assetVisible=true");

		// reindex prints each document as its UID, its field names in brackets and "summary: title
		// / content". The bulletin's UID is "Bulletin_PORTLET_" plus its id, and its fields
		// include assetTitle.
		String out = run("reindex");

		assertTrue(out, out.contains("summary: ivy@example.com / Ivy"));
		assertTrue(
			out, out.contains("Bulletin_PORTLET_" + bulletin("Indexed").getBulletinId() + " ["));
		assertTrue(out, out.contains(" assetTitle,"));

		out = run("asset addresse " + addresse("ivy@example.com").getAddresseId());

		assertTrue(out, out.contains("title: ivy@example.com"));
		assertTrue(out, out.contains("jsp: /html/asset/addresse/full_content.jsp"));

		// The bulletin asset shows its asset title and description, and its view URL opens the
		// viewer portlet on the bulletin's uuid.
		out = run("asset bulletin " + bulletin("Indexed").getBulletinId());

		assertTrue(out, out.contains("title: Asset title"));
		assertTrue(out, out.contains("summary: Asset text"));
		assertTrue(out, out.contains("p_p_id=as_asac_newsletter_web_NewsletterViewerPortlet"));
		assertTrue(out, out.contains("bulletinUuid=" + bulletin("Indexed").getUuid()));
		assertTrue(out, out.contains("jsp: /html/asset/bulletin/full_content.jsp"));
	}

	@Test
	public void testConfigurationAndPanelApp() throws Exception {
		// Sets the value back to 20 at once, which is what the job tests expect.
		assertTrue(run("config system taskMaxElements=7").contains("taskMaxElements: 7"));

		run("config system taskMaxElements=20");

		// Row 1 has an empty title, so only row 0 is stored, as JSON with one content entry per
		// locale.
		String out = run(
			"config company rowIndexesTemplates=0 rowIndexesTemplates=1 templateTitle0=Welcome " +
				"templateContent0_en_US=Hello templateContent0_es_ES=Hola templateTitle1=");

		assertTrue(
			out,
			out.contains(
				"templates: [{\"templateContent\":[{\"locale\":\"en_US\",\"content\":\"Hello\"}," +
					"{\"locale\":\"es_ES\",\"content\":\"Hola\"}],\"templateTitle\":\"Welcome\"}]"));
		assertTrue(out, out.contains("jsp: /html/admin/config-instance.jsp"));
		assertNotNull(
			Host.render(
				Host.ADMIN, Map.of()
			).httpServletRequest.getAttribute(
				NewsletterInstanceConfiguration.class.getName()));
		assertTrue(
			run(
				"panel"
			).contains("panel app: as_asac_newsletter_web_NewsletterAdminPortlet bound to"));
	}

	@Test
	public void testWebContentWidgets() {
		long classPK = Long.parseLong(
			run(
				"article 'Summer <i>fair</i>' 'All about the fair' title=Fair body=Music"
			).replaceAll("\\D", ""));

		// T1 is added first. With no ddmTemplateKey the content renders with T1, which
		// getJournalSelectedTemplateKey also reports, while -1 gives the article's description in
		// an abstract block.
		run("template " + classPK + " T1 Full '<h1>${title}</h1><p>${body}</p>'");
		run("template " + classPK + " T2 Short '<b>${title}</b>'");

		String resource = "resource admin ";
		String article = " classPK=" + classPK;

		String widget = run(resource + "getWidgetHTML" + article + " ddmTemplateKey=T2");

		assertTrue(widget, widget.contains("<option value=\"T2\" selected>Short</option>"));
		// The widget heading shows the article title HTML-escaped.
		assertTrue(widget, widget.contains(">Summer &lt;i&gt;fair&lt;/i&gt;</h3>"));
		assertTrue(
			run(resource + "getjournalContent" + article).contains("<h1>Fair</h1><p>Music</p>"));
		assertTrue(
			run(
				resource + "getjournalContent" + article + " ddmTemplateKey=T2"
			).contains("<b>Fair</b>"));
		assertTrue(
			run(
				resource + "getjournalContent" + article + " ddmTemplateKey=-1"
			).contains("<div class=\"abstract\" style=\"margin-bottom:10px;\">All about the fair"));
		assertTrue(
			run(
				resource + "getJournalTemplates" + article
			).contains("{\"ddmTemplateKey\":\"T2\",\"ddmTemplateName\":\"Short\",\"selectedTemplate\":false}"));
		assertEquals(
			"[{\"selectedTemplateDDMTemplateKey\":\"T1\"}]",
			run(resource + "getJournalSelectedTemplateKey" + article).split("\n")[1]);
		// An unknown classPK gives a not-found message instead of a widget.
		assertTrue(
			run(
				resource + "getWidgetHTML classPK=999"
			).contains("The web content 999 was not found."));
	}

}
