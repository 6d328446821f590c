<%@ include file="/html/init.jsp" %>

<%
Bulletin bulletin = (Bulletin)request.getAttribute(NewsletterPortletKeys.ATTRIBUTE_BULLETIN);
%>

<h3><%= HtmlUtil.escape(bulletin.getAssetTitle(locale)) %></h3>

<%= bulletin.getBody(themeDisplay.getLanguageId(), true) %>
