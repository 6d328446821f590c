/*
 * Declares the operations on bulletins: adding, deleting, loading by id or by uuid and group,
 * searching from request parameters, updating, and publishing those whose scheduled time has come.
 * BulletinLocalServiceImpl provides it as an OSGi component.
 */
package as.asac.newsletter.service;

import as.asac.newsletter.model.Bulletin;

import com.liferay.portal.kernel.dao.orm.IndexableActionableDynamicQuery;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.OrderByComparator;

import javax.servlet.http.HttpServletRequest;

/**
 * The local service of the bulletins.
 */
public interface BulletinLocalService {

	public Bulletin addBulletin(
			Bulletin bulletin, ServiceContext serviceContext)
		throws PortalException;

	/**
	 * In the implementation, moves scheduled bulletins whose publish date has passed to approved
	 * and visible.
	 */
	public void checkBulletins() throws PortalException;

	public Bulletin deleteBulletin(long bulletinId) throws PortalException;

	public Bulletin fetchBulletin(long bulletinId);

	public Bulletin fetchBulletinByUuidAndGroupId(String uuid, long groupId);

	public Bulletin getBulletin(long bulletinId) throws PortalException;

	public IndexableActionableDynamicQuery getIndexableActionableDynamicQuery();

	/**
	 * Returns the page of bulletins first and the total match count second.
	 */
	public Object[] searchBulletins(
		HttpServletRequest httpServletRequest, ServiceContext serviceContext,
		int start, int end, OrderByComparator<Bulletin> orderByComparator);

	public Bulletin updateBulletin(
			Bulletin bulletin, ServiceContext serviceContext)
		throws PortalException;

}
