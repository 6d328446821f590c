/*
 * Stores newsletter addresses as rows through NewsletterSQLUtil and mirrors each as an asset
 * entry, whose categories drive the category lookups and the search. Adds and full updates write
 * the row, then the asset entry, then reindex. Deletes remove the mailing links, the row, the
 * asset entry and the index document, in that order. searchAddresses builds one where clause from
 * request parameters and runs it for both the result page and its count.
 */
package as.asac.newsletter.service.impl;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.impl.AddresseImpl;
import as.asac.newsletter.service.AddresseLocalService;

import com.liferay.asset.entry.rel.service.AssetEntryAssetCategoryRelLocalServiceUtil;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.portal.kernel.dao.orm.IndexableActionableDynamicQuery;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.search.IndexerRegistryUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ContentTypes;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;

import java.sql.Timestamp;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * The addresses, kept in newsletter_Addresse; their lists are asset categories.
 */
@Component(service = AddresseLocalService.class)
public class AddresseLocalServiceImpl implements AddresseLocalService {

	/**
	 * Inserts the row, then creates the asset entry with the context's categories and tags and
	 * reindexes.
	 */
	@Override
	public Addresse addAddresse(
			Addresse addresse, ServiceContext serviceContext)
		throws PortalException {

		NewsletterSQLUtil.insert(addresse, serviceContext);

		return _updateAsset(
			addresse, serviceContext.getAssetCategoryIds(),
			serviceContext.getAssetTagNames());
	}

	@Override
	public Addresse deleteAddresse(long addresseId) throws PortalException {
		Addresse addresse = getAddresse(addresseId);

		// Links from mailings to this address go before the address row, so no mailing keeps a
		// link to a missing address.
		NewsletterSQLUtil.executeUpdate(
			"delete from newsletter_Mailings_Addresses where addresseId = ?",
			addresseId);
		NewsletterSQLUtil.remove(addresse);

		AssetEntryLocalServiceUtil.deleteEntry(
			Addresse.class.getName(), addresseId);

		IndexerRegistryUtil.nullSafeGetIndexer(
			Addresse.class
		).delete(
			addresse
		);

		return addresse;
	}

	@Override
	public Addresse fetchAddresse(long addresseId) {
		return NewsletterSQLUtil.fetchByPrimaryKey(
			AddresseImpl::new, addresseId);
	}

	@Override
	public Addresse getAddresse(long addresseId) throws PortalException {
		return NewsletterSQLUtil.findByPrimaryKey(
			AddresseImpl::new, addresseId);
	}

	@Override
	public Addresse getAddresseByUuidAndGroupId(String uuid, long groupId)
		throws PortalException {

		return NewsletterSQLUtil.findFirst(
			AddresseImpl::new,
			"select * from newsletter_Addresse where uuid = ? and groupId = ?",
			uuid, groupId);
	}

	@Override
	public List<Addresse> getAddressesByCategoryIds(
		long[] categoryIds, long groupId) {

		// Empty when no asset entry of the group in these categories is an address. In that case
		// no query is run.
		Set<Long> addresseIds = _getAddresseIds(categoryIds, groupId);

		if (addresseIds.isEmpty()) {
			return Collections.emptyList();
		}

		List<Object> params = new ArrayList<>();

		return NewsletterSQLUtil.find(
			AddresseImpl::new, QueryUtil.ALL_POS, QueryUtil.ALL_POS,
			"select * from newsletter_Addresse where addresseId" +
				NewsletterSQLUtil.getInClause(addresseIds, params) +
					_DEFAULT_ORDER_BY,
			params.toArray());
	}

	@Override
	public Addresse getByEmailAndGroupId(String email, long groupId) {
		return NewsletterSQLUtil.fetch(
			AddresseImpl::new,
			"select * from newsletter_Addresse where email = ? and groupId = ?",
			email, groupId);
	}

	@Override
	public List<Addresse> getByGroupId(long groupId) {
		return NewsletterSQLUtil.find(
			AddresseImpl::new, QueryUtil.ALL_POS, QueryUtil.ALL_POS,
			"select * from newsletter_Addresse where groupId = ?" +
				_DEFAULT_ORDER_BY,
			groupId);
	}

	@Override
	public IndexableActionableDynamicQuery getIndexableActionableDynamicQuery() {
		return NewsletterSQLUtil.getIndexableActionableDynamicQuery(
			AddresseImpl::new);
	}

	@Override
	public Object[] searchAddresses(
		HttpServletRequest httpServletRequest, ServiceContext serviceContext,
		int start, int end, OrderByComparator<Addresse> orderByComparator) {

		// Shared from and where fragment. The page query prefixes select * and the count query
		// select count(*), so both see the same filters, with params bound in append order.
		StringBuilder sb = new StringBuilder(
			" from newsletter_Addresse where groupId = ?");
		List<Object> params = new ArrayList<>();

		params.add(serviceContext.getScopeGroupId());

		// Text and keywords each add their own group when set, so a row must match both, with six
		// like values bound.
		for (String text :
				new String[] {
					ParamUtil.getString(httpServletRequest, "text"),
					ParamUtil.getString(httpServletRequest, "keywords")
				}) {

			if (Validator.isNotNull(text)) {
				sb.append(
					" and (lower(name) like ? or lower(surname) like ? or " +
						"lower(email) like ?)");

				// Lowercased like the compared columns: '  Ann ' becomes '%ann%', matching any
				// value containing ann.
				String like = "%" + StringUtil.toLowerCase(text.trim()) + "%";

				Collections.addAll(params, like, like, like);
			}
		}

		String addressCity = ParamUtil.getString(
			httpServletRequest, "addressCity");

		if (Validator.isNotNull(addressCity)) {
			sb.append(" and lower(addressCity) like ?");
			params.add(
				"%" + StringUtil.toLowerCase(addressCity.trim()) + "%");
		}

		String gender = ParamUtil.getString(httpServletRequest, "gender");

		if (Validator.isNotNull(gender)) {
			sb.append(" and gender = ?");
			params.add(gender);
		}

		String active = ParamUtil.getString(httpServletRequest, "active");

		if (Validator.isNotNull(active)) {
			sb.append(" and active = ?");
			// Boolean.valueOf is true only for 'true' in any case, so any other non-empty value
			// such as 'yes' filters for inactive addresses.
			params.add(Boolean.valueOf(active));
		}

		LocalDate birthdayFrom = _getLocalDate(
			httpServletRequest, "birthdayFrom");

		if (birthdayFrom != null) {
			sb.append(" and birthDate >= ?");
			params.add(Timestamp.valueOf(birthdayFrom.atStartOfDay()));
		}

		LocalDate birthdayTo = _getLocalDate(httpServletRequest, "birthdayTo");

		if (birthdayTo != null) {
			// The bound is midnight of the next day with a strict less-than, so every time on the
			// birthdayTo day itself still matches.
			sb.append(" and birthDate < ?");
			params.add(
				Timestamp.valueOf(birthdayTo.plusDays(1).atStartOfDay()));
		}

		// Joins all submitted selectedCategoryIds values, repeated or comma-separated, and splits
		// them into longs. With no values the array is empty and no category filter applies.
		long[] categoryIds = StringUtil.split(
			StringUtil.merge(
				ParamUtil.getParameterValues(
					httpServletRequest, "selectedCategoryIds")),
			0L);

		if (categoryIds.length > 0) {
			Set<Long> addresseIds = _getAddresseIds(
				categoryIds, serviceContext.getScopeGroupId());

			// Categories were chosen but hold no address in the group, so the same two-element
			// shape is returned without a query.
			if (addresseIds.isEmpty()) {
				return new Object[] {Collections.emptyList(), 0};
			}

			sb.append(" and addresseId");
			sb.append(NewsletterSQLUtil.getInClause(addresseIds, params));
		}

		long mailingId = ParamUtil.getLong(httpServletRequest, "mailingId");

		// Drops addresses already linked to the given mailing, leaving only those not yet on it.
		if (mailingId > 0) {
			sb.append(
				" and addresseId not in (select addresseId from " +
					"newsletter_Mailings_Addresses where mailingId = ?)");
			params.add(mailingId);
		}

		// Element zero is the start to end page and element one the total ignoring paging. Name,
		// then addresseId, is getOrderBy's fallback order.
		return new Object[] {
			NewsletterSQLUtil.find(
				AddresseImpl::new, start, end,
				"select *" + sb +
					NewsletterSQLUtil.getOrderBy(
						orderByComparator, "name ASC, addresseId ASC"),
				params.toArray()),
			NewsletterSQLUtil.count("select count(*)" + sb, params.toArray())
		};
	}

	@Override
	public Addresse updateAddresse(Addresse addresse) throws PortalException {
		return _reindex(NewsletterSQLUtil.update(addresse));
	}

	@Override
	public Addresse updateAddresse(
			Addresse addresse, ServiceContext serviceContext,
			boolean mergeCategories)
		throws PortalException {

		addresse.setModifiedDate(serviceContext.getModifiedDate(new Date()));

		NewsletterSQLUtil.update(addresse);

		long[] categoryIds = serviceContext.getAssetCategoryIds();

		// Merging example: existing categories 1 and 2 with context categories 2 and 3 give 1, 2
		// and 3. Without merging, the asset gets 2 and 3 only.
		if (mergeCategories && (categoryIds != null)) {
			categoryIds = ArrayUtil.unique(
				ArrayUtil.append(
					AssetCategoryLocalServiceUtil.getCategoryIds(
						Addresse.class.getName(), addresse.getAddresseId()),
					categoryIds));
		}

		return _updateAsset(
			addresse, categoryIds, serviceContext.getAssetTagNames());
	}

	@Override
	public Addresse updateAddresseUnsuscribe(
			Addresse addresse, ServiceContext serviceContext)
		throws PortalException {

		// Saves and reindexes through the one-argument updateAddresse, leaving the asset entry
		// unchanged.
		return updateAddresse(addresse);
	}

	@Activate
	protected void activate() {
		NewsletterSQLUtil.createTables();
	}

	/**
	 * Collects address ids from category memberships, keeping only Addresse asset entries in the
	 * given group and taking each one's classPK as the address id. The result is a union, and the
	 * LinkedHashSet drops repeats in first-seen order: if categories 7 and 8 both hold address 5,
	 * it appears once. Empty categoryIds give an empty set.
	 */
	private Set<Long> _getAddresseIds(long[] categoryIds, long groupId) {
		Set<Long> addresseIds = new LinkedHashSet<>();
		long classNameId = PortalUtil.getClassNameId(Addresse.class);

		for (long categoryId : categoryIds) {
			for (long entryId :
					AssetEntryAssetCategoryRelLocalServiceUtil.
						getAssetEntryPrimaryKeys(categoryId)) {

				AssetEntry assetEntry = AssetEntryLocalServiceUtil.fetchEntry(
					entryId);

				if ((assetEntry != null) &&
					(assetEntry.getClassNameId() == classNameId) &&
					(assetEntry.getGroupId() == groupId)) {

					addresseIds.add(assetEntry.getClassPK());
				}
			}
		}

		return addresseIds;
	}

	/**
	 * Parses an ISO yyyy-MM-dd date. Empty or unparsable values give null, so that filter is
	 * dropped rather than failing the search.
	 */
	private LocalDate _getLocalDate(
		HttpServletRequest httpServletRequest, String param) {

		String value = ParamUtil.getString(httpServletRequest, param);

		if (Validator.isNull(value)) {
			return null;
		}

		try {
			return LocalDate.parse(value.trim());
		}
		catch (DateTimeParseException dateTimeParseException) {
			if (_log.isDebugEnabled()) {
				_log.debug(dateTimeParseException);
			}

			return null;
		}
	}

	private Addresse _reindex(Addresse addresse) throws PortalException {
		IndexerRegistryUtil.nullSafeGetIndexer(
			Addresse.class
		).reindex(
			addresse
		);

		return addresse;
	}

	/**
	 * Creates or updates the asset entry keyed by class name and address id. It is listable and
	 * visible, plain text, titled with the email and described by name and surname. The trim
	 * removes the joining space, so the name 'Ann' with an empty surname gives 'Ann'.
	 */
	private Addresse _updateAsset(
			Addresse addresse, long[] categoryIds, String[] tagNames)
		throws PortalException {

		AssetEntryLocalServiceUtil.updateEntry(
			addresse.getUserId(), addresse.getGroupId(),
			addresse.getCreateDate(), addresse.getModifiedDate(),
			Addresse.class.getName(), addresse.getAddresseId(),
			addresse.getUuid(), 0, categoryIds, tagNames, true, true, null,
			null, null, null, ContentTypes.TEXT_PLAIN, addresse.getEmail(),
			StringUtil.trim(addresse.getName() + " " + addresse.getSurname()),
			null, null, null, 0, 0, null);

		return _reindex(addresse);
	}

	/**
	 * Starts with a space because it is appended directly to a where clause.
	 */
	private static final String _DEFAULT_ORDER_BY = " order by addresseId ASC";

	private static final Log _log = LogFactoryUtil.getLog(
		AddresseLocalServiceImpl.class);

}
