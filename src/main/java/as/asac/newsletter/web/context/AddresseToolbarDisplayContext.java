/*
 * Builds the management toolbar shown above the address search container: an add button that opens
 * the edit page, order-by and filter-by dropdown groups, a bulk delete action, and one closeable
 * label per selected category filter. The constructor reads the theme display and the
 * "selectedCategoryIds" request values once, and the filter dropdown, the labels and the category
 * selector URL all share that array. Sorting links are cloned from the current URL with paging
 * reset, and the category selector link extends a URL found on the request with the current
 * selection and the scope group's vocabularies.
 */
package as.asac.newsletter.web.context;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.model.AssetVocabulary;
import com.liferay.asset.kernel.service.AssetCategoryServiceUtil;
import com.liferay.asset.kernel.service.AssetVocabularyLocalServiceUtil;
import com.liferay.frontend.taglib.clay.servlet.taglib.display.context.SearchContainerManagementToolbarDisplayContext;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.CreationMenu;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownGroupItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemList;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.LabelItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.LabelItemListBuilder;
import com.liferay.petra.function.transform.TransformUtil;
import com.liferay.portal.kernel.dao.search.SearchContainer;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.PortletURLUtil;
import com.liferay.portal.kernel.portlet.url.builder.PortletURLBuilder;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ListUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.SetUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.portlet.PortletURL;
import javax.portlet.RenderURL;
import javax.servlet.http.HttpServletRequest;

public class AddresseToolbarDisplayContext
	extends SearchContainerManagementToolbarDisplayContext {

	private static Log _log = LogFactoryUtil.getLog(AddresseToolbarDisplayContext.class);

	public AddresseToolbarDisplayContext(
		HttpServletRequest httpServletRequest,
		LiferayPortletRequest liferayPortletRequest,
		LiferayPortletResponse liferayPortletResponse,
		SearchContainer<?> searchContainer) {

		super(
			httpServletRequest, liferayPortletRequest, liferayPortletResponse,
			searchContainer);

		_themeDisplay = (ThemeDisplay)httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);
		// Read once here and never re-read, so every toolbar element built by this instance
		// reflects the same selection.
		_selectedCategoryIds = ParamUtil.getLongValues(httpServletRequest, "selectedCategoryIds");
	}

	/**
	 * Render URL for the edit page on the address tab, carrying the current page URL as backURL.
	 */
	public String getAddButtonURL() {
		ThemeDisplay themeDisplay = (ThemeDisplay)httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);

		PortletURL addEntryURL = liferayPortletResponse.createRenderURL();
		addEntryURL.setParameter("jspPage", "/html/admin/addresse/edit.jsp");
		addEntryURL.setParameter("tab", "tabAddresse");
		addEntryURL.setParameter("backURL",themeDisplay.getURLCurrent());

		return addEntryURL.toString();
	}

	/**
	 * Falls back to "createDate" when the request has no orderByCol, which is why the date item is
	 * the active sort by default.
	 */
	public String getOrderByCol() {
		return ParamUtil.getString(
			httpServletRequest, "orderByCol", "createDate");
	}

	public String getOrderByType() {
		return ParamUtil.getString(httpServletRequest, "orderByType", "desc");
	}

	/**
	 * Links to the opposite direction: with orderByType "asc" the link carries "desc"; with
	 * "desc", no value, or any other text it carries "asc".
	 */
	public String getSortingURL() {
		PortletURL sortingURL = _getCurrentSortingURL();

		sortingURL.setParameter(
			"orderByType", Objects.equals(getOrderByType(), "asc") ? "desc" : "asc");

		return sortingURL.toString();
	}

	public Boolean isSelectable() {
		return true;
	}

	public Boolean isShowInfoButton() {
		return true;
	}

	public String getInfoPanelId() {
		return "infoPanelId";
	}

	/**
	 * One primary item whose href is the add URL and whose label is the localized "add" key.
	 */
	public CreationMenu getCreationMenu() {
		return new CreationMenu() {
			{
				addPrimaryDropdownItem(
					dropdownItem -> {
						dropdownItem.setHref(getAddButtonURL());
						dropdownItem.setLabel(LanguageUtil.get(httpServletRequest, "add"));
					});
			}
		};
	}

	/**
	 * The order-by group is added before the filter-by group, so it appears first in the dropdown.
	 */
	public List<DropdownItem> getFilterDropdownItems() {
		return new DropdownItemList() {
			{
				addGroup(
					dropdownGroupItem -> {
						dropdownGroupItem.setDropdownItems(_getOrderByDropdownItems());
						dropdownGroupItem.setLabel(LanguageUtil.get(httpServletRequest, "order-by"));
					});

				addGroup(
					dropdownGroupItem -> {
						dropdownGroupItem.setDropdownItems(_getFilterByDropdownItems());
						dropdownGroupItem.setLabel(LanguageUtil.get(httpServletRequest, "filter-by"));
					});
			}
		};
	}

	/**
	 * Each item is active when it equals the current orderByCol, and its href changes only
	 * orderByCol, keeping orderByType and resetting the page to 0.
	 */
	private List<DropdownItem> _getOrderByDropdownItems() {
		return new DropdownItemList() {
			{
				add(
					dropdownItem -> {
						dropdownItem.setActive("addresseId".equals(getOrderByCol()));
						dropdownItem.setHref(
							_getCurrentSortingURL(), "orderByCol", "addresseId");
						dropdownItem.setLabel(LanguageUtil.get(httpServletRequest, "id"));
					});

				add(
					dropdownItem -> {
						dropdownItem.setActive("createDate".equals(getOrderByCol()));
						dropdownItem.setHref(
							_getCurrentSortingURL(), "orderByCol", "createDate");
						dropdownItem.setLabel(LanguageUtil.get(httpServletRequest, "date"));
					});

				add(
					dropdownItem -> {
						dropdownItem.setActive("name".equals(getOrderByCol()));
						dropdownItem.setHref(
							_getCurrentSortingURL(), "orderByCol", "name");
						dropdownItem.setLabel(LanguageUtil.get(httpServletRequest, "name"));
					});
			}
		};
	}

	/**
	 * The single "lists" item is active when at least one category id was selected.
	 */
	private List<DropdownItem> _getFilterByDropdownItems() {
		return new DropdownItemList() {
			{
				add(
					dropdownItem -> {
						dropdownItem.setActive(
							Validator.isNotNull(_selectedCategoryIds) &&
							(_selectedCategoryIds.length > 0));
						// The href calls a namespaced openAssetCategorySelector function in the
						// page, passing the selector URL as a quoted string; that URL is rebuilt
						// each time this list is built.
						dropdownItem.setHref(
							"javascript:" + liferayPortletResponse.getNamespace() +
								"openAssetCategorySelector('" + _getAssetCategorySelectorURL().toString() +
									"');");
						dropdownItem.setLabel(LanguageUtil.get(httpServletRequest, "lists"));
					});
			}
		};
	}

	/**
	 * A quick-action delete entry that calls the namespaced deleteEntries function in the page.
	 */
	public List<DropdownItem> getActionDropdownItems() {
		return new DropdownItemList() {
			{
				add(
					dropdownItem -> {
						dropdownItem.setHref("javascript:" + liferayPortletResponse.getNamespace() + "deleteEntries();");
						dropdownItem.setIcon("times-circle");
						dropdownItem.setLabel(LanguageUtil.get(httpServletRequest, "delete"));
						dropdownItem.setQuickAction(true);
					});
			}
		};
	}

	public List<LabelItem> getFilterLabelItems() {
		LabelItemListBuilder.LabelItemListWrapper labelItemListWrapper =
			new LabelItemListBuilder.LabelItemListWrapper();

		// Converting to a set drops duplicate ids, so a repeated id yields a single label.
		Set<Long> selectedCategoryIds = SetUtil.fromArray(_selectedCategoryIds);
		
		for (Long selectedCategoryId : selectedCategoryIds) {
			// Each label's removeLabelURL is the current URL with selectedCategoryIds set to every
			// other selected id; with a selection of 5 and 7, the label for 5 links to
			// selectedCategoryIds=7 and the label for 7 links to 5.
			labelItemListWrapper.add(
				labelItem -> {
					labelItem.putData(
						"removeLabelURL",
						PortletURLBuilder.create(
							PortletURLUtil.clone(currentURLObj, liferayPortletResponse)
						).setParameter(
							"selectedCategoryIds",
							() -> TransformUtil.transformToArray(
								selectedCategoryIds,
								curAssetCategoryId -> {
									// A null result leaves this label's own id out of the
									// transformed array.
									if (Objects.equals(selectedCategoryId, curAssetCategoryId)) {
										return null;
									}

									return String.valueOf(curAssetCategoryId);
								},
								String.class)
						).buildString());

					// A missing category gives null here, and the label then reads the localized
					// "categories" text followed by ": " and an empty title.
					AssetCategory assetCategory = AssetCategoryServiceUtil.fetchCategory(selectedCategoryId);

					String title = Validator.isNotNull(assetCategory) ? assetCategory.getTitle(httpServletRequest.getLocale()) : "";

					labelItem.setCloseable(true);
					labelItem.setLabel(LanguageUtil.get(httpServletRequest, "categories") + ": " + title);
				});
		}

		return labelItemListWrapper.build();
	}

	/**
	 * Requires the "assetCategoryItemSelectorURL" request attribute to hold a PortletURL before
	 * the toolbar is rendered; the builder adds the current selection and the ids of the scope
	 * group's vocabularies to it.
	 */
	private PortletURL _getAssetCategorySelectorURL() {
		long[] groupIds = new long[] { _themeDisplay.getScopeGroupId() };

		// Joins the id of each vocabulary in the scope group into one string using ListUtil's
		// default delimiter.
		String vocabularyIds =
				ListUtil.toString(
					AssetVocabularyLocalServiceUtil.getGroupsVocabularies(groupIds),
					AssetVocabulary.VOCABULARY_ID_ACCESSOR
				);

		PortletURL assetCategoryItemSelectorURL =
			(PortletURL)httpServletRequest.getAttribute(
				"assetCategoryItemSelectorURL");

		PortletURLBuilder.AfterParameterStep
			assetCategoryItemSelectorWithParamsURL =
				PortletURLBuilder.create(assetCategoryItemSelectorURL);

		// Ids are joined with commas, e.g. 5 and 7 become "5,7"; an empty selection gives an empty
		// value.
		assetCategoryItemSelectorWithParamsURL.setParameter(
			"selectedCategoryIds",
			StringUtil.merge(_selectedCategoryIds,","));
		assetCategoryItemSelectorWithParamsURL.setParameter(
			"vocabularyIds",
			vocabularyIds);

		// The guard keeps the joins and the URL string from being built when debug logging is off.
		if (_log.isDebugEnabled()) {
		_log.debug(
			"groupIds: " + StringUtil.merge(groupIds));
		_log.debug(
			"_selectedCategoryIds: " + StringUtil.merge(
				_selectedCategoryIds,","));
		_log.debug(
			"vocabularyIds: " + vocabularyIds);
		_log.debug(
			"assetCategoryItemSelectorURL: " + assetCategoryItemSelectorURL);
		_log.debug(
			"assetCategoryItemSelectorWithParamsURL: " +
			assetCategoryItemSelectorWithParamsURL.buildString());
		}
		return assetCategoryItemSelectorWithParamsURL.build();
	}

	/**
	 * Clones the current URL and sets cur to 0 so a new sort starts on the first page.
	 */
	private PortletURL _getCurrentSortingURL() {
		try {
			PortletURL sortingURL = PortletURLUtil.clone(
				currentURLObj, liferayPortletResponse);

			sortingURL.setParameter("cur", "0");

			return sortingURL;
		}
		catch (Exception exception) {
			// If cloning throws, the warning is logged and a fresh render URL carrying only cur=0
			// is returned, so tab, keywords and category parameters are not carried over.
			if (_log.isWarnEnabled()) {
				_log.warn(exception, exception);
			}

			RenderURL sortingURL =(RenderURL) liferayPortletResponse.createRenderURL();

			sortingURL.setParameter("cur", "0");

			return sortingURL;
		}
	}

	private long[] _selectedCategoryIds;
	private final ThemeDisplay _themeDisplay;
}
