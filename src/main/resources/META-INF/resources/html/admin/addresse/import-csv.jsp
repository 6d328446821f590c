<%@ include file="/html/init.jsp" %>

<%
String backURL = ParamUtil.getString(request, "backURL", currentURL);
int count = ParamUtil.getInteger(request, "count", -1);

String[] errorKeys = {"error-file-required", "error-action-failed"};
%>

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_IMPORT_CSV %>" var="importURL" />

<div class="container-fluid">
	<%@ include file="/html/errors.jspf" %>

	<%
	if (count >= 0) {
	%>

		<div class="alert alert-info">
			<liferay-ui:message arguments='<%= new Object[] {count, ParamUtil.getInteger(request, "saved"), ParamUtil.getInteger(request, "duplicated")} %>' key="import-result-x-x-x" />

			<%= HtmlUtil.escape(ParamUtil.getString(request, "emailDuplicated")) %>
		</div>

	<%
	}
	%>

	<aui:form action="<%= importURL %>" enctype="multipart/form-data" method="post" name="fm">
		<aui:input name="backURL" type="hidden" value="<%= backURL %>" />

		<p><liferay-ui:message key="import-csv-help" /></p>

		<aui:input name="file" required="<%= true %>" type="file" />
		<aui:input name="overwrite" type="checkbox" />
		<aui:input label="merge-categories" name="mergeCategories" type="checkbox" />

		<aui:button-row>
			<aui:button type="submit" value="import" />
			<aui:button href="<%= backURL %>" type="cancel" />
		</aui:button-row>
	</aui:form>
</div>
