/*
 * Renders the public newsletter view, and it puts one bulletin into the request before the view
 * JSP runs whenever the request names a bulletin by uuid. Resource requests are answered with the
 * captcha image, whatever the resource id.
 */
package as.asac.newsletter.web.portlet;

import as.asac.newsletter.service.BulletinLocalServiceUtil;
import as.asac.newsletter.web.constants.NewsletterPortletKeys;

import com.liferay.captcha.util.CaptchaUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.osgi.service.component.annotations.Component;

/**
 * Public newsletter portlet: subscribe and unsubscribe forms, and the view of one bulletin named
 * by the bulletinUuid parameter.
 */
@Component(
	property = {
		"com.liferay.portlet.display-category=category.collaboration",
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.instanceable=true",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/html/viewer/view.jsp",
		"javax.portlet.name=" + NewsletterPortletKeys.NEWSLETTERVIEWER_PORTLET_ID,
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.security-role-ref=guest,power-user,user",
		"javax.portlet.version=3.0"
	},
	service = Portlet.class
)
public class NewsletterViewerPortlet extends MVCPortlet {

	@Override
	public void render(
			RenderRequest renderRequest, RenderResponse renderResponse)
		throws IOException, PortletException {

		String bulletinUuid = ParamUtil.getString(renderRequest, "bulletinUuid");

		// A missing or blank bulletinUuid sets no attribute. Otherwise the lookup is limited to
		// the scope group of the current page.
		if (Validator.isNotNull(bulletinUuid)) {
			ThemeDisplay themeDisplay = (ThemeDisplay)renderRequest.getAttribute(
				WebKeys.THEME_DISPLAY);

			renderRequest.setAttribute(
				NewsletterPortletKeys.ATTRIBUTE_BULLETIN,
				BulletinLocalServiceUtil.fetchBulletinByUuidAndGroupId(
					bulletinUuid, themeDisplay.getScopeGroupId()));
		}

		// The attribute is set before super.render, so the JSP can read it.
		super.render(renderRequest, renderResponse);
	}

	/**
	 * Serves the captcha image that the subscribe form shows and AddresseValidator checks.
	 */
	@Override
	public void serveResource(
			ResourceRequest resourceRequest, ResourceResponse resourceResponse)
		throws IOException, PortletException {

		// Any failure while writing the image is passed on wrapped in a PortletException.
		try {
			CaptchaUtil.serveImage(
				PortalUtil.getHttpServletRequest(resourceRequest),
				PortalUtil.getHttpServletResponse(resourceResponse));
		}
		catch (Exception exception) {
			throw new PortletException(exception);
		}
	}

}
