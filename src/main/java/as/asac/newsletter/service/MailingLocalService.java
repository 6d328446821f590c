/*
 * Declares the operations on mailings and on the links between a mailing and its recipient
 * addresses. Links are added or removed singly or all at once for a mailing, counted, and read
 * back as address ids or as a page of addresses. Mailings themselves are added, fetched, found by
 * bulletin, updated and deleted.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Mailing;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.List;

/**
 * The local service of the mailings and their recipient addresses.
 */
public interface MailingLocalService {

	public void addAddresse(long mailingId, long addresseId);

	public Mailing addMailing(Mailing mailing, ServiceContext serviceContext);

	public int countAddresses(long mailingId);

	public void deleteAddresse(long mailingId, long addresseId);

	public void deleteAddresses(long mailingId);

	public Mailing deleteMailing(long mailingId) throws PortalException;

	public Mailing fetchByMailingIdAndGroupId(long mailingId, long groupId);

	public Mailing fetchMailing(long mailingId);

	public long[] getAddressePrimaryKeys(long mailingId);

	public List<Addresse> getAddresses(
		long mailingId, int start, int end,
		OrderByComparator<Addresse> orderByComparator);

	/**
	 * Declared to throw, unlike the fetch methods.
	 */
	public Mailing getMailingByBulletinIdAndGroupId(
			long bulletinId, long groupId)
		throws PortalException;

	public Mailing updateMailing(Mailing mailing);

	public Mailing updateMailing(
		Mailing mailing, ServiceContext serviceContext);

}
