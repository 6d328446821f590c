/*
 * Stores one log row of a mailing in plain fields, with null strings read back as empty. The
 * fields are registered in a static attribute table that NewsletterModelImpl uses for attribute
 * maps, clones and the key; mailingLogId comes first and is thus the primary key.
 */
package as.asac.newsletter.model.impl;

import as.asac.newsletter.model.MailingLog;

import java.util.Date;

/**
 * The model of a mailing log entry.
 */
public class MailingLogImpl
	extends NewsletterModelImpl<MailingLog> implements MailingLog {

	@Override
	public long getAddresseId() {
		return _addresseId;
	}

	@Override
	public long getCompanyId() {
		return _companyId;
	}

	@Override
	public Date getCreateDate() {
		// The stored Date is returned as is, not copied.
		return _createDate;
	}

	@Override
	public String getEmail() {
		return (_email == null) ? "" : _email;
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
	public long getMailingLogId() {
		return _mailingLogId;
	}

	@Override
	public String getMailingName() {
		// Null reads back as an empty string, as it does for email.
		return (_mailingName == null) ? "" : _mailingName;
	}

	@Override
	public Class<?> getModelClass() {
		return MailingLog.class;
	}

	@Override
	public boolean getSent() {
		// False on a new instance until setSent is called.
		return _sent;
	}

	@Override
	public boolean isSent() {
		return _sent;
	}

	@Override
	public void setAddresseId(long addresseId) {
		_addresseId = addresseId;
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
	public void setGroupId(long groupId) {
		_groupId = groupId;
	}

	@Override
	public void setMailingId(long mailingId) {
		_mailingId = mailingId;
	}

	@Override
	public void setMailingLogId(long mailingLogId) {
		_mailingLogId = mailingLogId;
	}

	@Override
	public void setMailingName(String mailingName) {
		_mailingName = mailingName;
	}

	@Override
	public void setSent(boolean sent) {
		_sent = sent;
	}

	@Override
	protected Attributes<MailingLog> getAttributes() {
		return _attributes;
	}

	/**
	 * mailingLogId must remain first. getPrimaryKeyObj takes the first getter and compareTo casts
	 * its result to Long, so a non-long first entry such as email would throw ClassCastException
	 * on comparison.
	 */
	private static final Attributes<MailingLog> _attributes =
		new Attributes<MailingLog>().add(
			"mailingLogId", MailingLog::getMailingLogId, MailingLog::setMailingLogId
		).add(
			"groupId", MailingLog::getGroupId, MailingLog::setGroupId
		).add(
			"companyId", MailingLog::getCompanyId, MailingLog::setCompanyId
		).add(
			"createDate", MailingLog::getCreateDate, MailingLog::setCreateDate
		).add(
			"mailingId", MailingLog::getMailingId, MailingLog::setMailingId
		).add(
			"mailingName", MailingLog::getMailingName, MailingLog::setMailingName
		).add(
			"addresseId", MailingLog::getAddresseId, MailingLog::setAddresseId
		).add(
			"email", MailingLog::getEmail, MailingLog::setEmail
		).add(
			"sent", MailingLog::getSent, MailingLog::setSent
		);

	private long _addresseId;
	private long _companyId;
	private Date _createDate;
	private String _email;
	private long _groupId;
	private long _mailingId;
	private long _mailingLogId;
	private String _mailingName;
	/**
	 * A primitive, so the attribute map carries a Boolean that setModelAttributes unboxes; a null
	 * value under the "sent" key throws NullPointerException.
	 */
	private boolean _sent;

}
