/*
 * Exposes the BulletinLocalService component to static code. Each method except getService
 * forwards its arguments to the service from getService and returns its result unchanged. It adds
 * no checks of its own, so it fails in the same way the service does.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Bulletin;

import com.liferay.portal.kernel.dao.orm.IndexableActionableDynamicQuery;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.module.service.Snapshot;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import javax.servlet.http.HttpServletRequest;

/**
 * Static access to the BulletinLocalService the component registered.
 */
public class BulletinLocalServiceUtil {

	public static Bulletin addBulletin(
			Bulletin bulletin, ServiceContext serviceContext)
		throws PortalException {

		return getService().addBulletin(bulletin, serviceContext);
	}

	/**
	 * Takes no arguments, so it acts on bulletins from every group the service query finds.
	 */
	public static void checkBulletins() throws PortalException {
		getService().checkBulletins();
	}

	public static Bulletin deleteBulletin(long bulletinId) throws PortalException {
		return getService().deleteBulletin(bulletinId);
	}

	public static Bulletin fetchBulletin(long bulletinId) {
		return getService().fetchBulletin(bulletinId);
	}

	public static Bulletin fetchBulletinByUuidAndGroupId(String uuid, long groupId) {
		return getService().fetchBulletinByUuidAndGroupId(uuid, groupId);
	}

	public static Bulletin getBulletin(long bulletinId) throws PortalException {
		return getService().getBulletin(bulletinId);
	}

	public static IndexableActionableDynamicQuery getIndexableActionableDynamicQuery() {
		return getService().getIndexableActionableDynamicQuery();
	}

	/**
	 * The returned array holds the result page and then the total count, as built by the service.
	 */
	public static Object[] searchBulletins(
		HttpServletRequest httpServletRequest, ServiceContext serviceContext,
		int start, int end, OrderByComparator<Bulletin> orderByComparator) {

		return getService().searchBulletins(httpServletRequest, serviceContext, start, end, orderByComparator);
	}

	public static Bulletin updateBulletin(
			Bulletin bulletin, ServiceContext serviceContext)
		throws PortalException {

		return getService().updateBulletin(bulletin, serviceContext);
	}

	/**
	 * Looks the service up through the snapshot on each call.
	 */
	public static BulletinLocalService getService() {
		return _serviceSnapshot.get();
	}

	/**
	 * Built from this class and the interface so the Snapshot can find the registered
	 * BulletinLocalService.
	 */
	private static final Snapshot<BulletinLocalService> _serviceSnapshot =
		new Snapshot<>(BulletinLocalServiceUtil.class, BulletinLocalService.class);

}
