/*
 * Gathers the context-relative paths of the admin JSPs as string constants, so render code can
 * refer to each view by name instead of by literal path. The views covered are the shared header,
 * the list, edit and row-action views of each entity, the addressee pickers of a mailing, and the
 * two addressee import forms. Every path sits under /html/admin with one folder per entity (list,
 * addresse, bulletin, mailing, log). The mailing addressee pickers sit below bulletin/mailing
 * rather than in the mailing folder.
 */
package as.asac.newsletter.web.util;

/**
 * Holds only static constants, so it is used without creating instances.
 */
public class PathUtil {

	/**
	 * The header view, kept apart from the entity folders.
	 */
	public static final String JSP_HEADER = "/html/admin/header.jsp";

    /**************************** 
	 *   |---- LIST.jsp          
	 ****************************/
	public static final String JSP_LIST_LIST = "/html/admin/list/list.jsp";

    /**************************** 
	 *   |---- ADDRESSE.jsp          
	 ****************************/
	public static final String JSP_LIST_ADDRESSE = "/html/admin/addresse/list.jsp";

    /**************************** 
	 *   |---- BULLETIN.jsp          
	 ****************************/
	public static final String JSP_LIST_BULLETIN = "/html/admin/bulletin/list.jsp";

    /**************************** 
	 *   |---- MAILING.jsp          
	 ****************************/
	public static final String JSP_LIST_MAILING = "/html/admin/mailing/list.jsp";

    /**************************** 
	 *   |---- LOG.jsp          
	 ****************************/
	public static final String JSP_LIST_LOG = "/html/admin/log/list.jsp";
	
	/******************************** 
	 *   |---- EDIT LIST.jsp
	 *   |---- EDIT ADDRESSE.jsp
	 * 	 |---- EDIT BULLETIN.jsp    
	 *   |---- EDIT MAILING ADRESSE AVAILABLE   
	 *   |---- EDIT MAILING ADRESSE SELECTED       
	 *********************************/

	/**************************** 
	 *   |---- EDIT LIST.jsp          
	 ****************************/
	public static final String JSP_EDIT_LIST = "/html/admin/list/edit.jsp";
	/**************************** 
	 *   |---- EDIT ADDRESSE.jsp          
	 ****************************/
	public static final String JSP_EDIT_ADDRESSE = "/html/admin/addresse/edit.jsp";
	/**************************** 
	 *   |---- EDIT BULLETIN.jsp          
	 ****************************/
	public static final String JSP_EDIT_BULLETIN = "/html/admin/bulletin/edit.jsp";
	/**************************** 
	 *   |---- EDIT MAILING ADDRESSE.jsp          
	 ****************************/
	public static final String JSP_EDIT_MAILING_ADDRESSE_AVAILABLE = "/html/admin/bulletin/mailing/addresse/available.jsp";
	/**
	 * Pairs with the available-addressee view in the same folder: one path for addressees not yet
	 * chosen for a mailing, one for those already chosen.
	 */
	public static final String JSP_EDIT_MAILING_ADDRESSE_SELECTED = "/html/admin/bulletin/mailing/addresse/selected.jsp";

	/**************************** 
	 *   |---- IMPORT ADDRESSE.jsp          
	 ****************************/
	public static final String JSP_IMPORT_ADDRESSE_CSV = "/html/admin/addresse/import-csv.jsp";
	/**
	 * Import from portal users sits beside the CSV import in the addresse folder; both views end
	 * up adding addressees.
	 */
	public static final String JSP_IMPORT_ADDRESSE_PORTAL = "/html/admin/addresse/import-portal-users.jsp";


	/*****************************
	 * 				ACTIONS
	 ******************************/
	/**************************** 
	 *   |---- ACTION LIST.jsp          
	 ****************************/
	public static final String JSP_EDIT_ACTION_LIST = "/html/admin/list/actions/entry-actions.jsp";

	/**************************** 
	 *   |---- ACTION ADDRESSE.jsp          
	 ****************************/
	public static final String JSP_EDIT_ACTION_ADDRESSE= "/html/admin/addresse/actions/entry-actions.jsp";

	/**************************** 
	 *   |---- ACTION BULLETIN.jsp          
	 ****************************/
	public static final String JSP_EDIT_ACTION_BULLETIN = "/html/admin/bulletin/actions/entry-actions.jsp";	
	
}
