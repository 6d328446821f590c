<%@ include file="/html/init.jsp" %>

<%
AssetCategory category = (AssetCategory)((ResultRow)request.getAttribute(WebKeys.SEARCH_CONTAINER_RESULT_ROW)).getObject();
%>

<liferay-ui:icon-menu direction="left-side" icon="<%= StringPool.BLANK %>" markupView="lexicon" message="<%= StringPool.BLANK %>" showWhenSingleIcon="<%= true %>">
	<portlet:renderURL var="editURL">
		<portlet:param name="mvcPath" value="<%= PathUtil.JSP_EDIT_LIST %>" />
		<portlet:param name="categoryId" value="<%= String.valueOf(category.getCategoryId()) %>" />
		<portlet:param name="vocabularyId" value="<%= String.valueOf(category.getVocabularyId()) %>" />
		<portlet:param name="backURL" value="<%= currentURL %>" />
	</portlet:renderURL>

	<liferay-ui:icon message="edit" url="<%= editURL %>" />

	<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_REMOVE_LIST %>" var="deleteURL">
		<portlet:param name="categoryIds" value="<%= String.valueOf(category.getCategoryId()) %>" />
		<portlet:param name="backURL" value="<%= currentURL %>" />
	</portlet:actionURL>

	<liferay-ui:icon-delete url="<%= deleteURL %>" />
</liferay-ui:icon-menu>
