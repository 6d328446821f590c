<%@ include file="/html/init.jsp" %>

<%
PortletURL iteratorURL = renderResponse.createRenderURL();

iteratorURL.setParameter("tab", NewsletterPortletKeys.TAB_LIST);

SearchContainer<AssetCategory> categorySearchContainer = new SearchContainer<>(renderRequest, iteratorURL, null, "no-entries-were-found");

categorySearchContainer.setRowChecker(new EmptyOnClickRowChecker(renderResponse));

List<AssetCategory> categories = new ArrayList<>();

for (AssetVocabulary vocabulary : NewsletterUtil.getVocabulariesByClassName(scopeGroupId, Addresse.class.getName())) {
	categories.addAll(AssetCategoryLocalServiceUtil.getVocabularyCategories(vocabulary.getVocabularyId(), QueryUtil.ALL_POS, QueryUtil.ALL_POS, null));
}

categorySearchContainer.setResultsAndTotal(categories);

String namespace = liferayPortletResponse.getNamespace();
%>

<portlet:renderURL var="addURL">
	<portlet:param name="mvcPath" value="<%= PathUtil.JSP_EDIT_LIST %>" />
	<portlet:param name="backURL" value="<%= currentURL %>" />
</portlet:renderURL>

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_REMOVE_LIST %>" var="removeURL" />

<clay:management-toolbar
	actionDropdownItems="<%= _deleteItems(request, namespace) %>"
	creationMenu="<%= _addMenu(request, addURL) %>"
	managementToolbarDisplayContext="<%= new SearchContainerManagementToolbarDisplayContext(request, liferayPortletRequest, liferayPortletResponse, categorySearchContainer) %>"
	showSearch="<%= false %>"
/>

<aui:form action="<%= removeURL %>" cssClass="container-fluid" name="fm">
	<aui:input name="categoryIds" type="hidden" />
	<aui:input name="backURL" type="hidden" value="<%= currentURL %>" />

	<liferay-ui:search-container searchContainer="<%= categorySearchContainer %>">
		<liferay-ui:search-container-row className="com.liferay.asset.kernel.model.AssetCategory" keyProperty="categoryId" modelVar="category">
			<liferay-ui:search-container-column-text name="name" value="<%= HtmlUtil.escape(category.getTitle(locale)) %>" />
			<liferay-ui:search-container-column-text name="description" value="<%= HtmlUtil.escape(category.getDescription(locale)) %>" />
			<liferay-ui:search-container-column-jsp path="<%= PathUtil.JSP_EDIT_ACTION_LIST %>" />
		</liferay-ui:search-container-row>

		<liferay-ui:search-iterator markupView="lexicon" />
	</liferay-ui:search-container>
</aui:form>

<script>
	function <portlet:namespace />deleteEntries() {
		NewsletterAdmin.submitChecked('<portlet:namespace />', 'categoryIds', '<liferay-ui:message key="are-you-sure-you-want-to-delete-the-selected-entries" />');
	}
</script>
