<%@ include file="/html/init.jsp" %>

<%
Addresse addresse = (Addresse)((ResultRow)request.getAttribute(WebKeys.SEARCH_CONTAINER_RESULT_ROW)).getObject();
%>

<liferay-ui:icon-menu direction="left-side" icon="<%= StringPool.BLANK %>" markupView="lexicon" message="<%= StringPool.BLANK %>" showWhenSingleIcon="<%= true %>">
	<portlet:renderURL var="editURL">
		<portlet:param name="mvcPath" value="<%= PathUtil.JSP_EDIT_ADDRESSE %>" />
		<portlet:param name="addresseId" value="<%= String.valueOf(addresse.getAddresseId()) %>" />
		<portlet:param name="backURL" value="<%= currentURL %>" />
	</portlet:renderURL>

	<liferay-ui:icon message="edit" url="<%= editURL %>" />

	<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_TOGGLE_ACTIVE_ADDRESSE %>" var="toggleURL">
		<portlet:param name="addresseIds" value="<%= String.valueOf(addresse.getAddresseId()) %>" />
		<portlet:param name="backURL" value="<%= currentURL %>" />
	</portlet:actionURL>

	<liferay-ui:icon message='<%= addresse.getActive() ? "deactivate" : "activate" %>' url="<%= toggleURL %>" />

	<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_REMOVE_ADDRESSE %>" var="deleteURL">
		<portlet:param name="addresseIds" value="<%= String.valueOf(addresse.getAddresseId()) %>" />
		<portlet:param name="backURL" value="<%= currentURL %>" />
	</portlet:actionURL>

	<liferay-ui:icon-delete url="<%= deleteURL %>" />
</liferay-ui:icon-menu>
