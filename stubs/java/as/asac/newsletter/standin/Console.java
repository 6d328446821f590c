/**
 * The start: a console on the Liferay stand-in. It boots the stand-in, deploys the module and
 * reads typed lines, each a request the portal would make to the module (an action, a render or a
 * resource of either portlet, a run of the scheduler job, a reindex, an asset render) or a step a
 * Liferay admin takes in Liferay's own UI (a vocabulary, a web content article with templates,
 * configuration values, portlet preferences). Type "help" for the lines.
 */
package as.asac.newsletter.standin;

import as.asac.newsletter.web.context.AddresseDisplayContext;
import as.asac.newsletter.web.context.AddresseToolbarDisplayContext;
import as.asac.newsletter.web.context.BulletinDisplayContext;
import as.asac.newsletter.web.context.MailingAddresseDisplayContext;
import as.asac.newsletter.web.context.MailingAddresseToolbarDisplayContext;
import as.asac.newsletter.web.context.MailingLogDisplayContext;
import as.asac.newsletter.web.context.MailingLogToolbarDisplayContext;
import as.asac.newsletter.web.portlet.configuration.NewsletterSystemConfiguration;

import com.liferay.application.list.PanelApp;
import com.liferay.asset.kernel.model.AssetRenderer;
import com.liferay.asset.kernel.model.AssetRendererFactory;
import com.liferay.configuration.admin.display.ConfigurationFormRenderer;
import com.liferay.frontend.taglib.clay.servlet.taglib.display.context.SearchContainerManagementToolbarDisplayContext;
import com.liferay.portal.kernel.dao.search.SearchContainer;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.scheduler.SchedulerJobConfiguration;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.IndexerRegistryUtil;
import com.liferay.portal.kernel.search.Summary;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.cm.Configuration;

public class Console {

	public static void main(String[] args) throws Exception {
		Mail.start();
		Host.boot();

		BufferedReader reader = new BufferedReader(
			new InputStreamReader(System.in, StandardCharsets.UTF_8));

		System.out.println("Newsletter console on the Liferay stand-in. Type help.");

		for (String line; (line = reader.readLine()) != null;) {
			System.out.print(execute(line));
		}

		System.exit(0);
	}

	/**
	 * Runs one typed line and returns what it printed.
	 */
	public static String execute(String line) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter out = new PrintWriter(stringWriter);
		List<String> words = new ArrayList<>();
		Map<String, String[]> parameters = new LinkedHashMap<>();
		Matcher matcher = _token.matcher(line.trim());

		while (matcher.find()) {
			String value = (matcher.group(3) != null) ? matcher.group(3) :
				((matcher.group(4) != null) ? matcher.group(4) : matcher.group(5));

			if (matcher.group(1) == null) {
				words.add(value);
			}
			else {
				String[] values = parameters.getOrDefault(matcher.group(2), new String[0]);
				String[] more = java.util.Arrays.copyOf(values, values.length + 1);

				more[values.length] = value;
				parameters.put(matcher.group(2), more);
			}
		}

		try {
			if (!words.isEmpty() && !words.get(0).startsWith("#")) {
				_run(words, parameters, out);
			}
		}
		catch (Throwable exception) {
			out.println("error: " + exception);
		}

		out.flush();

		return stringWriter.toString();
	}

	private static void _run(
			List<String> words, Map<String, String[]> parameters, PrintWriter out)
		throws Exception {

		String command = words.get(0);
		String portletId = ((words.size() > 1) && words.get(1).equals("viewer")) ?
			Host.VIEWER : Host.ADMIN;

		if (command.equals("action")) {
			Host.Exchange exchange = new Host.Exchange(
				portletId, javax.portlet.PortletRequest.ACTION_PHASE, parameters);

			for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
				if (entry.getValue()[0].startsWith("@")) {
					exchange.files.put(
						entry.getKey(), new File(entry.getValue()[0].substring(1)));
				}
			}

			exchange.httpServletRequest.addParameter(
				javax.portlet.ActionRequest.ACTION_NAME, words.get(2));

			exchange = Host.action(exchange);

			out.println("errors: " + exchange.errors());
			out.println("redirect: " + exchange.redirect);
			exchange.renderParameters.forEach(
				(name, values) -> out.println(
					"render parameter " + name + ": " + String.join(",", values)));
		}
		else if (command.equals("render")) {
			Host.Exchange exchange = Host.render(portletId, parameters);

			out.println("errors: " + exchange.errors());
			out.println("jsp: " + exchange.httpServletRequest.getAttribute(Host.INCLUDED));

			Object bulletin = exchange.httpServletRequest.getAttribute("bulletin");

			if (bulletin != null) {
				out.println(
					"body: " +
						((as.asac.newsletter.model.Bulletin)bulletin).getBody(
							"en_US", true));
			}

			_list(exchange, parameters, out);
		}
		else if (command.equals("resource")) {
			Host.Exchange exchange = Host.resource(portletId, words.get(2), parameters);

			out.println(
				"content type: " + exchange.httpServletResponse.getContentType());
			out.println(exchange.output());
		}
		else if (command.equals("job")) {
			// Runs the job's executor once, at once and on this thread, whatever its trigger says;
			// Liferay's scheduler runs it only when its trigger fires.
			StandIn.get().getService(
				SchedulerJobConfiguration.class
			).getJobExecutorUnsafeRunnable(
			).run();

			out.println("job done");
		}
		else if (command.equals("mails")) {
			Mail.received().forEach(out::println);
		}
		else if (command.equals("reindex")) {
			for (Indexer<?> indexer : StandIn.get().getServices(Indexer.class, null)) {
				indexer.reindex(new String[] {String.valueOf(StandIn.COMPANY_ID)});
			}

			_documents(out);
		}
		else if (command.equals("documents")) {
			_documents(out);
		}
		else if (command.equals("asset")) {
			_asset(words, out);
		}
		else if (command.equals("pref")) {
			for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
				Host.preferences(portletId).setValues(entry.getKey(), entry.getValue());
			}

			out.println("preferences: " + parameters.keySet());
		}
		else if (command.equals("vocabulary")) {
			out.println(
				"vocabularyId: " +
					PortalServices.addVocabulary(
						words.get(1), (words.size() > 2) ? words.get(2) : null));
		}
		else if (command.equals("article")) {
			out.println(
				"classPK: " +
					PortalServices.addArticle(words.get(1), words.get(2), _first(parameters)));
		}
		else if (command.equals("template")) {
			PortalServices.addTemplate(
				Long.parseLong(words.get(1)), words.get(2), words.get(3), words.get(4));

			out.println("template: " + words.get(2));
		}
		else if (command.equals("config")) {
			_config(words, parameters, out);
		}
		else if (command.equals("panel")) {
			PanelApp panelApp = StandIn.get().getService(PanelApp.class);

			out.println(
				"panel app: " + panelApp.getPortletId() + " bound to " +
					panelApp.getPortlet());
		}
		else {
			out.println(_HELP);
		}
	}

	private static void _asset(List<String> words, PrintWriter out) throws Exception {
		String type = words.get(1);

		for (AssetRendererFactory<?> factory :
				StandIn.get().getServices(AssetRendererFactory.class, null)) {

			if (!factory.getType().equals(type)) {
				continue;
			}

			AssetRenderer<?> assetRenderer = factory.getAssetRenderer(
				Long.parseLong(words.get(2)), AssetRendererFactory.TYPE_LATEST);

			Host.Exchange exchange = new Host.Exchange(
				factory.getPortletId(), javax.portlet.PortletRequest.RENDER_PHASE,
				new LinkedHashMap<>());

			LiferayPortletRequest request = (LiferayPortletRequest)exchange.request(
				RenderRequest.class);
			LiferayPortletResponse response = (LiferayPortletResponse)exchange.response(
				RenderResponse.class);

			out.println("title: " + assetRenderer.getTitle(Locale.US));
			out.println("summary: " + assetRenderer.getSummary(request, response));
			out.println(
				"view url: " + assetRenderer.getURLViewInContext(request, response, ""));

			assetRenderer.include(
				exchange.httpServletRequest, exchange.httpServletResponse,
				AssetRenderer.TEMPLATE_FULL_CONTENT);

			out.println("jsp: " + exchange.httpServletResponse.getIncludedUrl());
		}
	}

	private static void _config(
			List<String> words, Map<String, String[]> parameters, PrintWriter out)
		throws Exception {

		if (words.get(1).equals("system")) {
			Configuration configuration = Host.configurationAdmin().getConfiguration(
				NewsletterSystemConfiguration.PID);

			Dictionary<String, Object> properties = configuration.getProperties();

			if (properties == null) {
				properties = new Hashtable<>();
			}

			_first(parameters).forEach(properties::put);

			configuration.update(properties);

			out.println(
				"taskMaxElements: " +
					Host.configurationProvider(
					).getSystemConfiguration(
						NewsletterSystemConfiguration.class
					).taskMaxElements());

			return;
		}

		ConfigurationFormRenderer renderer = StandIn.get().getService(
			ConfigurationFormRenderer.class);

		Host.Exchange exchange = new Host.Exchange(
			Host.ADMIN, javax.portlet.PortletRequest.RENDER_PHASE, parameters);

		Map<String, Object> values = renderer.getRequestParameters(
			exchange.httpServletRequest);

		String factoryPid = renderer.getPid() + ".scoped";

		Configuration configuration = Host.configurationAdmin().getConfiguration(
			factoryPid + "~" + StandIn.COMPANY_ID);

		Dictionary<String, Object> properties = new Hashtable<>(values);

		properties.put("companyId", StandIn.COMPANY_ID);
		properties.put("service.factoryPid", factoryPid);

		configuration.update(properties);

		out.println("templates: " + values.get("templates"));

		renderer.render(exchange.httpServletRequest, exchange.httpServletResponse);

		out.println("jsp: " + exchange.httpServletRequest.getAttribute(Host.INCLUDED));
	}

	/**
	 * The documents the index holds, each with the summary its indexer makes of it.
	 */
	private static void _documents(PrintWriter out) throws Exception {
		for (Document document : Kernel.documents.values()) {
			Summary summary = IndexerRegistryUtil.getIndexer(
				document.get("entryClassName")
			).getSummary(
				document, "", null, null
			);

			out.println(
				document.getUID() + " " + document.getFields().keySet() + " summary: " +
					summary.getTitle() + " / " + summary.getContent());
		}
	}

	private static Map<String, String> _first(Map<String, String[]> parameters) {
		Map<String, String> map = new LinkedHashMap<>();

		parameters.forEach((name, values) -> map.put(name, values[0]));

		return map;
	}

	/**
	 * What the list JSPs show: the rows and total of their display contexts, and the toolbar.
	 */
	private static void _list(
			Host.Exchange exchange, Map<String, String[]> parameters, PrintWriter out)
		throws Exception {

		String jsp = String.valueOf(exchange.httpServletRequest.getAttribute(Host.INCLUDED));
		String page = String.valueOf(
			exchange.httpServletRequest.getParameter(
				parameters.containsKey("mvcPath") ? "mvcPath" : "jspPage"));
		String tab = String.valueOf(exchange.httpServletRequest.getParameter("tab"));

		LiferayPortletRequest request = (LiferayPortletRequest)exchange.request(
			RenderRequest.class);
		LiferayPortletResponse response = (LiferayPortletResponse)exchange.response(
			RenderResponse.class);

		SearchContainer<?> searchContainer = null;
		SearchContainerManagementToolbarDisplayContext toolbar = null;

		if (jsp.endsWith("admin/view.jsp") && tab.equals("tabAddresse")) {
			searchContainer = new AddresseDisplayContext(request, response).getSearchContainer();
			toolbar = new AddresseToolbarDisplayContext(
				exchange.httpServletRequest, request, response, searchContainer);
		}
		else if (jsp.endsWith("admin/view.jsp") && tab.equals("tabLog")) {
			searchContainer = new MailingLogDisplayContext(request, response).getSearchContainer();
			toolbar = new MailingLogToolbarDisplayContext(
				exchange.httpServletRequest, request, response, searchContainer);
		}
		else if (jsp.endsWith("admin/view.jsp") &&
				 (tab.equals("null") || tab.equals("tabBulletin"))) {

			searchContainer = new BulletinDisplayContext(request, response).getSearchContainer();

			out.println(
				"list-mailingsPrimaryKeys: " +
					exchange.httpServletRequest.getAttribute("list-mailingsPrimaryKeys"));
		}
		else if (page.endsWith("selected.jsp") || page.endsWith("available.jsp")) {
			exchange.httpServletRequest.setAttribute(
				page.endsWith("selected.jsp") ? "jspSelected" : "jspAvailable", true);
			searchContainer = new MailingAddresseDisplayContext(
				request, response).getSearchContainer();
			toolbar = new MailingAddresseToolbarDisplayContext(
				exchange.httpServletRequest, request, response, searchContainer);
		}

		if (searchContainer == null) {
			return;
		}

		out.println(
			"total: " + searchContainer.getTotal() + ", order: " +
				searchContainer.getOrderByCol() + " " + searchContainer.getOrderByType());

		for (Object row : searchContainer.getResults()) {
			out.println("  " + row);
		}

		out.println("iterator url: " + searchContainer.getIteratorURL());

		if (toolbar != null) {
			out.println(
				"toolbar: order by " +
					toolbar.getClass().getMethod("getOrderByCol").invoke(toolbar) +
						", actions " +
					toolbar.getActionDropdownItems().size() + ", filter labels " +
						toolbar.getFilterLabelItems());
		}
	}

	private static final String _HELP = String.join(
		"\n", "action admin|viewer ACTION name=value … (file=@path uploads a file)",
		"render admin|viewer name=value …", "resource admin|viewer RESOURCE_ID name=value …",
		"job", "mails", "reindex", "documents", "asset addresse|bulletin CLASS_PK",
		"pref admin|viewer name=value …", "vocabulary NAME [CLASS_NAME]",
		"article TITLE DESCRIPTION field=value …",
		"template CLASS_PK KEY NAME SCRIPT", "config system name=value …",
		"config company rowIndexesTemplates=0 templateTitle0=… templateContent0_en_US=…",
		"panel");

	private static final Pattern _token = Pattern.compile(
		"((\\w+)=)?(?:\"([^\"]*)\"|'([^']*)'|(\\S+))");

}
