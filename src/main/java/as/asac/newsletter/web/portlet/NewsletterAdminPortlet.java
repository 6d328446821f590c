/*
 * Backs the newsletter administration screen. render builds item selector popup URLs and looks up
 * the company's newsletter configuration, leaving them as request attributes for the admin view
 * JSP. serveResource routes AJAX resource IDs to handlers that return HTML fragments, JSON arrays
 * or a CSV download. The four journal handlers follow one pattern: fetch the latest article for a
 * classPK, read the templates of its structure, and render it through the article display service.
 * The injected OSGi services are the only state kept between requests, and the handlers work
 * within the scope group of the request's theme display.
 */
package as.asac.newsletter.web.portlet;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.service.AddresseLocalServiceUtil;
import as.asac.newsletter.service.MailingLocalServiceUtil;
import as.asac.newsletter.web.constants.NewsletterPortletKeys;
import as.asac.newsletter.web.portlet.configuration.NewsletterInstanceConfiguration;
import as.asac.newsletter.web.util.NewsletterUtil;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.dynamic.data.mapping.model.DDMTemplate;
import com.liferay.dynamic.data.mapping.service.DDMTemplateLocalServiceUtil;
import com.liferay.item.selector.ItemSelector;
import com.liferay.item.selector.ItemSelectorCriterion;
import com.liferay.item.selector.ItemSelectorReturnType;
import com.liferay.item.selector.criteria.AssetEntryItemSelectorReturnType;
import com.liferay.item.selector.criteria.FileEntryItemSelectorReturnType;
import com.liferay.item.selector.criteria.InfoItemItemSelectorReturnType;
import com.liferay.item.selector.criteria.asset.criterion.AssetEntryItemSelectorCriterion;
import com.liferay.item.selector.criteria.file.criterion.FileItemSelectorCriterion;
import com.liferay.item.selector.criteria.info.item.criterion.InfoItemItemSelectorCriterion;
import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.model.JournalArticleDisplay;
import com.liferay.journal.service.JournalArticleLocalServiceUtil;
import com.liferay.layout.item.selector.LayoutItemSelectorReturnType;
import com.liferay.layout.item.selector.criterion.LayoutItemSelectorCriterion;
import com.liferay.portal.configuration.metatype.annotations.ExtendedObjectClassDefinition;
import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.RequestBackedPortletURLFactory;
import com.liferay.portal.kernel.portlet.RequestBackedPortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.servlet.ServletResponseUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlParserUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.MimeTypesUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringBundler;
import com.liferay.petra.string.StringPool;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Dictionary;
import java.util.List;

import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Registers the class as a portlet service that is not instanceable, sits in the hidden category
 * and keeps its preferences per site group. The default view is /html/admin/view.jsp, which is
 * included only after render has placed its attributes on the request.
 */
@Component(
	property = {
		"com.liferay.portlet.add-default-resource=true",
		"com.liferay.portlet.display-category=category.hidden",
		"com.liferay.portlet.instanceable=false",
		"com.liferay.portlet.preferences-owned-by-group=true",
		"com.liferay.portlet.preferences-unique-per-layout=false",
		"com.liferay.portlet.private-request-attributes=false",
		"com.liferay.portlet.private-session-attributes=false",
		"com.liferay.portlet.render-weight=50",
		"com.liferay.portlet.use-default-template=true",
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.header-portlet-javascript=/js/admin.js",
		"com.liferay.portlet.css-class-wrapper=newsletter-admin-portlet",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/html/admin/view.jsp",
		"javax.portlet.name=as_asac_newsletter_web_NewsletterAdminPortlet",
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=power-user,user",
		"javax.portlet.supports.mime-type=text/html",
		"javax.portlet.version=3.0"
	},
	service = Portlet.class
)
public class NewsletterAdminPortlet extends MVCPortlet {
	
	// Produces the selector popup URLs that render hands to the view.
	@Reference
	private ItemSelector _itemSelector;
	
	@Reference
	private ConfigurationProvider _configurationProvider;
	
	// Lists factory configurations by LDAP filter, so the view receives the raw OSGi Configuration
	// object rather than a typed configuration interface.
	@Reference
	private ConfigurationAdmin _configurationAdmin;
	
	// Every attribute must be set before the closing call to super.render, because that call
	// includes the view JSP, and the JSP can only read what already exists on the request at that
	// point.
	@Override
	public void render(
			RenderRequest renderRequest, RenderResponse renderResponse)
		throws IOException, PortletException {

		HttpServletRequest httpServletRequest =
			PortalUtil.getHttpServletRequest(renderRequest);

		ThemeDisplay themeDisplay =
			(ThemeDisplay)httpServletRequest.getAttribute(
				WebKeys.THEME_DISPLAY);
		
		// Ties the generated selector URLs to the current HTTP request.
		RequestBackedPortletURLFactory requestBackedPortletURLFactory =
			RequestBackedPortletURLFactoryUtil.create(httpServletRequest);
		
		FileItemSelectorCriterion fileItemSelectorCriterion =
				new FileItemSelectorCriterion();
			
		fileItemSelectorCriterion.setDesiredItemSelectorReturnTypes(
			new FileEntryItemSelectorReturnType());
			
		LayoutItemSelectorCriterion layoutItemSelectorCriterion =
			new LayoutItemSelectorCriterion();
		layoutItemSelectorCriterion.setDesiredItemSelectorReturnTypes(
			new LayoutItemSelectorReturnType());
		
		// Lets the user pick several asset categories at once, returned as info items.
		InfoItemItemSelectorCriterion assetCategorySelectorCriterion =
			new InfoItemItemSelectorCriterion();
		assetCategorySelectorCriterion.setDesiredItemSelectorReturnTypes(
			new InfoItemItemSelectorReturnType());
		assetCategorySelectorCriterion.setItemType(AssetCategory.class.getName());
		assetCategorySelectorCriterion.setMultiSelection(true);
		
		// Limits the picker to journal articles, allows several picks, and hides non-indexable and
		// scheduled entries.
		AssetEntryItemSelectorCriterion journalItemSelectorCriterion =
			new AssetEntryItemSelectorCriterion();
		journalItemSelectorCriterion.setDesiredItemSelectorReturnTypes(
			new AssetEntryItemSelectorReturnType());
		journalItemSelectorCriterion.setSingleSelect(false);
		journalItemSelectorCriterion.setShowNonindexable(false);
		journalItemSelectorCriterion.setShowScheduled(false);
		journalItemSelectorCriterion.setTypeSelection(JournalArticle.class.getName());
		
		// All four selector URLs share the selection event name itemSelector.
		PortletURL fileItemSelectorURL =
			_itemSelector.getItemSelectorURL(
				requestBackedPortletURLFactory, "itemSelector",
				fileItemSelectorCriterion);
		
		PortletURL layoutItemSelectorURL =
			_itemSelector.getItemSelectorURL(
				requestBackedPortletURLFactory, "itemSelector",
				layoutItemSelectorCriterion);
		
		// The journal and category selectors are bound to the current scope group, so they list
		// that site's content.
		PortletURL journalItemSelectorURL =
			_itemSelector.getItemSelectorURL(
					requestBackedPortletURLFactory,
					themeDisplay.getScopeGroup(),
					themeDisplay.getScopeGroupId(), "itemSelector",
					journalItemSelectorCriterion);
		
		PortletURL assetCategoryItemSelectorURL =
			_itemSelector.getItemSelectorURL(
					requestBackedPortletURLFactory,
					themeDisplay.getScopeGroup(),
					themeDisplay.getScopeGroupId(), "itemSelector",
					assetCategorySelectorCriterion);
		
		renderRequest.setAttribute("fileItemSelectorURL", fileItemSelectorURL);
		renderRequest.setAttribute(
			"layoutItemSelectorURL", layoutItemSelectorURL);
		renderRequest.setAttribute("journalItemSelectorURL", journalItemSelectorURL);
		// Unlike the other three URLs, this one is set on the servlet request rather than on the
		// portlet request.
		httpServletRequest.setAttribute("assetCategoryItemSelectorURL", assetCategoryItemSelectorURL);
		
		try {
			// With company ID 20097, the filter matches factory configurations whose PID is the
			// configuration class name plus ".scoped" and whose company scope property equals
			// 20097.
			Configuration[] configurations =
				_configurationAdmin.listConfigurations(
					String.format(
						"(&(service.factoryPid=%s)(%s=%d))",
						NewsletterInstanceConfiguration.class.getName() + ".scoped",
						ExtendedObjectClassDefinition.Scope.COMPANY.getPropertyKey(),
						themeDisplay.getCompanyId()));
			
			// listConfigurations returns null when nothing matches, hence the null check. When
			// several configurations match, only the first one is exposed.
			if ((Validator.isNotNull(configurations)) && (configurations.length > 0)) {
				
				httpServletRequest.setAttribute(NewsletterInstanceConfiguration.class.getName(), configurations[0]);
				
				// The property casts run only with debug logging on. A value of another type
				// throws ClassCastException, which lands in the catch below.
				if(_log.isDebugEnabled()) {
					Dictionary<String, Object> configurationProperties = configurations[0].getProperties();
					
					String[] templateTitles = (String[])configurationProperties.get("templateTitles");
					String[] templateContents = (String[])configurationProperties.get("templateContents");
					
					_log.debug("configurationProperties size: " + configurationProperties.size());
					_log.debug("templateTitles: " + StringUtil.merge(templateTitles, ","));
					_log.debug("templateContents: " + StringUtil.merge(templateContents, ","));
				}
				
			}
			
		} catch (Exception e) {
			// Any failure is only logged, so the view still renders, just without the
			// configuration attribute.
			_log.error(e);
		}

		super.render(renderRequest, renderResponse);
	}
	
	// Resource IDs are matched case-sensitively against the literals below, and anything unmatched
	// goes to MVCPortlet's own resource handling. A null resource ID would throw
	// NullPointerException from the string switch.
	@Override
	public void serveResource(
			ResourceRequest resourceRequest, ResourceResponse resourceResponse)
		throws IOException, PortletException {

		ThemeDisplay themeDisplay =
			(ThemeDisplay)resourceRequest.getAttribute(
				WebKeys.THEME_DISPLAY);

		String resourceID = resourceRequest.getResourceID();

		_log.debug("serveResource: " + resourceID);
		
		switch (resourceID) {
			case "getWidgetHTML":
				getWidgetHTML(resourceRequest, resourceResponse);
			break;
			case "getjournalContent":
				getJournalContent(resourceRequest, resourceResponse);
			break;
			case "getJournalSelectedTemplateKey":
				getJournalSelectedTemplateKey(resourceRequest, resourceResponse);
			break;
			case "getJournalTemplates":
				getJournalTemplates(resourceRequest, resourceResponse);
			break;
			case "mailingStatus":
				serveMailingStatuses(resourceRequest, resourceResponse);
			break;
			case "exportAddresseResource":
				exportAddresse(resourceRequest, resourceResponse);
			break;
			default:
				super.serveResource(resourceRequest, resourceResponse);
			break;
		}

	}
	
	// Returns the editable widget block for one article: escaped title, a template picker, and the
	// article rendered with the chosen template. When no block can be built, it returns a
	// not-found block instead.
	public void getWidgetHTML(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws IOException {
		
		_log.debug("getWidgetHTML");
		
		int classPK = ParamUtil.getInteger(resourceRequest, "classPK");
		String ddmTemplateKey = ParamUtil.getString(resourceRequest, "ddmTemplateKey");
		
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(resourceRequest);
		
		// The int classPK is widened to the long resource primary key. The call returns null when
		// no article exists, which leads to the not-found markup.
		JournalArticle journalArticle = JournalArticleLocalServiceUtil.fetchLatestArticle(classPK);
		
		String journalArticleDisplayContent = "";
		JournalArticleDisplay journalArticleDisplay = null;
		String htmlWidget = "";
		
		try {
			if(Validator.isNotNull(journalArticle)) {
				
				String ddmTemplateKeyJournal = journalArticle.getDDMTemplateKey();
				long structureId = journalArticle.getDDMStructureId();
				List<DDMTemplate> ddmTemplates = DDMTemplateLocalServiceUtil.getTemplates(structureId);
				
				// An empty ddmTemplateKey parameter means the article's own template is used for
				// the preview.
				String ddmTemplateKeyForDisplay = Validator.isNull(ddmTemplateKey) ? ddmTemplateKeyJournal : ddmTemplateKey;
				journalArticleDisplay = JournalArticleLocalServiceUtil.getArticleDisplay(themeDisplay.getScopeGroupId(),
						journalArticle.getArticleId(), ddmTemplateKeyForDisplay, "view", themeDisplay.getLanguageId(), themeDisplay);
				
				if(Validator.isNotNull(journalArticleDisplay) && Validator.isNotNull(journalArticleDisplay.getContent())) {
					journalArticleDisplayContent = journalArticleDisplay.getContent();	
				}
				
				// The picker always starts with the value -1, which stands for the abstract view
				// that getJournalContent builds by hand.
				String htmlTemplates = "<select class=\"ddmTemplateKey\" data-journalclasspk=\""+classPK+"\"><option value=\"-1\">"+LanguageUtil.get(httpServletRequest, "abstract")+"</option>";
				for(DDMTemplate ddmTemplate : ddmTemplates) {
					
					// If the request omits ddmTemplateKey and the article uses template key A, the
					// option for A is selected. If the request sends B, only B's option is
					// selected. If it sends -1, no structure template matches, so the browser
					// shows the first option, the abstract.
					boolean selectedTemplate = Validator.isNull(ddmTemplateKey) ? ddmTemplate.getTemplateKey().equals(ddmTemplateKeyJournal) : ddmTemplate.getTemplateKey().equals(ddmTemplateKey);
					String selected = selectedTemplate ? "selected" : "";
					htmlTemplates+="<option value=\""+ddmTemplate.getTemplateKey()+"\" "+selected+">"+ddmTemplate.getName(themeDisplay.getLocale())+"</option>";	
					
				}
				htmlTemplates+="</select>";
				
				// The title is HTML-escaped, but the display content is inserted as already
				// rendered HTML.
				htmlWidget = "<div class=\"journal-item p-3\">" +
					"<div class=\"remove-widget\"><img class=\"d-block\" src=\"/o/admin-theme/images/common/delete.png\" alt=\"Eliminar\" title=\"Eliminar\" /></div>" +
					"<div class=\"d-flex flex-wrap\"><h3 class=\"mr-3\">"+HtmlUtil.escape(journalArticle.getTitle(themeDisplay.getLocale()))+"</h3><div>"+htmlTemplates+"</div></div>" +
					"<div class=\"journal-content mt-3\">"+journalArticleDisplayContent+"</div>" +
				"</div>";
			}
		} catch (Exception e) {
			_log.error(e);
		}
		
		// htmlWidget stays empty when the article is missing or when a step above throws before it
		// is assigned. For example, classPK 0 yields the not-found message formatted with 0.
		if(Validator.isNull(htmlWidget)) {
			htmlWidget = "<div class=\"journal-item p-3\">" +
				"<div class=\"remove-widget\"><img class=\"d-block\" src=\"/o/admin-theme/images/common/delete.png\" alt=\"Eliminar\" title=\"Eliminar\" /></div>" +
				"<div class=\"journal-content mt-3\">" +
					"<div class=\"not-found\">"+LanguageUtil.format(httpServletRequest, "not-found-widget", new Object[] {classPK})+"</div>" +
				"</div>" +
			"</div>";
		}
		
		if(_log.isDebugEnabled()) {
			_log.debug("classPK: "+classPK);
			_log.debug("ddmTemplateKey: "+ddmTemplateKey);
			_log.debug("htmlWidget: "+htmlWidget);
		}
		
		// The fragment is written as raw HTML.
		PrintWriter writer = resourceResponse.getWriter();
		writer.print(htmlWidget);
		
	}
	
	// Renders one article's body, either as a hand-built abstract (key -1) or through a DDM
	// template. The locale can be chosen per request.
	public void getJournalContent(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws IOException {
		
		_log.debug("getJournalContent");
		
		int classPK = ParamUtil.getInteger(resourceRequest, "classPK");
		String ddmTemplateKey = ParamUtil.getString(resourceRequest, "ddmTemplateKey");
		
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		JournalArticle journalArticle = JournalArticleLocalServiceUtil.fetchLatestArticle(classPK);
		
		JournalArticleDisplay journalArticleDisplay = null;
		String journalArticleDisplayContent = "";
		
		// Falls back to the user's language when the locale parameter is absent.
		String locale = ParamUtil.getString(resourceRequest, "locale", themeDisplay.getLanguageId());
		
		if(Validator.isNotNull(journalArticle)) {
			
			// The abstract consists of the small image if present, then the escaped title, then
			// the description if it is non-empty.
			if("-1".equals(ddmTemplateKey)) {
				String title = HtmlUtil.escape(journalArticle.getTitle(locale));
				// The description may contain markup. Its text is extracted here and escaped again
				// on output, so only plain text reaches the page.
				String description = HtmlParserUtil.extractText(GetterUtil.getString(journalArticle.getDescription(locale)));
				String smallImageURL = GetterUtil.getString(journalArticle.getSmallImageURL());
				
				StringBundler sb = new StringBundler();
				sb.append("<div class=\"asset-content article\">");
				if(Validator.isNotNull(smallImageURL)) {
					sb.append("<img src=\"").append(HtmlUtil.escape(smallImageURL)).append("\" alt=\"").append(title).append("\" style=\"margin-bottom:15px;\"/>");
				}
				sb.append("<h3 class=\"title\" style=\"margin-bottom:10px;\">").append(title).append("</h3>");
				if(Validator.isNotNull(description)) {
					sb.append("<div class=\"abstract\" style=\"margin-bottom:10px;\">").append(HtmlUtil.escape(description)).append("</div>");
				}
				sb.append("</div>");
				
				journalArticleDisplayContent = sb.toString();
			} else {
				
				// With no key in the request, the article's own template is used.
				if(Validator.isNull(ddmTemplateKey)) {
					ddmTemplateKey = journalArticle.getDDMTemplateKey();
				}
				try {
					
					// If neither the request nor the article supplies a key, nothing is rendered
					// and the response body stays empty.
					if(Validator.isNotNull(ddmTemplateKey)) {
						journalArticleDisplay = JournalArticleLocalServiceUtil.getArticleDisplay(themeDisplay.getScopeGroupId(),
								journalArticle.getArticleId(), ddmTemplateKey, "view", locale, themeDisplay);
						
						if(Validator.isNotNull(journalArticleDisplay) && Validator.isNotNull(journalArticleDisplay.getContent())) {
							journalArticleDisplayContent = journalArticleDisplay.getContent();	
						}
					}
					
				} catch (Exception e) {
					// Rendering errors are logged, and an empty body is written.
					_log.error(e);
				}
			}
			
			
			if(_log.isDebugEnabled()) {
				_log.debug("classPK: "+classPK);
				_log.debug("ddmTemplateKey: "+ddmTemplateKey);
				_log.debug("journalArticle: "+journalArticle);
				_log.debug("journalArticleDisplayContent: "+journalArticleDisplayContent);
			}
			
			// Output happens only inside the article check, so a classPK with no article produces
			// an empty response without an error.
			PrintWriter writer = resourceResponse.getWriter();
			writer.print(journalArticleDisplayContent);
		}
		
	}
	
	// Returns a JSON array holding either one object with the article's template key or nothing,
	// when the article does not exist.
	public void getJournalSelectedTemplateKey(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws IOException {
		
		_log.debug("getJournalSelectedTemplateKey");
		
		int classPK = ParamUtil.getInteger(resourceRequest, "classPK");
		
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		JournalArticle journalArticle = JournalArticleLocalServiceUtil.fetchLatestArticle(classPK);
		
		JSONArray jsonArray = JSONFactoryUtil.createJSONArray();
		
		if(Validator.isNotNull(journalArticle)) {
			
			JSONObject jsonObject = JSONFactoryUtil.createJSONObject();
			jsonObject.put("selectedTemplateDDMTemplateKey", journalArticle.getDDMTemplateKey());
			
			jsonArray.put(jsonObject);
			
		}
		
		if(_log.isDebugEnabled()) {
			_log.debug("classPK: "+classPK);
			_log.debug("journalArticle: "+journalArticle);
			_log.debug("jsonArray: "+jsonArray.toString());
		}
		
		PrintWriter writer = resourceResponse.getWriter();
		writer.print(jsonArray.toString());
	}
	
	// Lists the templates of the article's structure as JSON objects with name, key and a flag
	// marking the article's current template. The array is empty when the article or its templates
	// are missing.
	public void getJournalTemplates(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws IOException {
		
		_log.debug("getJournalTemplates");
		
		int classPK = ParamUtil.getInteger(resourceRequest, "classPK");
		
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		JournalArticle journalArticle = JournalArticleLocalServiceUtil.fetchLatestArticle(classPK);
		
		JSONArray jsonArray = JSONFactoryUtil.createJSONArray();
		
		if(Validator.isNotNull(journalArticle)) {
			long structureId = journalArticle.getDDMStructureId();	
			List<DDMTemplate> ddmTemplates = DDMTemplateLocalServiceUtil.getTemplates(structureId);
			
			if(_log.isDebugEnabled()) {
				_log.debug("structureId: "+structureId);
				_log.debug("templates: "+ddmTemplates.size());
			}
			
			if(!ddmTemplates.isEmpty()) {
				for(DDMTemplate ddmTemplate : ddmTemplates) {
					JSONObject jsonObject = JSONFactoryUtil.createJSONObject();
					jsonObject.put("ddmTemplateName", ddmTemplate.getName(themeDisplay.getLocale()));
					jsonObject.put("ddmTemplateKey", ddmTemplate.getTemplateKey());
					// Exactly one entry is flagged when the article's key belongs to this
					// structure, otherwise none is.
					jsonObject.put("selectedTemplate", journalArticle.getDDMTemplateKey().equals(ddmTemplate.getTemplateKey()));
					
					jsonArray.put(jsonObject);
				}
				
			}
			
		}
		
		if(_log.isDebugEnabled()) {
			_log.debug("classPK: "+classPK);
			_log.debug("journalArticle: "+journalArticle);
			_log.debug("jsonArray: "+jsonArray.toString());
		}
		
		PrintWriter writer = resourceResponse.getWriter();
		writer.print(jsonArray.toString());
	}
	
	// Returns the status label markup and progress of each requested mailing, so the admin list
	// can refresh them without a page reload.
	public void serveMailingStatuses(
		ResourceRequest resourceRequest, ResourceResponse resourceResponse)
			throws IOException {
		
		// Reads repeated parameters such as mailingIds=5&mailingIds=9. With none, the loop does
		// nothing and an empty array is written.
		long[] mailingIds = ParamUtil.getLongValues(resourceRequest, "mailingIds");
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		PortletConfig portletConfig = (PortletConfig) resourceRequest.getAttribute("javax.portlet.config");
		
		JSONArray jsonArray = JSONFactoryUtil.createJSONArray();
		
		for(long mailingId : mailingIds) {
			
			// The lookup is restricted to the current scope group, so IDs from other sites, or
			// unknown IDs, are skipped silently. The output can therefore be shorter than the
			// input.
			Mailing mailing = MailingLocalServiceUtil.fetchByMailingIdAndGroupId(mailingId, themeDisplay.getScopeGroupId());
			
			if(Validator.isNotNull(mailing)) {
				
				JSONObject jsonObject = JSONFactoryUtil.createJSONObject();
				
				int progress = NewsletterUtil.getMailingProgress(mailing);
				
				jsonObject.put("mailingId", mailingId);
				jsonObject.put("progress", progress);
				jsonObject.put("status", mailing.getStatus());
				jsonObject.put("statusCssClass", NewsletterPortletKeys.getStatusCssClass(mailing.getStatus()));
				jsonObject.put("statusLabel", NewsletterPortletKeys.getStatusLabel(mailing.getStatus()));
				
				// At 100 the bar turns green (bg-success), at 0 it gets no extra class, and
				// anything between, for example 40, is animated and drawn at width:40%.
				String cssClassSuccess = progress == 100 ? "bg-success" : "progress-bar-animated";
				if(progress == 0) {
					cssClassSuccess = "";
				}
				// The status label key is translated through this portlet's resource bundle in the
				// user's locale.
				String html = "<div class=\"mb-1\" data-mailing-status=\""+mailing.getStatus()+"\"><span class=\"label "+NewsletterPortletKeys.getStatusCssClass(mailing.getStatus())+"\">"+LanguageUtil.get(getResourceBundle(themeDisplay.getLocale()), NewsletterPortletKeys.getStatusLabel(mailing.getStatus()))+"</span></div>";
				
				// A progress bar is added only for scheduled or paused mailings. Other statuses
				// show just the label.
				if(NewsletterUtil.isScheduled(mailing) || mailing.getStatus() == NewsletterPortletKeys.STATUS_PAUSED) {
					html += "<div class=\"progress mb-2\" >" + 
							"<div class=\"bar progress-bar progress-bar-striped "+cssClassSuccess+"\" role=\"progressbar\" aria-valuenow=\" "+progress+"\" aria-valuemin=\"0\" aria-valuemax=\"100\" style=\"width:"+progress+"% \"> " + 
							"<div>"+progress+"%</div>" +
							"</div>" +
						"</div>";
				}
				
				jsonObject.put("html", html);
				
				
				jsonArray.put(jsonObject);
				
			}
			
		}
		
		// The inherited writeJSON serialises the array to the response.
		writeJSON(resourceRequest, resourceResponse, jsonArray);
		
	}
	
	// Streams the scope group's subscriber addresses as a semicolon-separated users.csv with one
	// row per address: name, surname, email, language, gender, city, birth date and categories.
	public void exportAddresse(ResourceRequest resourceRequest, ResourceResponse resourceResponse) {
		_log.debug("exportAddresse");
		
		ThemeDisplay themeDisplay = (ThemeDisplay) resourceRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		// Only the current site's addresses are exported.
		List<Addresse> addresses = AddresseLocalServiceUtil.getByGroupId(themeDisplay.getScopeGroupId());
		
		File file = FileUtil.createTempFile();
		
		StringBuffer sb = new StringBuffer();
		
		// Birth dates are rendered as yyyy/MM/dd in the user's locale and time zone.
		DateFormat df = DateFormatFactoryUtil.getSimpleDateFormat("yyyy/MM/dd", themeDisplay.getLocale(), themeDisplay.getTimeZone());
		
		
		try {
			
			for(Addresse addresse : addresses) {
				sb.append(addresse.getName());
				sb.append(StringPool.SEMICOLON);
				sb.append(addresse.getSurname());
				sb.append(StringPool.SEMICOLON);
				sb.append(addresse.getEmail());
				sb.append(StringPool.SEMICOLON);
				sb.append(addresse.getLanguageId());
				sb.append(StringPool.SEMICOLON);
				sb.append(addresse.getGender());
				sb.append(StringPool.SEMICOLON);
				sb.append(addresse.getAddressCity());
				sb.append(StringPool.SEMICOLON);
				
				// A missing birth date leaves the column empty, but its separator is still
				// written, so the columns stay aligned.
				String birthDate = StringPool.BLANK;
				if(Validator.isNotNull(addresse.getBirthDate())) {
					birthDate = df.format(addresse.getBirthDate());
				}
				sb.append(birthDate);
				sb.append(StringPool.SEMICOLON);
				
				StringBuffer categoryNames = new StringBuffer();
				
				try {
					
					// A category lookup failure is logged, and the row is still written with an
					// empty last column.
					List<AssetCategory> assetCategories = AssetCategoryLocalServiceUtil.getCategories(Addresse.class.getName(), addresse.getAddresseId());
					for(AssetCategory assetCategory : assetCategories) {
						if(categoryNames.length() > 0) {
							categoryNames.append(StringPool.COMMA);
						}
						
						// Commas and semicolons are removed from each name so they cannot split
						// columns. For example, "News, Local" and "Sports" become "News
						// Local,Sports".
						String categoryName = assetCategory.getName().replace(StringPool.COMMA, StringPool.BLANK).replace(StringPool.SEMICOLON, StringPool.BLANK);
						categoryNames.append(categoryName);
					}
				} catch (SystemException e) {
					_log.error(e);
				}
				
				sb.append(categoryNames);
				sb.append(StringPool.NEW_LINE);
				
				// Each pass rewrites the file with the whole buffer so far, so after the last
				// address the file holds every row.
				FileUtil.write(file, sb.toString());
			}
			
			HttpServletRequest httpRequest = PortalUtil.getHttpServletRequest(resourceRequest);
			HttpServletResponse httpResponse = PortalUtil.getHttpServletResponse(resourceResponse);
			
			String fileName = "users.csv";
			
			String contentType = MimeTypesUtil.getContentType(fileName);
			
			// The MIME type is derived from the .csv file name, and the bytes are read back from
			// the temp file.
			ServletResponseUtil.sendFile(httpRequest, httpResponse, fileName, FileUtil.getBytes(file), contentType);
			
		} catch (IOException e) {
			// Only IOException is caught. After it is logged, no download is sent.
			_log.error(e);
		} finally {
			// The temp file is deleted whether or not sending succeeded.
			FileUtil.delete(file);
		}
		
	}
	
	// The static logger is shared by all handlers. Several debug dumps are guarded by
	// isDebugEnabled to avoid building large strings.
	private static Log _log = LogFactoryUtil.getLog(NewsletterAdminPortlet.class);
	
}
