/*
 * Points the configuration admin at NewsletterInstanceConfiguration as the form definition for the
 * configuration whose PID is given in the configurationPid property. That property string must
 * stay equal to the interface's PID constant, or the declaration is attached to nothing.
 */
package as.asac.newsletter.web.portlet.configuration;

import com.liferay.configuration.admin.definition.ConfigurationDDMFormDeclaration;

import org.osgi.service.component.annotations.Component;

/**
 * <p> Portlet configuration DDM declarations </p>
 */
@Component(
		property = "configurationPid=as.asac.newsletter.web.portlet.configuration.NewsletterInstanceConfiguration",
		service = ConfigurationDDMFormDeclaration.class
	)
public class NewsletterConfigurationDDMFormDeclaration
	implements ConfigurationDDMFormDeclaration{

	@Override
	public Class<?> getDDMFormClass() {
		return NewsletterInstanceConfiguration.class;
	}

}
