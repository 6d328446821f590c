/*
 * Checks a newsletter subscription form and copies its values onto the given Addresse. The caller
 * must pass an ActionRequest that carries a ThemeDisplay, whose locale and time zone drive date
 * parsing. Each failed check adds a key to SessionErrors instead of throwing. The record is filled
 * in whether or not errors were added, so callers must check SessionErrors before saving. Portlet
 * preferences decide which optional fields are required.
 */
package as.asac.newsletter.web.validator;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.service.AddresseLocalServiceUtil;
import as.asac.newsletter.web.constants.NewsletterPortletKeys;
import as.asac.newsletter.web.util.NewsletterUtil;

import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletPreferences;

import org.apache.commons.lang.WordUtils;

public class AddresseValidator {
	public static Addresse validate(Addresse addresse, ActionRequest actionRequest, ActionResponse response) throws SystemException {
		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", themeDisplay.getLocale());
		simpleDateFormat.setTimeZone(themeDisplay.getTimeZone());
		
		PortletPreferences preferences = actionRequest.getPreferences();
		
		// A field is required only when both its require and mustRequire preferences are "true",
		// and unset preferences default to "false". Captcha, by contrast, defaults to "true", so
		// it stays on unless it is switched off.
		String mustRequireName = preferences.getValue("mustRequireName", "false");
		String requireName = preferences.getValue("requireName", "false");
		String mustRequireSurname = preferences.getValue("mustRequireSurname", "false");
		String requireSurname = preferences.getValue("requireSurname", "false");
		String mustRequireLanguage = preferences.getValue("mustRequireLanguage", "false");
		String requireLanguage = preferences.getValue("requireLanguage", "false");
		String mustRequireGender = preferences.getValue("mustRequireGender", "false");
		String requireGender = preferences.getValue("requireGender", "false");		
		String mustRequireAddressCity = preferences.getValue("mustRequireAddressCity", "false");
		String requireAddressCity = preferences.getValue("requireAddressCity", "false");	
		String requireCaptcha = preferences.getValue("requireCaptcha", "true");
				
		String name =  ParamUtil.getString(actionRequest, "name"); 
		String surname = ParamUtil.getString(actionRequest, "surname");
		String email = ParamUtil.getString(actionRequest, "email");
		String languageId = ParamUtil.getString(actionRequest, "languageId");
		String gender = ParamUtil.getString(actionRequest, "gender");
		// The city is trimmed and then title-cased, so "  new YORK " becomes "New York" before the
		// empty check and storage.
		String addressCity = WordUtils.capitalizeFully(ParamUtil.getString(actionRequest, "addressCity").trim());
		// A missing or unparseable birth date comes back as null, which skips the future-date
		// check below.
		Date birthDate = ParamUtil.getDate(actionRequest, "birthDate", simpleDateFormat, null);
		boolean active = ParamUtil.getBoolean(actionRequest, "active", true);
		boolean policy = ParamUtil.getBoolean(actionRequest, "policy", true);
		
		// Only the admin portlet may skip the checks of the subscription form.
		boolean checkPrefs = ParamUtil.getBoolean(actionRequest, "checkPrefs", true) ||
				!NewsletterPortletKeys.NEWSLETTERADMIN_PORTLET_ID.equals(PortalUtil.getPortletId(actionRequest));
		
		// These two checks run independently, so one email value can add both error keys.
		if (Validator.isNull(email)) {
			SessionErrors.add(actionRequest, "error-email-required");
		} 
		if (!Validator.isEmailAddress(email)) {
			SessionErrors.add(actionRequest, "error-email-valid");
		} 
		if(Validator.isNotNull(birthDate)){
			Date now = new Date();
			if(birthDate.after(now)){
				SessionErrors.add(actionRequest, "error-birthdate-future");
			}
		}
				
		if(checkPrefs){
			
			// The duplicate lookup runs only for a record whose id is unset, which
			// Validator.isNull also treats as 0. An existing subscriber can therefore keep its own
			// email on edit. A match must also be an exact string match within the current scope
			// group.
			if (Validator.isNull(addresse.getAddresseId())) {
				
				Addresse addresseBBDD = AddresseLocalServiceUtil.getByEmailAndGroupId(email, themeDisplay.getScopeGroupId());
				if (Validator.isNotNull(addresseBBDD) && email.equals(addresseBBDD.getEmail())) {
					SessionErrors.add(actionRequest, "error-email-exist");
				} 
			}
			
			if(Boolean.valueOf(requireName) && (Validator.isNull(name) || name.equals("")) && Boolean.valueOf(mustRequireName)) {
				SessionErrors.add(actionRequest, "error-name-required");
			}
			
			if(Boolean.valueOf(requireSurname) && (Validator.isNull(surname) || surname.equals("")) && Boolean.valueOf(mustRequireSurname)) {
				SessionErrors.add(actionRequest, "error-surname-required");
			}
			
			if(Boolean.valueOf(requireLanguage) && (Validator.isNull(languageId) || languageId.equals("")) && Boolean.valueOf(mustRequireLanguage)) {
				SessionErrors.add(actionRequest, "error-languageId-required");
			}
			
			if(Boolean.valueOf(requireGender) && (Validator.isNull(gender) || gender.equals("")) && Boolean.valueOf(mustRequireGender)) {
				SessionErrors.add(actionRequest, "error-gender-required");
			}
			
			if(Boolean.valueOf(requireAddressCity) && (Validator.isNull(addressCity) || addressCity.equals("")) && Boolean.valueOf(mustRequireAddressCity)) {
				SessionErrors.add(actionRequest, "error-address-required");
			}
			
			// Each message returned by the captcha check becomes its own session error key.
			if(Boolean.valueOf(requireCaptcha)){
				for (String error : NewsletterUtil.checkCaptcha(actionRequest)) {
					SessionErrors.add(actionRequest, error);
				}
			}					
			
			if(!policy){
				SessionErrors.add(actionRequest, "error-policy-required");
			}
		}
		
		// These setters run even after errors were recorded, so the returned object may hold
		// invalid input.
		addresse.setName(name);
		addresse.setSurname(surname);
		addresse.setEmail(email);
		addresse.setActive(active);
		addresse.setLanguageId(languageId);
		addresse.setBirthDate(birthDate);
		addresse.setGender(gender);
		addresse.setAddressCity(addressCity);
		
		
		return addresse;
	}
	
	public static Log _log = LogFactoryUtil.getLog(AddresseValidator.class.getName());
}
