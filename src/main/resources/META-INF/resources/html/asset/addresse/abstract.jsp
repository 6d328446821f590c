<%@ include file="/html/init.jsp" %>

<%
Addresse addresse = (Addresse)request.getAttribute(NewsletterPortletKeys.ATTRIBUTE_ADDRESSE);
%>

<p><%= HtmlUtil.escape(addresse.getEmail()) %></p>
<p><%= HtmlUtil.escape(addresse.getName() + StringPool.SPACE + addresse.getSurname()) %></p>
