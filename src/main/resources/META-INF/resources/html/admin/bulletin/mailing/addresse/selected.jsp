<%@ include file="/html/init.jsp" %>

<%
boolean jspSelected = true;

renderRequest.setAttribute("jspSelected", jspSelected);

String formAction = NewsletterPortletKeys.ACTION_REMOVE_MAILING_ADDRESSE;
%>

<%@ include file="/html/admin/bulletin/mailing/addresse/addresses.jspf" %>

<portlet:renderURL var="availableURL">
	<portlet:param name="mvcPath" value="<%= PathUtil.JSP_EDIT_MAILING_ADDRESSE_AVAILABLE %>" />
	<portlet:param name="mailingId" value="<%= String.valueOf(mailingId) %>" />
	<portlet:param name="backURL" value="<%= currentURL %>" />
</portlet:renderURL>

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_REMOVE_MAILING_ADDRESSE_ALL %>" var="removeAllURL">
	<portlet:param name="mailingId" value="<%= String.valueOf(mailingId) %>" />
	<portlet:param name="backURL" value="<%= currentURL %>" />
</portlet:actionURL>

<div class="container-fluid">
	<clay:link displayType="primary" href="<%= availableURL %>" label="add-addresses" type="button" />
	<clay:link displayType="secondary" href="<%= removeAllURL %>" label="remove-all" type="button" />
	<clay:link displayType="secondary" href='<%= ParamUtil.getString(request, "backURL") %>' label="back" type="button" />
</div>

<script>
	function <portlet:namespace />deleteEntries() {
		NewsletterAdmin.submitChecked('<portlet:namespace />', 'addresseIds', '<liferay-ui:message key="are-you-sure-you-want-to-delete-the-selected-entries" />');
	}
</script>
