/*
 * Builds the admin frame's navigation menu as a JSON string. exec first requires a valid window
 * session name, then execJsp requires a go parameter and fills categories from
 * createInitCategories. That method builds seven categories in a fixed order, each a JSONObject
 * with category_id, title and an items array filled through addItem. Each failed check sends 403
 * and returns false, leaving categories unset.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbxadmin.PbxAdminBase;

import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PbxFrame extends PbxAdminBase
{
	
    public PbxFrame(){} 

    /**
     * JSON text of the menu, set only when both checks in exec pass.
     */
    public String categories;
    /**
     * Value of the go parameter as given; its absence refuses the request.
     */
    public String go;
    /**
     * Window name from the request, validated before anything else is done.
     */
    public String _wn;
    
    protected boolean exec() throws IOException
    {
        _wn = super.getWindowNameParam();
		// Without a valid window session name nothing is built and the response is 403.
		if(!isWindowSessionNameString(_wn)){ sendError(403); return false; }

		return execJsp();
    }

    private boolean execJsp() throws IOException{
        go = getParam("go", null);
        if (go == null) {
        	sendError(403);
        	return false;
        }
        // The whole category list is rebuilt on every request that gets this far.
        categories = createInitCategories().toJSONString();
    	return true;
    }
    
    /**
     * Shorthand that passes false as the fifth argument of the five-argument addItem and returns
     * its result; every caller below ignores that result.
     */
    private static JSONObject addItem(String url, String title, JSONArray items, String id) {
        return addItem(url, title, items, id, false);
    }
    
    private JSONArray createInitCategories() throws IOException{
    	// The order of add calls fixes the order of categories, and the order of addItem calls the
    	// order of items, because json-simple's JSONArray is a list.
    	JSONArray categories = new JSONArray();
    	
    	JSONArray items;
    	JSONObject category;
    	
    	//USER
        // item
        items = new JSONArray();
        // Each id here is the link with @usermenu appended, so a page that appears in several
        // menus still has a distinct id per menu.
        addItem("pbxadmin.web.PbxExtensionEdit&etype=user", getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_USER"), items, "pbxadmin.web.PbxExtensionEdit&etype=user@usermenu");
        addItem("pbxadmin.web.PbxPhones&etype=user", getMessage("jsp.pbxadmin.web.PbxPhones.TITLE"), items, "pbxadmin.web.PbxPhones&etype=user@usermenu");
        addItem("pbxadmin.web.PbxExtensionCond&etype=user", getMessage("jsp.pbxadmin.web.PbxExtensionCond.TITLE_INBOUND"), items, "pbxadmin.web.PbxExtensionCond&etype=user@usermenu");
        addItem("pbxadmin.web.PbxMessageList&etype=user", getMessage("jsp.pbxadmin.web.PbxMessages.TITLE"), items, "pbxadmin.web.PbxMessageList&etype=user@usermenu");
        addItem("pbxadmin.web.PbxCallStatusList&etype=user", getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE"), items, "pbxadmin.web.PbxCallStatusList&etype=user@usermenu");
        addItem("pbxadmin.web.PbxUserLog&etype=user", getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"), items, "pbxadmin.web.PbxUserLog&etype=user@usermenu");        
        addItem("pbxadmin.web.PbxNoteList", getMessage("jsp.pbxadmin.web.PbxNotes.TITLE"), items, "pbxadmin.web.PbxNoteList@usermenu");
        addItem("pbxadmin.web.PbxExtensionEdit&uitype=account", getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT"), items, "pbxadmin.web.PbxExtensionEdit&uitype=account@usermenu");
        // Links starting with javascript: name a script call rather than a page class.
        addItem("javascript:webphone();", "Web Phone", items, "javascript:webphone();@usermenu");
        addItem("javascript:refreshPage();", getMessage("jsp.pbxadmin.web.PbxUserEdit.TITLE_ACCOUNT"), items, "javascript:refreshPage();@usermenu");
        
        // category
        category = new JSONObject();
        // The category is added before its keys are set; this works because the array holds a
        // reference to the same JSONObject, not a copy.
        categories.add(category);
        category.put("category_id", "usermenu");
        category.put("title", getMessage("jsp.pbxadmin.web.PbxFrame.USER"));
        category.put("items", items);
      

        //TENANT
        // item
        items = new JSONArray();
        // Ids in this category end in @tenantmenu, keeping them apart from the same pages in the
        // user and pbx menus.
        addItem("javascript:enterExtension();", getMessage("jsp.pbxadmin.web.PbxUserList.TITLE"), items, "javascript:enterExtension();@tenantmenu");
        addItem("pbxadmin.web.PbxRouteDid",     getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE"), items, "pbxadmin.web.PbxRouteDid@tenantmenu");
        addItem("pbxadmin.web.PbxPromptSys",    getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE"), items, "pbxadmin.web.PbxPromptSys@tenantmenu");
        addItem("pbxadmin.web.PbxCallStatusList", getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE"), items, "pbxadmin.web.PbxCallStatusList@tenantmenu");
        addItem("pbxadmin.web.PbxAdminLog",     getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"), items, "pbxadmin.web.PbxAdminLog@tenantmenu");
        addItem("pbxadmin.web.PbxNoteList",     getMessage("jsp.pbxadmin.web.PbxNotes.TITLE"), items, "pbxadmin.web.PbxNoteList@tenantmenu");
        addItem("pbxadmin.web.PbxTenantEdit2",  getMessage("jsp.pbxadmin.web.PbxOption.TITLE"), items, "pbxadmin.web.PbxTenantEdit2@tenantmenu");

        // category
        category = new JSONObject();
        categories.add(category);
        category.put("category_id", "tenantmenu");
        category.put("title", getMessage("jsp.pbxadmin.web.PbxFrame.TENANT"));
        category.put("items", items);
       

        //PBX
        category = new JSONObject();
        categories.add(category);
        // The pbx menu lists PbxPromptSys and PbxNoteList twice, once plain and once with type=sa,
        // which gives them different links and ids.
        category.put("category_id", "pbxmenu");
        category.put("title", getMessage("jsp.pbxadmin.web.PbxFrame.PBX"));
        // item
        items = new JSONArray();
        // From here on items is put into the category before it is filled; json-simple stores the
        // array reference, so items added afterwards still appear in the output.
        category.put("items", items);
        addItem("javascript:enterExtension()",  getMessage("jsp.pbxadmin.web.PbxUserList.TITLE"), items, "javascript:enterExtension()@pbxmenu");
        addItem("pbxadmin.web.PbxTenantList",   getMessage("jsp.pbxadmin.web.PbxTenantList.TITLE"), items, "pbxadmin.web.PbxTenantList@pbxmenu");
        addItem("pbxadmin.web.PbxPromptSys",    getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE"), items, "pbxadmin.web.PbxPromptSys@pbxmenu");
        addItem("pbxadmin.web.PbxPromptSys&type=sa",    getMessage("jsp.pbxadmin.web.PbxPrompts.TITLE"), items, "pbxadmin.web.PbxPromptSys&type=sa@pbxmenu");
        addItem("pbxadmin.web.PbxRouteList",    getMessage("jsp.pbxadmin.web.PbxRoute.TITLE"), items, "pbxadmin.web.PbxRouteList@pbxmenu");
        addItem("pbxadmin.web.PbxRouteDid",     getMessage("jsp.pbxadmin.web.PbxRouteDid.TITLE"), items, "pbxadmin.web.PbxRouteDid@pbxmenu");
        addItem("pbxadmin.web.PbxCallStatusList", getMessage("jsp.pbxadmin.web.PbxCallStatus.TITLE"), items, "pbxadmin.web.PbxCallStatusList@pbxmenu");
        addItem("pbxadmin.web.PbxAdminLog",     getMessage("jsp.pbxadmin.web.PbxAdminLog.TITLE"), items, "pbxadmin.web.PbxAdminLog@pbxmenu");
        addItem("pbxadmin.web.PbxNoteList",     getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES"), items, "pbxadmin.web.PbxNoteList@pbxmenu");
        addItem("pbxadmin.web.PbxNoteList&type=sa",     getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_NOTES"), items, "pbxadmin.web.PbxNoteList&type=sa@pbxmenu");
        addItem("pbxadmin.web.PbxIvr",          getMessage("jsp.pbxadmin.web.PbxOption.SUBTITLE_IVR_DESIGNER"), items, "pbxadmin.web.PbxIvr@pbxmenu");
        addItem("pbxadmin.web.PbxOption",       getMessage("jsp.pbxadmin.web.PbxOption.TITLE"), items, "pbxadmin.web.PbxOption@pbxmenu");

      
        //SIP SERVER
        category = new JSONObject();
        categories.add(category);
        category.put("category_id", "sipservermenu");
        category.put("title", getMessage("jsp.pbxadmin.web.PbxFrame.SIPSERVER"));
        // item
        items = new JSONArray();
        category.put("items", items);
        // Item labels in this and every following category are fixed English strings rather than
        // getMessage lookups.
        addItem("sipadmin.web.RegisterdList",  "Registered Clients", items, "sipadmin.web.RegisterdList@sipservermenu");
        addItem("sipadmin.web.SessionList", "Active Sessions", items, "sipadmin.web.SessionList@sipservermenu");
        addItem("sipadmin.web.DialPlan", "Dial Plan", items, "sipadmin.web.DialPlan@sipservermenu");
        addItem("sipadmin.web.AliasList", "Aliases", items, "sipadmin.web.AliasList@sipservermenu");
        addItem("sipadmin.web.SvUsersList", "User Authentication", items, "sipadmin.web.SvUsersList@sipservermenu");
        addItem("sipadmin.web.SessionLogSelect", "Logs", items, "sipadmin.web.SessionLogSelect@sipservermenu");
        addItem("sipadmin.web.Domain", "Domains", items, "sipadmin.web.Domain@sipservermenu");
        addItem("sipadmin.web.PnDeviceList", "Push Notification", items, "sipadmin.web.PnDeviceList@sipservermenu");
        addItem("sipadmin.web.Configuration", "Configuration", items, "sipadmin.web.Configuration@sipservermenu");

        //DOMAIN
        category = new JSONObject();
        categories.add(category);
        category.put("category_id", "domainmenu");
        // The domain category's title is a fixed string too, unlike the first four categories.
        category.put("title", "Domain");
        // item
        items = new JSONArray();
        category.put("items", items);
        addItem("sipadmin.web.SvUsersList", "User Authentication", items, "sipadmin.web.SvUsersList@domainmenu");
        addItem("sipadmin.web.DomainEdit", "Domains", items, "sipadmin.web.DomainEdit@domainmenu");
        
        
        //SYSTEM
        category = new JSONObject();
        categories.add(category);
        category.put("category_id", "system");
        category.put("title", "SYSTEM");
        // Only the system and maintenance categories set open and toggleable.
        category.put("open", Boolean.TRUE);
        category.put("toggleable", Boolean.TRUE);
        // item
        items = new JSONArray();
        category.put("items", items);
        // This category mixes pbxadmin and sipadmin pages under one heading.
        addItem("pbxadmin.web.PbxServerStatus",  "Status", items, "pbxadmin.web.PbxServerStatus@system");
        addItem("sipadmin.web.BlocklistIpaddress",  "Block List", items, "sipadmin.web.BlocklistIpaddress@system");
        addItem("sipadmin.web.ProvisioningDevices",  "Provisioning", items, "sipadmin.web.ProvisioningDevices@system");
        addItem("sipadmin.web.OpenFlowSettings",  "Provisioning", items, "sipadmin.web.OpenFlowSettings@system");
        addItem("pbxadmin.web.PbxAutoSync",  "Redundancy", items, "pbxadmin.web.PbxAutoSync@system");
        addItem("sipadmin.web.CommandConsole",  "Tools", items, "sipadmin.web.CommandConsole@system");
        addItem("sipadmin.web.DebugLog",  "Diagnostics", items, "sipadmin.web.DebugLog@system");
        addItem("sipadmin.web.SysAdminList",    "System Administrators", items, "sipadmin.web.SysAdminList@system");
        addItem("sipadmin.web.EmailHistory",    "Email", items, "sipadmin.web.EmailHistory@system");
        
       
        //MAINTENANCE
        category = new JSONObject();
        categories.add(category);
        category.put("category_id", "maintenance");
        category.put("title", "MAINTENANCE");
        category.put("open", Boolean.TRUE);
        category.put("toggleable", Boolean.TRUE);
        // item
        items = new JSONArray();
        category.put("items", items);
        addItem("pbxadmin.web.ServerInvoker", "Start/Shutdown", items, "sipadmin.web.ServerInvoker@maintenance");
        addItem("pbxadmin.web.PbxInvoker",  "Start/Shutdown", items, "pbxadmin.web.PbxInvoker@maintenance");
        // Parameters after & stay part of the link string, here page=backup.
        addItem("pbxadmin.web.PbxManage&page=backup",  "Software Maintenance", items, "pbxadmin.web.PbxManage&page=backup@maintenance");
        addItem("pbxadmin.web.PbxSettings", "Settings", items, "pbxadmin.web.PbxSettings@maintenance");

      
        // Returned as a JSONArray; execJsp turns it into text with toJSONString.
        return categories;
    }
    
}
