/*
 * Declares the operations on mail entries, the queued sends that link one mailing, one address and
 * a bulletin uuid with a sending flag and a send date. Entries are added, looked up per mailing or
 * per address and mailing, counted, updated, removed singly or per mailing, and taken one at a
 * time for sending.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.Date;
import java.util.List;

/**
 * The local service of the send queue.
 */
public interface MailEntryLocalService {

	public MailEntry addMailEntry(
			Mailing mailing, Addresse addresse, String bulletinUuid,
			boolean sending, Date sendDate, ServiceContext serviceContext)
		throws PortalException;

	public int countByMailingId(long mailingId);

	public MailEntry deleteMailEntry(long mailEntryId) throws PortalException;

	public MailEntry getByAddresseIdAndMailingId(
		long addresseId, long mailingId);

	public List<MailEntry> getByMailingId(
		long mailingId, int start, int end,
		OrderByComparator<MailEntry> orderByComparator);

	public MailEntry getNextItemToSend(
		OrderByComparator<MailEntry> orderByComparator);

	public void removeByMailingId(long mailingId);

	public MailEntry updateMailEntry(MailEntry mailEntry);

}
