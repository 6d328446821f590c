/*
 * Keeps the search index in step with Bulletin records through an indexer registered as an OSGi
 * component. doGetDocument stores each bulletin's names, asset title and description per locale,
 * along with its dates and group scope. doGetSummary reads the title and content fields back to
 * build a hit's summary. Reindexing handles either one bulletin by primary key, written straight
 * to the index, or every bulletin of a company, streamed through a batched query with failing
 * records skipped.
 */
package as.asac.newsletter.web.indexer;

import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.service.BulletinLocalServiceUtil;

import com.liferay.portal.kernel.dao.orm.ActionableDynamicQuery;
import com.liferay.portal.kernel.dao.orm.IndexableActionableDynamicQuery;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.search.BaseIndexer;
import com.liferay.portal.kernel.search.Document;
import com.liferay.portal.kernel.search.Field;
import com.liferay.portal.kernel.search.IndexWriterHelperUtil;
import com.liferay.portal.kernel.search.Indexer;
import com.liferay.portal.kernel.search.Summary;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;

import java.util.Locale;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

import org.osgi.service.component.annotations.Component;

@Component(immediate = true, service = Indexer.class)
public class BulletinIndexer extends BaseIndexer<Bulletin> {
	final public static String CLASS_NAME = Bulletin.class.getName();
	public final static String PORTLETID = "as_asac_newsletter_web_NewsletterViewerPortlet";
	public final static Log _log = LogFactoryUtil.getLog(BulletinIndexer.class.getName());

	@Override
	public String getClassName() {
		return CLASS_NAME;
	}

	@Override
	protected void doDelete(Bulletin bulletin) throws Exception {
		deleteDocument(bulletin.getCompanyId(), bulletin.getBulletinId());

	}

	
	  @Override
	 protected Document doGetDocument(Bulletin bulletin) throws Exception {
	  Document document = getBaseModelDocument(PORTLETID,bulletin);
	  document.addKeyword("bulletinId",bulletin.getBulletinId());
	  // Localized fields take one value per locale from the record's map, so a bulletin can be
	  // matched in each language it has text for.
	  document.addLocalizedKeyword("name", bulletin.getNameMap());
	  document.addKeyword("assetVisible", bulletin.getAssetVisible());
	  document.addLocalizedKeyword("assetTitle", bulletin.getAssetTitleMap());
	  document.addLocalizedKeyword("assetDescription", bulletin.getAssetDescriptionMap());
	  document.addDate("assetPublishDate", bulletin.getAssetPublishDate());
	  document.addDate("modifiedDate", bulletin.getModifiedDate());
	  document.addDate("createDate", bulletin.getCreateDate());
	  // modified and modifiedDate hold the same date, so a query or sort can use either name.
	  document.addDate("modified", bulletin.getModifiedDate());
	  document.addKeyword("groupId", bulletin.getGroupId());
	  document.addKeyword(Field.SCOPE_GROUP_ID, bulletin.getGroupId());
	  // The asset title and description are also stored as analyzed text under the standard title
	  // and content fields, and doGetSummary reads those two fields back.
	  document.addLocalizedText(Field.TITLE, bulletin.getAssetTitleMap());
	  document.addLocalizedText(Field.CONTENT, bulletin.getAssetDescriptionMap());
	  
     return document; }
	 

	@Override
	protected Summary doGetSummary(Document document, Locale locale, String snippet, PortletRequest portletRequest,
			PortletResponse portletResponse) throws Exception {
		String title = document.get(Field.TITLE);

		String content = snippet;

		if (Validator.isNull(snippet)) {
			// Example: with no snippet and a 300-character description, the content is shortened
			// to at most 200 characters. The title is always used whole.
			content = StringUtil.shorten(document.get(Field.CONTENT), 200);
		}

		return new Summary(title, content);
	}

	@Override
	protected void doReindex(String className, long classPK) throws Exception {
		// Throws if no Bulletin has this primary key, so a stale reindex request fails instead of
		// writing a document.
		Bulletin bulletin = BulletinLocalServiceUtil.getBulletin(classPK);
		doReindex(bulletin);
	}

	@Override
	protected void doReindex(String[] ids) throws Exception {
		// Only the first element is used, as a company id. An empty array throws, and non-numeric
		// text becomes 0 through GetterUtil.
		long companyId = GetterUtil.getLong(ids[0]);
		reindexEntries(companyId);
	}

	@Override
	protected void doReindex(Bulletin bulletin) throws Exception {
		Document document = getDocument(bulletin);
		
		// Replaces any existing document with the same uid, so repeated reindexing keeps one
		// document per bulletin.
		IndexWriterHelperUtil.updateDocument(bulletin.getCompanyId(), document);

	}

	protected void reindexEntries(long companyId) throws PortalException {
		final IndexableActionableDynamicQuery indexableActionableDynamicQuery = BulletinLocalServiceUtil
				.getIndexableActionableDynamicQuery();
		indexableActionableDynamicQuery.setCompanyId(companyId);
		// Documents are queued on the query and written in batches during performActions. A
		// PortalException for one bulletin is only logged, so indexing of the remaining bulletins
		// continues.
		indexableActionableDynamicQuery.setPerformActionMethod(new ActionableDynamicQuery.PerformActionMethod<Bulletin>() {

			@Override
			public void performAction(Bulletin bulletin) {
				try {
					Document document = getDocument(bulletin);

					if (document != null) {
						indexableActionableDynamicQuery.addDocuments(document);
					}
				} catch (PortalException pe) {
					if (_log.isWarnEnabled()) {
						_log.warn("Unable to index asset category " + bulletin.getBulletinId(), pe);
					}
				}

			}

		});
		indexableActionableDynamicQuery.performActions();
	}

}
