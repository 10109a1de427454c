/*
 * Edits one PSTN number entry. read() finds the gw_pstnN block whose number matches the request,
 * copies its values into the public fields, sets flags from the ITSP type and asks the PBX whether
 * that number's route is registered. save() turns the form into gw_pstnN_* properties and updates
 * two routes through uipl: one named after the ITSP type and one named LOCAL_ROUTENAME. It then
 * writes the file and publishes the IP-type local addresses through generateIpaddrs.
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.sipadmin.Dirs;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.StringUtil;

import java.io.IOException;
import java.util.Properties;

public class GwPstnEdit extends GwMain{
	public static String LOCAL_ROUTENAME = "local";
	/**
	 * Masked value shown in the form. If it comes back unchanged, makePropFromParam keeps the
	 * stored password.
	 */
	public static String DISP_PW = "********";
	public String number = "";
	public String desc = "";
	public boolean disabled = false;

	public boolean breg = false;
	public String local_type_pri = "";
	public String	local_phone_pri = "";
	public String local_pri = "";
	public int local_port_pri = 5060;
	public String local_type_sec = "";
	public String	local_phone_sec = "";
	public String local_sec = "";
	public int local_port_sec = 5060;
	/**
	 * Stays -1 unless read() finds a matching entry.
	 */
	public int linecount = -1;

	public String	user = "";
	public String password = "";

	public String	acount = "";
	public String	dialin = "";
	public String	timeout = "-1";
	public String	errorcode = "500";
	public String	recovery = "0";
	public String	register = "true";

	public boolean bNew = false;
	public boolean userpw = true;
	public boolean kddi_dialin = false;
	public boolean kddi = false;
	public boolean ngn = false;
	
	public void read() throws IOException{
		super.read();
		
		bNew = getParam("operation", "").equals("new");
		number = getParam("number", "").trim();
		String itsp_type = p.getProperty("itsp_type", GwItsp.DEFAULT_TYPE);
		// The user/password inputs apply to every type except "ngn"; kddi covers any type starting
		// with "kddi".
		userpw = false == "ngn".equals(itsp_type);
		kddi_dialin = itsp_type.equals("kddi_dialin");
		kddi = itsp_type.startsWith("kddi");
		ngn = itsp_type.equals("ngn");
		// Compares the trimmed stored number with the request. If none matches, every field keeps
		// its default.
		if(number.length() > 0){
			String key;
			int cnt=1;
			
			while(true){
				key = "gw_pstn" + cnt;
				String no = p.getProperty(key + "_number");
				if(no == null){
					// not found
					break;
				}
				no = no.trim();
				if(!number.equals(no)){
					cnt++;
					continue;
				}

				// A missing or unparsable line count becomes 0, and a missing or unparsable port
				// becomes 5060.
				linecount = StringUtil.toInt(p.getProperty(key + "_linecount", "").trim(), 0);

				local_type_pri = p.getProperty(key + "_local_type_pri", "").trim();
				local_pri = p.getProperty(key + "_local_pri", "").trim();
				local_phone_pri= p.getProperty(key + "_local_phone_pri", "").trim();
				local_port_pri = StringUtil.toInt(p.getProperty(key + "_local_port_pri", "").trim(), 5060);

				local_type_sec = p.getProperty(key + "_local_type_sec", "").trim();
				local_sec = p.getProperty(key + "_local_sec", "").trim();
				local_phone_sec= p.getProperty(key + "_local_phone_sec", "").trim();
				local_port_sec = StringUtil.toInt(p.getProperty(key + "_local_port_sec", "").trim(), 5060);

				desc = p.getProperty(key + "_desc", "").trim();
				user = p.getProperty(key + "_user", "").trim();
				password = p.getProperty(key + "_password", "").trim();
				disabled = "true".equals(p.getProperty(key + "_disabled", "").trim());
				acount = p.getProperty(key + "_acount", "").trim();
				dialin = p.getProperty(key + "_dialin", "").trim();
				timeout = p.getProperty(key + "_timeout", "").trim();
				errorcode = p.getProperty(key + "_errorcode", "").trim();
				recovery = p.getProperty(key + "_recovery", "").trim();
				register = p.getProperty(key + "_register", "").trim();
				break;
			}
			// Asks the PBX with "2 <itsp_type>*<number>", e.g. "2 kddi*100". A reply starting with
			// "Error:" leaves breg false.
			String rstr = sendCommandToPbx("ars_info", "2 " + itsp_type + "*" + number);
			if(!rstr.startsWith("Error:")){
				breg = PbxRoute.isRouteRegistered(rstr);
			}
		}
	}

	/**
	 * Returns null when the number parameter is absent or a route update throws. save() then
	 * writes nothing.
	 */
	protected Properties makePropFromParam(Properties p){
		String key;
		String no = getParam("number", null);
		if(no == null){
			return null;
		}

		/*
		 * check if the input number already exists
		 */
		String find = null;
		int cnt = 1;
		if(p == null){
			p = new Properties();
		}

		// The last matching index wins. If none matches, the first free index is used, e.g. with
		// gw_pstn1..3 present a new number goes to gw_pstn4.
		while(true){
			key = "gw_pstn" + cnt;
			String str = p.getProperty(key + "_number");
			if(str == null){
				if(find == null){
					/*
					 * create
					 */
					find = "gw_pstn" + cnt;
				}
				break;
			}
			if(str.equals(no)){
				find = key;
			}
			cnt++;
		}
		key = find;
		p.setProperty(key + "_number", no);
		p.setProperty(key + "_desc", getParam("desc", ""));
		// The checkbox sends "on" when ticked; anything else is stored as "false".
		String disabled = "on".equals(getParam("disabled", null)) ? "true" : "false";
		p.setProperty(key + "_disabled", disabled);

		String local_type_pri = getParam("local_type_pri", "ip");
		p.setProperty(key + "_local_type_pri", local_type_pri);
		String local_pri;
		// "reg" stores the typed address as is. Otherwise the address is assembled from four octet
		// fields by toIPAddrString.
		if("reg".equals(local_type_pri)){
			local_pri = getParam("local_pri", "");
		}
		else{
			local_pri = toIPAddrString(getParam("ipaddress1_pri", ""),
					getParam("ipaddress2_pri", ""),
					getParam("ipaddress3_pri", ""),
					getParam("ipaddress4_pri", ""));
		}
		p.setProperty(key + "_local_pri", local_pri);
		String local_phone_pri = getParam("local_phone_pri", "ip");
		p.setProperty(key + "_local_phone_pri", local_phone_pri);
		String local_port_pri = getParam("local_port_pri", "");
		p.setProperty(key + "_local_port_pri", local_port_pri);

		String local_type_sec = getParam("local_type_sec", "ip");
		p.setProperty(key + "_local_type_sec", local_type_sec);
		String local_sec;
		if("reg".equals(local_type_sec)){
			local_sec = getParam("local_sec", "");
		}
		else{
			local_sec = toIPAddrString(getParam("ipaddress1_sec", ""),
					getParam("ipaddress2_sec", ""),
					getParam("ipaddress3_sec", ""),
					getParam("ipaddress4_sec", ""));
		}		
		p.setProperty(key + "_local_sec", local_sec);
		String local_phone_sec = getParam("local_phone_sec", "ip");
		p.setProperty(key + "_local_phone_sec", local_phone_sec);
		String local_port_sec = getParam("local_port_sec", "");
		p.setProperty(key + "_local_port_sec", local_port_sec);

		String linecount = getParam("linecount", "1");
		p.setProperty(key + "_linecount", linecount);

		String user = getParam("user", "");
		p.setProperty(key + "_user", user);

		// A missing or masked password keeps the stored one. That stored value is also what the
		// route receives.
		String password = getParam("password", null);
		if(!DISP_PW.equals(password) && password != null){
			p.setProperty(key + "_password", password);			
		}
		else{
			password = p.getProperty(key + "_password", "");
		}
		if(password == null){
			password = "";
		}

		String acount = getParam("acount", "");
		p.setProperty(key + "_acount", acount);
		String dialin = getParam("dialin", "");
		p.setProperty(key + "_dialin", dialin);
		// Blank or non-numeric input is stored as the toInt fallback: -1, 500 or 0.
		String timeout = "" + StringUtil.toInt(getParam("timeout", ""), -1);
		p.setProperty(key + "_timeout", timeout);
		String errorcode = "" + StringUtil.toInt(getParam("errorcode", ""), 500);
		p.setProperty(key + "_errorcode", errorcode);
		String recovery = "" + StringUtil.toInt(getParam("recovery", ""), 0);
		p.setProperty(key + "_recovery", recovery);
		String register = getParam("register", "true");
		p.setProperty(key + "_register", register);

		// route entry fields for the ITSP route
		String[] v = new String[15];
		PbxRoute.initValHeader(v);
		// Slot 0 is "1" when enabled and "0" when disabled. Slots 2 and 6 hold the number, 3 the
		// password, 7 the user, 8 the line count, 9 acount and 10 dialin. Slot 11 is ">" whenever
		// register is not "true".
		v[2] = no;
		v[0] = !"true".equals(disabled) ? "1" : "0";
		v[3] = password;
		v[6] = no;
		v[7] = user;
		v[8] = linecount;
		v[9] = acount;
		v[10] = dialin;
		v[11] = "true".equals(register) ? "" : ">";
		
		// route entry fields for the local route
		String routename = p.getProperty("itsp_type", GwItsp.DEFAULT_TYPE);
		String[] vlocal = new String[18];
		PbxRoute.initValHeader(vlocal);
		vlocal[2] = no;
		vlocal[0] = !"true".equals(disabled) ? "1" : "0";
		vlocal[6] = no;
		
		// In "reg" mode the address goes to slot 8 (11 for secondary) and the IP and port slots
		// stay empty. In IP mode the address goes to slot 7 (10) and ":"+port to slot 9 (12), e.g.
		// ":5060". Slot 16 (17) is set only for a webrtc phone in reg mode.
		if("reg".equals(local_type_pri)){
			vlocal[7] = "";
			vlocal[8] = local_pri;
			vlocal[9] = "";
			vlocal[16] = "webrtc".equals(local_phone_pri) ? "&webrtc=true," : "";
		}
		else{
			vlocal[7] = local_pri;
			vlocal[8] = "";
			vlocal[9] = ":" + local_port_pri;
			vlocal[16] = "";
		}
		if("reg".equals(local_type_sec)){
			vlocal[10] = "";
			vlocal[11] = local_sec;
			vlocal[12] = "";
			vlocal[17] = "webrtc".equals(local_phone_sec) ? "&webrtc=true," : "";
		}
		else{
			vlocal[10] = local_sec;
			vlocal[11] = "";
			vlocal[12] = ":" + local_port_sec;
			vlocal[17] = "";
		}
		vlocal[13] = timeout;
		vlocal[14] = errorcode;
		vlocal[15] = recovery;

		try{
			// The ITSP route is updated before the local route, so a failure in the second call
			// leaves the first already applied while the properties file is not saved.
			uipl.updateRouteVariables(routename, true, v, false);
			uipl.updateRouteVariables(LOCAL_ROUTENAME, false, vlocal, false);

			return p;
		}
		catch(Exception e){
			Dump.out.error("", e);
			message = "エラーが発生しました。" + e.getMessage();
		}
		return null;
	}

	public boolean back() throws IOException{
		go("pbxadmin.gw.GwPstn");
		return false;
	}

	public void save() throws IOException{
		Properties p = UserManager.faccess.loadPropertiesNullIfNotExist(propertiespath);
		p = makePropFromParam(p);
		if(p != null){
			UserManager.faccess.saveProperties(propertiespath, p, "");
			generateIpaddrs(p);
			message = messageSaved();
		}
	}

	public static void generateIpaddrs(Properties p) throws IOException{
		int count = 1;
		String str = "";
		while(true){
			String val = p.getProperty("gw_pstn" + count + "_local_type_pri");
			if(null == val){
				break;
			}
			if("ip".equals(val)){
				str += ("".equals(str) ? "" : ",") + p.getProperty("gw_pstn" + count + "_local_pri");
			}
			if("ip".equals(p.getProperty("gw_pstn" + count + "_local_type_sec"))){
				str += ("".equals(str) ? "" : ",") + p.getProperty("gw_pstn" + count + "_local_sec");
			}
			count++;
		}
		String dirpath = Dirs.SIPSV_SETTING_ROOT;
		String path = dirpath + "/userconfig.properties";
		Properties upro = SipAdminBase.getCurrentUserConfigProperties();
		upro.setProperty("itspgw.ipaddrs", str);
		UserManager.faccess.saveProperties(path, upro, "ITSP-GW");
		try{
			// send command to set environment variable to the pbx
			SipAdminBase.sendCommandAsync("env", "0 itspgw.ipaddrs " + ("".equals(str) ? "-" : str), null);
		}
		catch(Exception e){
		}
	}
}
