/*
 * Declares the newsletter settings kept separately for each portal instance, listed under the
 * "Asac" category. Its one attribute, templates, holds the JSON array string built by
 * NewsletterConfigurationFormRenderer, and it defaults to empty.
 */
package as.asac.newsletter.web.portlet.configuration;

import aQute.bnd.annotation.metatype.Meta;

import com.liferay.portal.configuration.metatype.annotations.ExtendedObjectClassDefinition;

import org.osgi.annotation.versioning.ProviderType;

/**
 * <p> Newsletter instance configuration </p>
 */
@ExtendedObjectClassDefinition(
		category = "Asac",
		scope = ExtendedObjectClassDefinition.Scope.COMPANY
	)
@Meta.OCD(
		id = NewsletterInstanceConfiguration.PID,
		localization = "content/Language",
		name = "configuration.newsletter.name",
		description = "newsletter-template-configuration-description"
	)
@ProviderType
public interface NewsletterInstanceConfiguration {

	/**
	 * The value is the interface's fully qualified name, which the form renderer and the DDM
	 * declaration both use to find this configuration.
	 */
	public static final String PID =
			"as.asac.newsletter.web.portlet.configuration.NewsletterInstanceConfiguration";

	@Meta.AD(
			deflt = "",
			name = "templates",
			type = Meta.Type.String
		)
	public String templates();

}
