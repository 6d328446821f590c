package as.asac.newsletter.web.util;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.service.BulletinLocalServiceUtil;
import as.asac.newsletter.service.MailEntryLocalServiceUtil;
import as.asac.newsletter.service.MailingLocalServiceUtil;
import as.asac.newsletter.web.constants.NewsletterPortletKeys;

import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.asset.kernel.service.AssetVocabularyLocalServiceUtil;
import com.liferay.captcha.util.CaptchaUtil;
import com.liferay.mail.kernel.model.MailMessage;
import com.liferay.mail.kernel.service.MailServiceUtil;
import com.liferay.portal.kernel.captcha.CaptchaException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.ClassName;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.CompanyLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.servlet.taglib.ui.BreadcrumbEntry;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.kernel.xml.DocumentException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.portlet.ActionRequest;
import javax.portlet.PortletRequest;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsletterUtil {
	
	/**
	 * <p> Get the group vocabulary whose selected class names include the given class name </p>
	 * 
	 * @param groupId
	 * @param classNameString
	 * @return
	 * @throws SystemException
	 */
	public static AssetVocabulary getGroupVocabularyByClassName(long groupId, final String classNameString)
			throws SystemException {
		
		AssetVocabulary assetVocabularyFromClassName = null;
		
		ClassName className = ClassNameLocalServiceUtil.getClassName(classNameString);
		
		long[] groupIds = {groupId};
		
		List<AssetVocabulary> assetVocabularies = AssetVocabularyLocalServiceUtil
				.getGroupsVocabularies(groupIds, className.getValue());
		
		for (AssetVocabulary assetVocabulary : assetVocabularies) {
		    // Only a vocabulary whose selected class name ids contain this class name is returned,
		    // not simply the first one found.
		    if (Arrays.stream(assetVocabulary.getSelectedClassNameIds()).anyMatch(value -> value == className.getClassNameId())) {
		    	assetVocabularyFromClassName = assetVocabulary;
		        break;
		    }
		}
		
		// The first vocabulary is used only for debug logging and never affects the return value.
		AssetVocabulary assetVocabulary = assetVocabularies.size() > 0 ? 
				assetVocabularies.get(0) : null;
		
		if(_log.isDebugEnabled()) {
			_log.debug("groupId: "+groupId);
			_log.debug("classNameString: "+classNameString);
			_log.debug("assetVocabularies size: "+assetVocabularies.size());
			
			if(Validator.isNotNull(assetVocabulary) && assetVocabulary.getSelectedClassNameIds().length > 0) {
				_log.debug("assetVocabulary modelClassNameIds: "+
						StringUtil.merge(assetVocabulary.getSelectedClassNameIds(), ","));
			}
			
			if(Validator.isNotNull(assetVocabularyFromClassName)) {
				_log.debug("assetVocabulary title: "+
						assetVocabularyFromClassName.getTitle(LocaleUtil.getDefault()));
				_log.debug("classNameId: "+className.getClassNameId());
				_log.debug("className value: "+className.getValue());
			}
			
			
			_log.debug("-----------------------------------");
			
		}

		// Null when no vocabulary of the group selects this class name.
		return assetVocabularyFromClassName;
	}
	
	/**
	 * <p> create breadcrumb entries for admin </p>
	 * @param title
	 * @param params
	 * @param httpServletRequest
	 * @return
	 */
	public static BreadcrumbEntry getBreadcrumbEntry(String title, Map<String,String> params, HttpServletRequest httpServletRequest) {
		ThemeDisplay themeDisplay =
				(ThemeDisplay) httpServletRequest.getAttribute(
					WebKeys.THEME_DISPLAY);
		
		BreadcrumbEntry breadcrumbEntry = new BreadcrumbEntry();
		
		LiferayPortletURL liferayPortletURL = PortletURLFactoryUtil.create(httpServletRequest,
				"as_asac_newsletter_web_NewsletterAdminPortlet", themeDisplay.getLayout(), PortletRequest.RENDER_PHASE);
		
		try {
			liferayPortletURL.setWindowState(WindowState.MAXIMIZED);
		} catch (WindowStateException e) {
			_log.error(e);
		}
		
		breadcrumbEntry.setTitle(LanguageUtil.get(httpServletRequest, title));
		
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Parameter names are shortened to 50 characters, so longer keys are stored truncated.
			liferayPortletURL.setParameter(StringUtil.shorten(entry.getKey(), 50), entry.getValue());
		}
		
		breadcrumbEntry.setURL(liferayPortletURL.toString());
		
		return breadcrumbEntry;
	}
	
	public static boolean isScheduled(long mailingId) {
		
		boolean scheduled = false;
		
		try {
			Mailing mailing = MailingLocalServiceUtil.fetchMailing(mailingId);
			// A missing mailing is not scheduled.
			scheduled = Validator.isNotNull(mailing) && isScheduled( mailing);
		} catch (SystemException e) {
			_log.error(e);
		}
		
		return scheduled;
	}
	
	public static boolean isScheduled(Mailing mailing) {
	
		boolean scheduled = false;		
			
			//Estados de envío programado o en cola
			if(mailing.getStatus() == NewsletterPortletKeys.STATUS_SCHEDULED
				||
				mailing.getStatus() == NewsletterPortletKeys.STATUS_SENDING) {
				
				scheduled = true;
			}
		
		return scheduled;
	}
	
	public static void queueMailingEntries(Mailing mailing, ServiceContext serviceContext) throws SystemException {
		
		List<Addresse> addresses = MailingLocalServiceUtil.getAddresses(mailing.getMailingId(), -1, -1, null);
		
		Bulletin bulletin =
				BulletinLocalServiceUtil.fetchBulletin(mailing.getBulletinId());
		MailEntry mailEntry;

		// Without its bulletin a mailing has nothing to send, so nothing is queued.
		if (Validator.isNull(bulletin)) {
			return;
		}
		
		for (Addresse addresse : addresses) {
			try {
				// An address that already has an entry for this mailing is skipped, so calling
				// this again adds no duplicates.
				mailEntry = MailEntryLocalServiceUtil.getByAddresseIdAndMailingId(addresse.getAddresseId(), mailing.getMailingId());
				
				if(Validator.isNull(mailEntry)) {
					//Enviamos en todos el mismo UUID del boletín
					MailEntryLocalServiceUtil.addMailEntry(mailing, addresse, bulletin.getUuid(), true, mailing.getStartDate(), serviceContext);
				}
			} catch (PortalException e) {
				// A failure for one address is only logged at debug level and the loop moves on to
				// the remaining addresses.
				_log.debug(e);
			} catch (SystemException e) {
				_log.debug(e);
			}
		}
	}
	
	public static void unQueueMailingEntries(long mailingId) {
			
			MailEntryLocalServiceUtil.removeByMailingId(mailingId);
	}
	
	public static void updateMailingEntriesSendStatus(long mailingId, boolean sending) {
		

		List<MailEntry> mailEntries = MailEntryLocalServiceUtil.getByMailingId(mailingId, -1, -1, null);
		
		for (MailEntry mailEntry : mailEntries) {
			mailEntry.setSending(sending);
			
			try {
				MailEntryLocalServiceUtil.updateMailEntry(mailEntry);
			} catch (SystemException e) {
				// A failed update is logged and the remaining entries are still updated, so a
				// partial update is possible.
				_log.error(e);
			}
		}
	}
	
	public static int getMailingProgress(final Mailing mailing) {
		
		int percentage = 0;
		try {
			int mailEntriesCount = MailEntryLocalServiceUtil.countByMailingId(mailing.getMailingId());
			int mailingAddresseCount = MailingLocalServiceUtil.countAddresses(mailing.getMailingId());
			
			if(mailingAddresseCount > 0) {
				// Entries still queued count as pending, so progress is the share already sent:
				// 100 addresses and 25 entries left give 75.
				int difference = mailingAddresseCount - mailEntriesCount;
				// Integer division rounds down; the result drops below zero if entries outnumber
				// addresses.
				percentage = (difference * 100) / mailingAddresseCount;
			}
			
			_log.debug(percentage);
		} catch (SystemException e) {
			_log.error(e);
		}
		
		
		return percentage;
	}
	
	public static boolean sendEmail(MailEntry mailEntry, Mailing mailing, String body, String subject) {
		
		if (_log.isDebugEnabled()) {
			_log.debug("Enviando email a :" + mailEntry.getEmail());
			_log.debug("Asunto :" + subject);
			_log.debug("Con contenido a :" + body);
		}

		try {

			// A malformed sender or recipient address returns false before any message is built.
			InternetAddress from = new InternetAddress(mailing.getEmail());

			if (Validator.isNotNull(mailing.getEmailName())) {
				from.setPersonal(mailing.getEmailName());
			}

			InternetAddress to = new InternetAddress(mailEntry.getEmail());

			MailMessage mailMessage = new MailMessage();

			mailMessage.setSubject(subject);
			mailMessage.setBody(body);
			mailMessage.setFrom(from);
			mailMessage.setTo(to);
			mailMessage.setHTMLFormat(true);

			// Exceptions from the mail service other than the two caught below propagate to the
			// caller.
			MailServiceUtil.sendEmail(mailMessage);

		} catch (AddressException e) {
			_log.error(e);
			return false;
		} catch (UnsupportedEncodingException e) {
			_log.error(e);
			return false;
		}

		return true;
		
	}
	
	
	/**
	 * Change the named params for the respective addressee and bulletin values
	 * 
	 * @param text
	 * @param bulletin
	 * @param addresse
	 * @return
	 */
	public static String processText(String text, Bulletin bulletin, Addresse addresse) {
		
		// If any argument is null the text is returned unchanged, with its placeholders left in
		// place.
		if (Validator.isNotNull(text) && Validator.isNotNull(bulletin) && Validator.isNotNull(addresse)) {

			// String.replace throws on a null replacement, so a null name or other field fails the
			// whole call.
			text = text.replace(NewsletterPortletKeys.BULLETIN_BODY_NAME, addresse.getName());
			text = text.replace(NewsletterPortletKeys.BULLETIN_BODY_SURNAME, addresse.getSurname());
			text = text.replace(NewsletterPortletKeys.BULLETIN_BODY_EMAIL, addresse.getEmail());
			text = text.replace(NewsletterPortletKeys.BULLETIN_BODY_ADDRESSEUUID, addresse.getUuid());
			text = text.replace(NewsletterPortletKeys.BULLETIN_BODY_BULLETINUUID, bulletin.getUuid());
		}
		
		if (_log.isDebugEnabled()) {
			_log.debug(text);
		}

		return text;
	}
	
	/**
	 * <p> Get layout plid </p>
	 * 
	 * @param groupId
	 * @return plid
	 * @throws SystemException
	 */
	public static long getLayoutPreviewPlid(long groupId) throws SystemException {
		long plid =  LayoutLocalServiceUtil.getDefaultPlid(groupId);
		
		Layout defaultLayout = LayoutLocalServiceUtil.fetchLayout(plid);
		
		if(Validator.isNotNull(defaultLayout)) {
			// A default layout that is not a portlet page is replaced by the first public portlet
			// page; if there is none, the default plid is kept.
			if(!defaultLayout.isTypePortlet()) {
				//get public layout
				_log.debug("defaultLayout: "+defaultLayout);
				List<Layout> publicLayouts = LayoutLocalServiceUtil.getLayouts(groupId, false);
				for (Layout layoutToLink : publicLayouts) {
					if(layoutToLink.isTypePortlet()) {
						plid = layoutToLink.getPlid();
						return plid;						
					}
				}
			}
		}

		
		return plid;
	}
	
	/**
	 * <p> Obtiene todos los vocabularios del grupo cuyo type coincida con el pasado por parametro</p>
	 * 
	 * @param groupId
	 * @param className
	 * @return
	 */
	public static List<AssetVocabulary> getVocabulariesByClassName(long groupId, String className){
		
		//Obtenemos un long del tipo className pasado por parámetro
		long targetClassNameId = PortalUtil.getClassNameId(className);
		
		//Array para guardar los vocabularios del grupo compatibles con nuestro className
		List<AssetVocabulary> matchedVocabularies = new ArrayList<>();
		
		// Obtenemos todos los vocabularios del grupo
		List<AssetVocabulary> vocabularies = new ArrayList<>();
		try {
			vocabularies = AssetVocabularyLocalServiceUtil.getGroupVocabularies(groupId, true);
		} catch (PortalException e) {
			_log.error(e);
		}
		
		//Recorremos los vocabularios y buscamos el targetClassNameId entre los classNameIds seleccionados
		for (AssetVocabulary vocabulary : vocabularies) {
			try {
				//Obtenemos las settings del vocabulary
				String settings = vocabulary.getSettings();
				//Si el campo está vacío se añade el vocabulario y pasamos al siguiente
				if(Validator.isNull(settings)) {
					// A vocabulary with empty settings, or with no selected class names, is
					// treated as valid for every class name.
					matchedVocabularies.add(vocabulary);
					continue;
				}
				
				//Cargamos la propiedades
				UnicodeProperties settingsProperties = new UnicodeProperties(true);
				settingsProperties.load(settings);
				
				//Obtenemos los classNameIds seleccionados; si no hay, se añade el vocabulario
				String selectedClassNameIdsStr = settingsProperties.getProperty("selectedClassNameIds");
				if(Validator.isNull(selectedClassNameIdsStr)) {
					matchedVocabularies.add(vocabulary);
					continue;
				}
					
				//Separamos por comas y guardamos en un Array de Strings para detectar cada id separadamente
				String[] mappings = selectedClassNameIdsStr.split(",");
				
				for (String mapping : mappings) {
					//Separamos por dos puntos para detectar el classNameId
					String[] parts = mapping.split(":");
					
					if(parts.length > 0) {
						// A non-numeric id throws here and is caught below, so the rest of that
						// vocabulary's entries are skipped and it is not matched.
						long classNameId = Long.parseLong(parts[0]);
						
						if(classNameId == targetClassNameId) {
							matchedVocabularies.add(vocabulary);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		//Se devuelve array con los vocabularios disponibles
		return matchedVocabularies;
	}
	
	/**
	 * <p> Comprueba captcha </p>
	 * 
	 * @param actionRequest
	 * @return
	 */
	public static List<String> checkCaptcha(ActionRequest actionRequest){
		
		List<String> errors = new ArrayList<String>();
		
		try {
			// An empty list means the captcha check passed; a failure yields the error key that
			// the view displays.
			CaptchaUtil.check(actionRequest);
		} catch (CaptchaException e) {
			_log.info(e);
			errors.add("contact-error-captcha");
		}
		
		return errors;
	}
	
	public static String fixBody(String body, long companyId, long groupId) throws DocumentException {
		
		try {
			Company company = CompanyLocalServiceUtil.getCompanyById(companyId);
			//Obtenemos la url del portal para el grupo (layouts públicos)
			String portalUrl = company.getPortalURL(groupId,false);
			//Construye un objeto de tipo document. Mete por parametro el body del contenido html para despues parsearlo
			Document document = Jsoup.parse(body, portalUrl);
			//Seleccionamos todos los enlaces con href
			Elements links = document.select("a[href]");
			for (Element e : links) {
				//obtengo la url absoluta
				String fullPath = e.absUrl("href");
				//reemplazo en el tag a el contenido absoluto
				e.attr("href", fullPath);
			}
			
			Elements images = document.select("img");
			//selecciono las imágenes
			for(Element i : images) {
				// An img without src gets an empty src, because absUrl returns an empty string
				// when the attribute is missing.
				String fullPath = i.absUrl("src");
				i.attr("src", fullPath);
			}
			//Sobrescribo el html
			body = document.html();
			
		}catch (Exception e) {
			_log.error(e);
		}
		
			
		return body;
	}
	
	
	
	private static Log _log = LogFactoryUtil.getLog(NewsletterUtil.class.getName());
	
}
