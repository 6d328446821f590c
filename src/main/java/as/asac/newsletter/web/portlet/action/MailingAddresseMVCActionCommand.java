/*
 * Handles the newsletter admin portlet's actions on a mailing: adding and removing its recipient
 * addresses, sending it at once, scheduling and unscheduling it, and pausing or resuming delivery.
 * processAction reads the action name and dispatches to one public handler. Each handler reads
 * mailingId, and usually backURL, from the request, changes the Mailing through
 * MailingLocalServiceUtil, and ends with a redirect. Scheduling works in two steps: queueing
 * creates the mailing's entries through NewsletterUtil, while play and pause only change the send
 * status of entries already queued. Bulk additions of addresses run on a separate thread and
 * report their progress through the portlet preferences.
 */
package as.asac.newsletter.web.portlet.action;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.impl.MailEntryImpl;
import as.asac.newsletter.service.AddresseLocalServiceUtil;
import as.asac.newsletter.service.BulletinLocalServiceUtil;
import as.asac.newsletter.service.MailingLocalServiceUtil;
import as.asac.newsletter.web.constants.NewsletterPortletKeys;
import as.asac.newsletter.web.util.NewsletterUtil;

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
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;

import org.osgi.service.component.annotations.Component;

/**
 * Each mvc.command.name value binds this one component to an action name, but a name also needs a
 * matching case in the switch in processAction, otherwise its request falls into the default
 * branch.
 */
@Component(immediate = true, property = { "javax.portlet.name=as_asac_newsletter_web_NewsletterAdminPortlet",
		"mvc.command.name=updateMailingAddresseAction",
		"mvc.command.name=removeAllMailingAddresseAction",
		"mvc.command.name=removeMailingAddresseAction",
		"mvc.command.name=viewTasksAction", "mvc.command.name=sendNowAction",
		"mvc.command.name=taskMailingAction",
		"mvc.command.name=untaskMailingAction",
		"mvc.command.name=playMailingAction",
		"mvc.command.name=pauseMailingAction" }, service = MVCActionCommand.class)
public class MailingAddresseMVCActionCommand implements MVCActionCommand{

	@Override
	public boolean processAction(ActionRequest request, ActionResponse response) {
		_log.debug("processAction MailingAddresse");

		// ParamUtil returns an empty string when the action name is missing, which matches no case
		// and so records error-default-action.
		String actionName = ParamUtil.getString(request, ActionRequest.ACTION_NAME);

		// The parameter dump is built only when debug logging is enabled, so normal requests skip
		// the loop.
		if (_log.isDebugEnabled()) {
			Enumeration<String> enu = request.getParameterNames();

			while (enu.hasMoreElements()) {
				String name = enu.nextElement();
				_log.debug(name + " -> " + request.getParameter(name));
			}
		}

		// Any exception a handler throws, including a PortalException it does not catch itself, is
		// logged and turned into the error-action-failed session error, and processAction still
		// returns true.
		try {
			switch (actionName) {
			case "updateMailingAddresseAction":
				updateMailingAddresseAction(request, response);
				break;
			case "removeAllMailingAddresseAction":
				removeAllMailingAddresseAction(request, response);
				break;
			case "removeMailingAddresseAction":
				removeMailingAddresseAction(request, response);
				break;
			case "sendNowAction":
				sendNowAction(request, response);
				break;
			case "taskMailingAction":
				taskMailingAction(request, response);
				break;
			case "untaskMailingAction":
				untaskMailingAction(request, response);
				break;
			case "playMailingAction":
				playMailingAction(request, response);
				break;
			case "pauseMailingAction":
				pauseMailingAction(request, response);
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
	
	// Adds recipients to a mailing in up to three ways, chosen by independent flags that can be
	// combined: addAll takes every address of the scope group, addSelected takes the ids in
	// addresseIds, and addList takes the addresses in the selected categories. addAll and addList
	// hand their lists to addAddressesInBackground and return at once, so the redirect can show
	// the mailing before those additions finish. addSelected adds its addresses synchronously. A
	// mailingId that matches no Mailing adds nothing but still redirects as a success.
	public void updateMailingAddresseAction(ActionRequest request, ActionResponse response) throws IOException, SystemException, PortalException {
		_log.debug("updateMailingAddresseAction");
	
		long mailingId = ParamUtil.getLong(request, "mailingId");
		boolean addAll = ParamUtil.getBoolean(request, "addAll", false);
		boolean addSelected = ParamUtil.getBoolean(request, "addSelected", false);
		boolean addList = ParamUtil.getBoolean(request, "addList", false);
		String backURL = ParamUtil.getString(request, "backURL");
		String redirect = null;

		PortletPreferences prefs = request.getPreferences();

		long[] selectedCategoryIds = ParamUtil.getLongValues(request, "selectedCategoryIds");		
		long[] addresseIds = ParamUtil.getLongValues(request, "addresseIds");		
		
		ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute(WebKeys.THEME_DISPLAY);
		
		Mailing mailing = MailingLocalServiceUtil.fetchMailing(mailingId);
		
		if (Validator.isNotNull(mailing)) {
			if (addAll) {
				List<Addresse> addresses =  AddresseLocalServiceUtil.getByGroupId(themeDisplay.getScopeGroupId());
				
				addAddressesInBackground(mailingId, addresses, prefs);				
			}

			// The length checks make an empty selection a no-op even when its flag is set.
			if (addSelected && addresseIds.length > 0) {
				for (long addresseId: addresseIds) {
					MailingLocalServiceUtil.addAddresse(mailingId, addresseId);
				}
			}

			if (addList && selectedCategoryIds.length > 0) {
				List<Addresse> addresses =  AddresseLocalServiceUtil.getAddressesByCategoryIds(selectedCategoryIds, themeDisplay.getScopeGroupId());
				
				addAddressesInBackground(mailingId, addresses, prefs);
			}
		}

		// Session errors may already have been recorded earlier in this request. Only when there
		// are none does it redirect to the selected-addresses page, carrying mailingId and
		// backURL. Otherwise it copies the request parameters and renders the bulletin edit page
		// so the form can be shown again.
		if (SessionErrors.isEmpty(request)) {
			LiferayPortletURL renderURL = PortletURLFactoryUtil.create(request,
				(String)request.getAttribute(WebKeys.PORTLET_ID), themeDisplay.getLayout().getPlid(),
				PortletRequest.RENDER_PHASE);

			renderURL.setParameter("jspPage", "/html/admin/bulletin/mailing/addresse/selected.jsp");
			renderURL.setParameter("mailingId", String.valueOf(mailingId));
			renderURL.setParameter("backURL", backURL);

			redirect = renderURL.toString();
			
			response.sendRedirect(redirect);
		} else {
			Iterator<String> it = SessionErrors.iterator(request);
			
			while (it.hasNext()) {
				_log.error("Error: " + it.next());
			}
			
			PortalUtil.copyRequestParameters(request, response);
			
			response.setRenderParameter("mvcPath", "/html/admin/bulletin/edit.jsp");
		}	
	}

	// Removes every address from the mailing. ParamUtil yields 0 for a missing or non-numeric
	// mailingId, and Validator treats 0 as null, so in that case nothing is deleted and the
	// handler only redirects.
	public void removeAllMailingAddresseAction(ActionRequest request, ActionResponse response) throws IOException, SystemException {
		_log.debug("removeAllMailingAddresseAction");
		String backURL = PortalUtil.escapeRedirect(ParamUtil.getString(request, "backURL"));
		
		long mailingId = ParamUtil.getLong(request, "mailingId");
		
		if (Validator.isNotNull(mailingId)) {
			MailingLocalServiceUtil.deleteAddresses(mailingId);
		}
		
		response.sendRedirect(backURL);
	}

	// Removes only the addresses listed in addresseIds, with one delete call per id. The same 0
	// check on mailingId guards the loop, and an empty id list just redirects.
	public void removeMailingAddresseAction(ActionRequest request, ActionResponse response) throws IOException, SystemException {
		_log.debug("removeMailingAddresseAction");
		String backURL = PortalUtil.escapeRedirect(ParamUtil.getString(request, "backURL"));
		
		long[] addresseIds = ParamUtil.getLongValues(request, "addresseIds");
		long mailingId = ParamUtil.getLong(request, "mailingId");
		
		if (Validator.isNotNull(mailingId)) {
			for (long addresseId: addresseIds) {
				_log.debug("addresseId: " + addresseId);
				MailingLocalServiceUtil.deleteAddresse(mailingId, addresseId);
			}
		}
		
		response.sendRedirect(backURL);
	}

	// Checks that the mailing, its bulletin and its recipient list exist, returning early with a
	// session error and no redirect when any is missing. For each recipient it fills the
	// bulletin's placeholders in the body and subject, and a failure for one recipient is logged
	// while the loop moves on. It then marks the mailing as sending, saves it and queues its
	// entries. Only SystemException is caught here, so a PortalException reaches processAction
	// instead.
	public void sendNowAction(ActionRequest request, ActionResponse response) throws SystemException, IOException, PortalException {
		_log.info("sendNowAction");
		
		long mailingId = ParamUtil.getLong(request, "mailingId");
		String backURL = PortalUtil.escapeRedirect(ParamUtil.getString(request, "backURL"));

		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute(WebKeys.THEME_DISPLAY);

			// Obtener el mailing
			Mailing mailing = MailingLocalServiceUtil.fetchMailing(mailingId);
			
			if (Validator.isNull(mailing)) {
				SessionErrors.add(request, "mailing-not-found");
				_log.error("Mailing no encontrado: " + mailingId);
				return;
			}

			// Obtener el bulletin
			Bulletin bulletin = BulletinLocalServiceUtil.fetchBulletin(mailing.getBulletinId());
			
			if (Validator.isNull(bulletin)) {
				SessionErrors.add(request, "bulletin-not-found");
				_log.error("Bulletin no encontrado para mailing: " + mailingId);
				return;
			}

			// Obtener direcciones del mailing
			long[] addresseIds = MailingLocalServiceUtil.getAddressePrimaryKeys(mailingId);
			
			if (addresseIds == null || addresseIds.length == 0) {
				SessionErrors.add(request, "no-addressees-found");
				_log.error("No se encontraron destinatarios para mailing: " + mailingId);
				return;
			}

			// Procesar y enviar a cada destinatario
			for (long addresseId : addresseIds) {
				try {
					Addresse addresse = AddresseLocalServiceUtil.fetchAddresse(addresseId);
					
					if (Validator.isNull(addresse)) {
						_log.warn("Destinatario no encontrado: " + addresseId);
						continue;
					}

					// Crear entrada de correo usando el modelo MailEntryImpl
					MailEntry mailEntry = new MailEntryImpl();
					mailEntry.setEmail(addresse.getEmail());
					
					// Procesar placeholders en el contenido
					String content = NewsletterUtil.processText(bulletin.getBody(), bulletin, addresse);
					// The subject comes from the bulletin's asset title in the current request's
					// locale and goes through the same placeholder processing as the body.
					String subject = NewsletterUtil.processText(bulletin.getAssetTitle(themeDisplay.getLocale()), bulletin, addresse);
					
					 // Convertir entidades HTML
					content = HtmlUtil.unescape(content);
					subject = HtmlUtil.unescape(subject);
	
					_log.debug("Email enviado a " + addresse.getEmail());
					
				} catch (Exception e) {
					_log.error("Error enviando email al destinatario ID: " + addresseId, e);
				}
			}

			// The mailing is queued once, after the loop, so each address gets one entry.
			// Obtener el mailingId desde el formulario
			long mailingIdNow = ParamUtil.getLong(request, "mailingId");

			// Obtener el Mailing basado en el mailingId
			Mailing mailingNow = MailingLocalServiceUtil.fetchMailing(mailingIdNow);

			// Crear e inicializar el ServiceContext
			@SuppressWarnings("deprecation")
			ServiceContext serviceContext = ServiceContextFactory.getInstance(MailEntry.class.getName(), request);

			// Actualizar el estado del Mailing
			if (Validator.isNotNull(mailingNow)) {
				// The status is saved before queueing, so the mailing already reads as sending
				// when its entries are created.
				mailingNow.setStatus(NewsletterPortletKeys.STATUS_SENDING);
				MailingLocalServiceUtil.updateMailing(mailingNow);

				// Encolar los MailEntries
				NewsletterUtil.queueMailingEntries(mailingNow, serviceContext);
			}

			// The success message is added whenever the loop and the queueing step ran, even if
			// some recipients were skipped or failed.
			SessionMessages.add(request, "mailing-sent-successfully");			
			
		} catch (SystemException e) {
			SessionErrors.add(request, "mailing-send-error");
			_log.error("Error enviando mailing directamente", e);
		}
		
		// Redirigir después del procesamiento
	    try {
	        // Redirects only when backURL is non-empty; otherwise the portlet renders normally
	        // with the messages set above.
	        if (Validator.isNotNull(backURL)) {
	            response.sendRedirect(backURL);
	        } 
	    } catch (IOException e) {
	        _log.error("Error redirigiendo despu\u00e9s del env\u00edo", e);
	    }
	}

	
	// Marks the mailing as scheduled, saves it, then creates its queued entries. Unlike the other
	// handlers, it ignores backURL and always returns to the portlet's bulletin tab through a new
	// render URL on the current page. The ServiceContext is built from the request before the null
	// check and is passed to the queueing call.
	public void taskMailingAction(ActionRequest request, ActionResponse response) throws SystemException, IOException, PortalException {
		_log.info("taskMailing");
		
		long mailingId = ParamUtil.getLong(request, "mailingId");
		ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute(WebKeys.THEME_DISPLAY);
		
		Mailing mailing = MailingLocalServiceUtil.fetchMailing(mailingId);
		
		@SuppressWarnings("deprecation")
		ServiceContext serviceContext = ServiceContextFactory.getInstance(MailEntry.class.getName(), request);
		
		if (Validator.isNotNull(mailing)) {
			mailing.setScheduled(true);
			mailing.setStatus(NewsletterPortletKeys.STATUS_SCHEDULED);
			
			MailingLocalServiceUtil.updateMailing(mailing);			
			
			NewsletterUtil.queueMailingEntries(mailing, serviceContext);
		}

        LiferayPortletURL redirect = PortletURLFactoryUtil.create(request,
    			(String)request.getAttribute(WebKeys.PORTLET_ID), themeDisplay.getLayout().getPlid(),
    			PortletRequest.RENDER_PHASE);

		redirect.setParameter("tab", "tabBulletin");

        response.sendRedirect(redirect.toString());		
	}

	// Reverses taskMailingAction. The queued entries are removed first, then the mailing is set
	// back to unscheduled and pending, and it is saved with a ServiceContext built for the Mailing
	// class.
	public void untaskMailingAction(ActionRequest request, ActionResponse response) throws SystemException, IOException, PortalException {
		_log.debug("untaskMailingAction");

		long mailingId = ParamUtil.getLong(request, "mailingId");
		String backURL = PortalUtil.escapeRedirect(ParamUtil.getString(request, "backURL"));

		@SuppressWarnings("deprecation")
		ServiceContext serviceContext = ServiceContextFactory.getInstance(Mailing.class.getName(), request);

		Mailing mailing = MailingLocalServiceUtil.fetchMailing(mailingId);
		
		if (Validator.isNotNull(mailing)) {
			NewsletterUtil.unQueueMailingEntries(mailing.getMailingId());

			mailing.setScheduled(false);
			mailing.setStatus(NewsletterPortletKeys.STATUS_PENDING);
			MailingLocalServiceUtil.updateMailing(mailing, serviceContext);
		}
		
		response.sendRedirect(backURL);
	}
	
	// Resumes a mailing whose entries are already queued. It sets the mailing to scheduled, saves
	// it, then marks the existing entries as sendable. It creates no new entries, so it relies on
	// an earlier taskMailingAction having queued them.
	public void playMailingAction(ActionRequest request, ActionResponse response) throws SystemException, IOException, PortalException {
		_log.debug("playMailingAction: " + PortalUtil.getComputerName());
		
		long mailingId = ParamUtil.getLong(request, "mailingId");
		String backURL = PortalUtil.escapeRedirect(ParamUtil.getString(request, "backURL"));

		ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute(WebKeys.THEME_DISPLAY);

		Mailing mailing = MailingLocalServiceUtil.fetchMailing(mailingId);
		
		if (Validator.isNotNull(mailing)) {
			ServiceContextFactory.getInstance(MailEntry.class.getName(), request);

			mailing.setScheduled(true);
			mailing.setStatus(NewsletterPortletKeys.STATUS_SCHEDULED);

			MailingLocalServiceUtil.updateMailing(mailing);

			NewsletterUtil.updateMailingEntriesSendStatus(mailingId, true);
			
			_log.debug("Task mailing: " + mailing.getName() + " (" + mailingId + ")");
		}
		
		response.sendRedirect(backURL);
	}
	
	// Counterpart of playMailingAction: it sets the mailing to unscheduled and paused, saves it,
	// then marks its queued entries as not sendable, which keeps them in place for a later resume.
	public void pauseMailingAction(ActionRequest request, ActionResponse response) throws SystemException, IOException {
		_log.debug("pauseMailingAction");
		
		long mailingId = ParamUtil.getLong(request, "mailingId");
		String backURL = PortalUtil.escapeRedirect(ParamUtil.getString(request, "backURL"));

		ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute(WebKeys.THEME_DISPLAY);
		Mailing mailing = MailingLocalServiceUtil.fetchMailing(mailingId);
		
		if (Validator.isNotNull(mailing)) {
			mailing.setScheduled(false);
			mailing.setStatus(NewsletterPortletKeys.STATUS_PAUSED);

			MailingLocalServiceUtil.updateMailing(mailing);

			NewsletterUtil.updateMailingEntriesSendStatus(mailingId, false);
			
			_log.debug("pause mailing: " + mailing.getName() + " (" + mailingId + ")");
		}
		
		response.sendRedirect(backURL);
	}
	
	// Adds the addresses on a new thread so the action can return before a long list is done. The
	// thread writes addressesSize once. After each address it stores the zero-based index of the
	// last address added, so another request reading these preferences can follow the progress.
	// For three addresses, addresseIndex becomes 0, then 1, then 2, after which both keys are
	// reset to empty strings.
	private void addAddressesInBackground(long mailingId, List<Addresse> addresses, PortletPreferences prefs) {
		_log.debug("addAddressesInBackground");
		
		// Adds the addresses in a separate thread, storing the progress in the preferences
		Runnable r = new Runnable() {
	        @Override
	        public void run() {
				try {		
					prefs.setValue("addressesSize", String.valueOf(addresses.size()));
					
					for (int i = 0; i < addresses.size(); i++) {
						MailingLocalServiceUtil.addAddresse(mailingId, addresses.get(i).getAddresseId());
						prefs.setValue("addresseIndex", String.valueOf(i));
						// store is called after every address, not only at the end, so the
						// progress is saved while the loop is still running.
						prefs.store();
					}
					
					prefs.setValue("addressesSize", "");
					prefs.setValue("addresseIndex", "");
					prefs.store();
				} catch (Exception e) {
				}
	        }
	    };

	    new Thread(r).start();	    
	}
	
	private static Log _log = LogFactoryUtil.getLog(
		MailingAddresseMVCActionCommand.class);	
}
