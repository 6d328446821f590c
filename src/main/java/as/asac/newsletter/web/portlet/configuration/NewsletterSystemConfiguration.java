/*
 * Declares newsletter settings kept once for the whole system rather than per instance, with two
 * optional Long values.
 */
package as.asac.newsletter.web.portlet.configuration;

import aQute.bnd.annotation.metatype.Meta;

import com.liferay.portal.configuration.metatype.annotations.ExtendedObjectClassDefinition;

/**
 * <p> Newsletter System Configuration </p>
 */
@ExtendedObjectClassDefinition(
		category = "Asac",
		scope = ExtendedObjectClassDefinition.Scope.SYSTEM
	)
@Meta.OCD(
		id = NewsletterSystemConfiguration.PID,
		localization = "content/Language",
		name = "configuration.newsletter.name"
	)
public interface NewsletterSystemConfiguration {
	
	public static final String PID =
			"as.asac.newsletter.web.portlet.configuration.NewsletterSystemConfiguration";
	
	/**
	 * Not required: when no value is stored, taskMaxElements resolves to 20.
	 */
	@Meta.AD(
			required = false,
			deflt = "20",
			name = "configuration.taskMaxElements",
			type = Meta.Type.Long
		)
	public Long taskMaxElements();
	
	/**
	 * Also optional: when no value is stored, taskSleep resolves to 2000.
	 */
	@Meta.AD(
			required = false,
			deflt = "2000",
			name = "configuration.taskSleep",
			type = Meta.Type.Long
		)
	public Long taskSleep();
}
