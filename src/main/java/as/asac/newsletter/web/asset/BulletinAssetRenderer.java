/*
 * Adapts one Bulletin to the asset framework for asset lists, search and trash. The title comes
 * from the bulletin's localized asset title. Both summaries use its asset description, falling
 * back to the subject. Viewing in context opens the viewer portlet with the bulletin's uuid.
 * Rendering goes through include, which puts the entity on the request before the base class
 * dispatches to a JSP under /html/asset/bulletin/.
 */
package as.asac.newsletter.web.asset;

import as.asac.newsletter.model.Bulletin;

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
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Locale;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BulletinAssetRenderer extends BaseJSPAssetRenderer<Bulletin> implements TrashRenderer {
	
	private static Log _log = LogFactoryUtil.getLog(BulletinAssetRenderer.class.getName());

	public BulletinAssetRenderer(Bulletin bulletin, ResourceBundleLoader resourceBundleLoader) {
		_bulletin = bulletin;

		_resourceBundleLoader = resourceBundleLoader;
	}

	@Override
	public long getClassPK() {
		// The factory later receives this key as classPK to reload the same bulletin.
		return _bulletin.getBulletinId();
	}

	@Override
	public long getGroupId() {
		return _bulletin.getGroupId();
	}

	@Override
	public String getClassName() {
		return CLASS_NAME;
	}

	@Override
	public String getSearchSummary(Locale locale) {
		// Uses the subject when Validator finds the localized description null or empty. For
		// example, an empty description with subject "Spring issue" yields "Spring issue". The
		// description is read twice, once for the test and once for the result.
		return Validator.isNotNull(_bulletin.getAssetDescription(locale))? _bulletin.getAssetDescription(locale) : _bulletin.getSubject(locale);
	}
	
	@Override
	public String getTitle(Locale locale) {
		return _bulletin.getAssetTitle(locale);
	}

	@Override
	public long getUserId() {
		return _bulletin.getUserId();
	}

	@Override
	public String getUserName() {
		return _bulletin.getUserName();
	}

	@Override
	public String getUuid() {
		return _bulletin.getUuid();
	}

	/**
	 * Builds a render-phase URL to the viewer portlet with layout id 0, in exclusive state so that
	 * only the portlet's output is returned. The bulletin is identified by uuid in "bulletinUuid",
	 * not by its numeric id.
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
			"as_asac_newsletter_web_NewsletterViewerPortlet",
			0L,
			PortletRequest.RENDER_PHASE);
			
			previewURL.setWindowState(LiferayWindowState.EXCLUSIVE);
	
			previewURL.setParameter("bulletinUuid", _bulletin.getUuid());
		
		return previewURL.toString();
		
	}

	@Override
	public String getSummary(
		PortletRequest portletRequest, PortletResponse portletResponse) {
		
		// The locale comes from the request's theme display, so the summary follows the current
		// user's language. A missing attribute causes a NullPointerException.
		ThemeDisplay themeDisplay = (ThemeDisplay)portletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		Locale locale = themeDisplay.getLocale();
		
		return Validator.isNotNull(_bulletin.getAssetDescription(locale))? _bulletin.getAssetDescription(locale) : _bulletin.getSubject(locale);
	}


	/**
	 * Only the abstract and full content templates have JSPs; for example "abstract" maps to
	 * /html/asset/bulletin/abstract.jsp. Other templates return null, and a null template throws.
	 */
	public String getJspPath(HttpServletRequest httpServletRequest, String template) {
		if (template.equals(TEMPLATE_ABSTRACT) || template.equals(TEMPLATE_FULL_CONTENT)) {
			return "/html/asset/bulletin/" + template + ".jsp";
		}
		return null;
	}

	@Override
	public boolean include(
		HttpServletRequest request, HttpServletResponse response, String template)
		throws Exception {

		// This must be set before dispatch, because the JSP reads the entity from the "bulletin"
		// attribute.
		request.setAttribute("bulletin", _bulletin);

		return super.include(request, response, template);
	}

	@Override
	public Bulletin getAssetObject() {
		return _bulletin;
	}

	@Override
	public String getPortletId() {
		// Resolves through the creating factory, which sets the viewer portlet as its id.
		AssetRendererFactory<Bulletin> assetRenderFactory = getAssetRendererFactory();
		return assetRenderFactory.getPortletId();
	}

	@Override
	public String getType() {
		// Shares the factory constant "bulletin", so both sides report the same type key.
		return BulletinAssetRendererFactory.TYPE;
	}
	

	private Bulletin _bulletin;
	private final ResourceBundleLoader _resourceBundleLoader;
	
	public static final String CLASS_NAME = Bulletin.class.getName();	
}
