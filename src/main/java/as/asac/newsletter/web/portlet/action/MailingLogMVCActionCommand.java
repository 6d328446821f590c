/*
 * Deletes mailing log records for the newsletter admin portlet. processAction dispatches on the
 * action name to one of two handlers. It turns an unknown name into error-default-action and any
 * thrown exception into error-action-failed, and always returns true. One handler deletes the
 * chosen log ids, and the other deletes every log of one mailing or of the whole scope group; both
 * redirect to the escaped backURL.
 */
package as.asac.newsletter.web.portlet.action;

import as.asac.newsletter.service.MailingLogLocalServiceUtil;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.Enumeration;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.osgi.service.component.annotations.Component;

@Component(immediate = true, property = { "javax.portlet.name=as_asac_newsletter_web_NewsletterAdminPortlet",
		"mvc.command.name=removeMailingLogAction",
		"mvc.command.name=removeAllMailingLogAction" }, service = MVCActionCommand.class)
public class MailingLogMVCActionCommand implements MVCActionCommand {

	@Override
	public boolean processAction(ActionRequest request, ActionResponse response) {
		_log.debug("processAction MailingLog");

		String actionName = ParamUtil.getString(request, ActionRequest.ACTION_NAME);

		if (_log.isDebugEnabled()) {
			Enumeration<String> enu = request.getParameterNames();

			while (enu.hasMoreElements()) {
				String name = enu.nextElement();
				_log.debug(name + " -> " + request.getParameter(name));
			}
		}

		try {
			switch (actionName) {
			case "removeMailingLogAction":
				removeMailingLogAction(request, response);
				break;
			case "removeAllMailingLogAction":
				removeAllMailingLogAction(request, response);
				break;
			default:
				SessionErrors.add(request, "error-default-action");
				break;
			}
		} catch (Exception e) {
			_log.error(e);

			SessionErrors.add(request, "error-action-failed");
		}

		return true;
	}
	
	public void removeMailingLogAction(ActionRequest request, ActionResponse response) throws PortalException, SystemException, IOException {
		_log.debug("removeMailingLogAction");
		
		long[] mailingLogIds = ParamUtil.getLongValues(request, "mailingLogIds");
		
		String backURL = PortalUtil.escapeRedirect(ParamUtil.getString(request,"backURL"));		
		
		// Each id is deleted separately, and a PortalException for one id is logged at debug level
		// while the remaining ids are still deleted.
		for (long mailingLogId: mailingLogIds) {
			try {
				MailingLogLocalServiceUtil.deleteMailingLog(mailingLogId);
			} catch (PortalException e) {
				_log.debug(e);
			}
		}
		
		response.sendRedirect(backURL);
	}

	public void removeAllMailingLogAction(ActionRequest request, ActionResponse response) throws PortalException, SystemException, IOException {
		_log.debug("removeMailingLogAction");
		
		long mailingId = ParamUtil.getLong(request, "mailingId");
		
		String backURL = PortalUtil.escapeRedirect(ParamUtil.getString(request,"backURL"));
		
		ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute(WebKeys.THEME_DISPLAY);

		// A mailingId of 0, which ParamUtil returns when the parameter is absent or not a number,
		// widens the delete to every mailing log in the current scope group.
		if (mailingId != 0) {
			MailingLogLocalServiceUtil.deleteByMailingIdAndGroupId(mailingId, themeDisplay.getScopeGroupId());
		} else {
			MailingLogLocalServiceUtil.deleteByGroupId(themeDisplay.getScopeGroupId());
		}
		
		response.sendRedirect(backURL);
	}

	private static Log _log = LogFactoryUtil.getLog(MailingLogMVCActionCommand.class);

}
