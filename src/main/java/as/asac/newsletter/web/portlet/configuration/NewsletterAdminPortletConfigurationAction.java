package as.asac.newsletter.web.portlet.configuration;

/**
 * <p> Newsletter Admin Portlet Configuration Action </p>
 */
public class NewsletterAdminPortletConfigurationAction {
	
	
}
