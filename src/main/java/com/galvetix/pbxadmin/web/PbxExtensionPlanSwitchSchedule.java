/*
 * Edits one numbered switch schedule of a conditional or user extension. exec checks access and
 * form state, finds the entry from the user and num parameters, then either builds a schedule line
 * from the form and stores it with save, or loads it with read into the schedule field. read and
 * save share one text file per user under the switchtimer directory, with line num holding
 * schedule num. Both hold that directory's lock file while touching it.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.util.FileUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PbxExtensionPlanSwitchSchedule extends PbxAdminBase
{

	/**
	 * Number of time slots the form offers; getScheduleFromParams reads timesw, hs, ms and p with
	 * suffixes 1 through this value.
	 */
	public static int SCHECULE_TIME_COUNT = 4;
	
	public UserManager um;
	public String user;
	public String etype;

	public UserInfo ui;
	public int num = 0;
	public String schedule = "";

    public String USER_ALLREADY_EXIST1(){return getMessage("com.galvetix.pbxadmin.web.PbxUserList.USER_ALLREADY_EXIST1");}
    public String USER_ALLREADY_EXIST2(){return getMessage("com.galvetix.pbxadmin.web.PbxUserList.USER_ALLREADY_EXIST2");}
    public String PROPFILE_LOCKED1(){return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.PROPFILE_LOCKED1");}
    public String PROPFILE_LOCKED2(){return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.PROPFILE_LOCKED2");}
    public String INVALID_EXTENSION(){return getMessage("com.galvetix.pbxadmin.web.PbxUserList.INVALID_EXTENSION");}

    public PbxExtensionPlanSwitchSchedule(){
        setCheckScope("userscope");
        topic_number = 110;
    }
	
	protected boolean exec() throws IOException
	{
		if(false == checkAccess((short) 2)) return false;
        if(message.length() > 0) return true;	// form error
        if(systemmessage.length() > 0){	// system error
            message = systemmessage;
            return true;
        }
		
		// Non-admin users go to the account view of PbxExtensionEdit unless usermenu.inbound is
		// "0", which is also the value when the property is unset.
		if(!bAdmin && !"0".equals(currentprop.getProperty("usermenu.inbound", "0"))){
			setParam("uitype","account");
			go("pbxadmin.web.PbxExtensionEdit");
			return false;
		}
		
		String op = getParam("operation", "");
		if ("back".equals(op)) {
			removeParam("operation");
			go("pbxadmin.web.PbxExtensionCond");
			return false;
		}
		
		um = getProcessUserManager();
		if (null == um){ sendError(403); return false; }

		user = getParam("user");
		this.num = Integer.parseInt(getParam("num"));
		
		ui = um.getUserInfo(this.user);
		if(null == ui) {sendError(404);return false;}
		
		etype = ui.getType();
		// Only conditional and user entries have switch schedules here; any other type gets 404.
		if (!"conditional".equals(etype) && !"user".equals(etype)) {sendError(404);return false;}
	
		if( "save".equals(op)){
			schedule = getScheduleFromParams();
			save(ui.um.tenant, ui.getUserName(), num, schedule);
			return true;
		}
			
		schedule = read(ui.um.tenant, ui.getUserName(), num);
		return true;

	}
	
	public static String read(String tenant, String user, int num) throws IOException
	{
		String etcdir = UserManager.TNT ? UserManager.getEtcDir(tenant) : UserManager.getEtcDir();
		File d = new File(etcdir + "/switchtimer");
		// A missing directory means nothing was ever saved, so "" is returned without taking the
		// lock.
		if (false == d.isDirectory()) return ""; // no schedule stored

		int retry = 0;
		SimpleFileLock lock = new SimpleFileLock(new File(etcdir + "/switchtimer" + '/' + UserInfo.LOCKFILENAME));
		try {
			// Waits up to MAXTIME_USERLOCK for the lock shared with save; failing that throws an
			// IOException naming the user, plus the tenant when tenants are enabled.
			if (!lock.tryLock(UserManager.MAXTIME_USERLOCK)) throw new IOException("File is locked. user:" + user
					+ (UserManager.TNT ? ";tenant:" + tenant : ""));
			
			File file = new File(etcdir + "/switchtimer" + '/' + user + ".scd");
			String data = null;
			try {
				data = IOUtil.readStringFromFile(file, UserManager.ENCODE_SWITCHTIMER);
			} catch (Exception e) { /* file not found */ }
			if (null == data || data.length() == 0) return "";
			String[] ss = StringUtil.separateToArrayWithTrim(data, "\n");
			// num is 1-based: with two lines stored, num 2 returns the second line and num 3
			// returns "".
			if (ss.length < num) return "";;
			return ss[num-1];
			
		} finally {
			lock.unlock();
		}
	}
	private String getScheduleFromParams() throws IOException
	{
		StringBuffer buf = new StringBuffer(100);
		buf.append('P').append(getParam("ys")).append(getParam("ms")).append(getParam("ds"))
				.append(getParam("ye")).append(getParam("me")).append(getParam("de"));

		int n = 0;
		// Checkboxes day1 to day7 set bits 0 to 6, so day1 and day3 give 1 | 4 = 5; the mask, at
		// most 127, goes through rightAlignment with width 3 and fill '0'.
		for (int i = 0; i <= 6; i++) {
			if ("on".equals(getParam("day" + (i + 1), null))) n |= (1 << i);
		}
		buf.append('A').append(StringUtil.rightAlignment(String.valueOf(n), 3, '0'));

		n = 0;
		// w1 to w5 set bits 0 to 4, at most 31; a '0' is prepended below 10, so mask 5 is written
		// W05 and 17 as W17.
		for (int i = 0; i <= 4; i++) {
			if ("on".equals(getParam("w" + (i + 1), null))) n |= (1 << i);
		}
		buf.append('W');
		if (n <= 9) buf.append('0');
		buf.append(n);

		buf.append('D').append(PbxExtensionCond.toDateChars(getParam("date")));

		buf.append('T');
		// Only slots whose timesw box is on append their hs, ms and p values, with no separator
		// between them.
		for (int i = 1; i <= SCHECULE_TIME_COUNT; i++) {
			if ("on".equals(getParam("timesw" + i, null))) buf.append(getParam("hs" + i)).append(getParam("ms" + i)).append(
					getParam("p" + i));
		}
		return buf.toString();
	}

	public static void save(String tenant, String user, int num, String schedule) throws IOException
	{
		String etcdir = UserManager.TNT ? UserManager.getEtcDir(tenant) : UserManager.getEtcDir();
		File d = new File(etcdir + "/switchtimer");
		if (false == d.isDirectory()) d.mkdirs();

		int retry = 0;
		int updated = 0;
		SimpleFileLock lock = new SimpleFileLock(new File(etcdir + "/switchtimer" + '/' + UserInfo.LOCKFILENAME));
		try {
			if (!lock.tryLock(UserManager.MAXTIME_USERLOCK)) throw new IOException("File is locked. user:" + user
					+ (UserManager.TNT ? ";tenant:" + tenant : ""));
			
			File file = new File(etcdir + "/switchtimer" + '/' + user + ".scd");
			String data = "";
			try {
				data = IOUtil.readStringFromFile(file, UserManager.ENCODE_SWITCHTIMER);
			} catch (Exception e) { /* file not found */ }
			ArrayList al = new ArrayList();
			StringUtil.separateWithTrim(al, data, '\n');
			// Puts the schedule at index num-1, padding with empty lines past the end: with one
			// line stored and num 4, two "" lines are added, then the schedule, giving four lines.
			int li = num-1;
			if (al.size() == li) {
				al.add(schedule);
			} else if (al.size() > li) {
				al.set(li, schedule);
			} else {
				while (al.size() < li) al.add(""); // buffer
				al.add(schedule);		
			}
			// 1 or more schedules exist?
			for (int i = 0; i < al.size(); i++) {
				if (((String)al.get(i)).length() > 0) { updated = 1; break; }
			}
			if (updated == 1) {
				FileUtil.writeFile(file, al, UserManager.ENCODE_SWITCHTIMER);
			} else {
				updated = -1;
				file.delete();
			}
		} finally {
			// Notification runs after unlocking: u-mu after a write, d-mu after a delete, none
			// while updated is still 0, as when the lock was not obtained.
			lock.unlock();
			if (updated == 1) {
				UserManager.updatedNotify("u-mu," + tenant + ',' + user);
			} else if (updated == -1) {
				UserManager.updatedNotify("d-mu," + tenant + ',' + user);
			} 
		}
	}
	
    
    @Override
    public String getMenu(int pos)
    {
    	// pos 1 picks the top menu, any other pos the sub menu; conditional entries map to the
    	// extension menus, user entries to the inbound user menu.
    	if(1 == pos){
    		if("conditional".equals(etype)) return "pbx_extension";
    		else return "pbx_user_inbound";
    	}
    	else{
    		if("conditional".equals(etype)) return "pbx_extension_conditional";
    		else return "pbx_user_inbound";
    	}
    }
    
    @Override
    public String getUser()
    {
    	if("user".equals(etype)) return this.user;
    	else return super.getUser();
    }
}
