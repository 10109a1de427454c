/*
 * Runs a named function through FwService.exec2 and returns its result as text.
 */
package com.galvetix.pbx.plugin.stack.ivr;

import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;

public class pbxfunc extends ManagementThread {

	public String pluginMain(String[] arg) throws Exception {
		
		String tenant=arg[0];
		String func_name=arg[1];
		String self_pluginname=arg[2];
		String str_id=arg[3];
		String param="";
		if (arg.length > 4) {
			param=arg[4];
		}
		// The optional fifth argument is split on commas by separateEscape into the parameter
		// array; without it an empty array is passed.
		String[] param2 = arg.length > 4 ? 
				StringUtilEx.separateEscape(param,",") : 
				StringUtil.EMPTY_STR_ARRAY;

		// The name splits at its last dot into class and function, e.g. a.b.run gives class a.b
		// and function run; a name without a dot is rejected.
		int ln=func_name.lastIndexOf('.');
		if (ln<0) {
			return "Error: Invalid function name:"+func_name;
		}
		String class_name=func_name.substring(0, ln);
		func_name=func_name.substring(ln+1);
		
		FwService servFw=FwService.getInstance();
		return String.valueOf(servFw.exec2(class_name, func_name, param2));
	}

}
