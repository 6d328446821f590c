/*
 * Tells the asset framework how to load Addresse records. Given a primary key, it fetches the
 * entity through the local service and wraps it in an AddresseAssetRenderer tied to this module's
 * servlet context. The constructor marks the type as categorizable, linkable, searchable and
 * selectable, and links it to the admin portlet. Both dependencies are injected by OSGi references
 * before renderers are requested.
 */
package as.asac.newsletter.web.asset;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.service.AddresseLocalService;

import com.liferay.asset.kernel.model.AssetRenderer;
import com.liferay.asset.kernel.model.AssetRendererFactory;
import com.liferay.asset.kernel.model.BaseAssetRendererFactory;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.resource.bundle.ResourceBundleLoaderUtil;

import javax.servlet.ServletContext;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(immediate = true, property = {
		"javax.portlet.name=as_asac_newsletter_web_NewsletterAdminPortlet" }, service = AssetRendererFactory.class)
public class AddresseAssetRendererFactory extends BaseAssetRendererFactory<Addresse> {

	public AddresseAssetRendererFactory() {
		setClassName(Addresse.class.getName());
		setCategorizable(true);
		setLinkable(true);
		setPortletId("as_asac_newsletter_web_NewsletterAdminPortlet");
		setSearchable(true);
		setSelectable(true);
	}

	@Override
	public AssetRenderer<Addresse> getAssetRenderer(long classPK, int type)
			throws PortalException, SystemException {
		
		// The Service Builder getter throws a PortalException when no record has this key, so
		// missing records never get a renderer.
		Addresse addresse = _addresseLocalService.getAddresse(classPK);

		AddresseAssetRenderer addresseAssetRenderer = new AddresseAssetRenderer(addresse,
				ResourceBundleLoaderUtil.getResourceBundleLoaderByBundleSymbolicName("as.asac.newsletter.web"));
		
		
		// The requested type (latest or latest approved) is kept on the renderer. The servlet
		// context lets the JSP renderer resolve paths such as /html/asset/addresse/abstract.jsp
		// inside this module.
		addresseAssetRenderer.setAssetRendererType(type);
		addresseAssetRenderer.setServletContext(_servletContext);

		return addresseAssetRenderer;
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
	protected void setAddresseLocalService(AddresseLocalService addresseLocalService) {
		_addresseLocalService = addresseLocalService;
	}

	// Selects the servlet context of the web bundle with this module's symbolic name, the same
	// name used for the resource bundle loader.
	@Reference(target = "(osgi.web.symbolicname=as.asac.newsletter.web)", unbind = "-")
	public void setServletContext(ServletContext servletContext) {
		_servletContext = servletContext;
	}

	private ServletContext _servletContext;
	private AddresseLocalService _addresseLocalService;

	public static final String CLASS_NAME = Addresse.class.getName();
	public static final String TYPE = "addresse";	
}
