/*
 * Deletes the queued mail entries selected in the admin portlet and then redirects to the page
 * given by backURL.
 */
package as.asac.newsletter.web.portlet.action;

import as.asac.newsletter.service.MailEntryLocalServiceUtil;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;

import java.io.IOException;
import java.util.Enumeration;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.osgi.service.component.annotations.Component;

@Component(
	immediate = true,
	property = {
		"javax.portlet.name=as_asac_newsletter_web_NewsletterAdminPortlet",
		"mvc.command.name=removeMailEntryAction"
	},
	service = MVCActionCommand.class
)
public class MailEntryMVCActionCommand implements MVCActionCommand {

	// Always returns true. Any action other than removeMailEntryAction adds error-default-action,
	// and an exception from the delete adds error-action-failed.
	@Override
	public boolean processAction(ActionRequest actionRequest, ActionResponse actionResponse) {
		_log.debug("processAction MailEntry");
		String action = ParamUtil.getString(actionRequest, ActionRequest.ACTION_NAME);
		
		if(_log.isDebugEnabled()){
			// At debug level each request parameter is logged as name -> value before dispatch.
			Enumeration<String> enumeration = actionRequest.getParameterNames();

			while (enumeration.hasMoreElements()) {
				String parametro = enumeration.nextElement();
				_log.debug(parametro + " -> " + actionRequest.getParameter(parametro));
			}
		}
		
		try {
			switch (action) {
			case "removeMailEntryAction":
				removeMailEntryAction(actionRequest, actionResponse);				
				break;
			default:
				SessionErrors.add(actionRequest, "error-default-action");				
				break;
			}
		} catch (Exception e) {
			_log.error(e);

			SessionErrors.add(actionRequest, "error-action-failed");
		}
		return true;
	}
	
	public void removeMailEntryAction(ActionRequest actionRequest, ActionResponse actionResponse) throws PortalException, SystemException, IOException {
		_log.debug("removeMailEntryAction");		
		// mailEntryIds holds the selected rows; an empty selection deletes nothing and only
		// redirects.
		long[] mailEntryIds = ParamUtil.getLongValues(actionRequest, "mailEntryIds");
		String backURL = ParamUtil.getString(actionRequest, "backURL");
		
		
		// Entries are deleted in request order. An exception stops the loop, leaves the later ids
		// in place and skips the redirect.
		for(int i = 0; i < mailEntryIds.length; i++){
			MailEntryLocalServiceUtil.deleteMailEntry(mailEntryIds[i]);
		}
		
		actionResponse.sendRedirect(PortalUtil.escapeRedirect(backURL));
	}
	
	private static Log _log = LogFactoryUtil.getLog(MailEntryMVCActionCommand.class);

}
