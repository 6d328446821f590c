/**
 * Liferay stand-in: the portal services with state this module and its service layer call (asset
 * vocabularies, categories and entries, web content articles and their DDM templates, layouts,
 * company, groups, users, class names, counter), in memory, seeded as a new portal install: one
 * company, its Guest site, an admin user and a public portlet page.
 */
package as.asac.newsletter.standin;

import com.liferay.asset.entry.rel.service.AssetEntryAssetCategoryRelLocalServiceUtil;
import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetCategoryConstants;
import com.liferay.asset.kernel.model.AssetEntry;
import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetCategoryServiceUtil;
import com.liferay.asset.kernel.service.AssetEntryLocalServiceUtil;
import com.liferay.asset.kernel.service.AssetVocabularyLocalServiceUtil;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.dynamic.data.mapping.model.DDMTemplate;
import com.liferay.dynamic.data.mapping.service.DDMTemplateLocalServiceUtil;
import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.model.JournalArticleDisplay;
import com.liferay.journal.service.JournalArticleLocalServiceUtil;
import com.liferay.portal.kernel.model.ClassName;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.CompanyLocalServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.UnicodeProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

public class PortalServices {

	/**
	 * A vocabulary of the site for the class name, or for all types when it is null; returns its
	 * vocabularyId.
	 */
	public static long addVocabulary(String name, String className) {
		long classNameId =
			(className == null) ? AssetCategoryConstants.ALL_CLASS_NAME_ID :
				classNameId(className);

		AssetVocabulary assetVocabulary = _bean(
			AssetVocabulary.class, Computed::new, "vocabularyId",
			_counter.incrementAndGet(), "groupId", StandIn.GROUP_ID, "companyId",
			StandIn.COMPANY_ID, "name", name, "titleMap", _localized(name),
			"settings", "selectedClassNameIds=" + classNameId + ":-1");

		_vocabularies.add(assetVocabulary);

		return assetVocabulary.getVocabularyId();
	}

	/**
	 * A web content article of the site with its own structure; returns its resourcePrimKey.
	 */
	public static long addArticle(
		String title, String description, Map<String, String> fields) {

		long resourcePrimKey = _counter.incrementAndGet();
		String articleId = String.valueOf(_counter.incrementAndGet());

		_articles.put(
			resourcePrimKey,
			_bean(
				JournalArticle.class, null, "resourcePrimKey", resourcePrimKey,
				"articleId", articleId, "groupId", StandIn.GROUP_ID,
				"dDMStructureId", _counter.incrementAndGet(), "titleMap",
				_localized(title), "descriptionMap", _localized(description)));
		_articleFields.put(articleId, fields);

		return resourcePrimKey;
	}

	/**
	 * A template of the article's structure; the first one becomes the article's template
	 * (JournalArticle.setDDMTemplateKey changes it).
	 */
	public static void addTemplate(
		long resourcePrimKey, String templateKey, String name, String script) {

		JournalArticle journalArticle = _articles.get(resourcePrimKey);

		_templates.add(
			_bean(
				DDMTemplate.class, null, "templateId", _counter.incrementAndGet(),
				"templateKey", templateKey, "classPK",
				journalArticle.getDDMStructureId(), "groupId", StandIn.GROUP_ID,
				"nameMap", _localized(name), "script", script));

		if (journalArticle.getDDMTemplateKey().isEmpty()) {
			journalArticle.setDDMTemplateKey(templateKey);
		}
	}

	public static long classNameId(String value) {
		return _classNameIds.computeIfAbsent(
			value, key -> _counter.incrementAndGet());
	}

	public static Company company() {
		return _company;
	}

	public static Group group() {
		return _group;
	}

	public static void install() {
		Services services = new Services();

		for (Class<?> utilClass :
				new Class<?>[] {
					AssetCategoryLocalServiceUtil.class,
					AssetCategoryServiceUtil.class,
					AssetEntryAssetCategoryRelLocalServiceUtil.class,
					AssetEntryLocalServiceUtil.class,
					AssetVocabularyLocalServiceUtil.class,
					ClassNameLocalServiceUtil.class, CompanyLocalServiceUtil.class,
					CounterLocalServiceUtil.class,
					DDMTemplateLocalServiceUtil.class, GroupLocalServiceUtil.class,
					JournalArticleLocalServiceUtil.class,
					LayoutLocalServiceUtil.class, UserLocalServiceUtil.class
				}) {

			StandIn.facade(
				utilClass,
				Proxies.of(utilClass.getDeclaredFields()[0].getType(), services));
		}
	}

	public static Layout layout() {
		return _layout;
	}

	public static User user() {
		return _user;
	}

	private static <T> T _bean(
		Class<T> type, Function<Map<String, Object>, Object> delegate,
		Object... keyValues) {

		Map<String, Object> values = _values(keyValues);

		return Proxies.bean(
			type, values, (delegate == null) ? null : delegate.apply(values));
	}

	private static <T> List<T> _filter(
		Collection<T> collection, Predicate<T> predicate) {

		return collection.stream(
		).filter(
			predicate
		).collect(
			Collectors.toList()
		);
	}

	private static Map<Locale, String> _localized(String value) {
		return Map.of(LocaleUtil.getDefault(), value);
	}

	private static Map<String, Object> _values(Object... keyValues) {
		Map<String, Object> values = new HashMap<>();

		for (int i = 0; i < keyValues.length; i += 2) {
			values.put((String)keyValues[i], keyValues[i + 1]);
		}

		return values;
	}

	private static final Map<String, Map<String, String>> _articleFields =
		new HashMap<>();
	private static final Map<Long, JournalArticle> _articles = new HashMap<>();
	private static final Map<Long, AssetCategory> _categories =
		new LinkedHashMap<>();
	private static final Map<String, Long> _classNameIds = new HashMap<>();
	private static final AtomicLong _counter = new AtomicLong(1000);
	private static final Map<String, Map<String, Object>> _entries =
		new LinkedHashMap<>();
	private static final List<DDMTemplate> _templates = new ArrayList<>();
	private static final List<AssetVocabulary> _vocabularies =
		new ArrayList<>();

	private static final Company _company = _bean(
		Company.class, Computed::new, "companyId", StandIn.COMPANY_ID, "webId",
		"liferay.com", "mx", "liferay.com");
	private static final Group _group = _bean(
		Group.class, null, "groupId", StandIn.GROUP_ID, "companyId",
		StandIn.COMPANY_ID, "name", "Guest", "nameMap", _localized("Guest"),
		"descriptiveName", "Guest", "friendlyURL", "/guest", "site", true);
	private static final Layout _layout = _bean(
		Layout.class, null, "plid", StandIn.PLID, "groupId", StandIn.GROUP_ID,
		"companyId", StandIn.COMPANY_ID, "layoutId", 1L, "friendlyURL", "/home",
		"type", "portlet", "typePortlet", true);
	private static final User _user = _bean(
		User.class, null, "userId", StandIn.USER_ID, "companyId",
		StandIn.COMPANY_ID, "emailAddress", "test@liferay.com", "firstName",
		"Test", "lastName", "Test", "fullName", "Test Test", "screenName", "test",
		"languageId", "en_US", "locale", Locale.US, "timeZone",
		TimeZone.getTimeZone("UTC"));

	private static class Computed {

		public Computed(Map<String, Object> values) {
			_values = values;
		}

		public String getPortalURL(long groupId) {
			return System.getProperty("portal.url", "http://localhost:8080");
		}

		public String getPortalURL(long groupId, boolean privateLayout) {
			return getPortalURL(groupId);
		}

		public long[] getSelectedClassNameIds() {
			UnicodeProperties unicodeProperties = new UnicodeProperties(true);

			unicodeProperties.fastLoad((String)_values.get("settings"));

			return StringUtil.split(
				unicodeProperties.getProperty("selectedClassNameIds").replaceAll(
					":-?\\d+", ""),
				0L);
		}

		private final Map<String, Object> _values;

	}

	private static class Services {

		/**
		 * categoryProperties and the serviceContext are ignored here and in updateCategory.
		 */
		public AssetCategory addCategory(
			String externalReferenceCode, long userId, long groupId,
			long parentCategoryId, Map<Locale, String> titleMap,
			Map<Locale, String> descriptionMap, long vocabularyId,
			String[] categoryProperties, ServiceContext serviceContext) {

			long categoryId = _counter.incrementAndGet();

			_categories.put(
				categoryId,
				_bean(
					AssetCategory.class, null, "categoryId", categoryId,
					"externalReferenceCode", externalReferenceCode, "groupId",
					groupId, "companyId", StandIn.COMPANY_ID, "createDate",
					new Date()));

			return updateCategory(
				userId, categoryId, parentCategoryId, titleMap, descriptionMap,
				vocabularyId, categoryProperties, serviceContext);
		}

		public void deleteEntry(String className, long classPK) {
			_entries.remove(className + "#" + classPK);
		}

		public AssetCategory deleteAssetCategory(long categoryId) {
			for (Map<String, Object> values : _entries.values()) {
				values.put(
					"categoryIds",
					ArrayUtil.remove((long[])values.get("categoryIds"), categoryId));
			}

			return _categories.remove(categoryId);
		}

		public AssetCategory fetchAssetCategory(long categoryId) {
			return _categories.get(categoryId);
		}

		public AssetCategory fetchCategory(long categoryId) {
			return _categories.get(categoryId);
		}

		public AssetEntry getEntry(String className, long classPK) {
			return fetchEntry(className, classPK);
		}

		public AssetEntry fetchEntry(long entryId) {
			return _entries.values(
			).stream(
			).filter(
				values -> values.get("entryId").equals(entryId)
			).map(
				values -> Proxies.bean(AssetEntry.class, values, null)
			).findFirst(
			).orElse(
				null
			);
		}

		public long[] getAssetEntryPrimaryKeys(long categoryId) {
			return _entries.values(
			).stream(
			).filter(
				values -> ArrayUtil.contains((long[])values.get("categoryIds"), categoryId)
			).mapToLong(
				values -> (Long)values.get("entryId")
			).toArray();
		}

		public AssetEntry fetchEntry(String className, long classPK) {
			Map<String, Object> values = _entries.get(className + "#" + classPK);

			return (values == null) ? null :
				Proxies.bean(AssetEntry.class, values, null);
		}

		public Group fetchGroup(long groupId) {
			return (groupId == StandIn.GROUP_ID) ? _group : null;
		}

		public JournalArticle fetchLatestArticle(long resourcePrimKey) {
			return _articles.get(resourcePrimKey);
		}

		public Layout fetchLayout(long plid) {
			return (plid == StandIn.PLID) ? _layout : null;
		}

		public User fetchUser(long userId) {
			return (userId == StandIn.USER_ID) ? _user : null;
		}

		/**
		 * No template engine runs. The first template with that key, whatever its structure, has
		 * each ${field} replaced by the article's text, and groupId, viewMode, languageId and
		 * themeDisplay are ignored. With no matching key, get(0) throws.
		 */
		public JournalArticleDisplay getArticleDisplay(
			long groupId, String articleId, String ddmTemplateKey,
			String viewMode, String languageId, ThemeDisplay themeDisplay) {

			String content = _filter(
				_templates,
				ddmTemplate -> ddmTemplate.getTemplateKey().equals(ddmTemplateKey)
			).get(
				0
			).getScript();

			for (Map.Entry<String, String> field :
					_articleFields.get(articleId).entrySet()) {

				content = content.replace(
					"${" + field.getKey() + "}", field.getValue());
			}

			return _bean(JournalArticleDisplay.class, null, "content", content);
		}

		public List<AssetCategory> getCategories(String className, long classPK) {
			return LongStream.of(
				getCategoryIds(className, classPK)
			).mapToObj(
				_categories::get
			).collect(
				Collectors.toList()
			);
		}

		public AssetCategory getCategory(long categoryId) {
			return _categories.get(categoryId);
		}

		public long[] getCategoryIds(String className, long classPK) {
			AssetEntry assetEntry = fetchEntry(className, classPK);

			return (assetEntry == null) ? new long[0] :
				assetEntry.getCategoryIds();
		}

		public ClassName getClassName(String value) {
			return _bean(
				ClassName.class, null, "classNameId", classNameId(value), "value",
				value);
		}

		public long getClassNameId(String value) {
			return classNameId(value);
		}

		/**
		 * Any companyId gives the one seeded company, where Liferay would throw for an unknown id.
		 */
		public Company getCompany(long companyId) {
			return _company;
		}

		public Company getCompanyById(long companyId) {
			return _company;
		}

		public long getDefaultPlid(long groupId) {
			return (groupId == StandIn.GROUP_ID) ? StandIn.PLID : 0;
		}

		/**
		 * An unknown groupId gives null here, while Liferay's getGroup throws.
		 */
		public Group getGroup(long groupId) {
			return fetchGroup(groupId);
		}

		public List<AssetVocabulary> getGroupsVocabularies(long[] groupIds) {
			return _filter(
				_vocabularies,
				assetVocabulary -> ArrayUtil.contains(
					groupIds, assetVocabulary.getGroupId()));
		}

		public List<AssetVocabulary> getGroupsVocabularies(
			long[] groupIds, String className) {

			return _filter(
				getGroupsVocabularies(groupIds),
				assetVocabulary -> ArrayUtil.contains(
					assetVocabulary.getSelectedClassNameIds(),
					AssetCategoryConstants.ALL_CLASS_NAME_ID) ||
				 ArrayUtil.contains(
					 assetVocabulary.getSelectedClassNameIds(),
					 classNameId(className)));
		}

		public List<AssetVocabulary> getGroupVocabularies(long groupId) {
			return getGroupsVocabularies(new long[] {groupId});
		}

		/**
		 * Never creates a default vocabulary, whatever createDefaultVocabulary says.
		 */
		public List<AssetVocabulary> getGroupVocabularies(
			long groupId, boolean createDefaultVocabulary) {

			return getGroupVocabularies(groupId);
		}

		/**
		 * As with getGroup, any other plid gives null instead of an exception.
		 */
		public Layout getLayout(long plid) {
			return fetchLayout(plid);
		}

		public List<Layout> getLayouts(long groupId, boolean privateLayout) {
			return ((groupId == StandIn.GROUP_ID) && !privateLayout) ?
				List.of(_layout) : List.of();
		}

		public List<DDMTemplate> getTemplates(long classPK) {
			return _filter(
				_templates, ddmTemplate -> ddmTemplate.getClassPK() == classPK);
		}

		/**
		 * Any other userId gives null instead of an exception.
		 */
		public User getUser(long userId) {
			return fetchUser(userId);
		}

		/**
		 * start, end and the comparator are ignored: all categories of the vocabulary come back in
		 * insertion order.
		 */
		public List<AssetCategory> getVocabularyCategories(
			long vocabularyId, int start, int end,
			OrderByComparator<AssetCategory> orderByComparator) {

			return _filter(
				_categories.values(),
				assetCategory -> assetCategory.getVocabularyId() == vocabularyId);
		}

		public long increment() {
			return _counter.incrementAndGet();
		}

		public long increment(String name) {
			return _counter.incrementAndGet();
		}

		public long increment(String name, int size) {
			return _counter.addAndGet(size);
		}

		public AssetCategory updateCategory(
			long userId, long categoryId, long parentCategoryId,
			Map<Locale, String> titleMap, Map<Locale, String> descriptionMap,
			long vocabularyId, String[] categoryProperties,
			ServiceContext serviceContext) {

			AssetCategory assetCategory = _categories.get(categoryId);

			assetCategory.setUserId(userId);
			assetCategory.setParentCategoryId(parentCategoryId);
			assetCategory.setTitleMap(titleMap);
			assetCategory.setName(
				assetCategory.getTitle(LocaleUtil.getSiteDefault()));
			assetCategory.setDescriptionMap(descriptionMap);
			assetCategory.setVocabularyId(vocabularyId);
			assetCategory.setModifiedDate(new Date());

			return assetCategory;
		}

		/**
		 * Keeps only some of the arguments. Tag names, classTypeId, listable, start and end dates,
		 * expiration date, mime type, description, summary, url, layoutUuid, sizes and priority
		 * are dropped.
		 */
		public AssetEntry updateEntry(
			long userId, long groupId, Date createDate, Date modifiedDate,
			String className, long classPK, String classUuid, long classTypeId,
			long[] categoryIds, String[] tagNames, boolean listable,
			boolean visible, Date startDate, Date endDate, Date publishDate,
			Date expirationDate, String mimeType, String title,
			String description, String summary, String url, String layoutUuid,
			int height, int width, Double priority) {

			AssetEntry assetEntry = fetchEntry(className, classPK);

			if (categoryIds == null) {
				categoryIds = getCategoryIds(className, classPK);
			}

			_entries.put(
				className + "#" + classPK,
				_values(
					"entryId",
					(assetEntry == null) ? _counter.incrementAndGet() :
						assetEntry.getEntryId(),
					"userId", userId, "groupId", groupId, "companyId",
					StandIn.COMPANY_ID, "createDate", createDate,
					"modifiedDate", modifiedDate, "className", className,
					"classNameId", classNameId(className), "classPK", classPK,
					"classUuid", classUuid, "categoryIds", categoryIds,
					"visible", visible, "publishDate", publishDate, "title",
					title));

			return fetchEntry(className, classPK);
		}

	}

}
