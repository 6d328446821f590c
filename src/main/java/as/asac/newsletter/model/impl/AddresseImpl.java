/*
 * Holds one subscriber record in private fields. String getters turn null into an empty string,
 * while Date and primitive fields are returned as stored. The static attribute table registers
 * each field under a name with its getter and setter. NewsletterModelImpl walks that table for
 * getModelAttributes, setModelAttributes, cloning and the primary key, so addresseId must stay the
 * first entry. The user uuid is looked up live from the user id and is never stored.
 */
package as.asac.newsletter.model.impl;

import as.asac.newsletter.model.Addresse;

import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;

import java.util.Date;

/**
 * The model of an address.
 */
public class AddresseImpl
	extends NewsletterModelImpl<Addresse> implements Addresse {

	@Override
	public boolean getActive() {
		return _active;
	}

	@Override
	public String getAddressCity() {
		// Null becomes an empty string here. A city set to null therefore reads back as empty, and
		// a clone built through getModelAttributes stores the empty string instead of null.
		return (_addressCity == null) ? "" : _addressCity;
	}

	@Override
	public long getAddresseId() {
		return _addresseId;
	}

	@Override
	public Date getBirthDate() {
		// Returns the stored Date object itself, so a caller that mutates it changes this model,
		// and any clone made through getModelAttributes shares the same instance.
		return _birthDate;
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
	public String getEmail() {
		return (_email == null) ? "" : _email;
	}

	@Override
	public String getGender() {
		return (_gender == null) ? "" : _gender;
	}

	@Override
	public long getGroupId() {
		return _groupId;
	}

	@Override
	public String getLanguageId() {
		return (_languageId == null) ? "" : _languageId;
	}

	@Override
	public Class<?> getModelClass() {
		return Addresse.class;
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
	public String getSurname() {
		return (_surname == null) ? "" : _surname;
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
		// Looks the user up through the portal user service on every call; when no user exists for
		// _userId the result is an empty string.
		User user = UserLocalServiceUtil.fetchUser(_userId);

		return (user == null) ? "" : user.getUuid();
	}

	@Override
	public String getUuid() {
		return (_uuid == null) ? "" : _uuid;
	}

	@Override
	public boolean isActive() {
		return _active;
	}

	@Override
	public void setActive(boolean active) {
		_active = active;
	}

	@Override
	public void setAddressCity(String addressCity) {
		_addressCity = addressCity;
	}

	@Override
	public void setAddresseId(long addresseId) {
		_addresseId = addresseId;
	}

	@Override
	public void setBirthDate(Date birthDate) {
		_birthDate = birthDate;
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
	public void setEmail(String email) {
		_email = email;
	}

	@Override
	public void setGender(String gender) {
		_gender = gender;
	}

	@Override
	public void setGroupId(long groupId) {
		_groupId = groupId;
	}

	@Override
	public void setLanguageId(String languageId) {
		_languageId = languageId;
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
	public void setSurname(String surname) {
		_surname = surname;
	}

	@Override
	public void setUserId(long userId) {
		_userId = userId;
	}

	@Override
	public void setUserName(String userName) {
		_userName = userName;
	}

	/**
	 * Discards its argument. getUserUuid always derives the value from _userId, so only setUserId
	 * changes what it returns.
	 */
	@Override
	public void setUserUuid(String userUuid) {
	}

	@Override
	public void setUuid(String uuid) {
		_uuid = uuid;
	}

	@Override
	protected Attributes<Addresse> getAttributes() {
		return _attributes;
	}

	/**
	 * Order matters here. The entries keep insertion order, and getPrimaryKeyObj and
	 * setPrimaryKeyObj use the first one, addresseId. Each name is also the key that
	 * getModelAttributes writes and setModelAttributes reads, so renaming an entry changes which
	 * map keys are copied into this model.
	 */
	private static final Attributes<Addresse> _attributes =
		new Attributes<Addresse>().add(
			"addresseId", Addresse::getAddresseId, Addresse::setAddresseId
		).add(
			"uuid", Addresse::getUuid, Addresse::setUuid
		).add(
			"groupId", Addresse::getGroupId, Addresse::setGroupId
		).add(
			"companyId", Addresse::getCompanyId, Addresse::setCompanyId
		).add(
			"userId", Addresse::getUserId, Addresse::setUserId
		).add(
			"userName", Addresse::getUserName, Addresse::setUserName
		).add(
			"createDate", Addresse::getCreateDate, Addresse::setCreateDate
		).add(
			"modifiedDate", Addresse::getModifiedDate, Addresse::setModifiedDate
		).add(
			"name", Addresse::getName, Addresse::setName
		).add(
			"surname", Addresse::getSurname, Addresse::setSurname
		).add(
			"email", Addresse::getEmail, Addresse::setEmail
		).add(
			"languageId", Addresse::getLanguageId, Addresse::setLanguageId
		).add(
			"gender", Addresse::getGender, Addresse::setGender
		).add(
			"addressCity", Addresse::getAddressCity, Addresse::setAddressCity
		).add(
			"birthDate", Addresse::getBirthDate, Addresse::setBirthDate
		).add(
			"active", Addresse::getActive, Addresse::setActive
		);

	private boolean _active;
	private String _addressCity;
	private long _addresseId;
	private Date _birthDate;
	private long _companyId;
	private Date _createDate;
	private String _email;
	private String _gender;
	private long _groupId;
	private String _languageId;
	private Date _modifiedDate;
	private String _name;
	private String _surname;
	private long _userId;
	private String _userName;
	private String _uuid;

}
