/*
 * Builds the paged, sortable address list for one mailing's admin view, in one of two modes chosen
 * by the request attributes jspSelected and jspAvailable. getSearchContainer reads the sort,
 * paging and filter parameters, copies them onto a render URL so paging and sort links keep them,
 * configures a SearchContainer and then calls _populateResults. That method reads the same
 * parameters again from the same request and fetches one page, either from the mailing's own
 * addresses or from an address search driven by the request. The only state is the request,
 * response and portal preferences captured by the constructor.
 */
package as.asac.newsletter.web.context;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.service.AddresseLocalServiceUtil;
import as.asac.newsletter.service.MailingLocalServiceUtil;

import com.liferay.portal.kernel.dao.search.EmptyOnClickRowChecker;
import com.liferay.portal.kernel.dao.search.SearchContainer;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.PortalPreferences;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLUtil;
import com.liferay.portal.kernel.search.BaseModelSearchResult;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.OrderByComparatorFactoryUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.List;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

public class MailingAddresseDisplayContext {

	public MailingAddresseDisplayContext(
		LiferayPortletRequest liferayPortletRequest,
		LiferayPortletResponse liferayPortletResponse) {

		_liferayPortletRequest = liferayPortletRequest;
		_liferayPortletResponse = liferayPortletResponse;

		// Portal preferences are resolved once here from the portlet request.
		_portalPreferences =
			PortletPreferencesFactoryUtil.getPortalPreferences(
			liferayPortletRequest);

		_httpServletRequest = _liferayPortletRequest.getHttpServletRequest();

	}

	public SearchContainer<Addresse> getSearchContainer()
		throws PortletException, PortalException {

		PortletURL portletURL = _liferayPortletResponse.createRenderURL();

		// A missing orderByCol defaults to name and a missing orderByType to desc;
		// _populateResults applies the same defaults, so the container and the query agree.
		String orderByCol = ParamUtil.getString(_httpServletRequest, "orderByCol", "name");
		String orderByType = ParamUtil.getString(_httpServletRequest, "orderByType", "desc");
		String mailingId = ParamUtil.getString(_httpServletRequest, "mailingId", "");
		String text = ParamUtil.getString(_httpServletRequest, "text", "");
		// A missing delta parameter reads as 0, which is then written to the URL as the string
		// "0".
		int delta = ParamUtil.getInteger(_httpServletRequest, SearchContainer.DEFAULT_DELTA_PARAM);
		// The category ids are joined with commas for the URL, so ids 3 and 7 become "3,7" and no
		// ids become an empty string.
		long[] selectedCategoryIds = ParamUtil.getLongValues(_httpServletRequest, "selectedCategoryIds");
		// GetterUtil treats an absent attribute as false, so with neither attribute set no jspPage
		// is added and neither query branch runs.
		boolean jspSelected = GetterUtil.getBoolean(_liferayPortletRequest.getAttribute("jspSelected"), false);
		boolean jspAvailable = GetterUtil.getBoolean(_liferayPortletRequest.getAttribute("jspAvailable"), false);

		// These parameters go on the iterator URL so that paging and sorting links reopen the same
		// tab, mailing, search text and categories.
		portletURL.setParameter("tab", "tabBulletin");
		portletURL.setParameter("orderByCol", orderByCol);
		portletURL.setParameter("orderByType", orderByType);
		portletURL.setParameter("delta", String.valueOf(delta));
		portletURL.setParameter("mailingId", mailingId);
		portletURL.setParameter("text", text);
		portletURL.setParameter("selectedCategoryIds", StringUtil.merge(selectedCategoryIds, ","));

    	if(jspSelected) {
    		portletURL.setParameter("jspPage", "/html/admin/bulletin/mailing/addresse/selected.jsp");
    	}
		// If both attributes are true, this block runs second and its jspPage replaces the
		// selected page.
		if(jspAvailable) {
    		portletURL.setParameter("jspPage", "/html/admin/bulletin/mailing/addresse/available.jsp");
    	}

		// The container gets a clone of the URL, no header names and the message key shown when
		// the page has no rows.
		SearchContainer<Addresse> entriesSearchContainer = new SearchContainer(_liferayPortletRequest,
			PortletURLUtil.clone(portletURL, _liferayPortletResponse), null, "no-entries-were-found");

	    entriesSearchContainer.setOrderByCol(orderByCol);
	    entriesSearchContainer.setOrderByType(orderByType);
		// Adds a checkbox column so rows can be selected.
		entriesSearchContainer.setRowChecker(new EmptyOnClickRowChecker(_liferayPortletResponse));
		entriesSearchContainer.setDelta(delta);

		// Results must be loaded after the delta is set, because the page window comes from the
		// container's start and end.
		_populateResults(entriesSearchContainer);

		return entriesSearchContainer;
	}

	/**
	 * Fills the container with one page of addresses and the total row count, choosing the data
	 * source from the same mode attributes as getSearchContainer.
	 */
	private void _populateResults(SearchContainer<Addresse> searchContainer)
		throws PortalException {

		String orderByCol = ParamUtil.getString(_httpServletRequest, "orderByCol", "name");
		String orderByType = ParamUtil.getString(_httpServletRequest, "orderByType", "desc");
		// Read as a long here; a missing or non-numeric mailingId yields 0.
		long mailingId = ParamUtil.getLong(_httpServletRequest, "mailingId");
		boolean jspSelected = GetterUtil.getBoolean(_liferayPortletRequest.getAttribute("jspSelected"), false);
		boolean jspAvailable = GetterUtil.getBoolean(_liferayPortletRequest.getAttribute("jspAvailable"), false);

		ThemeDisplay themeDisplay = (ThemeDisplay)_httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		// Ascending only when orderByType equals "asc" in any letter case, so "ASC" sorts
		// ascending and any other value, including the default, sorts descending.
		OrderByComparator orderByComparator = 
			OrderByComparatorFactoryUtil.create("newsletter_Addresse", new Object[] {orderByCol, orderByType.equalsIgnoreCase("asc")});

		ServiceContext serviceContext = ServiceContextFactory.getInstance(Addresse.class.getName(), _httpServletRequest);

		Object[] filterResult = null;
		List<Addresse> entriesResults = null;
		int total = 0;

    	if(jspSelected) {
    		// The mailing's own addresses are fetched for the container's window; with cur 2 and
    		// delta 20 that is start 20 and end 40.
    		entriesResults = MailingLocalServiceUtil.getAddresses(mailingId, searchContainer.getStart(), searchContainer.getEnd(), orderByComparator);
    		total = MailingLocalServiceUtil.countAddresses(mailingId);
    	}
		if(jspAvailable) {
			// searchAddresses returns the page of results and the total count
			filterResult = AddresseLocalServiceUtil.searchAddresses(_httpServletRequest, serviceContext, searchContainer.getStart(), searchContainer.getEnd(), orderByComparator);
			// The search returns an Object array whose first element is the page list and whose
			// second is the count; the cast to int unboxes it and fails if it is not an Integer.
			entriesResults = (List<Addresse>) filterResult[0];
		    total = (int) filterResult[1];
    	}

		// The lambda below needs an effectively final variable, and entriesResults is reassigned
		// above.
		List<Addresse> finalEntriesResults = entriesResults;

		// The supplier ignores the start and end it is given and always returns the page already
		// fetched.
		BaseModelSearchResult<Addresse> baseModelSearchResult =
			BaseModelSearchResult.createWithStartAndEnd(
				startAndEnd -> finalEntriesResults, total,
				searchContainer.getStart(), searchContainer.getEnd());

		searchContainer.setResultsAndTotal(baseModelSearchResult);

	}

	private static final Log _log = LogFactoryUtil.getLog(
		MailingAddresseDisplayContext.class);

	private final HttpServletRequest _httpServletRequest;
	private final LiferayPortletRequest _liferayPortletRequest;
	private final LiferayPortletResponse _liferayPortletResponse;
	private final PortalPreferences _portalPreferences;

}
