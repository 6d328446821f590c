/*
 * Builds the paged, sortable list of mailing log entries for the log tab. getSearchContainer
 * prepares a render URL carrying the tab, navigation value and mailing id, sets the sort column
 * and direction from the request, and then calls _populateResults. That method fetches one page
 * and the total count, always limited to the current site's scope group and, when a mailing id is
 * given, to that mailing as well. The only state is the request, response and portal preferences
 * captured by the constructor.
 */
package as.asac.newsletter.web.context;

import as.asac.newsletter.model.MailingLog;
import as.asac.newsletter.service.MailingLogLocalServiceUtil;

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
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.OrderByComparatorFactoryUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Collections;
import java.util.List;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

public class MailingLogDisplayContext {

	public MailingLogDisplayContext(LiferayPortletRequest liferayPortletRequest,
                                    LiferayPortletResponse liferayPortletResponse) {

		_liferayPortletRequest = liferayPortletRequest;
		_liferayPortletResponse = liferayPortletResponse;

		// Portal preferences are resolved once here from the portlet request.
		_portalPreferences =
                PortletPreferencesFactoryUtil.getPortalPreferences(liferayPortletRequest);

		_httpServletRequest = _liferayPortletRequest.getHttpServletRequest();

	}
	public SearchContainer<MailingLog> getSearchContainer()
			throws PortletException, PortalException {

		PortletURL portletURL = _liferayPortletResponse.createRenderURL();

		// A missing entriesNavigation value is read as an empty string and still written to the
		// URL.
		String entriesNavigation = ParamUtil.getString(_httpServletRequest, "entriesNavigation");
		portletURL.setParameter("entriesNavigation", entriesNavigation);
		portletURL.setParameter("tab", "tabLog");
		// Read as a string here only to copy it onto the URL; _populateResults reads it again as a
		// long.
		portletURL.setParameter("mailingId", ParamUtil.getString(_httpServletRequest, "mailingId"));

		// The iterator URL carries the tab, entriesNavigation and mailingId, so paging links keep
		// the mailing; the sort settings are added by the search container itself.
		SearchContainer<MailingLog> entriesSearchContainer = new SearchContainer(_liferayPortletRequest,
				PortletURLUtil.clone(portletURL, _liferayPortletResponse), null, "no-entries-were-found");

		// Logs default to newest first: column createDate, type desc.
		String orderByCol = ParamUtil.getString(_httpServletRequest, "orderByCol", "createDate");
		entriesSearchContainer.setOrderByCol(orderByCol);

		String orderByType = ParamUtil.getString(_httpServletRequest, "orderByType", "desc");
		entriesSearchContainer.setOrderByType(orderByType);


		// Adds a checkbox column so rows can be selected.
		entriesSearchContainer.setRowChecker(new EmptyOnClickRowChecker(_liferayPortletResponse));

		// The sort settings are set before loading so the fetched page matches what the container
		// shows.
		_populateResults(entriesSearchContainer);

		return entriesSearchContainer;
	}

	/**
	 * Chooses between a per-mailing and a group-wide query, both scoped to the current site's
	 * group taken from the theme display.
	 */
	private void _populateResults(SearchContainer<MailingLog> searchContainer)
			throws PortalException {

		ThemeDisplay themeDisplay = (ThemeDisplay)_httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		String orderByCol = ParamUtil.getString(_httpServletRequest, "orderByCol", "createDate");
		String orderByType = ParamUtil.getString(_httpServletRequest, "orderByType", "desc");
		// A missing or non-numeric mailingId yields 0.
		long mailingId = ParamUtil.getLong(_httpServletRequest, "mailingId");

		// The comparison is case sensitive, so only the exact lowercase "asc" sorts ascending;
		// "ASC" or the default desc gives descending.
		OrderByComparator orderByComparator = OrderByComparatorFactoryUtil.create("newsletter_MailingLog",
				new Object[] { orderByCol, (orderByType).equals("asc") });

		// Starts as an empty list so the variable is never null; both branches below replace it.
		List<MailingLog> entriesResults = Collections.emptyList();

		int total = 0;

		// A mailingId of 0, as when the parameter is absent, fails this test and falls through to
		// the group-wide list.
		if(Validator.isNotNull(mailingId)) {
			// The page window comes from the container; with cur 3 and delta 20 this asks for rows
			// 40 to 60.
			entriesResults = MailingLogLocalServiceUtil.getByMailingIdAndGroupId(mailingId, themeDisplay.getScopeGroupId(), searchContainer.getStart(),
					searchContainer.getEnd(), orderByComparator);

			// The count uses the same mailing and group filter as the page query, so paging totals
			// match the rows.
			total = MailingLogLocalServiceUtil.countByMailingIdAndGroupId(mailingId, themeDisplay.getScopeGroupId());
		}
		else {
			entriesResults = MailingLogLocalServiceUtil.getByGroupId(themeDisplay.getScopeGroupId(),
					searchContainer.getStart(), searchContainer.getEnd(), orderByComparator);

			total = MailingLogLocalServiceUtil.countByGroupId(themeDisplay.getScopeGroupId());
		}

		// The lambda below needs an effectively final variable, and entriesResults is reassigned
		// above.
		List<MailingLog> finalEntriesResults = entriesResults;

		// The supplier ignores the start and end it is given and always returns the page already
		// fetched.
		BaseModelSearchResult<MailingLog> baseModelSearchResult =
				BaseModelSearchResult.createWithStartAndEnd(
						startAndEnd -> finalEntriesResults, total,
						searchContainer.getStart(), searchContainer.getEnd());

		searchContainer.setResultsAndTotal(baseModelSearchResult);

	}

	private static final Log _log = LogFactoryUtil.getLog(
			MailingLogDisplayContext.class);

	private final HttpServletRequest _httpServletRequest;
	private final LiferayPortletRequest _liferayPortletRequest;
	private final LiferayPortletResponse _liferayPortletResponse;
	private final PortalPreferences _portalPreferences;



}
