<%@ include file="/html/init.jsp" %>

<%
long addresseId = ParamUtil.getLong(request, "addresseId");
String backURL = ParamUtil.getString(request, "backURL", currentURL);

Addresse addresse = AddresseLocalServiceUtil.fetchAddresse(addresseId);

if (addresse == null) {
	addresse = new AddresseImpl();

	addresse.setActive(true);
}

String categoryParam = "assetCategoryIds";
long[] checkedCategoryIds = ParamUtil.getLongValues(request, categoryParam, AssetCategoryLocalServiceUtil.getCategoryIds(Addresse.class.getName(), addresseId));

String[] errorKeys = {"error-email-required", "error-email-valid", "error-email-exist", "error-birthdate-future"};
%>

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_UPDATE_ADDRESSE %>" var="updateURL" />

<div class="container-fluid">
	<%@ include file="/html/errors.jspf" %>

	<aui:form action="<%= updateURL %>" name="fm">
		<aui:input name="addresseId" type="hidden" value="<%= addresseId %>" />
		<aui:input name="backURL" type="hidden" value="<%= backURL %>" />
		<aui:input name="checkPrefs" type="hidden" value="false" />

		<%@ include file="/html/addresse-fields.jspf" %>

		<aui:input checked="<%= addresse.getActive() %>" name="active" type="checkbox" />

		<%@ include file="/html/categories.jspf" %>

		<aui:button-row>
			<aui:button type="submit" value="save" />
			<aui:button href="<%= backURL %>" type="cancel" />
		</aui:button-row>
	</aui:form>
</div>
