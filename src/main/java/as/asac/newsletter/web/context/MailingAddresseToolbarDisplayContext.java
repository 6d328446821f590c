/*
 * Supplies the management toolbar for the mailing address list: sort column choices, an
 * ascending/descending toggle and bulk actions that depend on the mode. It extends the platform's
 * search container toolbar context, taking the request, response and current URL from it. It reads
 * the same jspSelected and jspAvailable request attributes as the list's display context, so
 * toolbar and list agree on the mode. Every sort link starts from a copy of the current URL with
 * cur set to 0, so only the sort parameters change.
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
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import java.util.List;
import java.util.Objects;

import javax.portlet.PortletURL;
import javax.portlet.RenderURL;
import javax.servlet.http.HttpServletRequest;

public class MailingAddresseToolbarDisplayContext
	extends SearchContainerManagementToolbarDisplayContext {

	/**
	 * Read once in the constructor; an absent attribute counts as false.
	 */
	private boolean _jspSelected;
	private boolean _jspAvailable;

	public MailingAddresseToolbarDisplayContext(
			HttpServletRequest httpServletRequest,
			LiferayPortletRequest liferayPortletRequest,
			LiferayPortletResponse liferayPortletResponse, 
			SearchContainer<?> searchContainer) {
		
		super(
				httpServletRequest, 
				liferayPortletRequest, 
				liferayPortletResponse, 
				searchContainer);
		
		_jspSelected = GetterUtil.getBoolean(liferayPortletRequest.getAttribute("jspSelected"), false);
		_jspAvailable = GetterUtil.getBoolean(liferayPortletRequest.getAttribute("jspAvailable"), false);
		
	}
	
	/**
	 * The default column is name, the one the address list itself defaults to.
	 */
	public String getOrderByCol() {
		return ParamUtil.getString(httpServletRequest, "orderByCol", "name");
	}

	public String getOrderByType() {
		// Defaults to desc, matching the list's own default.
		return ParamUtil.getString(httpServletRequest, "orderByType", "desc");
	}

	/**
	 * Builds the toggle link: the current type "asc" gives a link with "desc", and any other
	 * value, including the default desc, gives a link with "asc".
	 */
	public String getSortingURL() {
		PortletURL sortingURL = _getCurrentSortingURL();

		sortingURL.setParameter(
			"orderByType", Objects.equals(getOrderByType(), "asc") ? "desc" :
				"asc");

		return sortingURL.toString();
	}

	/**
	 * Wraps the sort column items in a single labelled group.
	 */
	@Override
	public List<DropdownItem> getFilterDropdownItems() {
		// Double brace initialization: an anonymous DropdownItemList subclass whose initializer
		// adds the items.
		return new DropdownItemList() {{
			addGroup(dropdownGroupItem -> {
				dropdownGroupItem.setDropdownItems(_getOrderByDropdownItems());
				dropdownGroupItem.setLabel(
					LanguageUtil.get(httpServletRequest, "order-by"));
			});
		}};
	}

	/**
	 * With only selected mode on, the list holds a delete item; with only available mode, an
	 * add-selected item; with both, both items; with neither, it is empty.
	 */
	public List<DropdownItem> getActionDropdownItems() {

		return new DropdownItemList() {{
			if(_jspSelected) {
				add(dropdownItem -> {
					// The link runs a JavaScript function whose name is prefixed with the portlet
					// namespace, e.g. the namespace followed by deleteEntries.
					dropdownItem.setHref(
						"javascript:" + liferayPortletResponse.getNamespace() + "deleteEntries();");
					dropdownItem.setIcon("times-circle");
					dropdownItem.setLabel(
						LanguageUtil.get(httpServletRequest, "delete"));
					dropdownItem.setQuickAction(true);
				});
			}
			if(_jspAvailable) {
				add(dropdownItem -> {
					dropdownItem.setHref(
						"javascript:" + liferayPortletResponse.getNamespace() + "addSelected();");
					dropdownItem.setIcon("plus");
					dropdownItem.setLabel(
						LanguageUtil.get(httpServletRequest, "add-selected"));
					dropdownItem.setQuickAction(true);
				});
			}
		}};
	}

	/**
	 * Each item is marked active when its column equals the current orderByCol, so with no
	 * parameter the name item is active.
	 */
	private List<DropdownItem> _getOrderByDropdownItems() {
		return new DropdownItemList() {{
			add(dropdownItem -> {
				dropdownItem.setActive(
						"addresseId".equals(getOrderByCol()));
				// The link is a fresh copy of the current URL with orderByCol replaced; the sort
				// direction already in that URL is kept.
				dropdownItem.setHref(
						_getCurrentSortingURL(), "orderByCol", "addresseId");
				dropdownItem.setLabel(
						LanguageUtil.get(httpServletRequest, "id"));
			});
			add(dropdownItem -> {
				dropdownItem.setActive(
					"createDate".equals(getOrderByCol()));
				dropdownItem.setHref(
					_getCurrentSortingURL(), "orderByCol", "createDate");
				dropdownItem.setLabel(
					LanguageUtil.get(httpServletRequest, "date"));
			});
			add(dropdownItem -> {
				dropdownItem.setActive(
					"name".equals(getOrderByCol()));
				dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "name");
				dropdownItem.setLabel(
					LanguageUtil.get(httpServletRequest, "name"));
			});
		}};
	}

	/**
	 * Resetting cur to 0 sends each new sort back to the first page rather than keeping the old
	 * page number.
	 */
	private PortletURL _getCurrentSortingURL() {
		try {
			PortletURL sortingURL = PortletURLUtil.clone(
					currentURLObj, liferayPortletResponse);

			sortingURL.setParameter("cur", "0");
			
			return sortingURL;
		} catch (Exception exception) {
			if (_log.isWarnEnabled()) {
				_log.warn(exception, exception);
			}

			// On failure a new render URL is built, which carries none of the current URL's
			// parameters apart from cur.
			RenderURL sortingURL =
					(RenderURL)liferayPortletResponse.createRenderURL();

			sortingURL.setParameter("cur", "0");

			return sortingURL;
		}
	}

	private static Log _log = LogFactoryUtil.getLog(
		MailingAddresseToolbarDisplayContext.class);
}
