<%@ include file="/html/init.jsp" %>

<%
String tab = ParamUtil.getString(request, "tab", NewsletterPortletKeys.TAB_BULLETIN);

String[] tabs = {NewsletterPortletKeys.TAB_BULLETIN, NewsletterPortletKeys.TAB_ADDRESSE, NewsletterPortletKeys.TAB_LIST, NewsletterPortletKeys.TAB_LOG};
String[] pages = {PathUtil.JSP_LIST_BULLETIN, PathUtil.JSP_LIST_ADDRESSE, PathUtil.JSP_LIST_LIST, PathUtil.JSP_LIST_LOG};

int index = Math.max(Arrays.asList(tabs).indexOf(tab), 0);

PortletURL tabsURL = renderResponse.createRenderURL();
%>

<liferay-ui:tabs
	names="<%= String.join(StringPool.COMMA, tabs) %>"
	param="tab"
	portletURL="<%= tabsURL %>"
	value="<%= tabs[index] %>"
/>

<%
String[] errorKeys = {"error-default-action", "error-action-failed", "mailing-not-found", "bulletin-not-found", "no-addressees-found", "mailing-send-error"};
%>

<%@ include file="/html/errors.jspf" %>

<liferay-ui:success key="mailing-sent-successfully" message="mailing-sent-successfully" />

<liferay-util:include page="<%= pages[index] %>" servletContext="<%= application %>" />
