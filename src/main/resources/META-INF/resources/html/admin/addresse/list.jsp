<%@ include file="/html/init.jsp" %>

<%
SearchContainer<Addresse> addresseSearchContainer = new AddresseDisplayContext(liferayPortletRequest, liferayPortletResponse).getSearchContainer();
%>

<portlet:renderURL escapeXml="false" var="filterURL">
	<portlet:param name="tab" value="<%= NewsletterPortletKeys.TAB_ADDRESSE %>" />
</portlet:renderURL>

<portlet:renderURL var="importURL">
	<portlet:param name="mvcPath" value="<%= PathUtil.JSP_IMPORT_ADDRESSE_CSV %>" />
	<portlet:param name="backURL" value="<%= currentURL %>" />
</portlet:renderURL>

<portlet:resourceURL id="<%= NewsletterPortletKeys.RESOURCE_EXPORT_ADDRESSE %>" var="exportURL" />

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_REMOVE_ADDRESSE %>" var="removeURL" />

<clay:management-toolbar
	managementToolbarDisplayContext="<%= new AddresseToolbarDisplayContext(request, liferayPortletRequest, liferayPortletResponse, addresseSearchContainer) %>"
/>

<div class="container-fluid">
	<clay:link displayType="secondary" href="<%= importURL %>" label="import-csv" type="button" />
	<clay:link displayType="secondary" href="<%= exportURL %>" label="export-csv" type="button" />

	<aui:form action="<%= filterURL %>" cssClass="mt-3" name="filterFm">
		<aui:input inlineField="<%= true %>" name="text" />
		<aui:input inlineField="<%= true %>" label="address-city" name="addressCity" />

		<aui:select inlineField="<%= true %>" name="gender">
			<aui:option value="" />
			<aui:option label="male" value="<%= NewsletterPortletKeys.GENDER_MALE %>" />
			<aui:option label="female" value="<%= NewsletterPortletKeys.GENDER_FEMALE %>" />
		</aui:select>

		<aui:select inlineField="<%= true %>" name="active">
			<aui:option value="" />
			<aui:option label="yes" value="true" />
			<aui:option label="no" value="false" />
		</aui:select>

		<aui:input inlineField="<%= true %>" label="birthday-from" name="birthdayFrom" type="date" />
		<aui:input inlineField="<%= true %>" label="birthday-to" name="birthdayTo" type="date" />
		<aui:input name="selectedCategoryIds" type="hidden" value='<%= ParamUtil.getString(request, "selectedCategoryIds") %>' />

		<aui:button type="submit" value="search" />
	</aui:form>

	<aui:form action="<%= removeURL %>" name="fm">
		<aui:input name="addresseIds" type="hidden" />
		<aui:input name="backURL" type="hidden" value="<%= currentURL %>" />

		<liferay-ui:search-container searchContainer="<%= addresseSearchContainer %>">
			<liferay-ui:search-container-row className="as.asac.newsletter.model.Addresse" keyProperty="addresseId" modelVar="addresse">
				<liferay-ui:search-container-column-text name="name" value="<%= HtmlUtil.escape(addresse.getName()) %>" />
				<liferay-ui:search-container-column-text name="surname" value="<%= HtmlUtil.escape(addresse.getSurname()) %>" />
				<liferay-ui:search-container-column-text name="email" value="<%= HtmlUtil.escape(addresse.getEmail()) %>" />
				<liferay-ui:search-container-column-text name="address-city" value="<%= HtmlUtil.escape(addresse.getAddressCity()) %>" />
				<liferay-ui:search-container-column-text name="gender" translate="<%= true %>" value="<%= addresse.getGender() %>" />
				<liferay-ui:search-container-column-text name="active" translate="<%= true %>" value='<%= addresse.getActive() ? "yes" : "no" %>' />
				<liferay-ui:search-container-column-date name="date" value="<%= addresse.getCreateDate() %>" />
				<liferay-ui:search-container-column-jsp path="<%= PathUtil.JSP_EDIT_ACTION_ADDRESSE %>" />
			</liferay-ui:search-container-row>

			<liferay-ui:search-iterator markupView="lexicon" />
		</liferay-ui:search-container>
	</aui:form>
</div>

<script>
	function <portlet:namespace />deleteEntries() {
		NewsletterAdmin.submitChecked('<portlet:namespace />', 'addresseIds', '<liferay-ui:message key="are-you-sure-you-want-to-delete-the-selected-entries" />');
	}

	function <portlet:namespace />openAssetCategorySelector(url) {
		NewsletterAdmin.select(url, function(items) {
			location.href = '<%= filterURL %>&<portlet:namespace />selectedCategoryIds=' + items.map(function(item) {
				return item.classPK || item.categoryId;
			}).join(',');
		});
	}
</script>
