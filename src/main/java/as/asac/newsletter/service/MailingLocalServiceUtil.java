/*
 * Makes the MailingLocalService component available to static code. Each method except getService
 * passes its arguments straight to the service from getService and returns what it returns. None
 * adds checks, so the link and mailing rules are those of the service.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Mailing;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.module.service.Snapshot;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.List;

/**
 * Static access to the MailingLocalService the component registered.
 */
public class MailingLocalServiceUtil {

	/**
	 * Links one address to one mailing through the service. deleteAddresse undoes a single link,
	 * and deleteAddresses removes all of a mailing's links.
	 */
	public static void addAddresse(long mailingId, long addresseId) {
		getService().addAddresse(mailingId, addresseId);
	}

	public static Mailing addMailing(Mailing mailing, ServiceContext serviceContext) {
		return getService().addMailing(mailing, serviceContext);
	}

	public static int countAddresses(long mailingId) {
		return getService().countAddresses(mailingId);
	}

	public static void deleteAddresse(long mailingId, long addresseId) {
		getService().deleteAddresse(mailingId, addresseId);
	}

	public static void deleteAddresses(long mailingId) {
		getService().deleteAddresses(mailingId);
	}

	public static Mailing deleteMailing(long mailingId) throws PortalException {
		return getService().deleteMailing(mailingId);
	}

	public static Mailing fetchByMailingIdAndGroupId(long mailingId, long groupId) {
		return getService().fetchByMailingIdAndGroupId(mailingId, groupId);
	}

	public static Mailing fetchMailing(long mailingId) {
		return getService().fetchMailing(mailingId);
	}

	/**
	 * Gives only the linked address ids, without loading addresses, as an alternative to the paged
	 * getAddresses.
	 */
	public static long[] getAddressePrimaryKeys(long mailingId) {
		return getService().getAddressePrimaryKeys(mailingId);
	}

	public static List<Addresse> getAddresses(
		long mailingId, int start, int end,
		OrderByComparator<Addresse> orderByComparator) {

		return getService().getAddresses(mailingId, start, end, orderByComparator);
	}

	public static Mailing getMailingByBulletinIdAndGroupId(
			long bulletinId, long groupId)
		throws PortalException {

		return getService().getMailingByBulletinIdAndGroupId(bulletinId, groupId);
	}

	/**
	 * This form passes no ServiceContext; the overload below lets the service use one.
	 */
	public static Mailing updateMailing(Mailing mailing) {
		return getService().updateMailing(mailing);
	}

	public static Mailing updateMailing(
		Mailing mailing, ServiceContext serviceContext) {

		return getService().updateMailing(mailing, serviceContext);
	}

	/**
	 * Resolves the service through the snapshot on each call.
	 */
	public static MailingLocalService getService() {
		return _serviceSnapshot.get();
	}

	/**
	 * Built from this class and the service interface so the Snapshot can find the registered
	 * MailingLocalService.
	 */
	private static final Snapshot<MailingLocalService> _serviceSnapshot =
		new Snapshot<>(MailingLocalServiceUtil.class, MailingLocalService.class);

}
