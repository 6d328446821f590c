/*
 * Replaces the default configuration admin form for the NewsletterInstanceConfiguration PID with a
 * custom JSP, and turns what that JSP submits back into the single "templates" value. render looks
 * up the company-scoped configuration for the current company, puts it in a request attribute and
 * renders /html/admin/config-instance.jsp from this bundle's servlet context. On save,
 * getRequestParameters reads the posted row indexes and builds a JSON array with one entry per
 * complete row. Each entry holds a title and its per-locale content, and the array is returned as
 * a string under "templates", the attribute declared in NewsletterInstanceConfiguration.
 */
package as.asac.newsletter.web.portlet.configuration;

import com.liferay.configuration.admin.display.ConfigurationFormRenderer;
import com.liferay.frontend.taglib.servlet.taglib.util.JSPRenderer;
import com.liferay.portal.configuration.metatype.annotations.ExtendedObjectClassDefinition;
import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.cm.Configuration;
import org.osgi.service.cm.ConfigurationAdmin;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * <p> Modify config form </p>
 */
@Component(immediate = true, service = ConfigurationFormRenderer.class)
public class NewsletterConfigurationFormRenderer
	implements ConfigurationFormRenderer{

	/**
	 * The returned name equals the PID declared on NewsletterInstanceConfiguration, which is what
	 * ties this renderer to that configuration.
	 */
	@Override
	public String getPid() {
		return NewsletterInstanceConfiguration.class.getName();
	}

	/**
	 * <p> Establecemos los parametros de las plantillas que vamos a guardar como json en la configuración </p>
	 * @param request
	 * @return
	 */
	@Override
	public Map<String, Object> getRequestParameters(HttpServletRequest request) {
		_log.debug("getRequestParameters");
		
		String templates = "";
		JSONArray jsonArrayTemplates = JSONFactoryUtil.createJSONArray();
		
		//Cogemos todos los rowIndexes de las plantillas
		int[] rowIndexesTemplates = ParamUtil.getIntegerValues(request, "rowIndexesTemplates");
		
		// Each posted index names one row, so indexes 0 and 3 read templateTitle0/templateContent0
		// and templateTitle3/templateContent3, even when the rows between them were removed in the
		// form.
		for (int rowIndexesTemplate : rowIndexesTemplates) {
			String templateTitle = ParamUtil.getString(request, "templateTitle"+rowIndexesTemplate);
			Map<Locale,String> templateContent = LocalizationUtil.getLocalizationMap(request, "templateContent"+rowIndexesTemplate);
			JSONObject jsonObjectTemplate = JSONFactoryUtil.createJSONObject();
			
			_log.debug("templateTitle: "+templateTitle);
			_log.debug("templateContent: "+templateContent);
			
			// Rows without a title or content are skipped silently; if every row is skipped, the
			// saved value is "[]".
			if(Validator.isNotNull(templateTitle) && Validator.isNotNull(templateContent)) {
			
				JSONArray jsonArrayTemplate = JSONFactoryUtil.createJSONArray();
				
				for(Map.Entry<Locale, String> entry : templateContent.entrySet()){
					Locale locale = entry.getKey();
					String content = LocalizationUtil.getLocalization(entry.getValue(), String.valueOf(locale));
					
					JSONObject jsonObjectContent = JSONFactoryUtil.createJSONObject();
	
					// The shape of one stored template is {"templateTitle": title,
					// "templateContent": [{"locale": locale, "content": text}, ...]}, with one
					// inner object per locale in the map.
					jsonObjectContent.put("locale", locale);
					jsonObjectContent.put("content", content);
					
					jsonArrayTemplate.put(jsonObjectContent);
					
					_log.debug("Locale: "+locale+", Content: "+content);
				}
				jsonObjectTemplate.put("templateTitle",templateTitle);
				jsonObjectTemplate.put("templateContent",jsonArrayTemplate);

				jsonArrayTemplates.put(jsonObjectTemplate);
			}
		}
		if(_log.isDebugEnabled()) {
			_log.debug("jsonArrayTemplates: "+jsonArrayTemplates.toString());
		}
		// The returned map carries only the "templates" key, holding the serialized array rather
		// than a JSON object.
		return new HashMap<String, Object>() {
			{
				put("templates", jsonArrayTemplates.toString());
			}
		};
	}
	
	@Override
	public void render(
			HttpServletRequest request, HttpServletResponse response)
		throws IOException {
		_log.debug("render");
		try {
			ThemeDisplay themeDisplay =
					(ThemeDisplay)request.getAttribute(
						WebKeys.THEME_DISPLAY);

			// Company-scoped values live as factory configurations under the PID with ".scoped"
			// appended. The filter keeps the one whose company scope property equals the current
			// company, so company 20101 yields a last clause ending in =20101.
			Configuration[] configurations =
				_configurationAdmin.listConfigurations(
					String.format(
						"(&(service.factoryPid=%s)(%s=%d))",
						NewsletterInstanceConfiguration.class.getName() +
							".scoped",
						ExtendedObjectClassDefinition.Scope.COMPANY.
							getPropertyKey(),
						themeDisplay.getCompanyId()));

			// ConfigurationAdmin.listConfigurations returns null when nothing matches, hence the
			// null check before indexing. Only the first match is exposed, and with none the
			// attribute is simply not set.
			if (Validator.isNotNull(configurations) &&
				(configurations.length > 0)) {

				request.setAttribute(
					NewsletterInstanceConfiguration.class.getName(),
					configurations[0]);
			}

			_jspRenderer.renderJSP(
				_servletContext, request, response,
				"/html/admin/config-instance.jsp");
		}
		catch (Exception exception) {
			// Any failure, including a request without a ThemeDisplay attribute, is rethrown as an
			// IOException.
			throw new IOException(
				"Unable to render configuration.jsp", exception);
		}
	}
	
	
	private static final Log _log = LogFactoryUtil.getLog(
			NewsletterConfigurationFormRenderer.class);
	
	@Reference
	private JSPRenderer _jspRenderer;
	
	@Reference
	private ConfigurationProvider _configurationProvider;

	@Reference
	private ConfigurationAdmin _configurationAdmin;
	
	/**
	 * The target filter binds this module's own servlet context, so renderJSP resolves the JSP
	 * path inside this bundle.
	 */
	@Reference(
		target = "(osgi.web.symbolicname=as.asac.newsletter.web)",
		unbind = "-"
	)
	private ServletContext _servletContext;

}
