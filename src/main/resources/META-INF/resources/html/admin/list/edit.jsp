<%@ include file="/html/init.jsp" %>

<%
long categoryId = ParamUtil.getLong(request, "categoryId");
String backURL = ParamUtil.getString(request, "backURL", currentURL);

AssetCategory category = AssetCategoryLocalServiceUtil.fetchAssetCategory(categoryId);

String[] errorKeys = {"error-name-required", "error-vocabulary-required"};
%>

<portlet:actionURL name="<%= NewsletterPortletKeys.ACTION_UPDATE_LIST %>" var="updateURL" />

<div class="container-fluid">
	<%@ include file="/html/errors.jspf" %>

	<aui:form action="<%= updateURL %>" name="fm">
		<aui:input name="categoryId" type="hidden" value="<%= categoryId %>" />
		<aui:input name="backURL" type="hidden" value="<%= backURL %>" />

		<aui:select label="vocabulary" name="vocabularyId" required="<%= true %>" value='<%= ParamUtil.getLong(request, "vocabularyId") %>'>

			<%
			for (AssetVocabulary vocabulary : NewsletterUtil.getVocabulariesByClassName(scopeGroupId, Addresse.class.getName())) {
			%>

				<aui:option label="<%= HtmlUtil.escape(vocabulary.getTitle(locale)) %>" localizeLabel="<%= false %>" value="<%= vocabulary.getVocabularyId() %>" />

			<%
			}
			%>

		</aui:select>

		<aui:input label="name" localized="<%= true %>" name="title" required="<%= true %>" type="text" value='<%= (category == null) ? "" : category.getTitle() %>' />
		<aui:input localized="<%= true %>" name="description" type="textarea" value='<%= (category == null) ? "" : category.getDescription() %>' />

		<aui:button-row>
			<aui:button type="submit" value="save" />
			<aui:button href="<%= backURL %>" type="cancel" />
		</aui:button-row>
	</aui:form>
</div>
