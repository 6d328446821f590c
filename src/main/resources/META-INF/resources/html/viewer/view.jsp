<%@ include file="/html/init.jsp" %>

<%
Bulletin bulletin = (Bulletin)renderRequest.getAttribute(NewsletterPortletKeys.ATTRIBUTE_BULLETIN);

if (bulletin != null) {
%>

	<%= bulletin.getBody(themeDisplay.getLanguageId(), true) %>

<%
}
else {
%>

	<liferay-util:include page="/html/viewer/subscribe.jsp" servletContext="<%= application %>" />

<%
}
%>
