/*
 * Declares the accessors of one queued mail: the mailing and address it belongs to, the recipient
 * email, the bulletin referenced by uuid instead of by id, a sending flag and a send date.
 */
package as.asac.newsletter.model;

import com.liferay.portal.kernel.model.BaseModel;

import java.util.Date;

/**
 * A mail waiting in the send queue of a mailing.
 */
public interface MailEntry extends BaseModel<MailEntry> {

	public long getAddresseId();

	public String getBulletinUuid();

	public long getCompanyId();

	public String getEmail();

	public long getGroupId();

	public long getMailEntryId();

	public long getMailingId();

	public Date getSendDate();

	/**
	 * getSending and isSending read the same field in MailEntryImpl.
	 */
	public boolean getSending();

	public boolean isSending();

	public void setAddresseId(long addresseId);

	public void setBulletinUuid(String bulletinUuid);

	public void setCompanyId(long companyId);

	public void setEmail(String email);

	public void setGroupId(long groupId);

	public void setMailEntryId(long mailEntryId);

	public void setMailingId(long mailingId);

	public void setSendDate(Date sendDate);

	public void setSending(boolean sending);

}
