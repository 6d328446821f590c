<%@ include file="/html/init.jsp" %>

<%
boolean jspSelected = false;

renderRequest.setAttribute("jspAvailable", true);

String formAction = NewsletterPortletKeys.ACTION_UPDATE_MAILING_ADDRESSE;

String categoryParam = "selectedCategoryIds";
long[] checkedCategoryIds = ParamUtil.getLongValues(request, categoryParam);
%>

<%@ include file="/html/admin/bulletin/mailing/addresse/addresses.jspf" %>

<portlet:actionURL name="<%= formAction %>" var="addAllURL">
	<portlet:param name="mailingId" value="<%= String.valueOf(mailingId) %>" />
	<portlet:param name="addAll" value="true" />
	<portlet:param name="backURL" value="<%= currentURL %>" />
</portlet:actionURL>

<aui:form action="<%= formURL %>" cssClass="container-fluid" name="listFm">
	<aui:input name="mailingId" type="hidden" value="<%= mailingId %>" />
	<aui:input name="backURL" type="hidden" value="<%= currentURL %>" />
	<aui:input name="addList" type="hidden" value="true" />

	<%@ include file="/html/categories.jspf" %>

	<aui:button-row>
		<aui:button type="submit" value="add-lists" />
		<clay:link displayType="secondary" href="<%= addAllURL %>" label="add-all" type="button" />
		<clay:link displayType="secondary" href='<%= ParamUtil.getString(request, "backURL") %>' label="back" type="button" />
	</aui:button-row>
</aui:form>

<script>
	function <portlet:namespace />addSelected() {
		NewsletterAdmin.submitChecked('<portlet:namespace />', 'addresseIds');
	}
</script>
