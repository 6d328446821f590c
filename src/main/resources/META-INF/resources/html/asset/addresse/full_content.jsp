<%@ include file="/html/init.jsp" %>

<%
Addresse addresse = (Addresse)request.getAttribute(NewsletterPortletKeys.ATTRIBUTE_ADDRESSE);
%>

<dl>
	<dt><liferay-ui:message key="email" /></dt><dd><%= HtmlUtil.escape(addresse.getEmail()) %></dd>
	<dt><liferay-ui:message key="name" /></dt><dd><%= HtmlUtil.escape(addresse.getName() + StringPool.SPACE + addresse.getSurname()) %></dd>
	<dt><liferay-ui:message key="language" /></dt><dd><%= addresse.getLanguageId() %></dd>
	<dt><liferay-ui:message key="gender" /></dt><dd><liferay-ui:message key="<%= addresse.getGender() %>" /></dd>
	<dt><liferay-ui:message key="address-city" /></dt><dd><%= HtmlUtil.escape(addresse.getAddressCity()) %></dd>
	<dt><liferay-ui:message key="active" /></dt><dd><liferay-ui:message key='<%= addresse.getActive() ? "yes" : "no" %>' /></dd>
</dl>
