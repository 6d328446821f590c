/*
 * Gives static code access to the MailingLogLocalService component. Each method except getService
 * forwards its arguments unchanged to the service from getService and returns its result, so log
 * creation, counting, paging and deletion behave exactly as the service defines.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.MailingLog;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.module.service.Snapshot;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.List;

/**
 * Static access to the MailingLogLocalService the component registered.
 */
public class MailingLogLocalServiceUtil {

	/**
	 * Passes the entry, its mailing, bulletin and address with the sent flag, in the service's
	 * order.
	 */
	public static MailingLog addMailingLog(
		MailEntry mailEntry, Mailing mailing, Bulletin bulletin,
		Addresse addresse, boolean sent) {

		return getService().addMailingLog(mailEntry, mailing, bulletin, addresse, sent);
	}

	public static int countByGroupId(long groupId) {
		return getService().countByGroupId(groupId);
	}

	public static int countByMailingIdAndGroupId(long mailingId, long groupId) {
		return getService().countByMailingIdAndGroupId(mailingId, groupId);
	}

	public static void deleteByGroupId(long groupId) {
		getService().deleteByGroupId(groupId);
	}

	public static void deleteByMailingIdAndGroupId(long mailingId, long groupId) {
		getService().deleteByMailingIdAndGroupId(mailingId, groupId);
	}

	public static MailingLog deleteMailingLog(long mailingLogId)
		throws PortalException {

		return getService().deleteMailingLog(mailingLogId);
	}

	/**
	 * start, end and the comparator page and order the group's logs in the service.
	 */
	public static List<MailingLog> getByGroupId(
		long groupId, int start, int end,
		OrderByComparator<MailingLog> orderByComparator) {

		return getService().getByGroupId(groupId, start, end, orderByComparator);
	}

	public static List<MailingLog> getByMailingIdAndGroupId(
		long mailingId, long groupId, int start, int end,
		OrderByComparator<MailingLog> orderByComparator) {

		return getService().getByMailingIdAndGroupId(mailingId, groupId, start, end, orderByComparator);
	}

	/**
	 * Resolves the service through the snapshot each time.
	 */
	public static MailingLogLocalService getService() {
		return _serviceSnapshot.get();
	}

	/**
	 * Built from this class and the service interface so the Snapshot can find the registered
	 * MailingLogLocalService.
	 */
	private static final Snapshot<MailingLogLocalService> _serviceSnapshot =
		new Snapshot<>(MailingLogLocalServiceUtil.class, MailingLogLocalService.class);

}
