/*
 * Supplies the Clay management toolbar for a search container of mailing logs. The filter menu
 * holds a single "order-by" group with three sortable columns. The direction link flips the
 * direction found in the request, and one delete action calls a namespaced page script. Column and
 * direction are read from the request parameters orderByCol and orderByType on every call,
 * defaulting to createDate and desc. Each sorting link starts from a fresh copy of the current URL
 * with the page reset.
 */
package as.asac.newsletter.web.context;

import com.liferay.frontend.taglib.clay.servlet.taglib.display.context.SearchContainerManagementToolbarDisplayContext;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownGroupItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemList;
import com.liferay.portal.kernel.dao.search.SearchContainer;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.PortletURLUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.List;
import java.util.Objects;

import javax.portlet.PortletURL;
import javax.portlet.RenderURL;
import javax.servlet.http.HttpServletRequest;

public class MailingLogToolbarDisplayContext
	extends SearchContainerManagementToolbarDisplayContext {

	public MailingLogToolbarDisplayContext(
		HttpServletRequest httpServletRequest,
		LiferayPortletRequest liferayPortletRequest,
		LiferayPortletResponse liferayPortletResponse,
		SearchContainer<?> searchContainer) {

		super(
			httpServletRequest, liferayPortletRequest, liferayPortletResponse,
			searchContainer);
	}

	/**
	 * The sort items are wrapped in one labelled group, and no other group is added, so the filter
	 * menu offers ordering only.
	 */
	@Override
	public List<DropdownItem> getFilterDropdownItems() {
		return new DropdownItemList() {
			{
				addGroup(
					dropdownGroupItem -> {
						dropdownGroupItem.setDropdownItems(
							_getOrderByDropdownItems());
						dropdownGroupItem.setLabel(
							LanguageUtil.get(httpServletRequest, "order-by"));
					});
			}
		};
	}

	public String getOrderByCol() {
		return ParamUtil.getString(
			httpServletRequest, "orderByCol", "createDate");
	}

	public String getOrderByType() {
		return ParamUtil.getString(httpServletRequest, "orderByType", "desc");
	}

	/**
	 * Example: with orderByType=asc the link carries desc. With desc, with no value, or with any
	 * other text such as "ASC", it carries asc, because the comparison is exact and
	 * case-sensitive.
	 */
	public String getSortingURL() {
		PortletURL sortingURL = _getCurrentSortingURL();

		sortingURL.setParameter(
			"orderByType",
			Objects.equals(getOrderByType(), "asc") ? "desc" : "asc");

		return sortingURL.toString();
	}

	/**
	 * Always true, so the toolbar offers row selection for the search container.
	 */
	@Override
	public Boolean isSelectable(){
		return true;
		
	}
	/**
	 * Each item is marked active when its column equals the requested orderByCol, so with no
	 * parameter the date item is active. Each item calls _getCurrentSortingURL anew, so the column
	 * parameter set for one item cannot leak into another item's URL.
	 */
	private List<DropdownItem> _getOrderByDropdownItems() {
		return new DropdownItemList() {
			{
				add(
					dropdownItem -> {
						dropdownItem.setActive(
							"mailingLogId".equals(getOrderByCol()));
						dropdownItem.setHref(
							_getCurrentSortingURL(), "orderByCol",
							"mailingLogId");
						dropdownItem.setLabel(
							LanguageUtil.get(httpServletRequest, "id"));
					});

				add(
					dropdownItem -> {
						dropdownItem.setActive(
							"createDate".equals(getOrderByCol()));
						dropdownItem.setHref(
							_getCurrentSortingURL(), "orderByCol",
							"createDate");
						dropdownItem.setLabel(
							LanguageUtil.get(httpServletRequest, "date"));
					});
				
				add(
						dropdownItem -> {
							dropdownItem.setActive(
								"mailingName".equals(getOrderByCol()));
							dropdownItem.setHref(
								_getCurrentSortingURL(), "orderByCol",
								"mailingName");
							dropdownItem.setLabel(
								LanguageUtil.get(httpServletRequest, "name"));
						});
			}
		};
	}
	public List<DropdownItem> getActionDropdownItems() {
		return new DropdownItemList() {
			{
				ThemeDisplay themeDisplay =
						(ThemeDisplay)httpServletRequest.getAttribute(
							WebKeys.THEME_DISPLAY);
				add(
					dropdownItem -> {
						// The href only runs a JavaScript function whose name carries this
						// portlet's namespace, so the page must define deleteEntries under that
						// same namespace.
						dropdownItem.setHref(
							"javascript:" +
								liferayPortletResponse.getNamespace() + "deleteEntries();");
						dropdownItem.setIcon("times-circle");
						dropdownItem.setLabel(
							LanguageUtil.get(httpServletRequest, "delete"));
						dropdownItem.setQuickAction(true);
					});
			}
		};
	}

	/**
	 * Returns a modifiable copy of the current URL, so callers can add sort parameters without
	 * changing currentURLObj.
	 */
	private PortletURL _getCurrentSortingURL() {
		try {
			PortletURL sortingURL = PortletURLUtil.clone(
				currentURLObj, liferayPortletResponse);
			
			// Resets the cur page parameter so that a changed ordering does not keep the old page
			// position.
			sortingURL.setParameter("cur", "0");
			
			return sortingURL;
		}
		catch (Exception exception) {
			if (_log.isWarnEnabled()) {
				_log.warn(exception, exception);
			}

			// If cloning fails, the warning is logged and a bare render URL is used instead. That
			// URL keeps none of the current request parameters and only gets the page reset.
			RenderURL sortingURL =
				(RenderURL)liferayPortletResponse.createRenderURL();

			sortingURL.setParameter("cur", "0");
			
			return sortingURL;
		}
	}

	private static Log _log = LogFactoryUtil.getLog(MailingLogToolbarDisplayContext.class);
	
}
