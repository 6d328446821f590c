<%@ include file="/html/init.jsp" %>

<%
Bulletin bulletin = (Bulletin)((ResultRow)request.getAttribute(WebKeys.SEARCH_CONTAINER_RESULT_ROW)).getObject();

Mailing mailing = MailingLocalServiceUtil.getMailingByBulletinIdAndGroupId(bulletin.getBulletinId(), scopeGroupId);

String mailingId = String.valueOf(mailing.getMailingId());
int status = mailing.getStatus();

String[] actions = {NewsletterPortletKeys.ACTION_TASK_MAILING, NewsletterPortletKeys.ACTION_UNTASK_MAILING, NewsletterPortletKeys.ACTION_PLAY_MAILING, NewsletterPortletKeys.ACTION_PAUSE_MAILING, NewsletterPortletKeys.ACTION_SEND_NOW};
boolean[] shown = {!mailing.getScheduled() && (status == NewsletterPortletKeys.STATUS_PENDING), mailing.getScheduled(), status == NewsletterPortletKeys.STATUS_PAUSED, mailing.getScheduled() || (status == NewsletterPortletKeys.STATUS_SENDING), status != NewsletterPortletKeys.STATUS_FINISHED};
%>

<liferay-ui:icon-menu direction="left-side" icon="<%= StringPool.BLANK %>" markupView="lexicon" message="<%= StringPool.BLANK %>" showWhenSingleIcon="<%= true %>">
	<portlet:renderURL var="editURL">
		<portlet:param name="mvcPath" value="<%= PathUtil.JSP_EDIT_BULLETIN %>" />
		<portlet:param name="bulletinId" value="<%= String.valueOf(bulletin.getBulletinId()) %>" />
		<portlet:param name="backURL" value="<%= currentURL %>" />
	</portlet:renderURL>

	<liferay-ui:icon message="edit" url="<%= editURL %>" />

	<portlet:renderURL var="selectedURL">
		<portlet:param name="mvcPath" value="<%= PathUtil.JSP_EDIT_MAILING_ADDRESSE_SELECTED %>" />
		<portlet:param name="mailingId" value="<%= mailingId %>" />
		<portlet:param name="backURL" value="<%= currentURL %>" />
	</portlet:renderURL>

	<liferay-ui:icon message="addresses" url="<%= selectedURL %>" />

	<portlet:renderURL var="logURL">
		<portlet:param name="mvcPath" value="<%= PathUtil.JSP_LIST_LOG %>" />
		<portlet:param name="mailingId" value="<%= mailingId %>" />
	</portlet:renderURL>

	<liferay-ui:icon message="log" url="<%= logURL %>" />

	<%
	for (int i = 0; i < actions.length; i++) {
		if (!shown[i]) {
			continue;
		}
	%>

		<portlet:actionURL name="<%= actions[i] %>" var="mailingActionURL">
			<portlet:param name="mailingId" value="<%= mailingId %>" />
			<portlet:param name="backURL" value="<%= currentURL %>" />
		</portlet:actionURL>

		<liferay-ui:icon message="<%= actions[i] %>" url="<%= mailingActionURL %>" />

	<%
	}
	%>

	<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_REMOVE_BULLETIN %>" var="deleteURL">
		<portlet:param name="bulletinIds" value="<%= String.valueOf(bulletin.getBulletinId()) %>" />
		<portlet:param name="backURL" value="<%= currentURL %>" />
	</portlet:actionURL>

	<liferay-ui:icon-delete url="<%= deleteURL %>" />
</liferay-ui:icon-menu>
