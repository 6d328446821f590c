<%@ include file="/html/init.jsp" %>

<%
SearchContainer<Bulletin> bulletinSearchContainer = new BulletinDisplayContext(liferayPortletRequest, liferayPortletResponse).getSearchContainer();

String mailingIds = GetterUtil.getString(liferayPortletRequest.getAttribute("list-mailingsPrimaryKeys"));
String namespace = liferayPortletResponse.getNamespace();
%>

<portlet:renderURL var="addURL">
	<portlet:param name="mvcPath" value="<%= PathUtil.JSP_EDIT_BULLETIN %>" />
	<portlet:param name="backURL" value="<%= currentURL %>" />
</portlet:renderURL>

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_REMOVE_BULLETIN %>" var="removeURL" />

<portlet:resourceURL escapeXml="false" id="<%= NewsletterPortletKeys.RESOURCE_MAILING_STATUSES %>" var="mailingStatusURL">
	<portlet:param name="mailingIds" value="<%= mailingIds %>" />
</portlet:resourceURL>

<clay:management-toolbar
	actionDropdownItems="<%= _deleteItems(request, namespace) %>"
	creationMenu="<%= _addMenu(request, addURL) %>"
	managementToolbarDisplayContext="<%= new SearchContainerManagementToolbarDisplayContext(request, liferayPortletRequest, liferayPortletResponse, bulletinSearchContainer) %>"
/>

<aui:form action="<%= removeURL %>" cssClass="container-fluid" name="fm">
	<aui:input name="bulletinIds" type="hidden" />
	<aui:input name="backURL" type="hidden" value="<%= currentURL %>" />

	<liferay-ui:search-container searchContainer="<%= bulletinSearchContainer %>">
		<liferay-ui:search-container-row className="as.asac.newsletter.model.Bulletin" keyProperty="bulletinId" modelVar="bulletin">

			<%
			Mailing mailing = MailingLocalServiceUtil.getMailingByBulletinIdAndGroupId(bulletin.getBulletinId(), scopeGroupId);
			%>

			<liferay-ui:search-container-column-text name="name" value="<%= HtmlUtil.escape(bulletin.getName(locale)) %>" />
			<liferay-ui:search-container-column-text name="subject" value="<%= HtmlUtil.escape(bulletin.getSubject(locale)) %>" />
			<liferay-ui:search-container-column-text name="status">
				<div id="<portlet:namespace />mailingStatus<%= mailing.getMailingId() %>">
					<span class="label <%= NewsletterPortletKeys.getStatusCssClass(mailing.getStatus()) %>"><liferay-ui:message key="<%= NewsletterPortletKeys.getStatusLabel(mailing.getStatus()) %>" /></span>
				</div>
			</liferay-ui:search-container-column-text>
			<liferay-ui:search-container-column-text name="addresses" value="<%= String.valueOf(MailingLocalServiceUtil.countAddresses(mailing.getMailingId())) %>" />
			<liferay-ui:search-container-column-date name="start-date" value="<%= mailing.getStartDate() %>" />
			<liferay-ui:search-container-column-date name="date" value="<%= bulletin.getCreateDate() %>" />
			<liferay-ui:search-container-column-jsp path="<%= PathUtil.JSP_EDIT_ACTION_BULLETIN %>" />
		</liferay-ui:search-container-row>

		<liferay-ui:search-iterator markupView="lexicon" />
	</liferay-ui:search-container>
</aui:form>

<script>
	function <portlet:namespace />deleteEntries() {
		NewsletterAdmin.submitChecked('<portlet:namespace />', 'bulletinIds', '<liferay-ui:message key="are-you-sure-you-want-to-delete-the-selected-entries" />');
	}

	<%
	if (Validator.isNotNull(mailingIds)) {
	%>

		NewsletterAdmin.pollMailingStatus('<%= mailingStatusURL %>', '<portlet:namespace />');

	<%
	}
	%>
</script>
