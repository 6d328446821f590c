/*
 * Collects the constants the newsletter web module shares: portlet IDs and names, action and
 * resource command names, tab, request-attribute and preference keys, placeholders for bulletin
 * bodies, and mailing status codes. The two static methods turn a status code into a label key and
 * into a CSS class name. Both switch on the same five STATUS_ codes, so a new status needs a case
 * in each method. Without one it shows as pending with no class.
 */
package as.asac.newsletter.web.constants;

import com.liferay.portal.kernel.scheduler.StorageType;

public class NewsletterPortletKeys {
	
	public static final String ASAC = "Asac";
	
	public static final String CONFIGURATION_CATEGORY_ICON_HOME = "home";
	public static final String CONFIGURATION_CATEGORY_SECTION_PLATFORM = "platform";
	/**
	 * Reuses ASAC rather than its own literal, so changing ASAC also changes this category key.
	 */
	public static final String CONFIGURATION_CATEGORY_KEY_ASAC = ASAC;
	
	/**
	 * Each portlet has both an ID and a short name. They are separate constants, so renaming one
	 * does not change the other.
	 */
	public static final String NEWSLETTERADMIN_PORTLET_ID = "as_asac_newsletter_web_NewsletterAdminPortlet";
	public static final String NEWSLETTERADMIN_PORTLET_NAME = "newsletteradmin";
	
	public static final String NEWSLETTERVIEWER_PORTLET_ID =
		"as_asac_newsletter_web_NewsletterViewerPortlet";
	public static final String NEWSLETTERVIEWER_PORTLET_NAME = "newsletterviewer";
	
	public static final String NEWSLETTER = "newsletter";

	/**
	 * A char rather than a String, so it can be used directly as a single separator character. The
	 * charset below is given by name, not as a Charset object.
	 */
	public static final char CSV_DEFAULT_DELIMITER = ';';
	public static final String CSV_DEFAULT_ENCODE = "UTF-8";
	
	//Tabs names
	public static final String TAB_MAILING = "tabMailing";
	public static final String TAB_BULLETIN = "tabBulletin";
	public static final String TAB_ADDRESSE = "tabAddresse";
	public static final String TAB_LIST = "tabList";
	public static final String TAB_LOG = "tabLog";
	
	//Actions
	public static final String ACTION_ADD_SEND_EMAIL = "addSendEmailAction";
	public static final String ACTION_REMOVE_SEND_EMAIL = "removeSendEmailAction";
	public static final String ACTION_UPDATE_LIST = "updateListAction";
	public static final String ACTION_UPDATE_ADDRESSE = "updateAddresseAction";
	public static final String ACTION_REMOVE_ADDRESSE = "removeAddresseAction";
	public static final String ACTION_REMOVE_LIST = "removeListAction";
	public static final String ACTION_REMOVE_ALL_ADDRESSE = "removeAllAddresseAction";
	public static final String ACTION_TOGGLE_ACTIVE_ADDRESSE = "toggleActiveAddresseAction";
	public static final String ACTION_TOGGLE_VALID_ADDRESSE = "toggleValidAddresseAction";
	public static final String ACTION_IMPORT_CSV = "importCsvAction";
	public static final String ACTION_LOAD_ADDRESSE_FROM_USERS = "loadAddresseFromUsersAction";
	public static final String ACTION_LOAD_ADDRESSE_FROM_USERS_ROLE = "loadAddresseFromUsersRoleAction";
	public static final String ACTION_UPDATE_BULLETIN = "updateBulletinAction";
	public static final String ACTION_REMOVE_BULLETIN = "removeBulletinAction";
	public static final String ACTION_UPDATE_MAILING = "updateMailingAction";
	public static final String ACTION_REMOVE_MAILING = "removeMailingAction";
	public static final String ACTION_UPDATE_MAILING_ADDRESSE = "updateMailingAddresseAction";
	public static final String ACTION_UPDATE_MAILING_ADDRESSE_BY_CATEGORIES = "updateMailingAddresseByCategoriesAction";
	public static final String ACTION_REMOVE_MAILING_ADDRESSE = "removeMailingAddresseAction";
	public static final String ACTION_REMOVE_MAILING_ADDRESSE_ALL = "removeAllMailingAddresseAction";
	public static final String ACTION_TASK_MAILING = "taskMailingAction";
	public static final String ACTION_UNTASK_MAILING = "untaskMailingAction";
	public static final String ACTION_VIEW_TASKS = "viewTasksAction";
	public static final String ACTION_PLAY_MAILING = "playMailingAction";
	public static final String ACTION_PAUSE_MAILING = "pauseMailingAction";
	public static final String ACTION_SEND_NOW = "sendNowAction";
	public static final String ACTION_REMOVE_MAILENTRY = "removeMailEntryAction";
	public static final String ACTION_REMOVE_MAILINGLOG = "removeMailingLogAction";
	public static final String ACTION_REMOVE_ALL_MAILINGLOG = "removeAllMailingLogAction";
	public static final String ACTION_CHECK_EMAILS = "checkEmailsAction";
	public static final String ACTION_CHECK_ALL_EMAILS = "checkAllEmailsAction";
	public static final String ACTION_SUBSCRIBE = "subscribeAction";
	public static final String ACTION_UNSUBSCRIBE = "unsubscribeAction";
	public static final String ACTION_REINDEX_ADDRESSES = "reindexAddressesAction";
	
	
	//Resources
	public static final String RESOURCE_EXPORT_ADDRESSE = "exportAddresseResource";
	public static final String RESOURCE_WIDGET_HTML = "getWidgetHTML";
	public static final String RESOURCE_JOURNAL_TEMPLATES = "getJournalTemplates";
	public static final String RESOURCE_JOURNAL_CONTENT = "getjournalContent";
	public static final String RESOURCE_JOURNAL_SELECTED_TEMPLATE = "getJournalSelectedTemplateKey";
	public static final String RESOURCE_BODY_BUILD = "bodyBuild";
	public static final String RESOURCE_MAILING_STATUSES = "mailingStatus";
	public static final String RESOURCE_PROGRESS = "progress";
	
	//Request attributes
	public static final String ATTRIBUTE_ADDRESSE = "addresse";
	public static final String ATTRIBUTE_BULLETIN = "bulletin";
	
	//Render
	public static final String RENDER_ACTION = "renderAction";
	public static final String RENDER_UPDATE_BULLETIN= "updateBulletinRender";
	
	//Mailing
	//Cache - Mailing's task
	public static final StorageType STORAGE_TYPE = StorageType.MEMORY_CLUSTERED;
	
	//Bulletins'body elements
	public static final String BULLETIN_BODY_NAME = "@name@";
	public static final String BULLETIN_BODY_SURNAME = "@surname@";
	public static final String BULLETIN_BODY_EMAIL = "@email@";
	public static final String BULLETIN_BODY_UNSUBSCRIBE = "@unsubscribe@";
	public static final String BULLETIN_BODY_PREVIEW = "@preview@";
	public static final String BULLETIN_BODY_ADDRESSEUUID = "@addresseUuid@";
	public static final String BULLETIN_BODY_BULLETINUUID = "@bulletinUuid@";

	//Portlet Preferences
	public static final String PREFS_NEWSLETTER_JOURNAL_STRUCTURES = "newsletterJournalStructures";
	public static final String PREFS_NEWSLETTER_JOURNAL_PLIDS = "newsletterJournalPlids";
	public static final String PREFS_NEWSLETTER_JOURNAL_PORTLETIDS = "newsletterJournalPortletIds";
	public static final String PREFS_NEWSLETTER_CALEVENT_PLID = "newsletterCalEventPlid";
	public static final String PREFS_NEWSLETTER_CALEVENT_PORTLETID = "newsletterCalEventPortletId";
	public static final String PREFS_NEWSLETTER_BLOG_PLID = "newsletterBlogPlid";
	public static final String PREFS_NEWSLETTER_HIDE_DELETE_ALL_USERS = "newsletterHideDeleteAllUsers";
	public static final String PREFS_NEWSLETTER_BLOG_PORTLETID = "newsletterBlogPortletId";
	public static final String PREFS_NEWSLETTER_DEFAULT_CSS = "newsletterDefaultCss";
	public static final String PREFS_NEWSLETTER_DEFAULT_WIDTH = "newsletterDefaultWidth";
	public static final String PREVIEW_LAYOUT_PLID = "previewLayoutPlid";
	
	/**
	 * Membership scope values, kept as plain strings so they can be compared with request or
	 * preference values.
	 */
	public static final String WEBSITE_MEMBER = "websiteMember";
	public static final String ORGANIZATION_MEMBER = "organizationMember";
	public static final String ORGANIZATION_AND_WEBSITE_MEMBER = "organizationAndWebsiteMember";
	
	//Gender
	public static final String GENDER_MALE = "male";
	public static final String GENDER_FEMALE = "female";
	
	//Control panel category
	public static final String PANEL_CATEGORY = "site-apps";
	
	/**
	 * Unlike the other constants, these two are not final. Any code can reassign them, and every
	 * later reader sees the new value.
	 */
	public static long TASK_MAX_ELEMENTS = 20;
	public static long TASK_SLEEP = 2000;
	
	//Mailing status
	public static final String LABEL_PENDING = "status-pending";
	public static final String LABEL_SENDING = "status-sending";
	public static final String LABEL_PAUSED = "status-paused";
	public static final String LABEL_FINISHED = "status-finished";
	public static final String LABEL_SCHEDULED = "status-scheduled";
	
	//Status
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_SENDING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_FINISHED = 3;
	public static final int STATUS_SCHEDULED = 4;
	
	/**
	 * Maps a mailing status code to its display label key. Any code outside 0..4 falls back to
	 * "status-pending", so an unknown status shows as pending rather than failing.
	 */
	public static String getStatusLabel(int status){
		// The initial empty string is never returned, because every case, including default,
		// assigns a label. For example, getStatusLabel(9) yields "status-pending".
		String label = "";
		switch (status) {
			case STATUS_PENDING:
				label = LABEL_PENDING;
				break;
			case STATUS_SENDING:
				label = LABEL_SENDING;
				break;
			case STATUS_PAUSED:
				label = LABEL_PAUSED;
				break;
			case STATUS_FINISHED:
				label = LABEL_FINISHED;
				break;
			case STATUS_SCHEDULED:
				label = LABEL_SCHEDULED;
				break;
			default:
				label = LABEL_PENDING;
				break;
		}
		
		return label;
	}
	
	/**
	 * Returns the CSS class for a status badge. Pending and any unknown code both return the empty
	 * string, so those badges get no extra class. For example, 3 gives "label-success", 4 gives
	 * "label-info" and 7 gives "".
	 */
	public static String getStatusCssClass(int status){
		String cssClass = "";
		switch (status) {
			case STATUS_PENDING:
				cssClass = "";
				break;
			case STATUS_SENDING:
				cssClass = "label-warning";
				break;
			case STATUS_PAUSED:
				cssClass = "label-important";
				break;
			case STATUS_FINISHED:
				cssClass = "label-success";
				break;
			case STATUS_SCHEDULED:
				cssClass = "label-info";
				break;
			default:
				cssClass = "";
				break;
		}
		return cssClass;
	}

}
