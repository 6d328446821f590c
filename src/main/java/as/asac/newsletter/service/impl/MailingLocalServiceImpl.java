/*
 * Stores mailings in newsletter_Mailing and links them to addresses through the
 * newsletter_Mailings_Addresses join table. addAddresse counts the pair before inserting it, so a
 * link is stored at most once. deleteMailing loads the mailing first, then removes its links and
 * only then its row. addMailing takes the new key, the uuid, the scope group, the company, the
 * user and the dates from the ServiceContext through NewsletterSQLUtil.insert.
 */
package as.asac.newsletter.service.impl;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.model.impl.AddresseImpl;
import as.asac.newsletter.model.impl.MailingImpl;
import as.asac.newsletter.service.MailingLocalService;

import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.Date;
import java.util.List;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * The mailings, kept in newsletter_Mailing, and their recipients, kept in
 * newsletter_Mailings_Addresses.
 */
@Component(service = MailingLocalService.class)
public class MailingLocalServiceImpl implements MailingLocalService {

	@Override
	public void addAddresse(long mailingId, long addresseId) {
		// The link is inserted only when the count is zero, so adding the same pair twice leaves
		// one row.
		if (NewsletterSQLUtil.count(
				"select count(*) from newsletter_Mailings_Addresses where " +
					"mailingId = ? and addresseId = ?",
				mailingId, addresseId) == 0) {

			NewsletterSQLUtil.executeUpdate(
				"insert into newsletter_Mailings_Addresses (mailingId, " +
					"addresseId) values (?, ?)",
				mailingId, addresseId);
		}
	}

	@Override
	public Mailing addMailing(Mailing mailing, ServiceContext serviceContext) {
		return NewsletterSQLUtil.insert(mailing, serviceContext);
	}

	@Override
	public int countAddresses(long mailingId) {
		return NewsletterSQLUtil.count(
			"select count(*) from newsletter_Mailings_Addresses where " +
				"mailingId = ?",
			mailingId);
	}

	@Override
	public void deleteAddresse(long mailingId, long addresseId) {
		NewsletterSQLUtil.executeUpdate(
			"delete from newsletter_Mailings_Addresses where mailingId = ? " +
				"and addresseId = ?",
			mailingId, addresseId);
	}

	@Override
	public void deleteAddresses(long mailingId) {
		NewsletterSQLUtil.executeUpdate(
			"delete from newsletter_Mailings_Addresses where mailingId = ?",
			mailingId);
	}

	@Override
	public Mailing deleteMailing(long mailingId) throws PortalException {
		// findByPrimaryKey throws NoSuchModelException for an unknown id, so nothing is deleted
		// then, not even the links.
		Mailing mailing = NewsletterSQLUtil.findByPrimaryKey(
			MailingImpl::new, mailingId);

		// Only the recipient links go here; queued MailEntry rows and MailingLog rows of the
		// mailing are left as they are.
		deleteAddresses(mailingId);

		return NewsletterSQLUtil.remove(mailing);
	}

	@Override
	public Mailing fetchByMailingIdAndGroupId(long mailingId, long groupId) {
		return NewsletterSQLUtil.fetch(
			MailingImpl::new,
			"select * from newsletter_Mailing where mailingId = ? and " +
				"groupId = ?",
			mailingId, groupId);
	}

	@Override
	public Mailing fetchMailing(long mailingId) {
		return NewsletterSQLUtil.fetchByPrimaryKey(MailingImpl::new, mailingId);
	}

	@Override
	public long[] getAddressePrimaryKeys(long mailingId) {
		// Loads every linked Addresse with ALL_POS bounds and the default order, then keeps only
		// the ids, so the array is ascending by addresseId.
		return getAddresses(
			mailingId, QueryUtil.ALL_POS, QueryUtil.ALL_POS, null
		).stream(
		).mapToLong(
			Addresse::getAddresseId
		).toArray();
	}

	@Override
	public List<Addresse> getAddresses(
		long mailingId, int start, int end,
		OrderByComparator<Addresse> orderByComparator) {

		// The inner join returns only links whose address row exists, and the rows are built as
		// Addresse models from the newsletter_Addresse columns.
		return NewsletterSQLUtil.find(
			AddresseImpl::new, start, end,
			"select newsletter_Addresse.* from newsletter_Addresse inner " +
				"join newsletter_Mailings_Addresses on " +
					"newsletter_Mailings_Addresses.addresseId = " +
						"newsletter_Addresse.addresseId where " +
							"newsletter_Mailings_Addresses.mailingId = ?" +
								NewsletterSQLUtil.getOrderBy(
									orderByComparator,
									"newsletter_Addresse.addresseId ASC"),
			mailingId);
	}

	@Override
	public Mailing getMailingByBulletinIdAndGroupId(
			long bulletinId, long groupId)
		throws PortalException {

		// findFirst throws NoSuchModelException when no mailing in the group uses this bulletin.
		// The query has no order, so which row comes back when several match is left to the
		// database.
		return NewsletterSQLUtil.findFirst(
			MailingImpl::new,
			"select * from newsletter_Mailing where bulletinId = ? and " +
				"groupId = ?",
			bulletinId, groupId);
	}

	@Override
	public Mailing updateMailing(Mailing mailing) {
		// Writes the mailing as given; unlike the overload below, it leaves modifiedDate
		// unchanged.
		return NewsletterSQLUtil.update(mailing);
	}

	@Override
	public Mailing updateMailing(
		Mailing mailing, ServiceContext serviceContext) {

		// The modified date comes from the service context, with the current time as the fallback.
		mailing.setModifiedDate(serviceContext.getModifiedDate(new Date()));

		return NewsletterSQLUtil.update(mailing);
	}

	@Activate
	protected void activate() {
		NewsletterSQLUtil.createTables();
	}

}
