/*
 * Keeps the search index in step with Addresse records through an indexer registered as an OSGi
 * component. doGetDocument turns one record into a document with its contact fields, group scope
 * and company. doGetSummary turns a hit back into an email title and a name line, and doDelete
 * removes a record's document by primary key. Reindexing covers either one record, loaded by
 * primary key and written straight to the index, or a whole company, streamed through a batched
 * query.
 */
package as.asac.newsletter.web.indexer;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.service.AddresseLocalServiceUtil;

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
public class AddresseIndexer extends BaseIndexer<Addresse> {

	final public static String CLASS_NAME = Addresse.class.getName();
	/**
	 * Portlet id handed to getBaseModelDocument, so every indexed address carries this portlet id.
	 */
	public final static String PORTLETID = "as_asac_newsletter_web_NewsletterViewerPortlet";
	public final static Log _log = LogFactoryUtil.getLog(AddresseIndexer.class.getName());

	@Override
	public String getClassName() {
		return CLASS_NAME;
	}

	@Override
	protected void doDelete(Addresse addresse) throws Exception {
		deleteDocument(addresse.getCompanyId(), addresse.getAddresseId());

	}

	
	  @Override
	 protected Document doGetDocument(Addresse addresse) throws Exception {
	  // Starts from the base model document built by BaseIndexer. The fields below are keywords,
	  // stored untokenized, so they match whole values rather than single words.
	  Document document = getBaseModelDocument(PORTLETID,addresse);
	  document.addKeyword("addresseId", addresse.getAddresseId());
	  document.addKeyword("name", addresse.getName());
	  document.addKeyword("surname", addresse.getSurname());
	  document.addKeyword("email", addresse.getEmail());
	  document.addKeyword("gender", addresse.getGender());
	  document.addKeyword("addressCity", addresse.getAddressCity());
	  document.addKeyword("active", addresse.getActive());
	  document.addDate("birthDate", addresse.getBirthDate());
	  document.addDate("createDate", addresse.getCreateDate());
	  document.addKeyword("groupId", addresse.getGroupId());
	  // The group id is stored twice, under groupId and under the standard scope-group field, so
	  // both custom queries and group-scoped portal searches can filter on it.
	  document.addKeyword(Field.SCOPE_GROUP_ID, addresse.getGroupId());
	  document.addKeyword("companyId",addresse.getCompanyId());
	  
	return document; }
	 


	/**
	 * The title is the email, as for the asset renderer; when there is no snippet, the content is
	 * the name and surname, trimmed to 200 characters.
	 */
	@Override
	protected Summary doGetSummary(Document document, Locale locale, String snippet, PortletRequest portletRequest,
			PortletResponse portletResponse) throws Exception {
		String title = document.get("email");

		String content = snippet;

		if (Validator.isNull(snippet)) {
			// Example: name "Ana" and surname "Lopez" give the content "Ana Lopez". Only text past
			// 200 characters is cut.
			content = StringUtil.shorten(document.get("name") + " " + document.get("surname"), 200);
		}

		return new Summary(title, content);
	}

	@Override
	protected void doReindex(String className, long classPK) throws Exception {
		// Throws if no Addresse has this primary key, so reindexing a missing record fails instead
		// of writing a document.
		Addresse addresse = AddresseLocalServiceUtil.getAddresse(classPK);
		doReindex(addresse);
	}

	@Override
	protected void doReindex(String[] ids) throws Exception {
		// Only the first element is read, as a company id. An empty array throws, and text that is
		// not a number becomes 0 through GetterUtil.
		long companyId = GetterUtil.getLong(ids[0]);
		reindexEntries(companyId);
	}

	@Override
	protected void doReindex(Addresse addresse) throws Exception {
		Document document = getDocument(addresse);
		// Updating replaces any document with the same uid, so reindexing one record does not add
		// a duplicate.
		IndexWriterHelperUtil.updateDocument(addresse.getCompanyId(), document);

	}

	protected void reindexEntries(long companyId) throws PortalException {
		final IndexableActionableDynamicQuery indexableActionableDynamicQuery = AddresseLocalServiceUtil
				.getIndexableActionableDynamicQuery();
		indexableActionableDynamicQuery.setCompanyId(companyId);
		// Each record's document is queued on the query, which writes documents in batches. A
		// record whose document cannot be built is logged and skipped, so the rest of the company
		// is still indexed.
		indexableActionableDynamicQuery.setPerformActionMethod(new ActionableDynamicQuery.PerformActionMethod<Addresse>() {

			@Override
			public void performAction(Addresse addresse) {
				try {
					Document document = getDocument(addresse);

					if (document != null) {
						indexableActionableDynamicQuery.addDocuments(document);
					}
				} catch (PortalException pe) {
					if (_log.isWarnEnabled()) {
						_log.warn("Unable to index asset category " + addresse.getAddresseId(), pe);
					}
				}

			}

		});
		indexableActionableDynamicQuery.performActions();
	}

}
