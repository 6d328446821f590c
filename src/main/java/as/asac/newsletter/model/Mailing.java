/*
 * Declares the accessors of a mailing record, which links a bulletin id to a sender email and
 * name, a task string, a start date, a shipping size, an integer status and a scheduled flag.
 * Group, company, user and audit dates are declared here directly, because only BaseModel is
 * extended.
 */
package as.asac.newsletter.model;

import com.liferay.portal.kernel.model.BaseModel;

import java.util.Date;

/**
 * The sending of a bulletin to its recipient addresses.
 */
public interface Mailing extends BaseModel<Mailing> {

	public long getBulletinId();

	public long getCompanyId();

	public Date getCreateDate();

	public String getEmail();

	public String getEmailName();

	public long getGroupId();

	public long getMailingId();

	public Date getModifiedDate();

	public String getName();

	public boolean getScheduled();

	public int getShippingSize();

	public Date getStartDate();

	/**
	 * The int is stored as given; no range is checked.
	 */
	public int getStatus();

	public String getTask();

	public long getUserId();

	public boolean isScheduled();

	public void setBulletinId(long bulletinId);

	public void setCompanyId(long companyId);

	public void setCreateDate(Date createDate);

	public void setEmail(String email);

	public void setEmailName(String emailName);

	public void setGroupId(long groupId);

	public void setMailingId(long mailingId);

	public void setModifiedDate(Date modifiedDate);

	public void setName(String name);

	public void setScheduled(boolean scheduled);

	public void setShippingSize(int shippingSize);

	public void setStartDate(Date startDate);

	public void setStatus(int status);

	public void setTask(String task);

	public void setUserId(long userId);

}
