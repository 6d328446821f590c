/*
 * Adapts one Addresse record to the asset framework so that asset lists, search and trash can show
 * it. The factory builds one renderer per record. Most getters read straight from the wrapped
 * entity, and the e-mail serves as the title. Summaries are empty. Rendering goes through include,
 * which puts the entity on the request before the base class dispatches to the JSP chosen by
 * getJspPath under /html/asset/addresse/.
 */
package as.asac.newsletter.web.asset;

import as.asac.newsletter.model.Addresse;

import com.liferay.asset.kernel.model.AssetRendererFactory;
import com.liferay.asset.kernel.model.BaseJSPAssetRenderer;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.resource.bundle.ResourceBundleLoader;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.trash.TrashRenderer;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Locale;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddresseAssetRenderer extends BaseJSPAssetRenderer<Addresse> implements TrashRenderer {
	
	private static Log _log = LogFactoryUtil.getLog(AddresseAssetRenderer.class.getName());

	public AddresseAssetRenderer(Addresse addresse, ResourceBundleLoader resourceBundleLoader) {
		_addresse = addresse;

		_resourceBundleLoader = resourceBundleLoader;
	}

	@Override
	public long getClassPK() {
		// This key is what the factory later receives as classPK in getAssetRenderer to load the
		// same record again.
		return _addresse.getAddresseId();
	}

	@Override
	public long getGroupId() {
		return _addresse.getGroupId();
	}

	@Override
	public String getClassName() {
		return CLASS_NAME;
	}

	@Override
	public String getSearchSummary(Locale locale) {
		// Always empty, so Addresse records add no summary text to search results.
		return "";
	}
	
	@Override
	public String getTitle(Locale locale) {
		return _addresse.getEmail();
	}

	@Override
	public long getUserId() {
		return _addresse.getUserId();
	}

	@Override
	public String getUserName() {
		return _addresse.getUserName();
	}

	@Override
	public String getUuid() {
		return _addresse.getUuid();
	}

	/**
	 * Builds a render-phase URL to the admin portlet with layout id 0. The exclusive window state
	 * makes the response the portlet's own output without page decoration. The record is
	 * identified by its uuid, sent in the "bulletinUuid" parameter.
	 */
	@Override
	public String getURLViewInContext(
		LiferayPortletRequest liferayPortletRequest,
		LiferayPortletResponse liferayPortletResponse, 
		String noSuchEntryRedirect)
		throws Exception {
		
		_log.debug("getURLViewInContext");
		
		ThemeDisplay themeDisplay = (ThemeDisplay)liferayPortletRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		LiferayPortletURL previewURL = PortletURLFactoryUtil.create(
			liferayPortletRequest, 
			"as_asac_newsletter_web_NewsletterAdminPortlet",
			0L,
			PortletRequest.RENDER_PHASE);
			
			previewURL.setWindowState(LiferayWindowState.EXCLUSIVE);
	
			previewURL.setParameter("bulletinUuid", _addresse.getUuid());
		
		return previewURL.toString();
		
	}

	/**
	 * Always returns an empty string. A request without the theme display attribute fails with a
	 * NullPointerException before that point.
	 */
	@Override
	public String getSummary(
		PortletRequest portletRequest, PortletResponse portletResponse) {
		
		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		Locale locale = themeDisplay.getLocale();
		
		return "";
	}

	/**
	 * Only the abstract and full content templates map to a JSP; for example "abstract" gives
	 * /html/asset/addresse/abstract.jsp. Any other template yields null, meaning no JSP for it. A
	 * null template throws a NullPointerException.
	 */
	public String getJspPath(HttpServletRequest httpServletRequest, String template) {

		if (template.equals(TEMPLATE_ABSTRACT) || template.equals(TEMPLATE_FULL_CONTENT)) {

			return "/html/asset/addresse/" + template + ".jsp";
		}

		return null;
	}

	@Override
	public boolean include(
		HttpServletRequest request, HttpServletResponse response, String template)
		throws Exception {

		// This must be set before super.include dispatches, because the JSP reads the entity from
		// the "addresse" request attribute.
		request.setAttribute("addresse", _addresse);

		return super.include(request, response, template);
	}

	@Override
	public Addresse getAssetObject() {
		return _addresse;
	}

	@Override
	public String getPortletId() {
		// The id comes from the factory that created this renderer, which is the admin portlet id
		// set in its constructor.
		AssetRendererFactory<Addresse> assetRenderFactory = getAssetRendererFactory();
		return assetRenderFactory.getPortletId();
	}

	@Override
	public String getType() {
		// Shares the factory's constant, so renderer and factory both report "addresse".
		return AddresseAssetRendererFactory.TYPE;
	}
	

	private Addresse _addresse;
	private final ResourceBundleLoader _resourceBundleLoader;
	
	public static final String CLASS_NAME = Addresse.class.getName();	
}
