/*
 * Handles the admin portlet's actions that create, edit and delete newsletter lists, each stored
 * as an asset category in a vocabulary. processAction dispatches by action name to
 * updateListAction or removeListAction and turns any exception into a session error. The update
 * path reads localized title and description maps and checks that a title and a vocabulary were
 * given. It then updates an existing category or adds a new one and redirects; on validation
 * errors it shows the edit page again with the submitted values.
 */
package as.asac.newsletter.web.portlet.action;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

import org.osgi.service.component.annotations.Component;

@Component(
	immediate = true,
	property = {
		"javax.portlet.name=as_asac_newsletter_web_NewsletterAdminPortlet",
		"mvc.command.name=updateListAction",
		"mvc.command.name=removeListAction"
	},
	service = MVCActionCommand.class
)
public class ListMVCActionCommand implements MVCActionCommand {

	// Always returns true. An unrecognized action adds error-default-action, and an exception from
	// either handler adds error-action-failed.
	@Override
	public boolean processAction(ActionRequest actionRequest, ActionResponse actionResponse) throws PortletException {
		if(_log.isDebugEnabled()){	
			_log.debug("processAction Lists");
		}
		
		String action = ParamUtil.getString(actionRequest, ActionRequest.ACTION_NAME);
		
		if(_log.isDebugEnabled()){
			Enumeration<String> enumeration = actionRequest.getParameterNames();

			while (enumeration.hasMoreElements()) {
				String parametro = enumeration.nextElement();
				_log.debug(parametro + " -> " + actionRequest.getParameter(parametro));
			}
		}
		
		try {
			switch (action) {
			case "updateListAction":
				updateListAction(actionRequest, actionResponse);				
				break;
			case "removeListAction":
				removeListAction(actionRequest, actionResponse);
				break;
			default:				
				SessionErrors.add(actionRequest, "error-default-action");
				break;
			}
		} catch (Exception e) {
			_log.error(e);

			SessionErrors.add(actionRequest, "error-action-failed");
		}
		return true;
	}
	
	public void updateListAction(ActionRequest actionRequest, ActionResponse actionResponse) throws IOException, PortalException{
		_log.debug("updateAddresseAction");	
		
		long categoryId = ParamUtil.getLong(actionRequest, "categoryId");
		long vocabularyId = ParamUtil.getLong(actionRequest, "vocabularyId");

		boolean saveAndContinue = ParamUtil.getBoolean(actionRequest, "saveAndContinue", false);
		
		String backURL = ParamUtil.getString(actionRequest, "backURL");				
		
		// The maps are keyed by locale from the localized title and description fields; an empty
		// title map counts as a missing name.
		Map<Locale, String> titleMap = LocalizationUtil.getLocalizationMap(actionRequest, "title");
		Map<Locale, String> descriptionMap = LocalizationUtil.getLocalizationMap(actionRequest, "description");
		
		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
		ServiceContext serviceContext = ServiceContextFactory.getInstance(AssetCategory.class.getName(), actionRequest);		
		
		long userId = themeDisplay.getUserId();
		long groupId = themeDisplay.getScopeGroupId();

		// A categoryId of 0 skips the fetch. A nonzero id that no longer resolves also gives null,
		// so the save below adds a new category instead of updating.
		AssetCategory assetCategory = Validator.isNotNull(categoryId) ? AssetCategoryLocalServiceUtil.fetchAssetCategory(categoryId) : null;
		
		if( titleMap.isEmpty() ){
			SessionErrors.add(actionRequest, "error-name-required");
		}
		
		// Validator.isNull treats 0 as null, so a missing or zero vocabularyId is reported as
		// required.
		if( Validator.isNull(vocabularyId) ){
			SessionErrors.add(actionRequest, "error-vocabulary-required");
		}
		
		// Both checks run before this test, so a request missing both the title and the vocabulary
		// reports both errors together.
		if( SessionErrors.isEmpty(actionRequest) ){
			if( Validator.isNotNull(assetCategory) ){
				String[] mergeCategoryIds = null;
				// An update keeps the category's current parent and passes no categories to merge;
				// the title, description and vocabulary come from the request.
				assetCategory = AssetCategoryLocalServiceUtil.updateCategory(userId, assetCategory.getCategoryId(), assetCategory.getParentCategoryId(), titleMap, descriptionMap, vocabularyId, mergeCategoryIds, serviceContext);
			}else{
				// A new category is added at the top level of the vocabulary, with parent id 0, in
				// the current scope group.
				assetCategory = AssetCategoryLocalServiceUtil.addCategory("", userId, groupId, 0, titleMap, descriptionMap, vocabularyId, null, serviceContext);
			}
			if(_log.isDebugEnabled()){
				_log.debug("assetCategory: " + assetCategory);
			}
			LiferayPortletURL portletURL = PortletURLFactoryUtil.create(actionRequest, (String)actionRequest.getAttribute(WebKeys.PORTLET_ID), themeDisplay.getLayout().getPlid(), PortletRequest.RENDER_PHASE);
			
			// Save and continue redirects to the edit page of the saved category, passing its id,
			// the vocabulary and the original backURL, so a newly added category opens ready for
			// editing.
			if( saveAndContinue ){
				portletURL.setParameter("jspPage", "/html/admin/list/edit.jsp");
				portletURL.setParameter("categoryId", String.valueOf(assetCategory.getCategoryId()));
				portletURL.setParameter("vocabularyId", String.valueOf(vocabularyId));

				portletURL.setParameter("backURL", backURL);

				backURL = portletURL.toString();
			}	
			
			actionResponse.sendRedirect(PortalUtil.escapeRedirect(backURL));			
		}else{
			Iterator<String> errors = SessionErrors.iterator(actionRequest);
			
			while (errors.hasNext()) {	
				_log.error("Error: " + errors.next());																			
			}
			
			// The submitted values are copied to the render phase so the edit form shows them
			// again, and nothing is saved.
			PortalUtil.copyRequestParameters(actionRequest, actionResponse);
			actionResponse.setRenderParameter("mvcPath", "/html/admin/list/edit.jsp");
		}
	}
	
	public void removeListAction(ActionRequest actionRequest, ActionResponse actionResponse) throws PortalException, IOException {
		_log.debug("removeListAction");
		String backURL = ParamUtil.getString(actionRequest, "backURL");
		
		long[] categoryIds = ParamUtil.getLongValues(actionRequest, "categoryIds");
		
		// Deletion stops at the first id that throws. The remaining ids stay, the redirect is
		// skipped, and processAction records error-action-failed.
		for (long categoryId : categoryIds) {
			_log.debug("categoryId: " + categoryId);
			AssetCategoryLocalServiceUtil.deleteAssetCategory(categoryId);
		}

		actionResponse.sendRedirect(PortalUtil.escapeRedirect(backURL));
	}
	
	private static Log _log = LogFactoryUtil.getLog(ListMVCActionCommand.class);

}
