/*
 * Runs one-time startup for the PBX admin web app: sets SIP admin flags, picks single or multi
 * instance from the context path, then initializes PbxAdminBase.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.util.ReflectUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.web.GateServlet;

public class PbxInitializer
{
	public static boolean bInit = false;

	public static void initialize(GateServlet servlet)
	{
		if (bInit) return;
		bInit = true;
		
		try { ReflectUtil.setStaticField(System.getProperties(), true); } catch (Exception  e) { }

		SipAdminBase.startauto = false;
		SipAdminBase.bPbx = true;
		
		int instance = 1;
		boolean multi = false;
		String wk = servlet.getServletConfig().getServletContext().getRealPath("");
		// A path ending in pbx is the single default; pbx followed by a positive number, such as
		// pbx2, selects multi instance 2.
		if (wk.endsWith("pbx")) {
			SipAdminBase.initApp();	// single instance (default)
		} else {
			int i = wk.lastIndexOf("pbx");
			if (i > 0 && (instance = StringUtil.toInt(wk.substring(i + 3), 0)) > 0) {
				multi = true;		// multi instance
			} else {
				SipAdminBase.initApp();	// single instance
			}
		}
		// PBX 初期化
		new PbxAdminBase().initApp(multi, instance);
	}
        
}
