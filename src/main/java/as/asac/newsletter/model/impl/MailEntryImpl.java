/*
 * Stores one queued mail in plain fields, with null strings read back as empty. Each field is
 * registered in a static attribute table that NewsletterModelImpl walks for attribute maps,
 * cloning and the primary key. mailEntryId is the first entry and therefore the key; no audit
 * dates or user are kept.
 */
package as.asac.newsletter.model.impl;

import as.asac.newsletter.model.MailEntry;

import java.util.Date;

/**
 * The model of a queued mail.
 */
public class MailEntryImpl
	extends NewsletterModelImpl<MailEntry> implements MailEntry {

	@Override
	public long getAddresseId() {
		return _addresseId;
	}

	@Override
	public String getBulletinUuid() {
		// An unset bulletin uuid reads as an empty string, not null, so a caller testing for
		// absence has to check for empty.
		return (_bulletinUuid == null) ? "" : _bulletinUuid;
	}

	@Override
	public long getCompanyId() {
		return _companyId;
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
	public long getMailEntryId() {
		return _mailEntryId;
	}

	@Override
	public long getMailingId() {
		return _mailingId;
	}

	@Override
	public Class<?> getModelClass() {
		return MailEntry.class;
	}

	@Override
	public Date getSendDate() {
		// The stored Date is handed out as is and shared with clones, since getModelAttributes
		// copies the reference.
		return _sendDate;
	}

	@Override
	public boolean getSending() {
		return _sending;
	}

	@Override
	public boolean isSending() {
		return _sending;
	}

	@Override
	public void setAddresseId(long addresseId) {
		_addresseId = addresseId;
	}

	@Override
	public void setBulletinUuid(String bulletinUuid) {
		_bulletinUuid = bulletinUuid;
	}

	@Override
	public void setCompanyId(long companyId) {
		_companyId = companyId;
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
	public void setMailEntryId(long mailEntryId) {
		_mailEntryId = mailEntryId;
	}

	@Override
	public void setMailingId(long mailingId) {
		_mailingId = mailingId;
	}

	@Override
	public void setSendDate(Date sendDate) {
		_sendDate = sendDate;
	}

	@Override
	public void setSending(boolean sending) {
		_sending = sending;
	}

	@Override
	protected Attributes<MailEntry> getAttributes() {
		return _attributes;
	}

	/**
	 * Insertion order is kept by the LinkedHashMaps inside Attributes. Moving mailEntryId from the
	 * top would make another field the primary key, and the Long cast in compareTo would then
	 * throw ClassCastException for a string field such as email or bulletinUuid.
	 */
	private static final Attributes<MailEntry> _attributes =
		new Attributes<MailEntry>().add(
			"mailEntryId", MailEntry::getMailEntryId, MailEntry::setMailEntryId
		).add(
			"groupId", MailEntry::getGroupId, MailEntry::setGroupId
		).add(
			"companyId", MailEntry::getCompanyId, MailEntry::setCompanyId
		).add(
			"mailingId", MailEntry::getMailingId, MailEntry::setMailingId
		).add(
			"addresseId", MailEntry::getAddresseId, MailEntry::setAddresseId
		).add(
			"email", MailEntry::getEmail, MailEntry::setEmail
		).add(
			"bulletinUuid", MailEntry::getBulletinUuid, MailEntry::setBulletinUuid
		).add(
			"sending", MailEntry::getSending, MailEntry::setSending
		).add(
			"sendDate", MailEntry::getSendDate, MailEntry::setSendDate
		);

	private long _addresseId;
	private String _bulletinUuid;
	private long _companyId;
	private String _email;
	private long _groupId;
	private long _mailEntryId;
	private long _mailingId;
	private Date _sendDate;
	private boolean _sending;

}
