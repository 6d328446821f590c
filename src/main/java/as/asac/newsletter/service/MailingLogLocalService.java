/*
 * Declares the operations on mailing logs, records written from a mail entry with its mailing,
 * bulletin, address and a sent flag. Logs are counted, paged and deleted per group or per mailing
 * within a group, or deleted singly by id.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.MailingLog;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.List;

/**
 * The local service of the mailing logs.
 */
public interface MailingLogLocalService {

	public MailingLog addMailingLog(
		MailEntry mailEntry, Mailing mailing, Bulletin bulletin,
		Addresse addresse, boolean sent);

	public int countByGroupId(long groupId);

	public int countByMailingIdAndGroupId(long mailingId, long groupId);

	/**
	 * Clears the whole group's logs. deleteByMailingIdAndGroupId narrows this to one mailing.
	 */
	public void deleteByGroupId(long groupId);

	public void deleteByMailingIdAndGroupId(long mailingId, long groupId);

	public MailingLog deleteMailingLog(long mailingLogId)
		throws PortalException;

	public List<MailingLog> getByGroupId(
		long groupId, int start, int end,
		OrderByComparator<MailingLog> orderByComparator);

	public List<MailingLog> getByMailingIdAndGroupId(
		long mailingId, long groupId, int start, int end,
		OrderByComparator<MailingLog> orderByComparator);

}
