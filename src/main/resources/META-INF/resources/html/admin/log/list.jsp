<%@ include file="/html/init.jsp" %>

<%
long mailingId = ParamUtil.getLong(request, "mailingId");

SearchContainer<MailingLog> mailingLogSearchContainer = new MailingLogDisplayContext(liferayPortletRequest, liferayPortletResponse).getSearchContainer();
%>

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_REMOVE_MAILINGLOG %>" var="removeURL" />

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_REMOVE_ALL_MAILINGLOG %>" var="removeAllURL">
	<portlet:param name="mailingId" value="<%= String.valueOf(mailingId) %>" />
	<portlet:param name="backURL" value="<%= currentURL %>" />
</portlet:actionURL>

<clay:management-toolbar
	managementToolbarDisplayContext="<%= new MailingLogToolbarDisplayContext(request, liferayPortletRequest, liferayPortletResponse, mailingLogSearchContainer) %>"
/>

<aui:form action="<%= removeURL %>" cssClass="container-fluid" name="fm">
	<aui:input name="mailingLogIds" type="hidden" />
	<aui:input name="backURL" type="hidden" value="<%= currentURL %>" />

	<clay:link displayType="secondary" href="<%= removeAllURL %>" label="remove-all" type="button" />

	<liferay-ui:search-container searchContainer="<%= mailingLogSearchContainer %>">
		<liferay-ui:search-container-row className="as.asac.newsletter.model.MailingLog" keyProperty="mailingLogId" modelVar="mailingLog">
			<liferay-ui:search-container-column-text name="name" value="<%= HtmlUtil.escape(mailingLog.getMailingName()) %>" />
			<liferay-ui:search-container-column-text name="email" value="<%= HtmlUtil.escape(mailingLog.getEmail()) %>" />
			<liferay-ui:search-container-column-text name="sent" translate="<%= true %>" value='<%= mailingLog.getSent() ? "yes" : "no" %>' />
			<liferay-ui:search-container-column-date name="date" value="<%= mailingLog.getCreateDate() %>" />
		</liferay-ui:search-container-row>

		<liferay-ui:search-iterator markupView="lexicon" />
	</liferay-ui:search-container>
</aui:form>

<script>
	function <portlet:namespace />deleteEntries() {
		NewsletterAdmin.submitChecked('<portlet:namespace />', 'mailingLogIds', '<liferay-ui:message key="are-you-sure-you-want-to-delete-the-selected-entries" />');
	}
</script>
