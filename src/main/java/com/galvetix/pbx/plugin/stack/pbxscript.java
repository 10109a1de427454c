/*
 * Runs a named tenant script through FwService.exec: the first parameter is the tenant, the second
 * the script name, and an optional third its JSON input, empty if absent. The result is returned
 * as text; any exception, including fewer than two parameters, gives "failed".
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;

/**
 * PbxScript service.
 *
 * Usage: sip exec -p pbxscript (tenantName) (ScriptName) (json string)
 */
public class pbxscript extends ManagementThread {

	@Override
	public String pluginMain(String[] params) throws Exception {

		try {

			String tenantName = params[0];
			String scriptName = params[1];
			String jsonString = "";

			if (params.length >= 3)
				jsonString = params[2];

			Object boolRet = FwService.getInstance().exec(tenantName, scriptName, jsonString) ;

			return (String.valueOf(boolRet)) ;

		} catch( Exception e){
			return "failed";
		}
	}
}
