<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://liferay.com/tld/aui" prefix="aui" %>
<%@ taglib uri="http://liferay.com/tld/clay" prefix="clay" %>
<%@ taglib uri="http://liferay.com/tld/theme" prefix="liferay-theme" %>
<%@ taglib uri="http://liferay.com/tld/ui" prefix="liferay-ui" %>
<%@ taglib uri="http://liferay.com/tld/util" prefix="liferay-util" %>

<%@ page import="as.asac.newsletter.model.Addresse" %><%@
page import="as.asac.newsletter.model.Bulletin" %><%@
page import="as.asac.newsletter.model.MailEntry" %><%@
page import="as.asac.newsletter.model.Mailing" %><%@
page import="as.asac.newsletter.model.MailingLog" %><%@
page import="as.asac.newsletter.model.impl.AddresseImpl" %><%@
page import="as.asac.newsletter.model.impl.BulletinImpl" %><%@
page import="as.asac.newsletter.model.impl.MailingImpl" %><%@
page import="as.asac.newsletter.service.AddresseLocalServiceUtil" %><%@
page import="as.asac.newsletter.service.BulletinLocalServiceUtil" %><%@
page import="as.asac.newsletter.service.MailEntryLocalServiceUtil" %><%@
page import="as.asac.newsletter.service.MailingLocalServiceUtil" %><%@
page import="as.asac.newsletter.web.constants.NewsletterPortletKeys" %><%@
page import="as.asac.newsletter.web.context.AddresseDisplayContext" %><%@
page import="as.asac.newsletter.web.context.AddresseToolbarDisplayContext" %><%@
page import="as.asac.newsletter.web.context.BulletinDisplayContext" %><%@
page import="as.asac.newsletter.web.context.MailingAddresseDisplayContext" %><%@
page import="as.asac.newsletter.web.context.MailingAddresseToolbarDisplayContext" %><%@
page import="as.asac.newsletter.web.context.MailingLogDisplayContext" %><%@
page import="as.asac.newsletter.web.context.MailingLogToolbarDisplayContext" %><%@
page import="as.asac.newsletter.web.portlet.configuration.NewsletterInstanceConfiguration" %><%@
page import="as.asac.newsletter.web.util.NewsletterUtil" %><%@
page import="as.asac.newsletter.web.util.PathUtil" %>

<%@ page import="com.liferay.asset.kernel.model.AssetCategory" %><%@
page import="com.liferay.asset.kernel.model.AssetVocabulary" %><%@
page import="com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil" %><%@
page import="com.liferay.frontend.taglib.clay.servlet.taglib.display.context.SearchContainerManagementToolbarDisplayContext" %><%@
page import="com.liferay.frontend.taglib.clay.servlet.taglib.util.CreationMenu" %><%@
page import="com.liferay.frontend.taglib.clay.servlet.taglib.util.CreationMenuBuilder" %><%@
page import="com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem" %><%@
page import="com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemListBuilder" %><%@
page import="com.liferay.petra.string.StringPool" %><%@
page import="com.liferay.portal.kernel.dao.orm.QueryUtil" %><%@
page import="com.liferay.portal.kernel.dao.search.EmptyOnClickRowChecker" %><%@
page import="com.liferay.portal.kernel.dao.search.ResultRow" %><%@
page import="com.liferay.portal.kernel.dao.search.SearchContainer" %><%@
page import="com.liferay.portal.kernel.json.JSONArray" %><%@
page import="com.liferay.portal.kernel.json.JSONFactoryUtil" %><%@
page import="com.liferay.portal.kernel.json.JSONObject" %><%@
page import="com.liferay.portal.kernel.language.LanguageUtil" %><%@
page import="com.liferay.portal.kernel.util.ArrayUtil" %><%@
page import="com.liferay.portal.kernel.util.CalendarFactoryUtil" %><%@
page import="com.liferay.portal.kernel.util.DateFormatFactoryUtil" %><%@
page import="com.liferay.portal.kernel.util.GetterUtil" %><%@
page import="com.liferay.portal.kernel.util.HtmlUtil" %><%@
page import="com.liferay.portal.kernel.util.LocaleUtil" %><%@
page import="com.liferay.portal.kernel.util.LocalizationUtil" %><%@
page import="com.liferay.portal.kernel.util.ParamUtil" %><%@
page import="com.liferay.portal.kernel.util.Validator" %><%@
page import="com.liferay.portal.kernel.util.WebKeys" %>

<%@ page import="java.text.SimpleDateFormat" %>

<%@ page import="java.util.ArrayList" %><%@
page import="java.util.Arrays" %><%@
page import="java.util.Calendar" %><%@
page import="java.util.HashMap" %><%@
page import="java.util.List" %><%@
page import="java.util.Locale" %><%@
page import="java.util.Map" %>

<%@ page import="javax.portlet.PortletURL" %>

<liferay-theme:defineObjects />

<portlet:defineObjects />

<%
String currentURL = themeDisplay.getURLCurrent();
%>

<%!
private static CreationMenu _addMenu(HttpServletRequest request, String url) {
	return CreationMenuBuilder.addPrimaryDropdownItem(
		dropdownItem -> {
			dropdownItem.setHref(url);
			dropdownItem.setLabel(LanguageUtil.get(request, "add"));
		}
	).build();
}

private static List<DropdownItem> _deleteItems(HttpServletRequest request, String namespace) {
	return DropdownItemListBuilder.add(
		dropdownItem -> {
			dropdownItem.setHref("javascript:" + namespace + "deleteEntries();");
			dropdownItem.setIcon("times-circle");
			dropdownItem.setLabel(LanguageUtil.get(request, "delete"));
			dropdownItem.setQuickAction(true);
		}
	).build();
}
%>
