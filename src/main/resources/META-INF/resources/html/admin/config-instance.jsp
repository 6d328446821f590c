<%@ include file="/html/init.jsp" %>

<%
org.osgi.service.cm.Configuration configuration = (org.osgi.service.cm.Configuration)request.getAttribute(NewsletterInstanceConfiguration.class.getName());

JSONArray templates = JSONFactoryUtil.createJSONArray();

if ((configuration != null) && (configuration.getProperties() != null)) {
	templates = JSONFactoryUtil.createJSONArray(GetterUtil.getString(configuration.getProperties().get("templates"), "[]"));
}

StringBuilder rowIndexes = new StringBuilder();
%>

<p><liferay-ui:message key="newsletter-template-configuration-description" /></p>

<%
for (int i = 0; i <= templates.length(); i++) {
	JSONObject template = (i < templates.length()) ? templates.getJSONObject(i) : JSONFactoryUtil.createJSONObject();

	JSONArray contents = template.getJSONArray("templateContent");
	Map<Locale, String> contentMap = new HashMap<>();

	for (int j = 0; (contents != null) && (j < contents.length()); j++) {
		contentMap.put(LocaleUtil.fromLanguageId(contents.getJSONObject(j).getString("locale")), contents.getJSONObject(j).getString("content"));
	}

	rowIndexes.append((i == 0) ? "" : StringPool.COMMA).append(i);
%>

	<aui:fieldset label='<%= LanguageUtil.get(request, "template") + " " + (i + 1) %>' localizeLabel="<%= false %>">
		<aui:input label="title" name='<%= "templateTitle" + i %>' value='<%= template.getString("templateTitle") %>' />
		<aui:input label="content" localized="<%= true %>" name='<%= "templateContent" + i %>' type="textarea" value='<%= LocalizationUtil.updateLocalization(contentMap, StringPool.BLANK, "templateContent", LocaleUtil.toLanguageId(LocaleUtil.getSiteDefault())) %>' />
	</aui:fieldset>

<%
}
%>

<aui:input name="rowIndexesTemplates" type="hidden" value="<%= rowIndexes.toString() %>" />
