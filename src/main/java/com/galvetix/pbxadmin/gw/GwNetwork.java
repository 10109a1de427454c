/*
 * Edits the gateway's two Ethernet interfaces. read() loads the eth0/eth1 settings and the ITSP
 * type into EtherInfo fields. save() builds the settings from four-part address form fields,
 * stores them in the page's properties file and hands them to updateSettings. updateSettings
 * rewrites ifcfg-eth0 and ifcfg-eth1 through a temporary directory and records the interface
 * addresses in userconfig.properties. exec dispatches "save" (save, re-read and set the message)
 * and "save_restart" (save, restart, then go to the reboot page).
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.sipadmin.Dirs;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.FileUtil;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class GwNetwork extends GwMain{
	public static String INTERFACES_DIR = "/etc/sysconfig/network-scripts";
	public static String INTERFACES_FILE = "ifcfg-eth";
	public static String RESOLV_CONF_DIR = "/etc";
	public static String RESOLV_CONF_FILE = "resolv.conf";
	public static String CONTYPE_DEFAULT = "static";
	/**
	 * Filled by read(); they keep the EtherInfo defaults until then.
	 */
	public EtherInfo eth0 = new EtherInfo();
	public EtherInfo eth1 = new EtherInfo();
	public boolean allow_reg_global = false;
	public String itsp_type;
	
	public void read() throws IOException{
		super.read();
		read(eth0, "eth0", p);
		read(eth1, "eth1", p);
		itsp_type = p.getProperty("itsp_type", GwItsp.DEFAULT_TYPE);
	}

	/**
	 * Copies the six <header>_ keys into info, e.g. header "eth0" reads eth0_contype and
	 * eth0_ipaddress. A missing connection type falls back to CONTYPE_DEFAULT and a missing
	 * address field to an empty string, so no field is left null.
	 */
	public static void read(EtherInfo info, String header, Properties p){
		info.contype = p.getProperty(header + "_contype", CONTYPE_DEFAULT);
		info.ipaddress = p.getProperty(header + "_ipaddress", "");
		info.subnetmask = p.getProperty(header + "_subnetmask", "");
		info.gateway = p.getProperty(header + "_gateway", "");
		info.dns1 = p.getProperty(header + "_dns1", "");
		info.dns2 = p.getProperty(header + "_dns2", "");
	}

	/**
	 * @param paramName paramName must not be null
	 */
	public String getIPAddressParam(String paramName){
		StringBuilder sb = new StringBuilder(15);
		for(int i=1; i<=4; i++){
			if(i != 1){
				sb.append('.');
			}
			sb.append(String.valueOf(StringUtil.toInt(getParam(paramName + i, "").trim(), 0)));
		}
		return sb.toString();
	}
	
	protected Properties makePropFromParam(Properties p){
		String key;
		if(p == null){
			p = new Properties();
		}
		
		// The ITSP type is taken from the loaded properties, not from the form. Type "ngn"
		// switches eth0 to dhcp, while eth1 is always static.
		String itsp_type = p.getProperty("itsp_type", GwItsp.DEFAULT_TYPE);
		
		for(int i=0; i<2; i++){
			if(i == 0 && "ngn".equals(itsp_type)){
				p.setProperty("eth" + i + "_contype", "dhcp"); 
			}
			else{
				p.setProperty("eth" + i + "_contype", "static"); 
			}		
			key = getIPAddressParam("eth" + i + "_ipaddress");
			p.setProperty("eth" + i + "_ipaddress", key);
			key = getIPAddressParam("eth" + i + "_subnetmask");
			p.setProperty("eth" + i + "_subnetmask", key);
			key = getIPAddressParam("eth" + i + "_gateway");
			p.setProperty("eth" + i + "_gateway", key);
			// The DNS form fields carry an extra underscore before the part index, e.g.
			// eth0_dns1_1..eth0_dns1_4. The stored key is eth0_dns1.
			key = getIPAddressParam("eth" + i + "_dns1_");
			p.setProperty("eth" + i + "_dns1", key);
			key = getIPAddressParam("eth" + i + "_dns2_");
			p.setProperty("eth" + i + "_dns2", key);
		}
		return p;
	}

	/**
	 * Builds both interfaces from pin, loads the two live ifcfg files and writes nothing unless
	 * the checks below pass. Only the ifcfg files and userconfig.properties are touched.
	 */
	public static void updateSettings(Properties pin) throws IOException{
		EtherInfo eth0 = new EtherInfo();
		EtherInfo eth1 = new EtherInfo();
		read(eth0, "eth0", pin);
		read(eth1, "eth1", pin);
		eth1.gateway = eth0.gateway;

		String interfaceFile1Path = INTERFACES_DIR + '/' + INTERFACES_FILE + '0';
		String interfaceFile2Path = INTERFACES_DIR + '/' + INTERFACES_FILE + '1';
		Properties p1 = UserManager.faccess.loadPropertiesNullIfNotExistInLock(interfaceFile1Path);
		Properties p2 = UserManager.faccess.loadPropertiesNullIfNotExistInLock(interfaceFile2Path);
		
		if(null != p1 && null != p2
		 && ((!"0.0.0.0".equals(eth0.ipaddress) || eth0.contype.equals("dhcp"))
		   && !"0.0.0.0".equals(eth1.ipaddress))){
			p1.setProperty("BOOTPROTO", eth0.contype);
			// Under dhcp the static keys are removed so the file keeps no old fixed address.
			if(eth0.contype.equals("dhcp")){
				p1.remove("IPADDR");
				p1.remove("NETMASK");
				p1.remove("GATEWAY");
				p1.remove("DNS1");
				p1.remove("DNS2");
			}
			else{
				p1.setProperty("IPADDR", eth0.ipaddress);
				p1.setProperty("NETMASK", eth0.subnetmask);
				p1.setProperty("GATEWAY", eth0.gateway);
				p1.setProperty("DNS1", eth0.dns1);
				p1.setProperty("DNS2", eth0.dns2);
			}
			p2.setProperty("BOOTPROTO", eth1.contype);
			p2.setProperty("IPADDR", eth1.ipaddress);
			p2.setProperty("NETMASK", eth1.subnetmask);		

			// Both files are first written to the temporary directory. The live files are then
			// deleted and replaced by copies of the temporary ones.
			String tmppath = getTemporaryDir() + '/' + INTERFACES_FILE;
			UserManager.faccess.saveProperties(tmppath + '0', p1, "Galvetix ITSP-GW");
			UserManager.faccess.saveProperties(tmppath + '1', p2, "Galvetix ITSP-GW");
			File f1 = new File(interfaceFile1Path);
			File f2 = new File(interfaceFile2Path);
			f1.delete();
			f2.delete();
			File tmp1 = new File(tmppath + '0');
			File tmp2 = new File(tmppath + '1');
			FileUtil.copy(tmp1, f1);
			FileUtil.copy(tmp2, f2);
			
			// ipaddressをユーザーコンフィグに書く
			Properties upro = SipAdminBase.getCurrentUserConfigProperties();
			// For "ngn", eth0 is on dhcp, so the net1 interface entry is removed instead of set to
			// the form address.
			if(!pin.getProperty("itsp_type", GwItsp.DEFAULT_TYPE).equals("ngn")){
				upro.setProperty("net.net1.interface", eth0.ipaddress);
			}
			else{
				upro.remove("net.net1.interface");
			}
			upro.setProperty("net.net2.interface", eth1.ipaddress);
			String dirpath = Dirs.SIPSV_SETTING_ROOT;
			String path = dirpath + "/userconfig.properties";
			UserManager.faccess.saveProperties(path, upro, "ITSP-GW");
		}
	}
	
	/**
	 * Loads the existing file, which may be absent, and merges the form values into it. The
	 * properties are saved first, then applied to the interface files.
	 */
	public void save() throws IOException{
		Properties p = UserManager.faccess.loadPropertiesNullIfNotExist(propertiespath);
		p = makePropFromParam(p);
		if(p != null){
			UserManager.faccess.saveProperties(propertiespath, p, "");
			GwNetwork.updateSettings(p);
		}
	}

	/**
	 * "save_restart" ends on the reboot page and returns false. "save" re-reads so the fields show
	 * what was stored. Other operations go to the superclass.
	 */
	protected boolean exec(String op) throws IOException{
		if("save_restart".equals(op)){
			save();
			restart();
			go("pbxadmin.gw.GwReboot");
			return false;
		}
		else if("save".equals(op)){
			save();
			read();
			message = messageSaved();
			return true;
		}
		else{
			return super.exec(op);
		}
	}

	public String messageSaved(){
		return "設定を保存しました。";
	}
	
	/**
	 * One interface's settings. The defaults match what read() uses for missing keys.
	 */
	public static class EtherInfo{
		public String contype = "static";
		public String ipaddress = "";
		public String subnetmask = "";
		public String gateway = "";
		public String dns1 = "";
		public String dns2 = "";
	}
}
