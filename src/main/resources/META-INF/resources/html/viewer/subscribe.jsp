<%@ include file="/html/init.jsp" %>

<%@ taglib uri="http://liferay.com/tld/captcha" prefix="liferay-captcha" %>

<%
Addresse addresse = new AddresseImpl();

String categoryParam = "assetCategoryIds";
long[] checkedCategoryIds = ParamUtil.getLongValues(request, categoryParam);

String[] errorKeys = {"error-email-required", "error-email-valid", "error-email-exist", "error-birthdate-future", "error-name-required", "error-surname-required", "error-languageId-required", "error-gender-required", "error-address-required", "error-policy-required", "error-cat-required", "error-email-not-found", "contact-error-captcha", "error-action-failed"};
%>

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_SUBSCRIBE %>" var="subscribeURL" />

<%@ include file="/html/errors.jspf" %>

<aui:form action="<%= subscribeURL %>" name="fm">
	<%@ include file="/html/addresse-fields.jspf" %>

	<%
	if (GetterUtil.getBoolean(portletPreferences.getValue("showCategories", "false"))) {
	%>

		<%@ include file="/html/categories.jspf" %>

	<%
	}
	%>

	<aui:input label="i-accept-the-privacy-policy" name="policy" type="checkbox" />

	<%
	if (GetterUtil.getBoolean(portletPreferences.getValue("requireCaptcha", "true"))) {
	%>

		<portlet:resourceURL id="captcha" var="captchaURL" />

		<liferay-captcha:captcha url="<%= captchaURL %>" />

	<%
	}
	%>

	<aui:button type="submit" value="subscribe" />
</aui:form>
