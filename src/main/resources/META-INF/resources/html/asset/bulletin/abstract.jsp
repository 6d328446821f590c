<%@ include file="/html/init.jsp" %>

<%
Bulletin bulletin = (Bulletin)request.getAttribute(NewsletterPortletKeys.ATTRIBUTE_BULLETIN);
%>

<h4><%= HtmlUtil.escape(bulletin.getAssetTitle(locale)) %></h4>
<p><%= HtmlUtil.escape(bulletin.getAssetDescription(locale)) %></p>
