/*
 * Declares the accessors of a newsletter subscriber record. Group, company, user and audit-date
 * accessors come from the GroupedModel contract, and AddresseImpl keeps each value in a field that
 * is listed in its attribute table.
 */
package as.asac.newsletter.model;

import com.liferay.portal.kernel.model.BaseModel;
import com.liferay.portal.kernel.model.GroupedModel;

import java.util.Date;

/**
 * A subscriber address of the newsletter.
 */
public interface Addresse extends BaseModel<Addresse>, GroupedModel {

	public boolean getActive();

	public String getAddressCity();

	public long getAddresseId();

	public Date getBirthDate();

	public String getEmail();

	public String getGender();

	public String getLanguageId();

	public String getName();

	public String getSurname();

	public String getUuid();

	/**
	 * Returns the same flag as getActive; in AddresseImpl both read _active.
	 */
	public boolean isActive();

	public void setActive(boolean active);

	public void setAddressCity(String addressCity);

	public void setAddresseId(long addresseId);

	public void setBirthDate(Date birthDate);

	public void setEmail(String email);

	public void setGender(String gender);

	public void setLanguageId(String languageId);

	public void setName(String name);

	public void setSurname(String surname);

	public void setUuid(String uuid);

}
