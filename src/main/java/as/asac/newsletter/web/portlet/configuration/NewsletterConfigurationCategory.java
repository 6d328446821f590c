package as.asac.newsletter.web.portlet.configuration;

import com.liferay.configuration.admin.category.ConfigurationCategory;

import org.osgi.service.component.annotations.Component;

/**
 * <p> Portlet configuration Category </p>
 */
@Component(
		service = ConfigurationCategory.class
	)
public class NewsletterConfigurationCategory implements ConfigurationCategory {

	@Override
	public String getCategoryIcon() {
		return "home";
	}

	@Override
	public String getCategorySection() {
		return "platform";
	}

	@Override
	public String getCategoryKey() {
		// This key must match the category value in the ExtendedObjectClassDefinition annotations
		// so both configurations are listed under it.
		return "Asac";
	}

}
