/*
 * Stores bulletins as rows through NewsletterSQLUtil and keeps an asset entry and a search
 * document in step with each one. Adds, updates and checkBulletins write the row before
 * _updateAsset copies its visibility, publish date, title and description to the asset entry and
 * reindexes. checkBulletins approves scheduled bulletins once their publish date has passed, and
 * searchBulletins runs one where clause for both a page and its count.
 */
package as.asac.newsletter.service.impl;

import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.impl.BulletinImpl;
import as.asac.newsletter.service.BulletinLocalService;

import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.portal.kernel.dao.orm.IndexableActionableDynamicQuery;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.search.IndexerRegistryUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.ContentTypes;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.workflow.WorkflowConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * The bulletins, kept in newsletter_Bulletin, each with an asset entry.
 */
@Component(service = BulletinLocalService.class)
public class BulletinLocalServiceImpl implements BulletinLocalService {

	@Override
	public Bulletin addBulletin(
			Bulletin bulletin, ServiceContext serviceContext)
		throws PortalException {

		NewsletterSQLUtil.insert(bulletin, serviceContext);

		return _updateAsset(
			bulletin, serviceContext.getAssetCategoryIds(),
			serviceContext.getAssetTagNames());
	}

	@Override
	public void checkBulletins() throws PortalException {
		// Selects scheduled bulletins whose publish date is now or earlier, across every group,
		// since the query has no group condition.
		for (Bulletin bulletin :
				NewsletterSQLUtil.find(
					BulletinImpl::new, QueryUtil.ALL_POS, QueryUtil.ALL_POS,
					"select * from newsletter_Bulletin where assetStatus = ? " +
						"and assetPublishDate <= ?",
					WorkflowConstants.STATUS_SCHEDULED, new Date())) {

			// Approving and making visible before the update means the asset entry written next
			// shows the bulletin.
			bulletin.setAssetStatus(WorkflowConstants.STATUS_APPROVED);
			bulletin.setAssetVisible(true);

			NewsletterSQLUtil.update(bulletin);

			// Null categories and tags are handed to updateEntry here, unlike the add and update
			// paths, which pass the context's.
			_updateAsset(bulletin, null, null);
		}
	}

	@Override
	public Bulletin deleteBulletin(long bulletinId) throws PortalException {
		Bulletin bulletin = getBulletin(bulletinId);

		// Removes the row, then the asset entry, then the index document. The loaded bulletin is
		// needed for the indexer delete and the return value.
		NewsletterSQLUtil.remove(bulletin);

		AssetEntryLocalServiceUtil.deleteEntry(
			Bulletin.class.getName(), bulletinId);

		IndexerRegistryUtil.nullSafeGetIndexer(
			Bulletin.class
		).delete(
			bulletin
		);

		return bulletin;
	}

	@Override
	public Bulletin fetchBulletin(long bulletinId) {
		return NewsletterSQLUtil.fetchByPrimaryKey(
			BulletinImpl::new, bulletinId);
	}

	@Override
	public Bulletin fetchBulletinByUuidAndGroupId(String uuid, long groupId) {
		return NewsletterSQLUtil.fetch(
			BulletinImpl::new,
			"select * from newsletter_Bulletin where uuid = ? and groupId = ?",
			uuid, groupId);
	}

	@Override
	public Bulletin getBulletin(long bulletinId) throws PortalException {
		return NewsletterSQLUtil.findByPrimaryKey(
			BulletinImpl::new, bulletinId);
	}

	@Override
	public IndexableActionableDynamicQuery getIndexableActionableDynamicQuery() {
		return NewsletterSQLUtil.getIndexableActionableDynamicQuery(
			BulletinImpl::new);
	}

	@Override
	public Object[] searchBulletins(
		HttpServletRequest httpServletRequest, ServiceContext serviceContext,
		int start, int end, OrderByComparator<Bulletin> orderByComparator) {

		// The where fragment is shared by the page and count queries, so both apply the keyword
		// filter with the same params.
		String sql = " from newsletter_Bulletin where groupId = ?";
		List<Object> params = new ArrayList<>();

		params.add(serviceContext.getScopeGroupId());

		String keywords = ParamUtil.getString(httpServletRequest, "keywords");

		if (Validator.isNotNull(keywords)) {
			sql += " and (lower(name) like ? or lower(subject) like ?)";

			// Trimmed and lowercased like name and subject, so ' News ' becomes '%news%'.
			String like = "%" + StringUtil.toLowerCase(keywords.trim()) + "%";

			Collections.addAll(params, like, like);
		}

		// Newest first by createDate, with bulletinId breaking ties, is the fallback order handed
		// to getOrderBy.
		return new Object[] {
			NewsletterSQLUtil.find(
				BulletinImpl::new, start, end,
				"select *" + sql +
					NewsletterSQLUtil.getOrderBy(
						orderByComparator, "createDate DESC, bulletinId DESC"),
				params.toArray()),
			NewsletterSQLUtil.count("select count(*)" + sql, params.toArray())
		};
	}

	@Override
	public Bulletin updateBulletin(
			Bulletin bulletin, ServiceContext serviceContext)
		throws PortalException {

		// Uses the context's modified date, or now if it has none.
		bulletin.setModifiedDate(serviceContext.getModifiedDate(new Date()));

		NewsletterSQLUtil.update(bulletin);

		return _updateAsset(
			bulletin, serviceContext.getAssetCategoryIds(),
			serviceContext.getAssetTagNames());
	}

	@Activate
	protected void activate() {
		NewsletterSQLUtil.createTables();
	}

	private Bulletin _updateAsset(
			Bulletin bulletin, long[] categoryIds, String[] tagNames)
		throws PortalException {

		// Visibility and publish date come from the bulletin itself, so the asset entry follows
		// whatever checkBulletins or an update set. The title and description come from the
		// bulletin's asset fields, and the content type is HTML.
		AssetEntryLocalServiceUtil.updateEntry(
			bulletin.getUserId(), bulletin.getGroupId(),
			bulletin.getCreateDate(), bulletin.getModifiedDate(),
			Bulletin.class.getName(), bulletin.getBulletinId(),
			bulletin.getUuid(), 0, categoryIds, tagNames, true,
			bulletin.isAssetVisible(), null, null,
			bulletin.getAssetPublishDate(), null, ContentTypes.TEXT_HTML,
			bulletin.getAssetTitle(), bulletin.getAssetDescription(), null,
			null, null, 0, 0, null);

		IndexerRegistryUtil.nullSafeGetIndexer(
			Bulletin.class
		).reindex(
			bulletin
		);

		return bulletin;
	}

}
