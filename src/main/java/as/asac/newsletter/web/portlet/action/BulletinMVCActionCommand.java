/*
 * Handles the admin portlet's create, edit and delete actions for bulletins, each with its
 * attached mailing. processAction routes by the request's action name to updateBulletinAction or
 * removeBulletinAction and turns any exception into a generic session error. The update path
 * validates the bulletin and the mailing from the request and saves the bulletin before the
 * mailing so the mailing can store the bulletin's id, then redirects. The remove path unqueues the
 * entries of scheduled mailings and deletes each mailing before its bulletin.
 */
package as.asac.newsletter.web.portlet.action;

import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.impl.BulletinImpl;
import as.asac.newsletter.model.impl.MailingImpl;
import as.asac.newsletter.service.BulletinLocalServiceUtil;
import as.asac.newsletter.service.MailingLocalServiceUtil;
import as.asac.newsletter.web.util.NewsletterUtil;
import as.asac.newsletter.web.validator.BulletinValidator;
import as.asac.newsletter.web.validator.MailingValidator;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;

import org.osgi.service.component.annotations.Component;

@Component(
	immediate = true,
	property = {
		"javax.portlet.name=as_asac_newsletter_web_NewsletterAdminPortlet",
		"mvc.command.name=updateBulletinAction",
		"mvc.command.name=removeBulletinAction"
	},
	service = MVCActionCommand.class
)
public class BulletinMVCActionCommand implements MVCActionCommand {

	// Always returns true. An unknown action name adds error-default-action, and any exception
	// from a handler adds error-action-failed instead of propagating.
	@Override
	public boolean processAction(ActionRequest actionRequest, ActionResponse actionResponse) {		
		if(_log.isDebugEnabled()){
			_log.debug("processAction Bulletin");
		}
		String action = ParamUtil.getString(actionRequest, ActionRequest.ACTION_NAME);
		
		if(_log.isDebugEnabled()){
			// At debug level every request parameter is logged as name -> value.
			Enumeration<String> enumeration = actionRequest.getParameterNames();

			while (enumeration.hasMoreElements()) {
				String parametro = enumeration.nextElement();
				_log.debug(parametro + " -> " + actionRequest.getParameter(parametro));
			}
		}
		
		try {
			switch (action) {
			case "updateBulletinAction":
				updateBulletinAction(actionRequest, actionResponse);				
				break;
			case "removeBulletinAction":
				removeBulletinAction(actionRequest, actionResponse);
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
	
	public void updateBulletinAction(ActionRequest actionRequest, ActionResponse actionResponse) throws IOException, SystemException, PortalException{
		_log.debug("updateBulletinAction");
		
		long bulletinId = ParamUtil.getLong(actionRequest, "bulletinId");
		long mailingId = ParamUtil.getLong(actionRequest, "mailingId");
		
		boolean saveAndContinue = ParamUtil.getBoolean(actionRequest, "saveAndContinue", false);
		
		String backURL = ParamUtil.getString(actionRequest, "backURL");
		
		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		ServiceContext bulletinServiceContext = ServiceContextFactory.getInstance(Bulletin.class.getName(), actionRequest);
		ServiceContext mailingServiceContext = ServiceContextFactory.getInstance(Mailing.class.getName(), actionRequest);

		// Validator.isNotNull treats 0 as null, so a missing or zero id yields a fresh impl
		// instead of a fetched object; the mailing below follows the same rule.
		Bulletin bulletin = Validator.isNotNull(bulletinId) ? BulletinLocalServiceUtil.fetchBulletin(bulletinId) : new BulletinImpl();
		bulletin = BulletinValidator.validate(bulletin, actionRequest, actionResponse);	
		
		Mailing mailing = Validator.isNotNull(mailingId) ? MailingLocalServiceUtil.fetchMailing(mailingId) : new MailingImpl();
		// The single session-error check below sees whatever errors either validation left, so
		// nothing is saved if either one fails.
		mailing = MailingValidator.validate(mailing, actionRequest, actionResponse);
		
		if(_log.isDebugEnabled()){
			_log.debug("bulletin: " + bulletin);
			_log.debug("mailing: " + mailing);
		}	
		
		if( SessionErrors.isEmpty(actionRequest) ){
			// The bulletin is saved first because the mailing stores its id. A bulletin id still 0
			// means add, otherwise update, and the same holds for the mailing.
			bulletin = Validator.isNotNull(bulletin.getBulletinId()) ? BulletinLocalServiceUtil.updateBulletin(bulletin, bulletinServiceContext) : BulletinLocalServiceUtil.addBulletin(bulletin, bulletinServiceContext);
			mailing.setBulletinId(bulletin.getBulletinId());
			
			mailing = Validator.isNotNull(mailing.getMailingId()) ? MailingLocalServiceUtil.updateMailing(mailing, mailingServiceContext) : MailingLocalServiceUtil.addMailing(mailing, mailingServiceContext);
			LiferayPortletURL portletURL = PortletURLFactoryUtil.create(actionRequest, (String)actionRequest.getAttribute(WebKeys.PORTLET_ID), themeDisplay.getLayout().getPlid(), PortletRequest.RENDER_PHASE);
			
			// Save and continue replaces the redirect target with a render URL for the edit page
			// of the just-saved bulletin. That URL carries the original backURL as a parameter so
			// the edit page can still return there.
			if( saveAndContinue ){
				portletURL.setParameter("jspPage", "/html/admin/bulletin/edit.jsp");
				portletURL.setParameter("bulletinId", String.valueOf(bulletin.getBulletinId()));
				
				portletURL.setParameter("backURL", backURL);

				backURL = portletURL.toString();
			}	
			
			actionResponse.sendRedirect(PortalUtil.escapeRedirect(backURL));			
		}else{
			Iterator<String> errors = SessionErrors.iterator(actionRequest);
			
			while (errors.hasNext()) {	
				_log.error("Error: " + errors.next());																			
			}
			
			// Nothing is saved on this path. Each error is logged, the submitted parameters are
			// copied to the render phase, and the edit page is shown again with them.
			PortalUtil.copyRequestParameters(actionRequest, actionResponse);
			actionResponse.setRenderParameter("mvcPath", "/html/admin/bulletin/edit.jsp");
		}
	}
	
	public void removeBulletinAction(ActionRequest actionRequest, ActionResponse actionResponse) throws IOException, SystemException {
		_log.debug("removeBulletinAction");
		String backURL = ParamUtil.getString(actionRequest, "backURL");
		// bulletinIds holds the selected rows; an empty selection deletes nothing and only
		// redirects.
		long[] bulletinIds = ParamUtil.getLongValues(actionRequest, "bulletinIds");
		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		
		for (long bulletinId : bulletinIds) {
			try {
				// The mailing is looked up in the current scope group. If it is scheduled, its
				// queued entries are removed first, then the mailing and finally the bulletin are
				// deleted.
				Mailing mailing = MailingLocalServiceUtil.getMailingByBulletinIdAndGroupId(bulletinId, themeDisplay.getScopeGroupId());
				if (NewsletterUtil.isScheduled(mailing.getMailingId())) {
					NewsletterUtil.unQueueMailingEntries(mailing.getMailingId());
				}
				MailingLocalServiceUtil.deleteMailing(mailing.getMailingId());
				// A PortalException from any step is logged at debug and the loop goes on with the
				// next id. When the mailing lookup fails, that bulletin is left in place.
				BulletinLocalServiceUtil.deleteBulletin(bulletinId);				
			} catch (PortalException e) {
				//Can't find Bulletin or Mailing by bulletinId
				_log.debug(e);
			}			
		}		

		actionResponse.sendRedirect(PortalUtil.escapeRedirect(backURL));
	}
	
	private static Log _log = LogFactoryUtil.getLog(BulletinMVCActionCommand.class);

}
