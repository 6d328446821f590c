/*
 * Stores a bulletin's fields and resolves its five localized fields per language from the single
 * string each one keeps. The Locale overloads turn the locale into a language id and call
 * LocalizationUtil.getLocalization on the stored text; the map getters parse that text back into a
 * Locale map. Each map setter goes through _updateLocalization, which builds a new string from the
 * map alone and picks the default language, then stores it through the plain setter. The static
 * attribute table, with bulletinId first, feeds the generic model plumbing in NewsletterModelImpl.
 */
package as.asac.newsletter.model.impl;

import as.asac.newsletter.model.Bulletin;

import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * The model of a bulletin. Its localized fields hold localization XML.
 */
public class BulletinImpl
	extends NewsletterModelImpl<Bulletin> implements Bulletin {

	@Override
	public String getAssetDescription() {
		// An unset description reads as an empty string, and that empty string is what the Locale
		// overload and the map getter receive as input.
		return (_assetDescription == null) ? "" : _assetDescription;
	}

	@Override
	public String getAssetDescription(Locale locale) {
		// Converts the locale to its language id, for example Locale.GERMANY to de_DE, and reads
		// that entry from the stored description.
		return LocalizationUtil.getLocalization(
			getAssetDescription(), LocaleUtil.toLanguageId(locale));
	}

	@Override
	public Map<Locale, String> getAssetDescriptionMap() {
		// Parses the stored string into a new Locale map on each call. The model keeps only the
		// string, so editing the returned map changes nothing until the map is passed to
		// setAssetDescriptionMap.
		return LocalizationUtil.getLocalizationMap(getAssetDescription());
	}

	@Override
	public String getAssetImage() {
		return (_assetImage == null) ? "" : _assetImage;
	}

	@Override
	public Date getAssetPublishDate() {
		return _assetPublishDate;
	}

	@Override
	public int getAssetStatus() {
		return _assetStatus;
	}

	@Override
	public long getAssetStatusByUserId() {
		return _assetStatusByUserId;
	}

	@Override
	public String getAssetStatusByUserName() {
		return (_assetStatusByUserName == null) ? "" : _assetStatusByUserName;
	}

	@Override
	public Date getAssetStatusDate() {
		return _assetStatusDate;
	}

	@Override
	public String getAssetTitle() {
		return (_assetTitle == null) ? "" : _assetTitle;
	}

	@Override
	public String getAssetTitle(Locale locale) {
		return LocalizationUtil.getLocalization(
			getAssetTitle(), LocaleUtil.toLanguageId(locale));
	}

	@Override
	public Map<Locale, String> getAssetTitleMap() {
		return LocalizationUtil.getLocalizationMap(getAssetTitle());
	}

	@Override
	public boolean getAssetVisible() {
		return _assetVisible;
	}

	@Override
	public String getBody() {
		return (_body == null) ? "" : _body;
	}

	@Override
	public String getBody(String languageId) {
		// Takes a language id directly, with no Locale conversion, and reads that entry from the
		// stored body.
		return LocalizationUtil.getLocalization(getBody(), languageId);
	}

	@Override
	public String getBody(String languageId, boolean useDefault) {
		// Passes useDefault through to LocalizationUtil, which decides whether the default
		// language's text is returned when languageId has no entry.
		return LocalizationUtil.getLocalization(
			getBody(), languageId, useDefault);
	}

	@Override
	public long getBulletinId() {
		return _bulletinId;
	}

	@Override
	public long getCompanyId() {
		return _companyId;
	}

	@Override
	public Date getCreateDate() {
		return _createDate;
	}

	@Override
	public long getGroupId() {
		return _groupId;
	}

	@Override
	public Class<?> getModelClass() {
		return Bulletin.class;
	}

	@Override
	public Date getModifiedDate() {
		return _modifiedDate;
	}

	@Override
	public String getName() {
		return (_name == null) ? "" : _name;
	}

	@Override
	public String getName(Locale locale) {
		return LocalizationUtil.getLocalization(
			getName(), LocaleUtil.toLanguageId(locale));
	}

	@Override
	public Map<Locale, String> getNameMap() {
		return LocalizationUtil.getLocalizationMap(getName());
	}

	@Override
	public String getSubject() {
		return (_subject == null) ? "" : _subject;
	}

	@Override
	public String getSubject(Locale locale) {
		return LocalizationUtil.getLocalization(
			getSubject(), LocaleUtil.toLanguageId(locale));
	}

	@Override
	public String getSubject(String languageId) {
		return LocalizationUtil.getLocalization(getSubject(), languageId);
	}

	@Override
	public String getTypeSettings() {
		return (_typeSettings == null) ? "" : _typeSettings;
	}

	@Override
	public long getUserId() {
		return _userId;
	}

	@Override
	public String getUserName() {
		return (_userName == null) ? "" : _userName;
	}

	@Override
	public String getUserUuid() {
		// Fetches the user on each call; an unknown user id yields an empty string.
		User user = UserLocalServiceUtil.fetchUser(_userId);

		return (user == null) ? "" : user.getUuid();
	}

	@Override
	public String getUuid() {
		return (_uuid == null) ? "" : _uuid;
	}

	@Override
	public boolean isAssetVisible() {
		return _assetVisible;
	}

	@Override
	public void setAssetDescription(String assetDescription) {
		_assetDescription = assetDescription;
	}

	@Override
	public void setAssetDescriptionMap(Map<Locale, String> assetDescriptionMap) {
		// Replaces the whole stored description with one built from this map alone. A language
		// missing from the map is dropped, not kept from the old value.
		setAssetDescription(_updateLocalization(assetDescriptionMap, "AssetDescription"));
	}

	@Override
	public void setAssetImage(String assetImage) {
		_assetImage = assetImage;
	}

	@Override
	public void setAssetPublishDate(Date assetPublishDate) {
		_assetPublishDate = assetPublishDate;
	}

	@Override
	public void setAssetStatus(int assetStatus) {
		_assetStatus = assetStatus;
	}

	@Override
	public void setAssetStatusByUserId(long assetStatusByUserId) {
		_assetStatusByUserId = assetStatusByUserId;
	}

	@Override
	public void setAssetStatusByUserName(String assetStatusByUserName) {
		_assetStatusByUserName = assetStatusByUserName;
	}

	@Override
	public void setAssetStatusDate(Date assetStatusDate) {
		_assetStatusDate = assetStatusDate;
	}

	@Override
	public void setAssetTitle(String assetTitle) {
		_assetTitle = assetTitle;
	}

	@Override
	public void setAssetTitleMap(Map<Locale, String> assetTitleMap) {
		// Same rebuild as setAssetDescriptionMap, with AssetTitle as the element key.
		setAssetTitle(_updateLocalization(assetTitleMap, "AssetTitle"));
	}

	@Override
	public void setAssetVisible(boolean assetVisible) {
		_assetVisible = assetVisible;
	}

	@Override
	public void setBody(String body) {
		_body = body;
	}

	@Override
	public void setBodyMap(Map<Locale, String> bodyMap) {
		// Rebuilds the body from the map under the Body key; languages absent from the map are
		// lost.
		setBody(_updateLocalization(bodyMap, "Body"));
	}

	@Override
	public void setBulletinId(long bulletinId) {
		_bulletinId = bulletinId;
	}

	@Override
	public void setCompanyId(long companyId) {
		_companyId = companyId;
	}

	@Override
	public void setCreateDate(Date createDate) {
		_createDate = createDate;
	}

	@Override
	public void setGroupId(long groupId) {
		_groupId = groupId;
	}

	@Override
	public void setModifiedDate(Date modifiedDate) {
		_modifiedDate = modifiedDate;
	}

	@Override
	public void setName(String name) {
		_name = name;
	}

	@Override
	public void setNameMap(Map<Locale, String> nameMap) {
		// Rebuilds the name from the map under the Name key, with the default language chosen by
		// _updateLocalization.
		setName(_updateLocalization(nameMap, "Name"));
	}

	@Override
	public void setSubject(String subject) {
		_subject = subject;
	}

	@Override
	public void setSubjectMap(Map<Locale, String> subjectMap) {
		// Same rebuild under the Subject key.
		setSubject(_updateLocalization(subjectMap, "Subject"));
	}

	@Override
	public void setTypeSettings(String typeSettings) {
		_typeSettings = typeSettings;
	}

	@Override
	public void setUserId(long userId) {
		_userId = userId;
	}

	@Override
	public void setUserName(String userName) {
		_userName = userName;
	}

	@Override
	public void setUserUuid(String userUuid) {
	}

	@Override
	public void setUuid(String uuid) {
		_uuid = uuid;
	}

	@Override
	protected Attributes<Bulletin> getAttributes() {
		return _attributes;
	}

	/**
	 * Turns a per-locale map into one localization string, using key as the element name. The site
	 * default locale becomes the default language when the map has an entry for it. Otherwise the
	 * first key from the map's iterator is used; for a HashMap holding only fr_FR and de_DE,
	 * whichever one iterates first wins, so the default depends on the map's iteration order.
	 */
	private String _updateLocalization(Map<Locale, String> map, String key) {
		Locale defaultLocale = LocaleUtil.getSiteDefault();

		// An empty map keeps the site default because there is no key to pick; a null map throws
		// NullPointerException at containsKey.
		if (!map.containsKey(defaultLocale) && !map.isEmpty()) {
			defaultLocale = map.keySet(
			).iterator(
			).next();
		}

		// The empty string as the base means nothing from the previously stored value survives.
		return LocalizationUtil.updateLocalization(
			map, "", key, LocaleUtil.toLanguageId(defaultLocale));
	}

	/**
	 * bulletinId comes first because getPrimaryKeyObj and setPrimaryKeyObj use the first entry.
	 * There is no entry for userUuid, so it is neither copied on clone nor shown by toString.
	 */
	private static final Attributes<Bulletin> _attributes =
		new Attributes<Bulletin>().add(
			"bulletinId", Bulletin::getBulletinId, Bulletin::setBulletinId
		).add(
			"uuid", Bulletin::getUuid, Bulletin::setUuid
		).add(
			"groupId", Bulletin::getGroupId, Bulletin::setGroupId
		).add(
			"companyId", Bulletin::getCompanyId, Bulletin::setCompanyId
		).add(
			"userId", Bulletin::getUserId, Bulletin::setUserId
		).add(
			"userName", Bulletin::getUserName, Bulletin::setUserName
		).add(
			"createDate", Bulletin::getCreateDate, Bulletin::setCreateDate
		).add(
			"modifiedDate", Bulletin::getModifiedDate, Bulletin::setModifiedDate
		).add(
			"name", Bulletin::getName, Bulletin::setName
		).add(
			"subject", Bulletin::getSubject, Bulletin::setSubject
		).add(
			"body", Bulletin::getBody, Bulletin::setBody
		).add(
			"assetTitle", Bulletin::getAssetTitle, Bulletin::setAssetTitle
		).add(
			"assetDescription", Bulletin::getAssetDescription, Bulletin::setAssetDescription
		).add(
			"typeSettings", Bulletin::getTypeSettings, Bulletin::setTypeSettings
		).add(
			"assetImage", Bulletin::getAssetImage, Bulletin::setAssetImage
		).add(
			"assetVisible", Bulletin::getAssetVisible, Bulletin::setAssetVisible
		).add(
			"assetPublishDate", Bulletin::getAssetPublishDate, Bulletin::setAssetPublishDate
		).add(
			"assetStatus", Bulletin::getAssetStatus, Bulletin::setAssetStatus
		).add(
			"assetStatusByUserId", Bulletin::getAssetStatusByUserId, Bulletin::setAssetStatusByUserId
		).add(
			"assetStatusByUserName", Bulletin::getAssetStatusByUserName, Bulletin::setAssetStatusByUserName
		).add(
			"assetStatusDate", Bulletin::getAssetStatusDate, Bulletin::setAssetStatusDate
		);

	private String _assetDescription;
	private String _assetImage;
	private Date _assetPublishDate;
	private int _assetStatus;
	private long _assetStatusByUserId;
	private String _assetStatusByUserName;
	private Date _assetStatusDate;
	private String _assetTitle;
	private boolean _assetVisible;
	private String _body;
	private long _bulletinId;
	private long _companyId;
	private Date _createDate;
	private long _groupId;
	private Date _modifiedDate;
	private String _name;
	private String _subject;
	private String _typeSettings;
	private long _userId;
	private String _userName;
	private String _uuid;

}
