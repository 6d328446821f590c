/*
 * Declares the accessors of a per-recipient log row. The row copies the mailing name alongside the
 * mailing id, holds the address id and email, and carries a sent flag.
 */
package as.asac.newsletter.model;

import com.liferay.portal.kernel.model.BaseModel;

import java.util.Date;

/**
 * The record of one mail of a mailing, sent or failed.
 */
public interface MailingLog extends BaseModel<MailingLog> {

	public long getAddresseId();

	public long getCompanyId();

	public Date getCreateDate();

	public String getEmail();

	public long getGroupId();

	public long getMailingId();

	public long getMailingLogId();

	public String getMailingName();

	/**
	 * getSent and isSent return the same field in MailingLogImpl.
	 */
	public boolean getSent();

	public boolean isSent();

	public void setAddresseId(long addresseId);

	public void setCompanyId(long companyId);

	public void setCreateDate(Date createDate);

	public void setEmail(String email);

	public void setGroupId(long groupId);

	public void setMailingId(long mailingId);

	public void setMailingLogId(long mailingLogId);

	public void setMailingName(String mailingName);

	public void setSent(boolean sent);

}
