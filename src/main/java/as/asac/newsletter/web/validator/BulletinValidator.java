/*
 * Reads the bulletin editor form into a Bulletin, covering its localized texts, per-locale body,
 * layout settings and asset publication fields. Only a missing name or subject, or an unparseable
 * publish date, adds SessionErrors keys. Other bad input is logged or defaulted. The publish date
 * and the visible flag together choose the asset's workflow status and its publish date. The same
 * Bulletin instance is changed in place and returned.
 */
package as.asac.newsletter.web.validator;

import as.asac.newsletter.model.Bulletin;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONException;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

public class BulletinValidator {
	public static Bulletin validate(Bulletin bulletin, ActionRequest actionRequest, ActionResponse response) throws SystemException {
		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		// Collects the layout values that are stored together as the bulletin's typeSettings
		// string.
		UnicodeProperties unicodeProperties = new UnicodeProperties(true);
		
		// Propriedades del bulletin
		
		Map<Locale, String> bodyMap = new HashMap<Locale, String>();

		
		// Propiedades del asset
		Date assetPublishDate = null;
		Date now = new Date();
		// This draft status is always overwritten by the publish-state branch below.
		int assetStatus = WorkflowConstants.STATUS_DRAFT;
		
		String jsonArrayBody = ParamUtil.getString(actionRequest, "jsonArrayBody");
		String gridstackItemsSerialized = ParamUtil.getString(actionRequest, "gridstackItemsSerialized");
		String numberOfColumns = ParamUtil.getString(actionRequest, "numberOfColumns");
		String selectedTemplateBase = ParamUtil.getString(actionRequest, "selectedTemplateBase");
		String assetImage = ParamUtil.getString(actionRequest, "assetImage");
		String assetPublishDateString = ParamUtil.getString(actionRequest, "assetPublishDate");
		String assetPublishTimeString = ParamUtil.getString(actionRequest, "assetPublishTime");
		boolean assetVisible = ParamUtil.getBoolean(actionRequest, "assetVisible", false);
		
		// Localizaciones Bulletin y Asset
		Map<Locale, String> nameMap = LocalizationUtil.getLocalizationMap(actionRequest, "name");
		// The localization maps are built from the request's per-locale parameters, so a map is
		// empty when no locale value was sent.
		Map<Locale, String> subjectMap = LocalizationUtil.getLocalizationMap(actionRequest, "subject");		
		Map<Locale, String> assetDescription = LocalizationUtil.getLocalizationMap(actionRequest, "assetDescription");
		Map<Locale, String> assetTitle = LocalizationUtil.getLocalizationMap(actionRequest, "assetTitle");
		
		
		if(nameMap.isEmpty()){
			SessionErrors.add(actionRequest, "error-name-required");
		}
		
		if(subjectMap.isEmpty()){
			SessionErrors.add(actionRequest, "error-subject-required");
		}
						
		unicodeProperties.put("selectedTemplateBase", selectedTemplateBase);
		unicodeProperties.put("numberOfColumns", numberOfColumns);
		unicodeProperties.put("gridstackItemsSerialized", gridstackItemsSerialized);		
		
		try {
			// The body arrives as a JSON array of objects with "locale" and "content" keys.
			JSONArray templateContentArray = JSONFactoryUtil.createJSONArray(jsonArrayBody);
		
			for(int i = 0; i < templateContentArray.length(); i++){
				JSONObject jsonObject = templateContentArray.getJSONObject(i);
				
				String localeString = jsonObject.getString("locale");
				String content = jsonObject.getString("content");
						
				// Underscored ids are turned into language tags, so "es_ES" becomes "es-ES" before
				// the lookup. When two entries have the same locale, the later one wins.
				Locale locale = Locale.forLanguageTag(localeString.replace('_', '-'));		
				bodyMap.put(locale, content);  
			}
		} catch (JSONException e) {
			_log.error(e);
		}
			    
		
		if(Validator.isNotNull(assetPublishDateString)){
			DateFormat dateFormat = DateFormatFactoryUtil.getSimpleDateFormat( "dd/MM/yyyy HH:mm", themeDisplay.getLocale(), themeDisplay.getTimeZone());
			try {
				// The date (dd/MM/yyyy) and the time (HH:mm) are joined with a space. An empty
				// time leaves a trailing space that cannot match HH:mm, so it is reported as
				// error-publish-date.
				assetPublishDate = dateFormat.parse(assetPublishDateString +" "+ assetPublishTimeString);
			} catch (ParseException e) {
				_log.error(e);
				SessionErrors.add(actionRequest, "error-publish-date");
			}			
		} 
		
		// Comprobar Asset Publish state
		if (assetVisible && Validator.isNull(assetPublishDate)) {
			bulletin.setAssetPublishDate(now);
			assetStatus = WorkflowConstants.STATUS_APPROVED;
		} else if (assetVisible && Validator.isNotNull(assetPublishDate)) {
			bulletin.setAssetPublishDate(assetPublishDate);
			assetStatus = WorkflowConstants.STATUS_APPROVED;
		} else {
			bulletin.setAssetPublishDate(assetPublishDate);
			assetStatus = WorkflowConstants.STATUS_SCHEDULED;
		}
		
		
		bulletin.setNameMap(nameMap);
		bulletin.setSubjectMap(subjectMap);
		bulletin.setBodyMap(bodyMap);
		bulletin.setTypeSettings(unicodeProperties.toString());
		bulletin.setAssetTitleMap(assetTitle);
		bulletin.setAssetDescriptionMap(assetDescription);
		bulletin.setAssetImage(assetImage);
		bulletin.setAssetVisible(assetVisible);
		bulletin.setAssetStatus(assetStatus);
        // The status author is the current user, stamped with the same "now" used as the default
        // publish date.
        bulletin.setAssetStatusByUserId(themeDisplay.getUserId());
        bulletin.setAssetStatusByUserName(themeDisplay.getUser().getScreenName());
        bulletin.setAssetStatusDate(now);
		
		
		return bulletin;
	}
	
	public static Log _log = LogFactoryUtil.getLog(BulletinValidator.class.getName());
}
