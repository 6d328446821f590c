/*
 * Builds a mailing from the scheduling form by reading the sender, the name and a start moment
 * assembled from separate day, month, year, hour, minute and AM/PM fields. Only a missing sender
 * email is reported, through SessionErrors. The mailing is filled in regardless.
 */
package as.asac.newsletter.web.validator;

import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.web.constants.NewsletterPortletKeys;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.CalendarFactoryUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Calendar;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

public class MailingValidator {

	public static Log _log = LogFactoryUtil.getLog(MailingValidator.class.getName());
	
	public static Mailing validate(Mailing mailing, ActionRequest actionRequest, ActionResponse response) {
		
		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		String name =  ParamUtil.getString(actionRequest, "name");
		String emailName = ParamUtil.getString(actionRequest, "mailingEmailName");
		String email = ParamUtil.getString(actionRequest, "mailingEmail");
		// Absent numeric fields read as 0.
		int date = ParamUtil.getInteger(actionRequest, "startDateDay");
		int month = ParamUtil.getInteger(actionRequest, "startDateMonth");
		int year = ParamUtil.getInteger(actionRequest, "startDateYear");
		int hour = ParamUtil.getInteger(actionRequest, "hour");
		int minute = ParamUtil.getInteger(actionRequest, "minute");
		int ampm = ParamUtil.getInteger(actionRequest, "ampm");
		// Shipping size and task are fixed values set on every mailing, not read from the form.
		int shippingSize = -1;		
		String task = String.valueOf(NewsletterPortletKeys.TASK_MAX_ELEMENTS);
		
		// The hour is converted from a 12-hour picker: 3 with PM becomes 15, while AM leaves it
		// unchanged.
		if (ampm == Calendar.PM) {
			hour += 12;
		}
		
		if (Validator.isNull(email)) {
			SessionErrors.add(actionRequest, "error-email-required");
		} 
		
		// Configuracion de fecha de salida del mailing
		Calendar calendar = CalendarFactoryUtil.getCalendar(themeDisplay.getTimeZone(), themeDisplay.getLocale());
		// The month goes straight to Calendar.set, which counts from 0, so the form must send a
		// 0-based month. Seconds are set to zero.
		calendar.set(year, month, date, hour, minute, 0);
		
		
		mailing.setEmail(email);
		mailing.setTask(task);
		mailing.setStartDate(calendar.getTime());
		mailing.setShippingSize(shippingSize);
		mailing.setName(name);	
		mailing.setEmailName(emailName);
		
		return mailing;
	}
}
