/*
 * Builds the paged, sorted search container for the addresses tab. The constructor keeps the
 * portlet request and response and the underlying servlet request. getSearchContainer reads the
 * filter and sort parameters from that servlet request, copies them onto a render URL for paging
 * links, and sets sort, checkboxes and page size. It then calls _populateResults, which asks
 * AddresseLocalServiceUtil.searchAddresses for one page of results and the total count. The
 * service receives the servlet request itself, so the filtering it applies comes from the incoming
 * request, not from the URL built here.
 */
package as.asac.newsletter.web.context;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.service.AddresseLocalServiceUtil;
import as.asac.newsletter.web.constants.NewsletterPortletKeys;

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
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.OrderByComparatorFactoryUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.List;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

public class AddresseDisplayContext {

	public AddresseDisplayContext(
			LiferayPortletRequest liferayPortletRequest,
			LiferayPortletResponse liferayPortletResponse) {

		_liferayPortletRequest = liferayPortletRequest;
		_liferayPortletResponse = liferayPortletResponse;

		_portalPreferences = PortletPreferencesFactoryUtil.getPortalPreferences(
			liferayPortletRequest);

		// Every parameter read in this class goes through this servlet request, not the portlet
		// request.
		_httpServletRequest = _liferayPortletRequest.getHttpServletRequest();
	}

	/**
	 * Copies every filter and sort parameter onto the results URL so that paging and sorting links
	 * keep the current search. The default sort column, "createDate", is the one _populateResults
	 * and the toolbar default to.
	 */
	public SearchContainer<Addresse> getSearchContainer()
			throws PortletException,PortalException {

		PortletURL portletURLResults = _liferayPortletResponse.createRenderURL();
		
		//Params filter
		String orderByCol = ParamUtil.getString(_httpServletRequest, "orderByCol","createDate");
		String orderByType = ParamUtil.getString(_httpServletRequest, "orderByType", "desc");
		String text = ParamUtil.getString(_httpServletRequest, "text","");
		String addressCity = ParamUtil.getString(_httpServletRequest, "addressCity","");
		String gender = ParamUtil.getString(_httpServletRequest, "gender","");
		String active = ParamUtil.getString(_httpServletRequest, "active", "");
		String birthdayFrom = ParamUtil.getString(_httpServletRequest, "birthdayFrom", "");
		String birthdayTo = ParamUtil.getString(_httpServletRequest, "birthdayTo", "");
		String keywords = ParamUtil.getString(_httpServletRequest, "keywords", "");
		// With no parameter this is an empty array, which merges to an empty string. For example,
		// {12, 34} is written as "12,34".
		long[] selectedCategoryIds = ParamUtil.getLongValues(_httpServletRequest, "selectedCategoryIds");
		
		//Number of item per page
		int delta = ParamUtil.getInteger(_httpServletRequest, "delta");
		
		portletURLResults.setParameter("tab", NewsletterPortletKeys.TAB_ADDRESSE);
		portletURLResults.setParameter("orderByCol", orderByCol);
		portletURLResults.setParameter("orderByType", orderByType);
		portletURLResults.setParameter("selectedCategoryIds", StringUtil.merge(selectedCategoryIds, ","));
		portletURLResults.setParameter("delta", String.valueOf(delta));
		portletURLResults.setParameter("text", text);
		portletURLResults.setParameter("addressCity", addressCity);
		portletURLResults.setParameter("gender", gender);
		portletURLResults.setParameter("active", active);
		portletURLResults.setParameter("birthdayFrom", birthdayFrom);
		portletURLResults.setParameter("birthdayTo", birthdayTo);
		portletURLResults.setParameter("keywords", keywords);
		
		// The URL is cloned, so the container keeps its own copy. The null argument means no
		// column header names are set here, and the last argument is the message key shown when no
		// rows come back.
		SearchContainer<Addresse> entriesSearchContainer = new SearchContainer<>(
			_liferayPortletRequest, PortletURLUtil.clone(
				portletURLResults, _liferayPortletResponse), null,
			"no-entries-were-found");
		
		entriesSearchContainer.setOrderByCol(orderByCol);
		entriesSearchContainer.setOrderByType(orderByType);
		
		// Adds a checkbox to each row, so rows can be selected for bulk actions.
		entriesSearchContainer.setRowChecker(new EmptyOnClickRowChecker(_liferayPortletResponse));
		
		// This must run before _populateResults, because getStart and getEnd are worked out from
		// the delta and the current page.
		entriesSearchContainer.setDelta(delta);
	
		//Set the content of the page
		_populateResults(entriesSearchContainer);

		return entriesSearchContainer;
	}

	private void _populateResults(SearchContainer<Addresse> searchContainer)
			throws PortalException {
		// Reads the sort parameters again with the same defaults. These defaults must match the
		// ones in getSearchContainer, or the sort applied could differ from the one written to the
		// URL.
		String orderByCol = ParamUtil.getString(_httpServletRequest, "orderByCol","createDate");
		String orderByType = ParamUtil.getString(_httpServletRequest, "orderByType", "desc");

		//Get the theme display request attribute
		ThemeDisplay themeDisplay =(ThemeDisplay)_httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);
	
		//Apply the comparator
		OrderByComparator orderByComparator = OrderByComparatorFactoryUtil.create(
		"newsletter_Addresse",orderByCol,orderByType.equalsIgnoreCase("asc"));
	
		ServiceContext serviceContext = ServiceContextFactory.getInstance(Addresse.class.getName(),_httpServletRequest);

		//Filter the contacts with the current parameters from the search
		Object[] filterResult = AddresseLocalServiceUtil.searchAddresses(_httpServletRequest, serviceContext,
			searchContainer.getStart(), searchContainer.getEnd(),orderByComparator);
		List<Addresse> finalEntriesResults = (List<Addresse>) filterResult[0];
		// The lambda ignores the start and end it is given and returns the page already fetched.
		// The total comes from the service, not from the size of that page.
		BaseModelSearchResult<Addresse> baseModelSearchResult = BaseModelSearchResult.createWithStartAndEnd(
			startAndEnd -> finalEntriesResults, (Integer)filterResult[1], searchContainer.getStart(),searchContainer.getEnd());
	
		searchContainer.setResultsAndTotal(baseModelSearchResult);
	}

	private static final Log _log = LogFactoryUtil.getLog(AddresseDisplayContext.class);
	
	private final HttpServletRequest _httpServletRequest;
	private final LiferayPortletRequest _liferayPortletRequest;
	private final LiferayPortletResponse _liferayPortletResponse;
	private final PortalPreferences _portalPreferences;

}
