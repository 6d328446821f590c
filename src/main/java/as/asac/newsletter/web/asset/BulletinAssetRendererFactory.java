/*
 * Tells the asset framework how to load Bulletin records. Given a primary key, it fetches the
 * bulletin through the local service and wraps it in a BulletinAssetRenderer tied to this module's
 * servlet context. The constructor marks the type as categorizable, linkable, searchable and
 * selectable, and assigns it to the viewer portlet. Its dependencies are injected by OSGi
 * references.
 */
package as.asac.newsletter.web.asset;

import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.service.BulletinLocalService;

import com.liferay.asset.kernel.model.AssetRenderer;
import com.liferay.asset.kernel.model.AssetRendererFactory;
import com.liferay.asset.kernel.model.BaseAssetRendererFactory;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.resource.bundle.ResourceBundleLoaderUtil;

import javax.servlet.ServletContext;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * Registered under both the admin and viewer portlet names. The factory's own portlet id is still
 * the viewer, as set in the constructor.
 */
@Component(immediate = true, property = {
		"javax.portlet.name=as_asac_newsletter_web_NewsletterAdminPortlet",
		"javax.portlet.name=as_asac_newsletter_web_NewsletterViewerPortlet" }, service = AssetRendererFactory.class)
public class BulletinAssetRendererFactory extends BaseAssetRendererFactory<Bulletin> {

	public BulletinAssetRendererFactory() {
		setClassName(Bulletin.class.getName());
		setCategorizable(true);
		setLinkable(true);
		setPortletId("as_asac_newsletter_web_NewsletterViewerPortlet");
		setSearchable(true);
		setSelectable(true);
	}

	@Override
	public AssetRenderer<Bulletin> getAssetRenderer(long classPK, int type)
			throws PortalException, SystemException {
		
		// Throws a PortalException when no bulletin has this key, so no renderer is built for it.
		Bulletin bulletin = _bulletinLocalService.getBulletin(classPK);

		BulletinAssetRenderer bulletinAssetRenderer = new BulletinAssetRenderer(bulletin,
				ResourceBundleLoaderUtil.getResourceBundleLoaderByBundleSymbolicName("as.asac.newsletter.web"));
				
		
		// Stores the requested version type. The servlet context lets the renderer resolve
		// /html/asset/bulletin JSPs inside this module.
		bulletinAssetRenderer.setAssetRendererType(type);
		bulletinAssetRenderer.setServletContext(_servletContext);

		return bulletinAssetRenderer;
	}
	
	@Override
	public String getClassName() {
		return CLASS_NAME;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Reference(unbind = "-")
	protected void setBulletinLocalService(BulletinLocalService bulletinLocalService) {
		_bulletinLocalService = bulletinLocalService;
	}

	// Matches the web bundle with this module's symbolic name, the same name passed to the
	// resource bundle loader.
	@Reference(target = "(osgi.web.symbolicname=as.asac.newsletter.web)", unbind = "-")
	public void setServletContext(ServletContext servletContext) {
		_servletContext = servletContext;
	}

	private ServletContext _servletContext;
	private BulletinLocalService _bulletinLocalService;

	public static final String CLASS_NAME = Bulletin.class.getName();
	public static final String TYPE = "bulletin";	
}
