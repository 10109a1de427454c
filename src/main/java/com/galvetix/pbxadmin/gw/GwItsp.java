/*
 * Edits the ITSP gateway settings: provider type, IP address, domain and office. makePropFromParam
 * writes them into the page properties and into route variables through uipl, but returns null
 * when a type change is blocked by an existing outside-line number, so nothing is saved. save
 * writes the properties file, mirrors kddi types into the user config and sends env commands to
 * the server. read sets the type flags and, for ngn, loads host settings. bCouldNotChange links
 * the steps: when set, the unsaved input stays in p and read skips reloading the file.
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.sipadmin.Dirs;
import com.galvetix.sipadmin.SipAdminBase;

import java.io.IOException;
import java.util.Properties;

public class GwItsp extends GwMain {

	
	public static final String TYPE_NGN = "ngn";
	public static String DEFAULT_TYPE = TYPE_NGN;
	/**
	 * Selectable ITSP types; the first is the default used when none is stored or submitted.
	 */
	public static String[] ITSP = {TYPE_NGN, "kddi", "kddi_dialin", "fusion", "kvh", };
	
	public boolean bCouldNotChange = false;
	
	/**
	 * Set only when the type changes and no outside line is configured, so the old type's route
	 * variables are deleted before the new ones are written.
	 */
	protected String typeOld = null;
	
	public boolean kddi = false;
	public boolean ngn = false;
	public String ngn_server = "";
	public String ngn_domain = "";
	public String ngn_number = "";
	
	@Override
	protected Properties makePropFromParam(Properties p) {
		if (p == null) p = new Properties();
		
		String type = getParam("type", DEFAULT_TYPE);

		String oldType = p.getProperty("itsp_type", "");
		// Example: stored "ngn" and submitted "kddi" with gw_pstn1_number present sets the message
		// and bCouldNotChange; with it absent, typeOld becomes "ngn".
		if (0<=oldType.length() && !oldType.equals(type)) { 
			String routing = p.getProperty("gw_pstn1_number", null);
			if (null != routing) {
				message = "外線の設定が行われているので、ITSPタイプの変更はできません。";
				bCouldNotChange = true;
			} else {
				typeOld = oldType;
			}
		}
		p.setProperty("itsp_type", type);

		String ipaddr = getParam("ipaddr", "");
		p.setProperty("itsp_ipaddress", ipaddr);
		
		String domain = getParam("domain", "");
		p.setProperty("itsp_domain", domain);

		String office = getParam("office", "");
		p.setProperty("itsp_office", office);
		
		try {
			if (null != typeOld) {
				uipl.deleteRouteAllVariables(typeOld);
			}
			String[] opts = new String[15];
			// The header is filled with initValHeader's values first, so slots other than the
			// three overwritten below keep them.
			PbxRoute.initValHeader(opts);
			// route header slots: ip address, domain, office
			opts[6] = ipaddr;
			opts[7] = domain;
			opts[8] = office;
			
			uipl.updateRouteCommonVariables(type, opts);

		} catch (Exception e) {
			Dump.out.error("", e);
			message = "エラーが発生しました。"+e.getMessage();
			// Returning null on failure makes save skip writing the file and the user config.
			return null;
		}

		if (bCouldNotChange) {
			// Keeps the rejected input in this.p so the redisplayed form shows what was entered.
			this.p = p;
			return null;
		}
		return p;
	}


    public void save() throws IOException {
		Properties p = UserManager.faccess.loadPropertiesNullIfNotExist(this.propertiespath);

		p = makePropFromParam(p);

		if (null != p) {
			UserManager.faccess.saveProperties(this.propertiespath, p, "");

			Properties up = SipAdminBase.getCurrentUserConfigProperties();

			String ipaddr = p.getProperty("itsp_ipaddress", "");
			String type = p.getProperty("itsp_type", "");
			// Only types starting with "kddi" ("kddi", "kddi_dialin") get the itspgw keys; any
			// other type removes them.
			if (type.startsWith("kddi")) {
				up.setProperty("itspgw.type", type);
				up.setProperty("itspgw.address", ipaddr);
				up.setProperty("sipadmin.startup.param1", ipaddr);
			} else {
				up.remove("itspgw.type");
				up.remove("itspgw.address");
				up.remove("sipadmin.startup.param1");
			}
			final String path = Dirs.SIPSV_SETTING_ROOT+"/userconfig.properties";
			UserManager.faccess.saveProperties(path, up, "ITSP-GW");

			try {
				// Each command sends "0 key value", with "-" standing for an empty value;
				// exceptions are ignored so the saved message is still set.
				SipAdminBase.sendCommandAsync("env", "0 itspgw.type "+("".equals(type)?"-":type), null);
				SipAdminBase.sendCommandAsync("env", "0 itspgw.address "+("".equals(ipaddr)?"-":ipaddr), null);
				SipAdminBase.sendCommandAsync("env", "0 sipadmin.startup.param1 "+("".equals(ipaddr)?"-":ipaddr), null);
			} catch (Exception ex) {
			}
			
			message = messageSaved();
		}
    }
    
    
    public void read() throws IOException {
		if (!bCouldNotChange) {
			super.read();
		}
		
		String type = p.getProperty("itsp_type", DEFAULT_TYPE);
		// kddi covers both kddi types, while ngn is true only for the exact type "ngn".
		kddi = type.startsWith("kddi");
		ngn = type.equals("ngn");
		
		if (ngn) {
			ngn_server = PbxAdminBase.ngnHostConfig.getProperty("ngn.server", this.currentprop);
			// Missing host settings become empty strings for display.
			ngn_server = null!=ngn_server?ngn_server:"";
			ngn_domain = PbxAdminBase.ngnHostConfig.getProperty("ngn.domain", this.currentprop);
			ngn_domain = null!=ngn_domain?ngn_domain:"";
			ngn_number = PbxAdminBase.ngnHostConfig.getProperty("ngn.number", this.currentprop);
			ngn_number = null!=ngn_number?ngn_number:"";
		}
	}
	
	public String getType() {
		return p.getProperty("itsp_type", DEFAULT_TYPE);
	}

	public String getIPAddress() {
		return p.getProperty("itsp_ipaddress", "");
	}
	
	public String getDomain() {
		return p.getProperty("itsp_domain", "");
	}

	public String getOffice() {
		return p.getProperty("itsp_office", "");
	}

}
