/*
 * Serves the administrator page for the phone-type table, which lives in one properties file as
 * numbered groups such as phonetype1.name and phonetype1.attrib, counted from 1. exec sends
 * operations that begin with "~" to the JSON path (list or move) and all other operations to the
 * page path (new, edit, delete, apply), and both paths first run checkAuthAndMessage. Every read
 * or rewrite of the file happens between UserManager.faccess.waitLockEx and unlock. The static
 * bChanged flag is shared by all instances: moveProp and delete set it, apply clears it after
 * sending the update command, and both reply paths add a changed notice while it is set and the
 * service is active.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.Util;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings({"unchecked", "rawtypes"})
public class PbxPhoneTypeList extends PbxAdminBase {

    // Process-wide rather than per request, so a change made in one admin session shows the
    // pending notice in every other session until apply clears it.
    public static boolean bChanged = false;
    
    // Keys are built from this prefix, the 1-based index and a suffix such as ".name"; the
    // separator below is handed to the renumbering helpers.
    private static final String PHONETYPE_PROP_PREFIX = "phonetype";
    private static final String PHONETYPE_PROP_EXT = ".";

    public String INVALID_CHARACTER() {
        return getMessage("com.galvetix.pbxadmin.web.PbxPhoneType.INVALID_CHARACTER");
    }

    public String ALLREADY_EXIST1() {
        return getMessage("com.galvetix.pbxadmin.web.PbxPhoneType.ALLREADY_EXIST1");
    }

    public String ALLREADY_EXIST2() {
        return getMessage("com.galvetix.pbxadmin.web.PbxPhoneType.ALLREADY_EXIST2");
    }

    public String CREATE_FAILED() {
        return getMessage("com.galvetix.pbxadmin.web.PbxPhoneType.CREATE_FAILED");
    }
    
    public PbxPhoneTypeList() {
        setCheckScope("adminscope");

        topic_number = 0x168;
    }
   
    
    
    @Override
    protected boolean exec() throws IOException {
    	// With an empty or missing operation, execJsp only renders the list. The JSON path always
    	// returns false, which is what execJsp also returns when control goes to another page.
    	String op = getParam("operation", "");
        if(op.startsWith("~")) {
            execAjax(op);
            return false;
        }
        return execJsp(op);
    }
    
    private void opList(JSONObject outjson) throws IOException {
    	createAjaxList(outjson);
    }
    
    //sort
    private void opMove(JSONObject outjson) throws IOException {
        try {
            // isAfter is true only when an "after" parameter is present. When neither "after" nor
            // "before" is sent, dropPhonetypename stays null.
            String dragPhonetypename = getParam("name", "");
            String dropPhonetypename = getParam("after", null);
            boolean isAfter = dropPhonetypename != null;
            if(!isAfter) {
                dropPhonetypename = getParam("before", null);
            }
            
            if (Dump.out.isDebugEnabled()) {
                Dump.out.debug("dragPhonetypename=" + dragPhonetypename
                        + ",dropPhonetypename=" + dropPhonetypename
                        + ",isAfter=" + isAfter);
            }
            // A failed move is only logged, and the client still receives the current list.
            if(!moveProp(dragPhonetypename, dropPhonetypename, isAfter)) {
                Dump.out.warn("move prop failed. dragPhonetypename="
                        + dragPhonetypename
                        + ",dropPhonetypename=" + dropPhonetypename);
            }
            
            createAjaxList(outjson);
        } catch (IOException e) {
            Dump.out.error("", e);
            throw e;
        } catch (Throwable e) {
            Dump.out.error("", e);
            throw new IOException(e);    
        }
    }
    
    private void execAjax(String op) throws IOException {
        
        JSONObject outjson = new JSONObject();
        CheckAccessResult result = new CheckAccessResult();
        
        // Leaves either a redirect target in result or a text in message, and both are handled
        // before any operation runs.
        checkAuthAndMessage(result);
        
        // success or fail to require SA login
        if(CheckAccessResult.doForwardAjax(result, this, outjson))
        	return;
        
        // message
        if(message.length() != 0) {
            // A pending error or system message is sent back on its own, and the requested
            // operation is skipped.
            response(outjson);
            return;
        }
        
        //check
        if("~list".equals(op)) {
        	opList(outjson);           
            
        } else if ("~move".equals(op)) {
        	opMove(outjson);           
            
        } else {
            // Unknown operations get a 400 error and no JSON body.
            sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        
        response(outjson);
    }
    
	private void response(JSONObject outjson) throws IOException {
    	response(outjson, HttpServletResponse.SC_OK);
    }
    
    @SuppressWarnings("unchecked")
	private void response(JSONObject outjson, int sc) throws IOException {
        // An existing message always wins. The CHANGED notice is added only when no message is
        // set, changes are pending and the service is active. For example, after a successful move
        // with the service running, the reply holds bChanged true together with the CHANGED text.
        boolean act = isServiceActive();
        boolean chg = PbxPhoneTypeList.bChanged;
        outjson.put("isServiceActive()", new Boolean(act));
        outjson.put("bChanged", new Boolean(chg));
        if (message == null || message.length() == 0) {
            if (chg && act) {
                message = getMessage("com.galvetix.pbxadmin.web.PbxPhoneTypeList.CHANGED");
                outjson.put("message", message);
            }
        } else {
        	outjson.put("message", message);
        }

        byte[] responseBody = outjson.toJSONString().getBytes("UTF-8");
        response(responseBody, sc);
    }
    
    private void response(byte[] body, int sc) throws IOException {
        HttpServletResponse res = getResponse();
        ServletOutputStream os = null;
        try {
            // The stream is closed in finally even when write throws. A failure in close is only
            // logged, so it cannot replace the exception from write.
            os = res.getOutputStream();
            os.write(body);
        } finally {
            if(os != null) {
                try {
                    os.close();
                } catch (Throwable e) {
                    Dump.out.error("", e);
                }
            }
        }
        res.setStatus(sc);
    }
    
    private void checkAuthAndMessage(CheckAccessResult result) throws IOException {

        // A forward result means the access check has already chosen where to go, so no further
        // checks run.
        checkAccess((short) 0, result);
        
        // success or fail to require SA login
        if(CheckAccessResult.isForward(result)) {
            return;
        }
        

        // Only a system administrator outside tenant context may manage phone types; any other
        // user is sent to the user list.
        if (!isSA()) {
        	result.go = "pbxadmin.web.PbxUserList";
        	return;
        }
        
        if(isTenant()) {
            result.go = "pbxadmin.web.PbxUserList";
            return;
        }
        
        // An existing message is kept. Otherwise systemmessage is copied into message, so callers
        // only need to test message.
        clearProcessTenantParam();
        if (message.length() > 0) {
            return;
        }
        
        if (systemmessage.length() > 0) {
            message = systemmessage;
            return;
        }
    }
    
    // Returns true to render this list page and false when control has moved to another page.
    private boolean execJsp(String operation) throws IOException {
        CheckAccessResult result = new CheckAccessResult();
        
        checkAuthAndMessage(result);
        
        // success or fail to require SA login
        if(CheckAccessResult.doForward(result, this))
            return false;
        
        // With a message pending, no operation runs and the list is shown with that message.
        if (message.length() != 0)
            return true;

        // New and edit both hand over to the edit page. Delete and apply change state and then
        // fall through to redisplay the list.
        if ("new".equals(operation)) { // new pressed
            go("pbxadmin.web.PbxPhoneTypeEdit");
            return false;
        }
        else if ("delete".equals(operation)) { // delete pressed
            delete();
        } else if("apply".equals(operation)) {
        	apply();        	
        } else if ("edit".equals(operation)) { // edit pressed
            go("pbxadmin.web.PbxPhoneTypeEdit");
            return false;
        }
        // Checked after delete or apply. A delete therefore produces the notice, and apply, which
        // clears bChanged, suppresses it.
        if (bChanged && isServiceActive()) {
            message = getMessage("com.galvetix.pbxadmin.web.PbxPhoneTypeList.CHANGED");
        }
        return true;
    }
    
    public void apply() throws IOException {
        // The flag is cleared only after sendCommandToPbx returns. If that call throws, bChanged
        // stays set and the notice remains.
        this.sendCommandToPbx("phones.update_phonetype", "");
    	bChanged = false;
    }
    
    // Copies every entry. Keys that start with prefix lose it, and other keys are copied as they
    // are. For example, with prefix "phonetype3" the key "phonetype3.name" becomes ".name", ready
    // to take a new index.
    private static Properties RemovePrefix(Properties src, String prefix) {
    	Properties dst = new Properties();
    	
    	for (Map.Entry<Object, Object> v: src.entrySet()) {
    		String key = (String) v.getKey();
    		if (key.startsWith(prefix)) {
    			key = key.substring(prefix.length());
    		}
    		dst.put(key, v.getValue());
    	}
    	
    	return dst;
    }
    
    /**
     * Move a phoneType represented by dragPhonetypename so that it
     * follows or precedes a phoneType represented by dropPhonetypename
     * 
     * @param dragPhonetypename
     * @param dropPhonetypename
     * @param isAfter
     * @return true if moved
     * @throws IOException
     */
    public boolean moveProp(String dragPhonetypename,
            String dropPhonetypename,
            boolean isAfter) throws IOException {
        // Lookup, renumbering and save all run under the exclusive lock, so they see one
        // consistent file.
        String filename = UserManager.getPhoneTypePropertiesFileName();
       
        boolean moved = false;
        SimpleFileLock sfl = null;
        try {
            sfl = UserManager.faccess.waitLockEx(filename);
            Properties dstProp = Util.loadPropertiesNullIfNotExist(filename);
            // A missing file or a negative id, meaning the name was not found, returns false
            // without saving. The unlock in finally still runs.
            if(dstProp == null) return moved;
            
            // dstId is the index of the dragged entry, and orgId is the index of the drop target.
            int dstId = PropertiesUtil.lookupNumberEntries(
                    dstProp,
                    PHONETYPE_PROP_PREFIX,
                    ".name",
                    dragPhonetypename,
                    1);
            if(dstId < 0) return moved;
            
            int orgId = PropertiesUtil.lookupNumberEntries(
                    dstProp,
                    PHONETYPE_PROP_PREFIX,
                    ".name",
                    dropPhonetypename,
                    1);
            if(orgId < 0) return moved;
          
            // orgId becomes the target slot. It stays at the drop entry's index when isAfter is
            // true and moves one past it otherwise.
            if(!isAfter) ++orgId;

            // Takes the dragged group out of dstProp. Its keys still carry the old index, which
            // RemovePrefix strips below.
            Properties tmpProp =
                PropertiesUtil.pullAndShiftNumberEntries(
                        dstProp,
                        PHONETYPE_PROP_PREFIX,
                        dstId,
                        PHONETYPE_PROP_EXT);
            
            // the pulled entry no longer occupies a slot before the target
            if(orgId > dstId) --orgId;
            
            // Example: dragging entry 2 onto entry 5 with isAfter true gives orgId 5, which is
            // lowered to 4 because the pulled entry sat below it. Entries from index 4 up are then
            // shifted by one, and the stripped keys are written back under phonetype4.
            tmpProp = RemovePrefix(tmpProp, PHONETYPE_PROP_PREFIX + dstId);
            
            // shift
            PropertiesUtil.shiftLargerOrEqualNumberEntries(
                    dstProp,
                    PHONETYPE_PROP_PREFIX,
                    orgId,
                    PHONETYPE_PROP_EXT,
                    1);
            
            // add temporary insert prop
            PropertiesUtil.putEntriesWithAddingPrefix(dstProp, tmpProp, PHONETYPE_PROP_PREFIX + orgId);
            
            // save
            Util.saveProperties(filename, dstProp, "");
            
            // Both flags are set only after the save has returned. A failed save leaves them false
            // and skips the notification.
            bChanged = true;
            moved = true;
            
        } catch (IOException e) {
            throw e;
        } finally {
        	UserManager.faccess.unlock(sfl);
        	// The notification is sent after the lock is released, and only for a completed move.
        	if(moved) {
        		UserManager.updatedNotify("u-ph");
        	}
        }
        return moved;
    }
    
    public void delete() throws IOException {
        // The name comes from the request. A missing file or an unknown name returns without
        // saving and without setting bChanged.
        String n = getParam("name");
        String filename = UserManager.getPhoneTypePropertiesFileName();
        
        SimpleFileLock sfl = null;
        try {
            sfl = UserManager.faccess.waitLockEx(filename);
            Properties dstProp = Util.loadPropertiesNullIfNotExist(filename);
            if(dstProp == null) return;
            
            int id = PropertiesUtil.lookupNumberEntries(
                    dstProp,
                    PHONETYPE_PROP_PREFIX,
                    ".name",
                    n,
                    1);
            if(id < 0) return;
            
            // Closes the gap left by the removed group. The index walks in createAjaxList and
            // checkAndUpdate stop at the first missing name, so they depend on this.
            PropertiesUtil.removeAndShiftNumberEntries(
                    dstProp,
                    PHONETYPE_PROP_PREFIX,
                    id,
                    PHONETYPE_PROP_EXT);
            
            Util.saveProperties(filename, dstProp, "");
            bChanged = true;
            
        } catch (IOException e) {
            throw e;
        } finally {
        	UserManager.faccess.unlock(sfl);
    		// Unlike in moveProp, this notification sits in finally. It runs on every exit,
    		// including the early returns and a thrown exception.
    		UserManager.updatedNotify("u-ph");
        }
    }
    
    private void createAjaxList(JSONObject outjson) throws IOException {
    	JSONArray list = new JSONArray();
        // The array is attached before the file is read, so the reply always has a phonetypes key,
        // which is empty when the file is missing.
        outjson.put("phonetypes", list);
        String filename = UserManager.getPhoneTypePropertiesFileName();

        SimpleFileLock sfl = null;
        try {
        	sfl = UserManager.faccess.waitLockEx(filename);
        	Properties p = Util.loadPropertiesNullIfNotExist(filename);
        	if (p == null) {
        		return;
        	}
        	int id = 1;
        	// Walks indexes from 1 and stops at the first index without a name.
        	while (true) {
        		String mPhoneTypeName = p.getProperty(PHONETYPE_PROP_PREFIX + id + ".name");
        		if (mPhoneTypeName == null) {
        			break;
        		}
        		// The Web Phone entry kept by checkAndUpdate is hidden from this list but still
        		// occupies its index, so id must still advance.
        		if ("Web Phone".equals(mPhoneTypeName)) {
        			id++;
        			continue;
        		}
        		JSONObject item = new JSONObject();
        		item.put("name", mPhoneTypeName);
        		item.put("attrib", p.getProperty(PHONETYPE_PROP_PREFIX + id + ".attrib"));
        		item.put("desc", p.getProperty(PHONETYPE_PROP_PREFIX + id + ".desc"));
        		list.add(item);
        		id++;
        	}

        } catch (IOException e) {
        	throw e;
        	
        } finally {
        	UserManager.faccess.unlock(sfl);
        }
    }

	// Static, so it runs without a request; it makes sure one Web Phone entry exists. It returns
	// early when the file already has a ver key and Setting.WEBPHONE_SETTINGS is empty. A
	// non-empty setting replaces the default attribute string and forces a rewrite even of a file
	// that already has a ver key.
	public static void checkAndUpdate() {

		// "Reg",
		// "Auth",
		// "Nat",
		// "->Allow Show Extension",
		// "Session Timer",
		// "->Allow Show Status",
		// "Push-Notification",
		// "Outbound Proxy",
		// "RegAgent",
		// "->Register Period",
		// "Video"
		String attrib = // Reg Auth Nat ShowExt Session ShowStatus
			"1\t0" + "\t0" + "\tfalse" + "\t2" + "\tfalse"+
		// Push-Notification Outbound-Proxy RegAgent register-period Video
			"\t0" + "\t1" + "\t0" + "\t0" + "\t1";
		
        String filename = UserManager.getPhoneTypePropertiesFileName();
       
        SimpleFileLock sfl = null;
        try {
            sfl = UserManager.faccess.waitLockEx(filename);
            Properties prop = Util.loadPropertiesNullIfNotExist(filename);
            // A missing file is treated as empty, so the first run creates a file that holds only
            // the Web Phone entry.
            if (prop == null) {
            	prop = new Properties();
            }
            // Already initialized and no override configured: nothing to do.
            if (prop.getProperty("ver") != null && Setting.WEBPHONE_SETTINGS.length() == 0) {
            	return;
            }
            if (Setting.WEBPHONE_SETTINGS.length() > 0) {
            	attrib = Setting.WEBPHONE_SETTINGS;
            }
            int id = 1;
            // Writes into the first slot named Web Phone, or else into the first free index, so
            // repeated runs update one entry instead of adding another. For example, with
            // phonetype1 and phonetype2 named and no Web Phone, the entry is written as
            // phonetype3.
            while (true) {
                String mPhoneTypeName = prop.getProperty(PHONETYPE_PROP_PREFIX + id + ".name");
                if (mPhoneTypeName == null // empty
                		|| "Web Phone".equals(mPhoneTypeName)) {
                	String key = PHONETYPE_PROP_PREFIX + id;
                	prop.setProperty(key + ".name", "Web Phone");
                	prop.setProperty(key + ".attrib", attrib);
                	prop.setProperty(key + ".prop", "");
                	prop.setProperty(key + ".dsc", Setting.WEBPHONE_DESC);
                	// Setting ver makes the early-return test above pass on later runs.
                	prop.setProperty("ver", "3");
                	Util.saveProperties(filename, prop, "");
                	break;
                }
                id++;
            }
        } catch (IOException e) {
            // Failures are logged and swallowed, so callers get no sign that the entry was not
            // written.
            Dump.out.error("", e);
            
        } finally {
        	UserManager.faccess.unlock(sfl);
        }
	}

	@Override
	public String getMenu(int n) {
		// Menu level 1 maps to the options group, and every other level maps to the phone-type
		// item.
		switch (n) {
		case 1:
			return "pbx_options";
		}
		return "phonetype";
	}
	
	@Override
	public String getUser() {
		return null;
	}
}
