/*
 * Builds and fills the search container for the bulletin tab. getSearchContainer reads sort,
 * keyword and page-size parameters, writes them onto a render URL whose clone becomes the
 * container's iterator URL, and sets the delta before _populateResults asks for the page range.
 * Filling fetches one page of bulletins, looks up the mailing of each in the current scope group,
 * and publishes their ids as a comma-separated request attribute "list-mailingsPrimaryKeys".
 */
package as.asac.newsletter.web.context;

import as.asac.newsletter.model.Addresse;
import as.asac.newsletter.model.Bulletin;
import as.asac.newsletter.model.Mailing;
import as.asac.newsletter.service.BulletinLocalServiceUtil;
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
import com.liferay.portal.kernel.util.OrderByComparator;
import com.liferay.portal.kernel.util.OrderByComparatorFactoryUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

public class BulletinDisplayContext {

	public BulletinDisplayContext(
		LiferayPortletRequest liferayPortletRequest,
		LiferayPortletResponse liferayPortletResponse ) {

		_liferayPortletRequest = liferayPortletRequest;
		_liferayPortletResponse = liferayPortletResponse;

		_portalPreferences = PortletPreferencesFactoryUtil.getPortalPreferences(liferayPortletRequest);
		_httpServletRequest = _liferayPortletRequest.getHttpServletRequest();
}

	public SearchContainer<Bulletin> getSearchContainer()
		throws PortletException, PortalException {

		PortletURL portletURL = _liferayPortletResponse.createRenderURL();

		String orderByCol = ParamUtil.getString(	_httpServletRequest, "orderByCol","createDate");
		String orderByType = ParamUtil.getString(_httpServletRequest, "orderByType","desc");
		String keywords = ParamUtil.getString(_httpServletRequest, "keywords", "");
		// A missing delta parameter reads as 0 and is written to the URL and the container as is.
		int delta = ParamUtil.getInteger(_httpServletRequest, "delta");

		portletURL.setParameter("tab", "tabBulletin");
		portletURL.setParameter("orderByCol", orderByCol);
		portletURL.setParameter("orderByType", orderByType);
		portletURL.setParameter("delta", String.valueOf(delta));
		portletURL.setParameter("keywords", keywords);

		// The iterator URL is a clone, so it carries all five parameters set above.
		SearchContainer<Bulletin> entriesSearchContainer = new SearchContainer(_liferayPortletRequest, PortletURLUtil.clone(portletURL,_liferayPortletResponse),null, "no-entries-were-found");

		entriesSearchContainer.setOrderByCol(orderByCol);
		entriesSearchContainer.setOrderByType(orderByType);
		entriesSearchContainer.setRowChecker(new EmptyOnClickRowChecker(_liferayPortletResponse));
		// Set before _populateResults because the start and end passed to the search come from the
		// container's paging state.
		entriesSearchContainer.setDelta(delta);

		_populateResults(entriesSearchContainer);

		return entriesSearchContainer;
	}

	private void _populateResults(SearchContainer<Bulletin> searchContainer)
		throws PortalException {

		// Re-reads the same parameters with the same defaults as getSearchContainer; the two sets
		// of defaults must stay equal for the sort to match the links.
		String orderByCol = ParamUtil.getString(_httpServletRequest, "orderByCol", "createDate");
		String orderByType = ParamUtil.getString(_httpServletRequest, "orderByType", "desc");

		ThemeDisplay themeDisplay = (ThemeDisplay)_httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		// The sort is ascending only when orderByType equals "asc" ignoring case; any other value
		// sorts descending.
		OrderByComparator orderByComparator = OrderByComparatorFactoryUtil.create("newsletter_Bulletin", orderByCol, orderByType.equalsIgnoreCase("asc"));

		ServiceContext serviceContext = ServiceContextFactory.getInstance(Addresse.class.getName(),_httpServletRequest);

		List<Mailing> mailings = new ArrayList<>();
		String mailingIds = "";

			// Index 0 of the result holds the page of bulletins and index 1 the total count as an
			// Integer; the casts below depend on that layout.
			Object[] filterResult = BulletinLocalServiceUtil.searchBulletins(_httpServletRequest, serviceContext, searchContainer.getStart(), searchContainer.getEnd(), orderByComparator);
			List<Bulletin> finalEntriesResults = (List<Bulletin>)filterResult[0];

			// The lambda ignores its range argument and returns the page already fetched.
			BaseModelSearchResult<Bulletin> baseModelSearchResult = BaseModelSearchResult.createWithStartAndEnd(startAndEnd -> finalEntriesResults,(Integer)filterResult[1], searchContainer.getStart(), searchContainer.getEnd());

			for (Bulletin finalEntriesResult : finalEntriesResults) {
				// One lookup per bulletin on the page, tied to the current scope group.
				Mailing mailing = MailingLocalServiceUtil.getMailingByBulletinIdAndGroupId(finalEntriesResult.getBulletinId(),themeDisplay.getScopeGroupId());

				mailings.add(mailing);
			}

		// For mailings with ids 11 and 12 the attribute becomes "11,12"; an empty page leaves it
		// as "".
		if (mailings.size() > 0) {
			mailingIds = mailings.stream().map(mailing -> String.valueOf(mailing.getMailingId())).collect(Collectors.joining(","));
		}

		_liferayPortletRequest.setAttribute(
			"list-mailingsPrimaryKeys", mailingIds);

		searchContainer.setResultsAndTotal(baseModelSearchResult);
	}

	private static final Log _log = LogFactoryUtil.getLog(
		BulletinDisplayContext.class);

	private final HttpServletRequest _httpServletRequest;
	private final LiferayPortletRequest _liferayPortletRequest;
	private final LiferayPortletResponse _liferayPortletResponse;
	private final PortalPreferences _portalPreferences;

}
