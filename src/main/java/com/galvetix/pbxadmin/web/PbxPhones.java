/*
 * Shows and saves the phone numbers attached to one user, each with a phone type chosen from the
 * names in the phone-type properties file. exec checks access, loads those names into phonetype,
 * may redirect non-admins, resolves the user from the "user" parameter and then either saves or
 * reads. read fills the parallel pnumbers and types arrays from the user's record. save validates
 * the submitted pnumberN and ptypeN fields, and whenever it rejects them it refills the same
 * arrays from the request so the form shows what was typed.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.net.sip.sv.management.plugins.reghitachi;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.PairInt;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class PbxPhones extends PbxAdminBase {
    
    public PbxUserManager um = null;

    // form returned value.
	public String user;
    public UserInfo  ui;
    public String[] pnumbers;
    public String[] types;
    public String[] phonetype;

    /**
     * 1-based index of the number field to focus after a validation error; -1 means none.
     */
    public short focus = -1;
    public boolean indiv = true;
    
    public PbxPhones() {
        setCheckScope("userscope");
    }

    @Override
    protected boolean exec() throws IOException {
        if(false == checkAccess((short) 2)) {
            return false;
        }
        
        // Loaded on every request, including error displays, so the type choices are always
        // filled.
        readPhoneType();
        
        // A non-admin whose usermenu.phones property is anything but "0" is sent to the account
        // page instead. An unset property counts as "0".
        if(!bAdmin && !"0".equals((currentprop.getProperty(
                "usermenu.phones",
                "0")))) { 
            setParam("uitype", "account");
            go("pbxadmin.web.PbxExtensionEdit");
            return false;
        }
        
        if( message.length() > 0 ) {
            return true;
        } else if( systemmessage.length() > 0 ) {
            message = systemmessage;
            return true;
        }
        
        um = getProcessUserManager();
        if(um == null) {
            sendError(403);
            return false;
        }
        
        user = getParam("user");
        ui = um.getUserInfo(user);
        if( ui == null)
        {
            sendError(404);
            return false;
        }
        
        // action
        String operation = getParam("operation", "");

        indiv = StringUtil.toBoolean(getParam("indiv", "false"), false);
        
        if ("save".equals(operation)) {
            return save();
        } else if(message.length() == 0){
            message = getParam("message", "");
        }
        
        return read();
    }
    
    protected boolean read() throws IOException {
        pnumbers = ui.getPnumbers();
        types = new String[pnumbers.length];
        // Phone types are numbered from 1 in step with pnumbers, hence the i - 1 offset.
        for(int i = 1; i <= pnumbers.length; ++i) {
            types[i - 1] = ui.getPhoneType(i);
        }
        return true;
    }

    @SuppressWarnings("unused")
	protected boolean save() throws IOException {
        int maxCnt = um.getMaxPnumberCount();
        String[] vals = new String[maxCnt];
        // Each of the maxCnt fields is trimmed and checked. The first field that fails
        // SipUtil.isUser or contains a comma stops the save, keeps the submitted values and types,
        // and sets focus to its 1-based index.
        for (int i = 1; i <= maxCnt; ++i) {
            vals[i - 1] = getParam("pnumber" + i, "").trim();
            if (!SipUtil.isUser(vals[i - 1]) || vals[i - 1].indexOf(',') >= 0) {
                message = getMessage("com.galvetix.pbxadmin.PbxAdminBase.INVALID_CHARACTER");
                pnumbers = vals;
                types = new String[pnumbers.length];
                for(int j = 1; j <= maxCnt; ++j) {
                    types[j - 1] = getParam("ptype" + j, "");
                }
                focus = (short)i;
                return true;
            }

            // A value equal to an earlier field is blanked, so 100, 200, 100 becomes 100, 200 and
            // an empty field.
            for (int j = 1; j < i; ++j) {
                if (vals[j - 1].equals(vals[i - 1])) {
                    vals[i - 1] = "";
                    break;
                }
            }
        }

        String v = StringUtil.join(vals, ",");
        // A null result means the list was accepted. Otherwise the returned value is placed
        // between the two already-exists messages.
        String p = nm.update(um, user, v);
        if (p == null) {
            // strip trailing commas
            int eidx = v.length();
            // Blank slots stay as empty fields between commas but are trimmed from the end, so
            // "100,,200,," is stored as "100,,200".
            while (0 < eidx && v.charAt(eidx - 1) == ',') {
                eidx--;
            }
            if (eidx != v.length()) {
                v = v.substring(0, eidx);
            }

            ui.setProperty("pnumber", v, false);
            int clCount = 0;
            int scCount = 0;
            // Every slot's type is written, including slots whose number is blank. Types starting
            // with the CL or SC prefix are counted.
            for (int i = 1; i <= maxCnt; ++i) {
                String pt = getParam("ptype" + i, "");
                ui.setPhoneType(i, pt, false);
                if (pt.startsWith(reghitachi.PHONETYPE_CL)) {
                    clCount++;
                } else if (pt.startsWith(reghitachi.PHONETYPE_SC)) {
                    scCount++;
                }
            }
            if (clCount > 0 || scCount > 0) {
                // Adds the counts from countClSc and compares the totals with maxCl and maxSc. CL
                // is tested first, so only one message appears. When a limit is exceeded, it
                // returns before saveProperties and redisplays the submitted values.
                if (PbxUserManager.isHitachi()) {
                    PairInt apair = um.countClSc(ui);
                    clCount += apair.i1;
                    scCount += apair.i2;
                    boolean is_over_limit = false;
                    if (clCount > um.maxCl) {
                        message = getMessage("com.galvetix.pbxadmin.web.PbxPhones.MAX_CL_EXCEEDED");
                        is_over_limit = true;
                    } else if (scCount > um.maxSc) {
                        message = getMessage("com.galvetix.pbxadmin.web.PbxPhones.MAX_SC_EXCEEDED");
                        is_over_limit = true;
                    }
                    if (is_over_limit) {
                        pnumbers = vals;
                        types = new String[pnumbers.length];
                        for (int i = 1; i <= maxCnt; ++i) {
                            types[i - 1] = getParam("ptype" + i, "");
                        }
                        return true;
                    }
                }
            }

            // After saving, refreshing and sending the update, read reloads the arrays from the
            // user record.
            ui.saveProperties();
            um.refreshUserInfo(user);
            um.sendUpdatePnum(user);
            message = getMessage("com.galvetix.pbxadmin.SAVED");
            return read();
        } else {
            message = getMessage("com.galvetix.pbxadmin.web.PbxPhones.PNUMBER_ALREADY_EXISTS1") + ' ' + p + ' ' + getMessage("com.galvetix.pbxadmin.web.PbxPhones.PNUMBER_ALREADY_EXISTS2");
            pnumbers = vals;
            types = new String[pnumbers.length];
            for(int i = 1; i <= maxCnt; ++i) {
                types[i - 1] = getParam("ptype" + i, "");
            }
            return true;
        }
    }
    
    private void readPhoneType() throws IOException {
        String filename = UserManager.getPhoneTypePropertiesFileName();

        SimpleFileLock sfl = null;
        try {
            sfl = UserManager.faccess.waitLockEx(filename);
            Properties p = Util.loadPropertiesNullIfNotExist(filename);
            if(p == null) {
                phonetype = StringUtil.EMPTY_STR_ARRAY;
                return;
            }
            
            ArrayList<String> list = new ArrayList<String>();
            int id = 1;
            // Unlike the admin list, this walk includes the Web Phone entry. It stops at the first
            // missing index.
            while (true) {
                String mPhoneTypeName = p.getProperty("phonetype" + id + ".name");
                if (mPhoneTypeName == null) break;
                list.add(mPhoneTypeName);
                id++;
            }
            phonetype = new String[list.size()];
            list.toArray(phonetype);
            
        } catch (IOException e) {
            throw e;
        } finally {
            UserManager.faccess.unlock(sfl);
        	// Leaves phonetype as an empty array rather than null when loading threw, while the
        	// exception still propagates.
        	if (phonetype == null) {
        		phonetype = StringUtil.EMPTY_STR_ARRAY;
        	}
        }
    }

	@Override
	public String getMenu(int n) {
		return "pbx_user_phone";
	}
	
	@Override
	public String getUser() {
		// The user named in the request; null until exec has read it.
		return user;
	}
}
