<%@ include file="/html/init.jsp" %>

<%
long bulletinId = ParamUtil.getLong(request, "bulletinId");
String backURL = ParamUtil.getString(request, "backURL", currentURL);

Bulletin bulletin = BulletinLocalServiceUtil.fetchBulletin(bulletinId);
Mailing mailing = new MailingImpl();

if (bulletin == null) {
	bulletin = new BulletinImpl();
}
else {
	mailing = MailingLocalServiceUtil.getMailingByBulletinIdAndGroupId(bulletinId, scopeGroupId);
}

Calendar startDate = CalendarFactoryUtil.getCalendar(timeZone, locale);

if (mailing.getStartDate() != null) {
	startDate.setTime(mailing.getStartDate());
}

Map<String, String> bodies = new HashMap<>();

String jsonArrayBodyParam = ParamUtil.getString(request, "jsonArrayBody");

JSONArray jsonArrayBody = JSONFactoryUtil.createJSONArray(Validator.isNull(jsonArrayBodyParam) ? "[]" : jsonArrayBodyParam);

for (int i = 0; i < jsonArrayBody.length(); i++) {
	bodies.put(jsonArrayBody.getJSONObject(i).getString("locale"), jsonArrayBody.getJSONObject(i).getString("content"));
}

String namespace = liferayPortletResponse.getNamespace();

String[] errorKeys = {"error-name-required", "error-subject-required", "error-email-required", "error-publish-date"};
%>

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_UPDATE_BULLETIN %>" var="updateURL" />

<portlet:resourceURL escapeXml="false" id="<%= NewsletterPortletKeys.RESOURCE_WIDGET_HTML %>" var="widgetURL" />
<portlet:resourceURL escapeXml="false" id="<%= NewsletterPortletKeys.RESOURCE_JOURNAL_CONTENT %>" var="contentURL" />
<portlet:resourceURL escapeXml="false" id="<%= NewsletterPortletKeys.RESOURCE_JOURNAL_TEMPLATES %>" var="templatesURL" />
<portlet:resourceURL escapeXml="false" id="<%= NewsletterPortletKeys.RESOURCE_JOURNAL_SELECTED_TEMPLATE %>" var="templateKeyURL" />

<div class="container-fluid">
	<%@ include file="/html/errors.jspf" %>

	<aui:form action="<%= updateURL %>" name="fm">
		<aui:input name="bulletinId" type="hidden" value="<%= bulletinId %>" />
		<aui:input name="mailingId" type="hidden" value="<%= mailing.getMailingId() %>" />
		<aui:input name="backURL" type="hidden" value="<%= backURL %>" />
		<aui:input name="jsonArrayBody" type="hidden" />
		<aui:input name="saveAndContinue" type="hidden" />

		<aui:input localized="<%= true %>" name="name" required="<%= true %>" type="text" value="<%= bulletin.getName() %>" />
		<aui:input localized="<%= true %>" name="subject" required="<%= true %>" type="text" value="<%= bulletin.getSubject() %>" />

		<aui:fieldset label="mailing">
			<aui:input label="email-from" name="mailingEmail" required="<%= true %>" value="<%= mailing.getEmail() %>" />
			<aui:input label="email-from-name" name="mailingEmailName" value="<%= mailing.getEmailName() %>" />

			<label><liferay-ui:message key="start-date" /></label>

			<liferay-ui:input-date dayParam="startDateDay" dayValue="<%= startDate.get(Calendar.DATE) %>" monthParam="startDateMonth" monthValue="<%= startDate.get(Calendar.MONTH) %>" name="startDate" yearParam="startDateYear" yearValue="<%= startDate.get(Calendar.YEAR) %>" />

			<liferay-ui:input-time amPmParam="ampm" amPmValue="<%= startDate.get(Calendar.AM_PM) %>" hourParam="hour" hourValue="<%= startDate.get(Calendar.HOUR) %>" minuteParam="minute" minuteValue="<%= startDate.get(Calendar.MINUTE) %>" name="startTime" timeFormat="am-pm" />
		</aui:fieldset>

		<aui:fieldset label="body">
			<div data-content-url="<%= contentURL %>" data-selector-url="<%= renderRequest.getAttribute("journalItemSelectorURL") %>" data-template-key-url="<%= templateKeyURL %>" data-templates-url="<%= templatesURL %>" data-widget-url="<%= widgetURL %>" id="<portlet:namespace />editor">

				<%
				for (Locale availableLocale : LanguageUtil.getAvailableLocales(themeDisplay.getSiteGroupId())) {
					String languageId = LocaleUtil.toLanguageId(availableLocale);
				%>

					<h4><%= availableLocale.getDisplayName(locale) %></h4>

					<aui:button onClick='<%= "NewsletterAdmin.insertWebContent(\'" + namespace + "\', \'" + languageId + "\');" %>' value="add-web-content" />

					<div class="newsletter-body" contenteditable="true" data-locale="<%= languageId %>"><%= bodies.getOrDefault(languageId, bulletin.getBody(languageId, false)) %></div>

				<%
				}
				%>

				<aui:button onClick='<%= "NewsletterAdmin.refreshWebContent(\'" + namespace + "\');" %>' value="refresh-web-content" />
			</div>
		</aui:fieldset>

		<aui:fieldset label="asset">
			<aui:input label="title" localized="<%= true %>" name="assetTitle" type="text" value="<%= bulletin.getAssetTitle() %>" />
			<aui:input label="description" localized="<%= true %>" name="assetDescription" type="textarea" value="<%= bulletin.getAssetDescription() %>" />
			<aui:input label="image" name="assetImage" value="<%= bulletin.getAssetImage() %>" />
			<aui:button onClick='<%= "NewsletterAdmin.select(\'" + renderRequest.getAttribute("fileItemSelectorURL") + "\', function(items) {document.getElementById(\'" + namespace + "assetImage\').value = items[0].url;});" %>' value="select" />
			<aui:input checked="<%= bulletin.getAssetVisible() %>" label="visible" name="assetVisible" type="checkbox" />
			<aui:input label="publish-date" name="assetPublishDate" placeholder="dd/MM/yyyy" value='<%= (bulletin.getAssetPublishDate() == null) ? "" : DateFormatFactoryUtil.getSimpleDateFormat("dd/MM/yyyy", locale, timeZone).format(bulletin.getAssetPublishDate()) %>' />
			<aui:input label="publish-time" name="assetPublishTime" placeholder="HH:mm" value='<%= (bulletin.getAssetPublishDate() == null) ? "" : DateFormatFactoryUtil.getSimpleDateFormat("HH:mm", locale, timeZone).format(bulletin.getAssetPublishDate()) %>' />
		</aui:fieldset>

		<aui:button-row>
			<aui:button onClick='<%= "NewsletterAdmin.saveBulletin(\'" + namespace + "\', false);" %>' primary="<%= true %>" value="save" />
			<aui:button onClick='<%= "NewsletterAdmin.saveBulletin(\'" + namespace + "\', true);" %>' value="save-and-continue" />
			<aui:button href="<%= backURL %>" type="cancel" />
		</aui:button-row>
	</aui:form>
</div>

<script>
	NewsletterAdmin.initEditor('<portlet:namespace />');
</script>
