/*
 * Picks the URL to return to after a reboot: eth1's static address, else eth0's, with the
 * request's port and application path. Without a usable address it falls back to "/<app name>".
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.pbx.common.UserManager;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class GwReboot extends GwBase{
	public String newurl = null;
	protected boolean exec() throws IOException{
		Properties p = UserManager.faccess.loadPropertiesNullIfNotExist(propertiespath);
		if(p == null){
			p = new Properties();
		}
		String contype = p.getProperty("eth1_contype", GwNetwork.CONTYPE_DEFAULT);
		String host = null;
		if("static".equals(contype)){
			host = p.getProperty("eth1_ipaddress");
			if(host != null && host.length() <= 7){//invalid
				host = null;
			}
		}
		if(host == null && "static".equals(p.getProperty("eth0_contype", GwNetwork.CONTYPE_DEFAULT))){
			host = p.getProperty("eth0_ipaddress");
			if(host != null && host.length() <= 7){//invalid
				host = null;
			}
		}
		if(host != null){
			HttpServletRequest req = getRequest();
			newurl = "http://" + host + ":" + req.getServerPort() + "/" + getAppName() + "/"; 
		}
		if(newurl == null){
			newurl = "/" + getAppName();
		}
		return true;
	}

}
