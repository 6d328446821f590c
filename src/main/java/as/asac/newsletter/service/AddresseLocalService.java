/*
 * Declares the operations on newsletter addresses: adding, loading by id, uuid, email, group or
 * category, searching from request parameters, updating and deleting. AddresseLocalServiceImpl is
 * the OSGi component that provides it, and AddresseLocalServiceUtil reaches that component from
 * static code.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;

import com.liferay.portal.kernel.dao.orm.IndexableActionableDynamicQuery;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The local service of the addresses.
 */
public interface AddresseLocalService {

	public Addresse addAddresse(
			Addresse addresse, ServiceContext serviceContext)
		throws PortalException;

	public Addresse deleteAddresse(long addresseId) throws PortalException;

	public Addresse fetchAddresse(long addresseId);

	public Addresse getAddresse(long addresseId) throws PortalException;

	public Addresse getAddresseByUuidAndGroupId(String uuid, long groupId)
		throws PortalException;

	public List<Addresse> getAddressesByCategoryIds(
		long[] categoryIds, long groupId);

	public Addresse getByEmailAndGroupId(String email, long groupId);

	public List<Addresse> getByGroupId(long groupId);

	public IndexableActionableDynamicQuery getIndexableActionableDynamicQuery();

	/**
	 * The implementation returns two elements: the addresses in the start to end page, then the
	 * total match count as an Integer.
	 */
	public Object[] searchAddresses(
		HttpServletRequest httpServletRequest, ServiceContext serviceContext,
		int start, int end, OrderByComparator<Addresse> orderByComparator);

	public Addresse updateAddresse(Addresse addresse) throws PortalException;

	/**
	 * With mergeCategories true, the implementation keeps the address's current categories and
	 * adds the context's. With false, the context's set replaces them.
	 */
	public Addresse updateAddresse(
			Addresse addresse, ServiceContext serviceContext,
			boolean mergeCategories)
		throws PortalException;

	/**
	 * The implementation only saves and reindexes. It changes neither the modified date nor the
	 * asset entry.
	 */
	public Addresse updateAddresseUnsuscribe(
			Addresse addresse, ServiceContext serviceContext)
		throws PortalException;

}
