/*
 * Stores a mailing's fields, turning null strings into empty ones on read. Each field is listed in
 * a static attribute table that NewsletterModelImpl uses for attribute maps, clones, ordering and
 * the primary key. mailingId is the first entry and so the key that compareTo orders by. Status,
 * shipping size and the scheduled flag are plain primitives with no checks, so any value is
 * accepted.
 */
package as.asac.newsletter.model.impl;

import as.asac.newsletter.model.Mailing;

import java.util.Date;

/**
 * The model of a mailing; a new one is pending (status 0).
 */
public class MailingImpl
	extends NewsletterModelImpl<Mailing> implements Mailing {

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
	public String getEmail() {
		// Sender address; null is returned as an empty string, and a clone then stores that empty
		// string.
		return (_email == null) ? "" : _email;
	}

	@Override
	public String getEmailName() {
		return (_emailName == null) ? "" : _emailName;
	}

	@Override
	public long getGroupId() {
		return _groupId;
	}

	@Override
	public long getMailingId() {
		return _mailingId;
	}

	@Override
	public Class<?> getModelClass() {
		return Mailing.class;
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
	public boolean getScheduled() {
		return _scheduled;
	}

	@Override
	public int getShippingSize() {
		// Returned as stored; the setter accepts zero and negative numbers alike.
		return _shippingSize;
	}

	@Override
	public Date getStartDate() {
		// Shares the stored Date with the caller and, through getModelAttributes, with any clone.
		return _startDate;
	}

	@Override
	public int getStatus() {
		// Reads 0 until setStatus is called, because the int field keeps its default.
		return _status;
	}

	@Override
	public String getTask() {
		// Returned as a raw string; nothing in this class interprets it.
		return (_task == null) ? "" : _task;
	}

	@Override
	public long getUserId() {
		return _userId;
	}

	@Override
	public boolean isScheduled() {
		return _scheduled;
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
	public void setEmail(String email) {
		_email = email;
	}

	@Override
	public void setEmailName(String emailName) {
		_emailName = emailName;
	}

	@Override
	public void setGroupId(long groupId) {
		_groupId = groupId;
	}

	@Override
	public void setMailingId(long mailingId) {
		_mailingId = mailingId;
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
	public void setScheduled(boolean scheduled) {
		_scheduled = scheduled;
	}

	@Override
	public void setShippingSize(int shippingSize) {
		_shippingSize = shippingSize;
	}

	@Override
	public void setStartDate(Date startDate) {
		_startDate = startDate;
	}

	@Override
	public void setStatus(int status) {
		_status = status;
	}

	@Override
	public void setTask(String task) {
		_task = task;
	}

	@Override
	public void setUserId(long userId) {
		_userId = userId;
	}

	@Override
	protected Attributes<Mailing> getAttributes() {
		return _attributes;
	}

	/**
	 * mailingId must stay first for getPrimaryKeyObj, setPrimaryKeyObj and compareTo. Each name is
	 * also the key setModelAttributes looks for, so a map without "status" leaves the current
	 * status untouched.
	 */
	private static final Attributes<Mailing> _attributes =
		new Attributes<Mailing>().add(
			"mailingId", Mailing::getMailingId, Mailing::setMailingId
		).add(
			"groupId", Mailing::getGroupId, Mailing::setGroupId
		).add(
			"companyId", Mailing::getCompanyId, Mailing::setCompanyId
		).add(
			"userId", Mailing::getUserId, Mailing::setUserId
		).add(
			"createDate", Mailing::getCreateDate, Mailing::setCreateDate
		).add(
			"modifiedDate", Mailing::getModifiedDate, Mailing::setModifiedDate
		).add(
			"bulletinId", Mailing::getBulletinId, Mailing::setBulletinId
		).add(
			"name", Mailing::getName, Mailing::setName
		).add(
			"email", Mailing::getEmail, Mailing::setEmail
		).add(
			"emailName", Mailing::getEmailName, Mailing::setEmailName
		).add(
			"task", Mailing::getTask, Mailing::setTask
		).add(
			"startDate", Mailing::getStartDate, Mailing::setStartDate
		).add(
			"shippingSize", Mailing::getShippingSize, Mailing::setShippingSize
		).add(
			"status", Mailing::getStatus, Mailing::setStatus
		).add(
			"scheduled", Mailing::getScheduled, Mailing::setScheduled
		);

	private long _bulletinId;
	private long _companyId;
	private Date _createDate;
	private String _email;
	private String _emailName;
	private long _groupId;
	private long _mailingId;
	private Date _modifiedDate;
	private String _name;
	/**
	 * False on a new instance, just as _status starts at 0.
	 */
	private boolean _scheduled;
	private int _shippingSize;
	private Date _startDate;
	private int _status;
	private String _task;
	private long _userId;

}
