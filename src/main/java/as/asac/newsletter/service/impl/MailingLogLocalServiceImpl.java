/*
 * Keeps one log row per delivery attempt in newsletter_MailingLog. Rows are counted, listed and
 * deleted either by group or by mailing within a group. addMailingLog copies the mailing's name
 * and the entry's email into the row. Those values can therefore be listed without joins, and they
 * stay after MailingLocalServiceImpl.deleteMailing, which never touches this table.
 */
package as.asac.newsletter.service.impl;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.MailingLog;
import as.asac.newsletter.model.impl.MailingLogImpl;
import as.asac.newsletter.service.MailingLogLocalService;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.Date;
import java.util.List;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * The mailing logs, kept in newsletter_MailingLog.
 */
@Component(service = MailingLogLocalService.class)
public class MailingLogLocalServiceImpl implements MailingLogLocalService {

	@Override
	public MailingLog addMailingLog(
		MailEntry mailEntry, Mailing mailing, Bulletin bulletin,
		Addresse addresse, boolean sent) {

		MailingLog mailingLog = new MailingLogImpl();

		// The key comes from the portal counter, like the key of each MailEntry.
		mailingLog.setMailingLogId(CounterLocalServiceUtil.increment());
		mailingLog.setGroupId(mailing.getGroupId());
		mailingLog.setCompanyId(mailing.getCompanyId());
		mailingLog.setCreateDate(new Date());
		mailingLog.setMailingId(mailing.getMailingId());
		// The name is copied at log time, so renaming the mailing later leaves older rows
		// unchanged.
		mailingLog.setMailingName(mailing.getName());
		mailingLog.setAddresseId(addresse.getAddresseId());
		// The email is taken from the queued entry, not from the address, so the row records where
		// the mail was addressed when it was queued.
		mailingLog.setEmail(mailEntry.getEmail());
		mailingLog.setSent(sent);

		return NewsletterSQLUtil.insert(mailingLog);
	}

	@Override
	public int countByGroupId(long groupId) {
		return NewsletterSQLUtil.count(
			"select count(*) from newsletter_MailingLog where groupId = ?",
			groupId);
	}

	@Override
	public int countByMailingIdAndGroupId(long mailingId, long groupId) {
		// Both ids must match, so a mailing id from another group counts 0.
		return NewsletterSQLUtil.count(
			"select count(*) from newsletter_MailingLog where mailingId = ? " +
				"and groupId = ?",
			mailingId, groupId);
	}

	@Override
	public void deleteByGroupId(long groupId) {
		NewsletterSQLUtil.executeUpdate(
			"delete from newsletter_MailingLog where groupId = ?", groupId);
	}

	@Override
	public void deleteByMailingIdAndGroupId(long mailingId, long groupId) {
		// Removes all matching rows in one statement, without loading them.
		NewsletterSQLUtil.executeUpdate(
			"delete from newsletter_MailingLog where mailingId = ? and " +
				"groupId = ?",
			mailingId, groupId);
	}

	@Override
	public MailingLog deleteMailingLog(long mailingLogId)
		throws PortalException {

		return NewsletterSQLUtil.remove(
			NewsletterSQLUtil.findByPrimaryKey(
				MailingLogImpl::new, mailingLogId));
	}

	@Override
	public List<MailingLog> getByGroupId(
		long groupId, int start, int end,
		OrderByComparator<MailingLog> orderByComparator) {

		// With no comparator, rows come back by mailingLogId, which is the order the counter
		// handed out the ids.
		return NewsletterSQLUtil.find(
			MailingLogImpl::new, start, end,
			"select * from newsletter_MailingLog where groupId = ?" +
				NewsletterSQLUtil.getOrderBy(
					orderByComparator, "mailingLogId ASC"),
			groupId);
	}

	@Override
	public List<MailingLog> getByMailingIdAndGroupId(
		long mailingId, long groupId, int start, int end,
		OrderByComparator<MailingLog> orderByComparator) {

		return NewsletterSQLUtil.find(
			MailingLogImpl::new, start, end,
			"select * from newsletter_MailingLog where mailingId = ? and " +
				"groupId = ?" +
					NewsletterSQLUtil.getOrderBy(
						orderByComparator, "mailingLogId ASC"),
			mailingId, groupId);
	}

	@Activate
	protected void activate() {
		NewsletterSQLUtil.createTables();
	}

}
