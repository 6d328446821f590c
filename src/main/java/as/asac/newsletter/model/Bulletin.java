/*
 * Declares the accessors of a bulletin whose name, subject, body, asset title and asset
 * description are each held as one string and read per language through the Locale or languageId
 * overloads. The map setters give BulletinImpl a per-locale map, and it rebuilds the whole stored
 * string from that map. The plain setters replace the string exactly as given. Asset status,
 * visibility, image and publish date are kept beside the content.
 */
package as.asac.newsletter.model;

import com.liferay.portal.kernel.model.BaseModel;
import com.liferay.portal.kernel.model.GroupedModel;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * A newsletter bulletin. Name, subject, body, asset title and asset description are
 * localization XML.
 */
public interface Bulletin extends BaseModel<Bulletin>, GroupedModel {

	public String getAssetDescription();

	public String getAssetDescription(Locale locale);

	public Map<Locale, String> getAssetDescriptionMap();

	public String getAssetImage();

	public Date getAssetPublishDate();

	public int getAssetStatus();

	public long getAssetStatusByUserId();

	public String getAssetStatusByUserName();

	public Date getAssetStatusDate();

	public String getAssetTitle();

	public String getAssetTitle(Locale locale);

	public Map<Locale, String> getAssetTitleMap();

	public boolean getAssetVisible();

	public String getBody();

	/**
	 * Returns the body text for one language id read from the stored string. The overload below
	 * adds a flag that is passed to the lookup to say whether the default language may stand in.
	 */
	public String getBody(String languageId);

	public String getBody(String languageId, boolean useDefault);

	public long getBulletinId();

	public String getName();

	public String getName(Locale locale);

	public Map<Locale, String> getNameMap();

	public String getSubject();

	public String getSubject(Locale locale);

	/**
	 * Takes a language id string such as en_US instead of a Locale; both overloads read the same
	 * stored subject.
	 */
	public String getSubject(String languageId);

	public String getTypeSettings();

	public String getUuid();

	public boolean isAssetVisible();

	public void setAssetDescription(String assetDescription);

	public void setAssetDescriptionMap(Map<Locale, String> assetDescriptionMap);

	public void setAssetImage(String assetImage);

	public void setAssetPublishDate(Date assetPublishDate);

	public void setAssetStatus(int assetStatus);

	public void setAssetStatusByUserId(long assetStatusByUserId);

	public void setAssetStatusByUserName(String assetStatusByUserName);

	public void setAssetStatusDate(Date assetStatusDate);

	public void setAssetTitle(String assetTitle);

	public void setAssetTitleMap(Map<Locale, String> assetTitleMap);

	public void setAssetVisible(boolean assetVisible);

	public void setBody(String body);

	/**
	 * Replaces the whole stored body with one built from this map; BulletinImpl decides which
	 * language becomes the default.
	 */
	public void setBodyMap(Map<Locale, String> bodyMap);

	public void setBulletinId(long bulletinId);

	public void setName(String name);

	public void setNameMap(Map<Locale, String> nameMap);

	public void setSubject(String subject);

	public void setSubjectMap(Map<Locale, String> subjectMap);

	public void setTypeSettings(String typeSettings);

	public void setUuid(String uuid);

}
