/*
 * Gives static callers the AddresseLocalService component. Each public method except getService
 * passes its arguments unchanged to the service that getService returns and returns its result, so
 * behaviour lives in the component, not here. The service is looked up through a Snapshot held in
 * a static field, so every call needs the component to be registered.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Addresse;

import com.liferay.portal.kernel.dao.orm.IndexableActionableDynamicQuery;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.module.service.Snapshot;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Static access to the AddresseLocalService the component registered.
 */
public class AddresseLocalServiceUtil {

	public static Addresse addAddresse(
			Addresse addresse, ServiceContext serviceContext)
		throws PortalException {

		return getService().addAddresse(addresse, serviceContext);
	}

	public static Addresse deleteAddresse(long addresseId) throws PortalException {
		return getService().deleteAddresse(addresseId);
	}

	public static Addresse fetchAddresse(long addresseId) {
		return getService().fetchAddresse(addresseId);
	}

	public static Addresse getAddresse(long addresseId) throws PortalException {
		return getService().getAddresse(addresseId);
	}

	public static Addresse getAddresseByUuidAndGroupId(String uuid, long groupId)
		throws PortalException {

		return getService().getAddresseByUuidAndGroupId(uuid, groupId);
	}

	public static List<Addresse> getAddressesByCategoryIds(
		long[] categoryIds, long groupId) {

		return getService().getAddressesByCategoryIds(categoryIds, groupId);
	}

	public static Addresse getByEmailAndGroupId(String email, long groupId) {
		return getService().getByEmailAndGroupId(email, groupId);
	}

	public static List<Addresse> getByGroupId(long groupId) {
		return getService().getByGroupId(groupId);
	}

	public static IndexableActionableDynamicQuery getIndexableActionableDynamicQuery() {
		return getService().getIndexableActionableDynamicQuery();
	}

	/**
	 * Returns what the service returns. With the shown implementation that is the page list
	 * followed by the total count.
	 */
	public static Object[] searchAddresses(
		HttpServletRequest httpServletRequest, ServiceContext serviceContext,
		int start, int end, OrderByComparator<Addresse> orderByComparator) {

		return getService().searchAddresses(httpServletRequest, serviceContext, start, end, orderByComparator);
	}

	public static Addresse updateAddresse(Addresse addresse) throws PortalException {
		return getService().updateAddresse(addresse);
	}

	/**
	 * mergeCategories decides whether the context's categories are added to the address's existing
	 * ones or replace them.
	 */
	public static Addresse updateAddresse(
			Addresse addresse, ServiceContext serviceContext,
			boolean mergeCategories)
		throws PortalException {

		return getService().updateAddresse(addresse, serviceContext, mergeCategories);
	}

	public static Addresse updateAddresseUnsuscribe(
			Addresse addresse, ServiceContext serviceContext)
		throws PortalException {

		return getService().updateAddresseUnsuscribe(addresse, serviceContext);
	}

	/**
	 * Every wrapper above goes through this method. Callers may also use it to get the service
	 * object directly.
	 */
	public static AddresseLocalService getService() {
		return _serviceSnapshot.get();
	}

	/**
	 * The Snapshot is built from this class and the service interface, which it uses to find the
	 * registered AddresseLocalService.
	 */
	private static final Snapshot<AddresseLocalService> _serviceSnapshot =
		new Snapshot<>(AddresseLocalServiceUtil.class, AddresseLocalService.class);

}
