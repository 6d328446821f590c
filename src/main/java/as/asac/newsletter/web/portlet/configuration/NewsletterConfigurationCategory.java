/*
 * Registers an OSGi ConfigurationCategory so configuration screens tagged with its key are grouped
 * under it in the configuration admin. Each getter returns a constant from NewsletterPortletKeys,
 * setting the category's icon, its section and its key.
 */
package as.asac.newsletter.web.portlet.configuration;

import as.asac.newsletter.web.constants.NewsletterPortletKeys;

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
		return NewsletterPortletKeys.CONFIGURATION_CATEGORY_ICON_HOME;
	}

	@Override
	public String getCategorySection() {
		return NewsletterPortletKeys.CONFIGURATION_CATEGORY_SECTION_PLATFORM;
	}

	@Override
	public String getCategoryKey() {
		return NewsletterPortletKeys.CONFIGURATION_CATEGORY_KEY_ASAC;
	}

}
