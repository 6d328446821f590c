/*
 * Handles newsletter subscriber (Addresse) actions for an admin portlet and a public viewer
 * portlet: editing, bulk deletion, bulk toggling of the active flag, CSV import, subscription and
 * unsubscription. processAction reads the action name, blanks it unless the request comes from the
 * admin portlet or asks to subscribe or unsubscribe, and dispatches to one handler. Handlers that
 * save run AddresseValidator first and persist only when SessionErrors is still empty; otherwise
 * they copy the request parameters back and re-render the form. After a successful subscription,
 * sendMail either queues a configured bulletin as a mail entry or sends a confirmation built by
 * getBody. That confirmation carries an action URL that leads back to unsubscribeAction.
 */
package as.asac.newsletter.web.portlet.action;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.impl.AddresseImpl;
import as.asac.newsletter.service.AddresseLocalServiceUtil;
import as.asac.newsletter.service.BulletinLocalServiceUtil;
import as.asac.newsletter.service.MailEntryLocalServiceUtil;
import as.asac.newsletter.service.MailingLocalServiceUtil;
import as.asac.newsletter.web.constants.NewsletterPortletKeys;
import as.asac.newsletter.web.util.NewsletterUtil;
import as.asac.newsletter.web.validator.AddresseValidator;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetVocabularyLocalServiceUtil;
import com.liferay.mail.kernel.model.MailMessage;
import com.liferay.mail.kernel.service.MailServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.LiferayWindowState;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.PropsKeys;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Scanner;

import javax.mail.internet.InternetAddress;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.WindowStateException;

import org.osgi.service.component.annotations.Component;

/**
 * One component instance serves both portlets under every listed command name; processAction then
 * reads the action name again and picks the handler in its own switch.
 */
@Component(
		immediate = true,
		property = {
				"javax.portlet.name=as_asac_newsletter_web_NewsletterAdminPortlet",
				"javax.portlet.name=as_asac_newsletter_web_NewsletterViewerPortlet",
				"mvc.command.name=updateAddresseAction",
				"mvc.command.name=removeAddresseAction",
				"mvc.command.name=removeAllAddresseAction",
				"mvc.command.name=toggleActiveAddresseAction",
				"mvc.command.name=unsubscribeAction",
				"mvc.command.name=subscribeAction",
				"mvc.command.name=importCsvAction"
		},
		service = MVCActionCommand.class
		)

public class AddresseMVCActionCommand implements MVCActionCommand {

	// Always returns true, even when a handler fails, so failures reach the user only through the
	// session error keys added here or inside the handlers.
	public boolean processAction(ActionRequest actionRequest,
			ActionResponse actionResponse) {

		_log.debug("processAction Addresse");
		// ParamUtil.getString returns an empty string rather than null when the parameter is
		// absent, so the equals calls and the switch below never see null.
		String action = ParamUtil.getString(actionRequest, ActionRequest.ACTION_NAME);

		// Dumps every request parameter, and only at debug level.
		if (_log.isDebugEnabled()) {
			Enumeration<String> paramNames = actionRequest
					.getParameterNames();
			while (paramNames.hasMoreElements()) {
				String paramName = paramNames.nextElement();
				_log.debug(paramName + " -> "
						+ actionRequest.getParameter(paramName));
			}
		}

		// The viewer portlet only subscribes and unsubscribes; the rest belongs to the admin portlet.
		if (!NewsletterPortletKeys.NEWSLETTERADMIN_PORTLET_ID.equals(PortalUtil.getPortletId(actionRequest)) &&
				!action.equals(NewsletterPortletKeys.ACTION_SUBSCRIBE) &&
				!action.equals(NewsletterPortletKeys.ACTION_UNSUBSCRIBE)) {

			// An empty name matches no case, so a non-admin request for an admin action ends in
			// the default branch with "error-default-action".
			action = "";
		}

		// Any exception a handler throws, checked or runtime, is logged here and turned into the
		// generic "error-action-failed" key.
		try {
			switch (action) {
			case "updateAddresseAction":
				updateAddresseAction(actionRequest, actionResponse);
				break;
			case "removeAddresseAction":
				removeAddresseAction(actionRequest, actionResponse);
				break;
			case "toggleActiveAddresseAction":
				toggleActiveAddresseAction(actionRequest, actionResponse);
				break;
			case "unsubscribeAction":
				unsubscribeAction(actionRequest, actionResponse);
				break;
			case "subscribeAction":
				subscribeAction(actionRequest, actionResponse);
				break;
			case "importCsvAction":
				importCsvAction(actionRequest, actionResponse);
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

	// Creates or updates one address from the admin edit form; on success it redirects, and on
	// validation errors it re-renders edit.jsp with the submitted values.
	public void updateAddresseAction(ActionRequest actionRequest,
			ActionResponse actionResponse) throws IOException,
	SystemException, PortalException {

		_log.debug("updateAddresseAction");

		long addresseId = ParamUtil.getLong(actionRequest, "addresseId");
		boolean saveAndContinue = ParamUtil.getBoolean(actionRequest, "saveAndContinue", false);
		String backURL = ParamUtil.getString(actionRequest, "backURL");

		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest
				.getAttribute(WebKeys.THEME_DISPLAY);

		ServiceContext serviceContext = ServiceContextFactory
				.getInstance(Addresse.class.getName(), actionRequest);

		// Validator.isNotNull on a long treats 0 as null, so a missing addresseId (0) starts from
		// a new AddresseImpl; any other id loads the stored record.
		Addresse addresse = Validator.isNotNull(addresseId) ? 
				AddresseLocalServiceUtil.fetchAddresse(addresseId) : new AddresseImpl();

				// The validator copies request values onto the object and records problems in
				// SessionErrors, which the check below reads; its return value replaces the
				// working instance.
				addresse = AddresseValidator.validate(addresse, actionRequest, actionResponse);

				if (_log.isDebugEnabled()) {
					_log.debug("addresse: " + addresse);
				}

				if (SessionErrors.isEmpty(actionRequest)) {

					// Update or insert is decided by the validated object's own id, not by the
					// request parameter; a new record has id 0 and is added.
					addresse = Validator.isNotNull(addresse.getAddresseId()) ? 
							AddresseLocalServiceUtil.updateAddresse(
									addresse, serviceContext, false) : 
										AddresseLocalServiceUtil.addAddresse(
												addresse, serviceContext);					
					// Builds a render URL for the same portlet on the current page; it is used
					// only when the user chose save-and-continue.
					LiferayPortletURL redirectURL = PortletURLFactoryUtil.create(
							actionRequest, (String)actionRequest.getAttribute(WebKeys.PORTLET_ID), 
							themeDisplay.getLayout().getPlid(), PortletRequest.RENDER_PHASE);

					// Save-and-continue reopens the edit page for the record just saved and
					// forwards the original backURL, so that page can still return to the list.
					if (saveAndContinue) {
						redirectURL.setParameter(
								"jspPage",
								"/html/admin/addresse/edit.jsp");
						redirectURL.setParameter(
								"addresseId", 
								String.valueOf(addresse.getAddresseId()));
						redirectURL.setParameter(
								"backURL", 
								backURL);

						backURL = redirectURL.toString();
					}

					// Without save-and-continue, control returns to the backURL sent with the
					// form.
					actionResponse.sendRedirect(backURL);

				} else {

					Iterator<String> errorsIterator = SessionErrors.iterator(actionRequest);

					while(errorsIterator.hasNext()){
						_log.error("Error: " + errorsIterator.next());
					}

					// No redirect happens on this branch, so copying the parameters lets edit.jsp
					// show the values the user entered next to the errors.
					PortalUtil.copyRequestParameters(actionRequest, actionResponse);

					actionResponse.setRenderParameter("mvcPath", "/html/admin/addresse/edit.jsp");

				}
	}

	// Deletes each selected id on its own; a PortalException for one id is logged at debug level
	// and the loop goes on with the rest. An empty selection only redirects.
	public void removeAddresseAction(ActionRequest actionRequest,
			ActionResponse actionResponse) throws IOException, SystemException {		

		_log.debug("removeAddresseAction");

		String backURL = ParamUtil.getString(actionRequest, "backURL");
		long[] addresseIds = ParamUtil.getLongValues(actionRequest, "addresseIds");

		for (long addresseId : addresseIds) {
			try {
				AddresseLocalServiceUtil.deleteAddresse(addresseId);
			} catch (PortalException e) {
				_log.debug(e);
			}	
		}

		actionResponse.sendRedirect(backURL);	
	}

	// Flips each selected record on its own rather than setting one common state; for example, ids
	// whose flags are true and false become false and true.
	public void toggleActiveAddresseAction(ActionRequest actionRequest,
			ActionResponse actionResponse) throws IOException, SystemException, PortalException {

		_log.debug("toggleActiveAddresseAction");

		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest
				.getAttribute(WebKeys.THEME_DISPLAY);

		long[] addresseIds = ParamUtil.getLongValues(actionRequest, "addresseIds");
		String backURL = ParamUtil.getString(actionRequest, "backURL");

		for (long addresseId : addresseIds) {
			try {
				Addresse addresse = AddresseLocalServiceUtil.getAddresse(addresseId);
				addresse.setActive(!(addresse.getActive()));
				// Uses the single-argument update, without the ServiceContext that the other save
				// paths pass.
				AddresseLocalServiceUtil.updateAddresse(addresse);
			} catch (PortalException e) {
				_log.debug(e);
			}	
		}

		actionResponse.sendRedirect(backURL);

	}

	// Public unsubscribe, reached from the link that sendMail builds; the address is located by
	// its UUID within the current scope group.
	public void unsubscribeAction(ActionRequest actionRequest,
			ActionResponse actionResponse) throws SystemException, PortalException, IOException, WindowStateException {		

		_log.debug("unsubscribeAction");
		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest
				.getAttribute(WebKeys.THEME_DISPLAY);

		String addresseUuid = ParamUtil.getString(actionRequest, "addresseUuid");
		_log.debug("addresseUuid: " + addresseUuid);
		Addresse addresse = null;
		// A failed lookup is only logged, leaving addresse null so that the not-found branch below
		// runs.
		try{
			addresse = AddresseLocalServiceUtil.getAddresseByUuidAndGroupId(addresseUuid, themeDisplay.getScopeGroupId());
		}catch(Exception e){
			_log.error(e);
		}
		if(Validator.isNotNull(addresse)){
			ServiceContext serviceContext = ServiceContextFactory.getInstance(Addresse.class.getName(), actionRequest);
			// Unsubscribing deactivates the record instead of deleting it, so the same email can
			// later be reactivated by subscribeAction.
			addresse.setActive(false);
			Addresse ad = AddresseLocalServiceUtil.updateAddresseUnsuscribe(addresse,serviceContext);
			_log.debug(ad.getEmail()+ " " + ad.getActive());

			LiferayPortletURL redirectURL = PortletURLFactoryUtil.create(
					actionRequest, (String)actionRequest.getAttribute(WebKeys.PORTLET_ID), 
					themeDisplay.getLayout().getPlid(), PortletRequest.RENDER_PHASE);
			// Keeps the incoming window state on the success page, for example the maximized state
			// set on the emailed link.
			redirectURL.setWindowState(actionRequest.getWindowState());
			redirectURL.setParameter(
					"jspPage", 
					"/html/viewer/success.jsp");

			actionResponse.sendRedirect(redirectURL.toString());

		} else {

			_log.debug("No se ha encontrado el addresse: " + addresseUuid+" "+themeDisplay.getScopeGroupId());

			// When no address matches, the subscribe page is rendered with "error-email-not-found"
			// and the submitted parameters.
			SessionErrors.add(actionRequest, "error-email-not-found");

			PortalUtil.copyRequestParameters(actionRequest, actionResponse);

			actionResponse.setRenderParameter("mvcPath", "/html/viewer/subscribe.jsp");
		}

	}

	// Public subscription: it looks up the email, validates the form, enforces required
	// categories, merges the categories forced by preferences, saves the record, then sends the
	// confirmation.
	public void subscribeAction(ActionRequest actionRequest,
			ActionResponse actionResponse) throws PortalException, SystemException, IOException, WindowStateException {		

		_log.debug("subscribeAction");
		String email = ParamUtil.getString(actionRequest, "email");
		long[] categorias = ParamUtil.getLongValues(actionRequest, "assetCategoryIds");

		ServiceContext serviceContext = ServiceContextFactory.getInstance(Addresse.class.getName(), actionRequest);

		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest
				.getAttribute(WebKeys.THEME_DISPLAY);

		// Subscribing again with an email already stored in this group updates that record instead
		// of creating a second one.
		Addresse addresseBBDD = AddresseLocalServiceUtil.getByEmailAndGroupId(email, themeDisplay.getScopeGroupId());
		long[] categoriasObligatoria = null;
		
		PortletPreferences prefs = actionRequest.getPreferences();
		// A portlet preference that makes choosing at least one category mandatory; it is read as
		// a string and defaults to false.
		boolean catObligatorias = GetterUtil.getBoolean(prefs.getValue("mustRequireShowCategories", "false"));

		Addresse addresse = Validator.isNotNull(addresseBBDD) ? 
				AddresseLocalServiceUtil.fetchAddresse(addresseBBDD.getAddresseId()) : 
					new AddresseImpl();

		addresse = AddresseValidator.validate(addresse, actionRequest, actionResponse);

		serviceContext.setAssetCategoryIds(ParamUtil.getLongValues(actionRequest, "assetCategoryIds"));
				
		_log.debug("categorias " + StringUtil.merge(categorias, ","));
		
		// This check runs after the validator, so a missing category is reported together with any
		// field errors in one pass.
		if (catObligatorias && (categorias == null || categorias.length == 0)) {
			SessionErrors.add(actionRequest, "error-cat-required");
		}
		
		if (prefs.getValue("assignAssetCategoryIds", "") != null) {
			// Reads the preference as comma-separated ids, with 0 for parts that do not parse; for
			// example, "12,34" gives {12, 34}.
			categoriasObligatoria = StringUtil.split(prefs.getValue("assignAssetCategoryIds", ""), 0L);	
		}
		
		// Concatenates the chosen and the forced ids; for example, {5} plus {12, 34} gives {5, 12,
		// 34}. The result becomes the category set saved with the address.
		long[] categoriasTotal = ArrayUtil.append(categorias, categoriasObligatoria);
		serviceContext.setAssetCategoryIds(categoriasTotal);
		
		if (SessionErrors.isEmpty(actionRequest)) {

			_log.debug("No hay errores");

			addresse = Validator.isNotNull(addresse.getAddresseId()) ? 
					AddresseLocalServiceUtil.updateAddresse(
							addresse, serviceContext, false) : 
								AddresseLocalServiceUtil.addAddresse(
										addresse, serviceContext);


			// Passes only the categories the user chose, so the confirmation lists those and not
			// the ones forced by preferences.
			sendMail(addresse, actionRequest, categorias);

			LiferayPortletURL redirectURL = PortletURLFactoryUtil.create(
					actionRequest, (String)actionRequest.getAttribute(WebKeys.PORTLET_ID), 
					themeDisplay.getLayout().getPlid(), PortletRequest.RENDER_PHASE);
			redirectURL.setParameter(
					"jspPage", 
					"/html/viewer/success.jsp");
			redirectURL.setWindowState(actionRequest.getWindowState());
			actionResponse.sendRedirect(redirectURL.toString());

			
		} else {

			Iterator<String> errorsIterator = SessionErrors.iterator(actionRequest);

			while(errorsIterator.hasNext()){
				_log.error("Error: " + errorsIterator.next());
			}

			PortalUtil.copyRequestParameters(actionRequest, actionResponse);

			actionResponse.setRenderParameter("mvcPath", "/html/viewer/subscribe.jsp");
		}

	}

	// Sends the post-subscription message; every exception is printed and swallowed, so a mail
	// failure never undoes the subscription that was already saved.
	private void sendMail(Addresse addresse, ActionRequest actionRequest, long[] categorias) {

		try {

			ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest
					.getAttribute(WebKeys.THEME_DISPLAY);

			PortletConfig portletConfig = (PortletConfig) actionRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
			ResourceBundle resourceBundle = portletConfig.getResourceBundle(themeDisplay.getLocale());

			PortletPreferences prefs = actionRequest.getPreferences();
			ServiceContext serviceContext = ServiceContextFactory.getInstance(Addresse.class.getName(), actionRequest);

			// A non-empty bulletinUuid preference selects the bulletin branch; otherwise a
			// confirmation is built from language keys.
			String bulletinUuid = prefs.getValue("bulletinUuid", "");

			String emailFrom = prefs.getValue("emailFrom", "");
			String defaultEmailFrom = PrefsPropsUtil.getString(themeDisplay.getCompanyId(), PropsKeys.ADMIN_EMAIL_FROM_ADDRESS);

			// An empty preference falls back to the company's admin "from" address.
			if (Validator.isNull(emailFrom)) {
				emailFrom = defaultEmailFrom;
			}

			_log.debug("bulletinUuid: " + bulletinUuid);
			_log.debug("emailFrom: " + emailFrom);

			
			if (bulletinUuid != null && !bulletinUuid.equals("")) {				
				// Bulletin subject and body are taken in the subscriber's language and
				// personalised for this address by NewsletterUtil.processText.
				Bulletin bulletin = 
						BulletinLocalServiceUtil.fetchBulletinByUuidAndGroupId(bulletinUuid, themeDisplay.getScopeGroupId());
				String body = bulletin.getBody(addresse.getLanguageId());
				body = NewsletterUtil.processText(body, bulletin, addresse);

				String subject = bulletin.getSubject(addresse.getLanguageId());
				subject = NewsletterUtil.processText(subject, bulletin, addresse);

				InternetAddress from = new InternetAddress(emailFrom);
				InternetAddress to = new InternetAddress(
						addresse.getEmail(), addresse.getName() + " " + addresse.getSurname());

				MailMessage mailMessage = new MailMessage();

				mailMessage.setSubject(subject);
				mailMessage.setBody(body);
				mailMessage.setFrom(from);
				mailMessage.setTo(to);
				mailMessage.setHTMLFormat(true);

				if (_log.isDebugEnabled()) {
					_log.debug("-- env\u00edo de bolet\u00edn a nuevo suscriptor --");
					_log.debug("from: " + from);
					_log.debug("to: " + to);
					_log.debug("subject: " + subject);
					_log.debug("body: " + body);
				}

				// The mail entry is attached to the mailing that belongs to this bulletin and
				// group, using that mailing's start date.
				Mailing mailing = MailingLocalServiceUtil.getMailingByBulletinIdAndGroupId(bulletin.getBulletinId(), themeDisplay.getScopeGroupId());
				MailEntryLocalServiceUtil.addMailEntry(mailing, addresse, bulletin.getUuid(), true, mailing.getStartDate(), serviceContext);

			} else {
				
				// The unsubscribe link targets the viewer portlet on the group's preview layout,
				// in the action phase, so clicking it runs unsubscribeAction with this address's
				// UUID.
				long defaultPlid = NewsletterUtil.getLayoutPreviewPlid(themeDisplay.getScopeGroupId());

				LiferayPortletURL unsubscribeURL = PortletURLFactoryUtil.create(actionRequest, "as_asac_newsletter_web_NewsletterViewerPortlet", 
						defaultPlid, PortletRequest.ACTION_PHASE);
				unsubscribeURL.setWindowState(LiferayWindowState.MAXIMIZED);
				unsubscribeURL.setParameter("addresseUuid", addresse.getUuid());
				unsubscribeURL.setParameter(ActionRequest.ACTION_NAME, "unsubscribeAction");

				String subject = LanguageUtil.get(resourceBundle, "email-suscription-subject");

				// getBody needs the non-null categorias array, which subscribeAction takes from
				// ParamUtil.getLongValues.
				String body = getBody(addresse, themeDisplay, portletConfig, categorias, unsubscribeURL, resourceBundle);

				InternetAddress from = new InternetAddress(emailFrom);
				InternetAddress to = new InternetAddress(
						addresse.getEmail(), addresse.getName() + " " + addresse.getSurname());

				MailMessage mailMessage = new MailMessage();

				mailMessage.setSubject(subject);
				mailMessage.setBody(body);
				mailMessage.setFrom(from);
				mailMessage.setTo(to);
				mailMessage.setHTMLFormat(true);

				if (_log.isDebugEnabled()) {
					_log.debug("-- env\u00edo de notificaci\u00f3n de suscripci\u00f3n --");
					_log.debug("from: " + from);
					_log.debug("to: " + to);
					_log.debug("subject: " + subject);
					_log.debug("body: " + body);
				}

				// In this branch the message is sent immediately through the mail service.
				MailServiceUtil.sendEmail(mailMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	// Builds the HTML confirmation by string concatenation: a logo header, a greeting, a table of
	// the address fields that are set, an optional list of categories and the unsubscribe message.
	private String getBody(Addresse addresse, ThemeDisplay td, PortletConfig portletConfig, long[] categorias, LiferayPortletURL unsubscribeURL, ResourceBundle resourceBundle) throws PortalException, SystemException {

		Locale locale = td.getLocale();
		// Birth dates are shown as dd/MM/yyyy in the viewer's locale and time zone.
		DateFormat df = 
				DateFormatFactoryUtil.getSimpleDateFormat(
						"dd/MM/yyyy", 
						locale, 
						td.getTimeZone());

		String body = "";			

		body += 
				"<table cellpadding=\"10\" style=\" width:100%; \">" +
						"<tr><td style=\" text-align: center; \">" +							
						"<img src=\"" + td.getPortalURL() + td.getLayoutSetLogo() + "\" alt=\"logo\" title=\"logo\"/>" +
						"</td></tr></table>";

		body += "<br/><div class=\"content-wrapper\">" +
				"<p>" +
				LanguageUtil.format(resourceBundle, "email-suscription-body", addresse.getName()) +
				"</p>" +
				"<br/><div class=\"data\">";					

		body += "<table cellpadding=\"5\">";

		// Each row is added only when its value is non-empty, so a subscriber who gave just a name
		// and email gets a one-row table.
		if (Validator.isNotNull(addresse.getName())) {
			body += "<tr><td style=\" width: 160px; background: #f0f2f3;\">" +
					LanguageUtil.get(locale, "name") + "</td><td>" +
					addresse.getName() + "</td></tr>";
		}

		if (Validator.isNotNull(addresse.getSurname())) {			
			body += "<tr><td style=\" width: 160px; background: #f0f2f3;\">" +
					LanguageUtil.get(resourceBundle, "surname") + "</td><td>" +
					addresse.getSurname() + "</td></tr>";
		}

		if (Validator.isNotNull(addresse.getLanguageId())) {
			// The stored language id is turned into a locale and shown by its display name.
			body += "<tr><td style=\" width: 160px; background: #f0f2f3;\">" +
					LanguageUtil.get(locale, "language") + "</td><td>" +
					LocaleUtil.fromLanguageId(addresse.getLanguageId()).getDisplayName() + "</td></tr>";
		}

		if (Validator.isNotNull(addresse.getAddressCity())) {
			body += "<tr><td style=\" width: 160px; background: #f0f2f3;\">" +
					LanguageUtil.get(resourceBundle, "address-city") + "</td><td>" +
					addresse.getAddressCity() + "</td></tr>";
		}

		if (Validator.isNotNull(addresse.getBirthDate())) {
			body += "<tr><td style=\" width: 160px; background: #f0f2f3;\">" +
					LanguageUtil.get(locale, "birthday") + "</td><td>" +
					df.format(addresse.getBirthDate()) + "</td></tr>";
		}

		// The stored gender value is itself used as a language key, so it is shown translated.
		if (Validator.isNotNull(addresse.getGender())) {
			body += "<tr><td style=\" width: 160px; background: #f0f2f3;\">" +
					LanguageUtil.get(locale, "gender") + "</td><td>" +
					LanguageUtil.get(locale, addresse.getGender()) + "</td></tr>";
		}

		body += "</table>";

		body += "</div><br/>";

		if (categorias.length > 0) {
			body += "<div>" +
					"<p>" + LanguageUtil.get(resourceBundle, "email-suscription-categories") + "</p>";
			body += "<ul>";
			// Each id is loaded with getCategory; an unknown id throws, which aborts the mail
			// inside sendMail's catch.
			for (long catId : categorias) {
				AssetCategory categoria = AssetCategoryLocalServiceUtil.getCategory(catId);
				body += "<li>" +
						categoria.getTitle(locale) + "</li>";
			}
			body += "</ul>";
			body += "</div><br/>";
		}

		// The unsubscribe URL is HTML-escaped before being formatted into the localised message.
		body += "<div>" +
				"<p>" +
				LanguageUtil.format(resourceBundle,
						"unsubscribe-newsletter-message-short",
						HtmlUtil.escape(unsubscribeURL.toString())) +
				"</p>" +
				"</div>";

		body += "</div>";

		_log.debug("body: " + body);

		return body;
	}

	// Imports addresses from an uploaded file where each line is name;surname;email;languageId,
	// optionally followed by gender, city, birth date (yyyy/MM/dd) and comma-separated category
	// names.
	public void importCsvAction(ActionRequest actionRequest,
			ActionResponse actionResponse) throws IOException, SystemException, PortalException {		

		_log.debug("loadAddresseAction");

		ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest
				.getAttribute(WebKeys.THEME_DISPLAY);		

		UploadPortletRequest uploadRequest = PortalUtil
				.getUploadPortletRequest(actionRequest);
		File file = uploadRequest.getFile("file");

		String backURL = ParamUtil.getString(actionRequest, "backURL");
		boolean overwrite = ParamUtil.getBoolean(actionRequest, "overwrite", false);
		boolean mergeCategories = ParamUtil.getBoolean(actionRequest, "mergeCategories", false);

		// A missing or empty upload only adds "error-file-required"; no counts are reported.
		if (Validator.isNotNull(file) && file.length() > 0) {

			// count is every line read, including skipped ones; saved is inserts plus updates;
			// duplicated is emails already in the group, whether or not they were overwritten.
			int count = 0;
			int saved = 0;
			int duplicated = 0;
			String emailDuplicated = "";

			_log.debug("file: " + file);

			Scanner scanner = null;
			try {
				InputStream inputStream = new FileInputStream(file);
				// The file is read as UTF-8 and split into records on the newline character.
				scanner = new Scanner(inputStream, "utf-8").useDelimiter("\n");
				_log.info("> Start import Addresses ");
				while (scanner.hasNext()) {

					// A fresh ServiceContext is made for each line, so category ids gathered for
					// one line do not carry over to the next.
					ServiceContext serviceContext = 
							ServiceContextFactory.getInstance(Addresse.class.getName(), actionRequest);

					String line = scanner.next();
					_log.debug("Line: "+line);

					String[] arrayData = StringUtil.split(line, ';');

					// A blank or short line is read but holds no address to save.
					if (arrayData.length < 4) {
						count++;
						continue;
					}

					String name = arrayData[0];
					String surname = arrayData[1];
					String email = arrayData[2];
					String languageId = arrayData[3];

					// An empty name becomes the part of the email before "@"; for example, an
					// email starting "info@" gives the name "info".
					if(name.equals("")){
						name = email.split("@")[0];
					}

					String gender = "";
					if(arrayData.length > 4){
						gender = arrayData[4];
					}
					
					String addressCity = "";
					if(arrayData.length > 5){
						addressCity = arrayData[5];
					}

					String birthDateStr = "";
					Date birthDate = null;

					boolean found = false;
					
					Addresse addresse = new AddresseImpl();					

					
					// Text fields are stored HTML-escaped, while the duplicate lookup and the
					// email check below use the raw email.
					addresse.setName(HtmlUtil.escape(name));
					addresse.setSurname(HtmlUtil.escape(surname));
					addresse.setEmail(HtmlUtil.escape(email));
					addresse.setLanguageId(languageId);
					addresse.setActive(true);

					if(arrayData.length > 6){
						birthDateStr = arrayData[6];

						DateFormat df = 
								DateFormatFactoryUtil.getSimpleDateFormat(
										"yyyy/MM/dd", 
										themeDisplay.getLocale(), 
										themeDisplay.getTimeZone());
						try {
							// A date that does not parse is only logged, so birthDate stays null
							// and no birth date is set.
							birthDate = df.parse(birthDateStr);
						} catch (ParseException e) {
							_log.debug("Error al parsear fecha: "+ birthDateStr);
						}
					}

					if (arrayData.length > 7) {
						// Category names are matched against all categories of each group
						// vocabulary whose settings list the Addresse class name id; vocabularies
						// without that setting are skipped as well.
						String[] categoryNamesArray = arrayData[7].split(",");
												
						List<AssetVocabulary> vocabularies = 
								AssetVocabularyLocalServiceUtil.getGroupVocabularies(themeDisplay.getScopeGroupId());	
						// Turned into a string so that it can be searched for inside the
						// vocabulary's selectedClassNameIds setting.
						String addresseClassNameId = "" + PortalUtil.getClassNameId(Addresse.class.getName());
						
						for (AssetVocabulary vocabulary : vocabularies) {											
							
							UnicodeProperties settingsProperties = 
									new UnicodeProperties(true);
							settingsProperties.load(vocabulary.getSettings());

							String selectedClassNameIds = settingsProperties.getProperty("selectedClassNameIds");

							if (Validator.isNotNull(selectedClassNameIds)) {
								
								_log.trace("addresseClassNameId " + addresseClassNameId);
								_log.trace("selectedClassNameIds " + selectedClassNameIds);
								
								if (!selectedClassNameIds.contains(addresseClassNameId)) {
									continue;
								}

								_log.debug("Vocabulario " + vocabulary.getName() 
									+ " contiene " + selectedClassNameIds.contains(addresseClassNameId));

								List<AssetCategory> vocabularyCategories = 
										AssetCategoryLocalServiceUtil.getVocabularyCategories(vocabulary.getVocabularyId(), -1, -1, null);
															
								for (AssetCategory category : vocabularyCategories) {
									// Semicolons and commas, which are the file's separators, are
									// removed from the stored name before it is compared; the
									// comparison ignores case, so "A,b" matches the text "ab".
									String categoryName = category.getName().replace(";", "").replace(",", "");
									
									_log.debug("categoryName:" + categoryName 
											+ ", categoryNamesArray:" + ListUtil.fromArray(categoryNamesArray));
									
									if (ArrayUtil.contains(categoryNamesArray, categoryName, true)) {
										_log.debug("adding category: " + categoryName);
										
										long[] assetCategoryIds = serviceContext.getAssetCategoryIds();										
										// Matched ids are appended to this line's context; a name
										// found in two vocabularies adds both categories.
										assetCategoryIds = ArrayUtil.append(assetCategoryIds, category.getCategoryId());										
										
										serviceContext.setAssetCategoryIds(assetCategoryIds);						
									}
								}
							}
						}
					}
					
					if (gender != null) {
						addresse.setGender(HtmlUtil.escape(gender));
					}
					
					if (Validator.isNotNull(addressCity)) {
						addresse.setAddressCity(HtmlUtil.escape(addressCity));
					}

					if (Validator.isNotNull(birthDate)) {
						addresse.setBirthDate(birthDate);
					}
					
					// Duplicates are found by the raw email within the scope group; they are
					// counted here even if the email later proves invalid.
					Addresse addresseBBDD = 
							AddresseLocalServiceUtil.getByEmailAndGroupId(email, 
									themeDisplay.getScopeGroupId());

					if (Validator.isNotNull(addresseBBDD)) {
						found = true;
						_log.debug("found duplicated: " + email);
						duplicated++;
						emailDuplicated += email + ", ";
					}

					// A line with an invalid email is counted in count but neither saved nor
					// updated.
					if (Validator.isEmailAddress(email)) {						

						if (found && !overwrite) {
							// ignorar, no se sobreescribe
							_log.debug("No se ha cargado "+email);
							

						} else {							

							// Overwriting keeps stored values wherever the file gives an empty
							// one. The exception is gender: it starts as "" and is never null, so
							// it is always written, even as an empty string.
							if (found)	{
								if (Validator.isNotNull(name)) {
									addresseBBDD.setName(HtmlUtil.escape(name));
								}
								if (Validator.isNotNull(surname)) {
									addresseBBDD.setSurname(HtmlUtil.escape(surname));
								}
								if (Validator.isNotNull(email)) {
									addresseBBDD.setEmail(HtmlUtil.escape(email));
								}

								if (Validator.isNotNull(languageId)) {
									addresseBBDD.setLanguageId(languageId);
								}

								if (gender != null) {
									addresseBBDD.setGender(HtmlUtil.escape(gender));
								}
								
								if (Validator.isNotNull(addressCity)) {
									addresseBBDD.setAddressCity(HtmlUtil.escape(addressCity));
								}
								
								if (Validator.isNotNull(birthDate)) {
									addresseBBDD.setBirthDate(birthDate);
								}

								// mergeCategories is passed only on this import path; the other
								// save paths pass false.
								AddresseLocalServiceUtil.updateAddresse(
										addresseBBDD, serviceContext, mergeCategories);								
								addresse = addresseBBDD;

							} else {
								addresse = AddresseLocalServiceUtil.addAddresse(
										addresse, serviceContext);			
								_log.debug("adding addresse: " + addresse.getEmail());
							}
							
							saved++;	
						}

					} else {
						_log.debug("Email invalido: "+email);
					}
					count++;					
				}
				_log.info("> End import Addresses : " + count );

			} catch (PortalException e) {

				_log.error(e);

				SessionErrors.add(actionRequest, "error-action-failed");

			} finally {
				scanner.close();				
			}
			
			// Results go to the import page as render parameters; emailDuplicated is a list joined
			// with ", " that keeps a trailing separator.
			actionResponse.setRenderParameter("jspPage", "/html/admin/addresse/import-csv.jsp");
			actionResponse.setRenderParameter("count", String.valueOf(count));
			actionResponse.setRenderParameter("saved", String.valueOf(saved));
			actionResponse.setRenderParameter("duplicated", String.valueOf(duplicated));
			actionResponse.setRenderParameter("emailDuplicated", emailDuplicated);
			actionResponse.setRenderParameter("tab", "tabAddresse");

		} else {

			SessionErrors.add(actionRequest, "error-file-required");

		}

	}

	// A single static logger is shared by all handlers of this command.
	private static Log _log = LogFactoryUtil
			.getLog(AddresseMVCActionCommand.class);
}
