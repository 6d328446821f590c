/*
 * Runs a scheduled job that works through the queue of pending mail entries, sending each one as
 * an email built from its mailing's bulletin and the recipient's address data. sendBulletins keeps
 * the current mailing and bulletin across iterations and fetches them again only when an entry
 * belongs to a different one. A scheduled mailing moves to sending when its first entry is
 * reached, and to finished once none of its entries remain. Each pass stops when the queue is
 * empty or the configured maximum is reached, pausing between sends, and then calls
 * checkBulletins.
 */
package as.asac.newsletter.web.internal.messaging;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.service.AddresseLocalServiceUtil;
import as.asac.newsletter.service.BulletinLocalServiceUtil;
import as.asac.newsletter.service.MailEntryLocalServiceUtil;
import as.asac.newsletter.service.MailingLocalServiceUtil;
import as.asac.newsletter.service.MailingLogLocalServiceUtil;
import as.asac.newsletter.web.constants.NewsletterPortletKeys;
import as.asac.newsletter.web.portlet.configuration.NewsletterSystemConfiguration;
import as.asac.newsletter.web.util.NewsletterUtil;

import com.liferay.petra.function.UnsafeRunnable;
import com.liferay.portal.configuration.module.configuration.ConfigurationProvider;
import com.liferay.portal.kernel.exception.NoSuchUserException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.scheduler.SchedulerJobConfiguration;
import com.liferay.portal.kernel.scheduler.TimeUnit;
import com.liferay.portal.kernel.scheduler.TriggerConfiguration;
import com.liferay.portal.kernel.scheduler.TriggerFactory;
import com.liferay.portal.kernel.search.SearchException;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.ResourceBundleUtil;
import com.liferay.portal.kernel.util.Validator;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(immediate = true,
		service = SchedulerJobConfiguration.class)
public class NewsletterSchedulerJobConfiguration implements SchedulerJobConfiguration {
	@Override
	public UnsafeRunnable<Exception> getJobExecutorUnsafeRunnable() {
		return () -> {
			sendBulletins();
		};
	}

	/**
	 * Fires every minute, so each trigger processes at most taskMaxElements entries.
	 */
	@Override
	public TriggerConfiguration getTriggerConfiguration() {
		return TriggerConfiguration.createTriggerConfiguration(1, TimeUnit.MINUTE );
	}
	
	public void sendBulletins() throws Exception{
		if (_log.isInfoEnabled()) {
			_log.info("NewsletterSchedulerJobConfiguration");
		}		
		Mailing mailing = null;
		Bulletin bulletin = null;
		
		ResourceBundleUtil.getBundle(LocaleUtil.getDefault(), this.getClass());
		NewsletterSystemConfiguration taskConfiguration = _configurationProvider.getSystemConfiguration(NewsletterSystemConfiguration.class);
		// The first entry is fetched before the loop, and every path that continues the loop
		// fetches the next one first.
		MailEntry mailEntry = MailEntryLocalServiceUtil.getNextItemToSend(null);
		long maxElements = taskConfiguration.taskMaxElements();
		long sleep = taskConfiguration.taskSleep();		
		// counter bounds the pass: with taskMaxElements 50, at most 50 entries are counted,
		// including entries that failed with a service error. Paused entries skip the increment
		// and are not counted.
		int counter = 0;
		if (_log.isDebugEnabled()) {
			_log.debug("maxElements: " + maxElements);
			_log.debug("sleep: " + sleep);
		}
		while ( Validator.isNotNull(mailEntry) && (counter < maxElements) ) {
			if (_log.isDebugEnabled()) {
				_log.debug("mailEntry: " + mailEntry);
			}
			try {
				// A run of entries for the same mailing costs one fetch, because the mailing is
				// reloaded only when the mailing id changes. A scheduled mailing is switched to
				// sending here.
				if ( Validator.isNull(mailing) || (mailEntry.getMailingId() != mailing.getMailingId()) ) {
					mailing = MailingLocalServiceUtil.fetchMailing(mailEntry.getMailingId());
					if (Validator.isNotNull(mailing) && (mailing.getStatus() == NewsletterPortletKeys.STATUS_SCHEDULED)) {
						mailing.setStatus(NewsletterPortletKeys.STATUS_SENDING);
						MailingLocalServiceUtil.updateMailing(mailing);
					}
				}
				// A paused mailing's entry is released by clearing its sending flag and left in
				// the queue. The next entry is fetched directly, so the sleep is skipped.
				if (Validator.isNotNull(mailing) && (mailing.getStatus() == NewsletterPortletKeys.STATUS_PAUSED)) {
					mailEntry.setSending(false);
					MailEntryLocalServiceUtil.updateMailEntry(mailEntry);
					mailEntry = MailEntryLocalServiceUtil.getNextItemToSend(null);
					continue;
				}
				if (Validator.isNotNull(mailing)) {
					if ( Validator.isNull(bulletin) || (mailing.getBulletinId() != bulletin.getBulletinId()) ) {
						bulletin = BulletinLocalServiceUtil.fetchBulletin(mailing.getBulletinId());	
					}					
				}
				if ( Validator.isNotNull(mailing) && Validator.isNotNull(bulletin) ) {
					// An entry whose address is missing or inactive is deleted without sending,
					// but it still goes through the completion check and the sleep below.
					Addresse addresse = AddresseLocalServiceUtil.fetchAddresse(mailEntry.getAddresseId());
					if ( Validator.isNotNull(addresse) && addresse.isActive() ){
						// The body is taken in the recipient's language and passed through
						// processText with the bulletin and address, then through fixBody with the
						// bulletin's company and group. The subject gets processText only.
						String body = bulletin.getBody(addresse.getLanguageId(), true);	
						if (_log.isDebugEnabled()) {
							_log.debug(addresse.getLanguageId());
							_log.debug(bulletin.getBody());
							_log.debug("El body es: " + body);
						}
						body = NewsletterUtil.processText(body, bulletin, addresse);
						body = NewsletterUtil.fixBody(body, bulletin.getCompanyId(), bulletin.getGroupId());
						String subject = bulletin.getSubject(addresse.getLanguageId());
						subject = NewsletterUtil.processText(subject, bulletin, addresse);
						long time1 = System.currentTimeMillis();
						if (_log.isDebugEnabled()) {
							_log.debug("time1: " + time1);
						}
						boolean emailSent = NewsletterUtil.sendEmail(mailEntry, mailing, body, subject);
						long time2 = System.currentTimeMillis();
						if (_log.isDebugEnabled()) {
							_log.debug("time2: " + time2);
							_log.debug("total: " + (time2-time1));
						}						
						MailingLogLocalServiceUtil.addMailingLog(mailEntry, mailing, bulletin, addresse, emailSent);
						// A sent entry is removed. A failed one stays queued for a later attempt,
						// unless its email address fails validation, in which case it is removed
						// as well.
						if ( emailSent || !Validator.isEmailAddress(mailEntry.getEmail()) ) {
							MailEntryLocalServiceUtil.deleteMailEntry(mailEntry.getMailEntryId());	
						}			
					}else{
						MailEntryLocalServiceUtil.deleteMailEntry(mailEntry.getMailEntryId());
					}
					// When no entries are left for this mailing, it is marked finished and no
					// longer scheduled.
					int count = MailEntryLocalServiceUtil.countByMailingId(mailing.getMailingId());
					if (count == 0) {
						mailing.setStatus(NewsletterPortletKeys.STATUS_FINISHED);
						mailing.setScheduled(false);
						MailingLocalServiceUtil.updateMailing(mailing);
						_log.debug("Finalizado el envio: " + mailing);
					}
					_log.debug("Iniciando espera");
					// taskSleep goes to Thread.sleep, so it is in milliseconds and spaces out the
					// sends within one pass.
					Thread.sleep(sleep);
					_log.debug("Terminada espera");
				} else {
					// The entry's mailing or bulletin no longer exists, so it can never be sent.
					MailEntryLocalServiceUtil.deleteMailEntry(mailEntry.getMailEntryId());
				}
			} catch (InterruptedException e) {
				_log.error(e);
				// The interrupt flag is restored and the loop ends early; checkBulletins below
				// still runs.
				Thread.currentThread().interrupt();
				break;
			} catch (SystemException e) {
				// A service error on one entry is logged, and the loop moves on to the next entry.
				_log.error(e);
			} catch (PortalException e) {
				_log.error(e);
			}
			mailEntry = MailEntryLocalServiceUtil.getNextItemToSend(null);
			counter++;
		}
		
		_log.debug("Se llama a checkbulletins");
		
		try {
			// Reached whenever the loop ends by an empty queue, the limit or an interrupt, even if
			// no entry was processed.
			BulletinLocalServiceUtil.checkBulletins();
		} catch (NoSuchUserException e) {
			_log.error(e);
		} catch (SearchException e) {
			_log.error(e);
		}
	}
	
	private TriggerConfiguration _triggerConfiguration;

	@Reference
	private ConfigurationProvider _configurationProvider;

	@Reference
	private TriggerFactory _triggerFactory;
	
	private static Log _log = LogFactoryUtil.getLog(NewsletterSchedulerJobConfiguration.class);

}
