/*
 * Keeps the send queue, one row per mailing and address, and reads and writes it through the JDBC
 * helpers of NewsletterSQLUtil. addMailEntry copies the group, company and mailing ids from the
 * mailing, and the id and email from the address, before inserting. getNextItemToSend returns the
 * single oldest entry that is flagged as sending and is already due. Activation creates any
 * missing newsletter tables before the service is used.
 */
package as.asac.newsletter.service.impl;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.MailEntry;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.impl.MailEntryImpl;
import as.asac.newsletter.service.MailEntryLocalService;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.Date;
import java.util.List;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * The send queue, kept in newsletter_MailEntry.
 */
@Component(service = MailEntryLocalService.class)
public class MailEntryLocalServiceImpl implements MailEntryLocalService {

	@Override
	public MailEntry addMailEntry(
			Mailing mailing, Addresse addresse, String bulletinUuid,
			boolean sending, Date sendDate, ServiceContext serviceContext)
		throws PortalException {

		MailEntry mailEntry = new MailEntryImpl();

		// The key comes from the portal counter, not from the database. The one-argument insert
		// keeps it and adds no uuid, user or dates.
		mailEntry.setMailEntryId(CounterLocalServiceUtil.increment());
		mailEntry.setGroupId(mailing.getGroupId());
		mailEntry.setCompanyId(mailing.getCompanyId());
		mailEntry.setMailingId(mailing.getMailingId());
		mailEntry.setAddresseId(addresse.getAddresseId());
		// The email is copied when the entry is queued, so later edits of the address do not
		// change this row.
		mailEntry.setEmail(addresse.getEmail());
		mailEntry.setBulletinUuid(bulletinUuid);
		mailEntry.setSending(sending);
		mailEntry.setSendDate(sendDate);

		return NewsletterSQLUtil.insert(mailEntry);
	}

	@Override
	public int countByMailingId(long mailingId) {
		return NewsletterSQLUtil.count(
			"select count(*) from newsletter_MailEntry where mailingId = ?",
			mailingId);
	}

	@Override
	public MailEntry deleteMailEntry(long mailEntryId) throws PortalException {
		return NewsletterSQLUtil.remove(
			NewsletterSQLUtil.findByPrimaryKey(
				MailEntryImpl::new, mailEntryId));
	}

	@Override
	public MailEntry getByAddresseIdAndMailingId(
		long addresseId, long mailingId) {

		// fetch asks for at most one row and returns null when no entry links this address to this
		// mailing.
		return NewsletterSQLUtil.fetch(
			MailEntryImpl::new,
			"select * from newsletter_MailEntry where addresseId = ? and " +
				"mailingId = ?",
			addresseId, mailingId);
	}

	@Override
	public List<MailEntry> getByMailingId(
		long mailingId, int start, int end,
		OrderByComparator<MailEntry> orderByComparator) {

		return NewsletterSQLUtil.find(
			MailEntryImpl::new, start, end,
			"select * from newsletter_MailEntry where mailingId = ?" +
				NewsletterSQLUtil.getOrderBy(
					orderByComparator, "mailEntryId ASC"),
			mailingId);
	}

	@Override
	public MailEntry getNextItemToSend(
		OrderByComparator<MailEntry> orderByComparator) {

		// An entry is due when its sendDate is null or not later than now. For example, an entry
		// dated tomorrow is skipped until then. With no comparator, entries are ordered by
		// sendDate and then by id.
		return NewsletterSQLUtil.fetch(
			MailEntryImpl::new,
			"select * from newsletter_MailEntry where sending = ? and " +
				"(sendDate is null or sendDate <= ?)" +
					NewsletterSQLUtil.getOrderBy(
						orderByComparator, "sendDate ASC, mailEntryId ASC"),
			true, new Date());
	}

	@Override
	public void removeByMailingId(long mailingId) {
		// Drops every queued entry of the mailing in one statement, without loading the rows.
		NewsletterSQLUtil.executeUpdate(
			"delete from newsletter_MailEntry where mailingId = ?", mailingId);
	}

	@Override
	public MailEntry updateMailEntry(MailEntry mailEntry) {
		return NewsletterSQLUtil.update(mailEntry);
	}

	@Activate
	protected void activate() {
		NewsletterSQLUtil.createTables();
	}

}
