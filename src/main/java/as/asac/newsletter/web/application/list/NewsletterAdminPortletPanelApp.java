/*
 * Adds the newsletter admin portlet to the site administration menu, in the site apps category at
 * order 100. OSGi injects the portlet matched by name into _portlet. getPortletId returns that
 * same name, so the filter and the id must stay in step. Whether the entry is shown is decided by
 * the base class.
 */
package as.asac.newsletter.web.application.list;

import com.liferay.application.list.BasePanelApp;
import com.liferay.application.list.PanelApp;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.security.permission.PermissionChecker;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
	immediate = true,
	property = {
		"panel.app.order:Integer=100",
		"panel.category.key=site_administration.site-apps"
	},
	service = PanelApp.class
)
public class NewsletterAdminPortletPanelApp extends BasePanelApp  {	

	// The target filter must match the id returned by getPortletId. The reference is mandatory, so
	// this immediate component only activates once a portlet with that name is registered.
	@Reference(
		target = "(javax.portlet.name=as_asac_newsletter_web_NewsletterAdminPortlet)",
		unbind = "-"
	)
	private Portlet _portlet;

	@Override
	public String getPortletId() {
		return "as_asac_newsletter_web_NewsletterAdminPortlet";
	}

	@Override
	public Portlet getPortlet() {
		return _portlet;
	}

	// Delegates unchanged to BasePanelApp, so visibility follows the base permission check on the
	// portlet.
	@Override
	public boolean isShow(PermissionChecker permissionChecker, Group group)
			throws PortalException {
		return super.isShow(permissionChecker, group);
	}
}
