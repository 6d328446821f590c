/*
 * Gives static code access to the MailEntryLocalService component. Each method except getService
 * forwards its arguments unchanged and returns the service's result, so the rules for queue
 * entries are the service's.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.module.service.Snapshot;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.Date;
import java.util.List;

/**
 * Static access to the MailEntryLocalService the component registered.
 */
public class MailEntryLocalServiceUtil {

	public static MailEntry addMailEntry(
			Mailing mailing, Addresse addresse, String bulletinUuid,
			boolean sending, Date sendDate, ServiceContext serviceContext)
		throws PortalException {

		return getService().addMailEntry(mailing, addresse, bulletinUuid, sending, sendDate, serviceContext);
	}

	public static int countByMailingId(long mailingId) {
		return getService().countByMailingId(mailingId);
	}

	public static MailEntry deleteMailEntry(long mailEntryId) throws PortalException {
		return getService().deleteMailEntry(mailEntryId);
	}

	public static MailEntry getByAddresseIdAndMailingId(
		long addresseId, long mailingId) {

		return getService().getByAddresseIdAndMailingId(addresseId, mailingId);
	}

	/**
	 * start and end are paging bounds passed to the service together with the comparator.
	 */
	public static List<MailEntry> getByMailingId(
		long mailingId, int start, int end,
		OrderByComparator<MailEntry> orderByComparator) {

		return getService().getByMailingId(mailingId, start, end, orderByComparator);
	}

	/**
	 * Which entry counts as next is left to the service and the comparator the caller passes.
	 */
	public static MailEntry getNextItemToSend(
		OrderByComparator<MailEntry> orderByComparator) {

		return getService().getNextItemToSend(orderByComparator);
	}

	public static void removeByMailingId(long mailingId) {
		getService().removeByMailingId(mailingId);
	}

	public static MailEntry updateMailEntry(MailEntry mailEntry) {
		return getService().updateMailEntry(mailEntry);
	}

	/**
	 * Resolves the service through the static snapshot each time it is called.
	 */
	public static MailEntryLocalService getService() {
		return _serviceSnapshot.get();
	}

	/**
	 * Created once per class load from this class and the service interface, which the Snapshot
	 * uses to find the registered MailEntryLocalService.
	 */
	private static final Snapshot<MailEntryLocalService> _serviceSnapshot =
		new Snapshot<>(MailEntryLocalServiceUtil.class, MailEntryLocalService.class);

}
