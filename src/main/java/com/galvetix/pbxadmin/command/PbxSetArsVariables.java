/*
 * Sets one column in the ARS variable rows of a route: every row whose selected column matches a
 * pattern gets a value written to a target column, and each such row is merged and saved.
 * Parameters fall back to setars.* entries in the user config properties. Afterwards a change
 * notice is sent and, when update is true, the rules are applied.
 */
package com.galvetix.pbxadmin.command;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.pbxadmin.web.PbxRouteEdit;
import com.galvetix.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

public class PbxSetArsVariables extends PbxAdminBase {

	public String doCommand(String cmd, String param) throws IOException {
		return doCommand(cmd, param, null);
	}
	public String doCommand(String cmd, String param, String body) throws IOException {
		return sendCommandToPbx(cmd, param, body);
	}

	protected boolean exec() throws IOException {
        // Only callers lacking both the admin scope and a matching address get 404.
        if (
            hasScope("adminscope") == false &&
            false == matchClientIP(getRequest().getRemoteAddr())
            ) {
            sendError(404);
            return false;
        }

        // ローカル設定読み込み
		Properties p = UserManager.faccess.loadPropertiesNullIfNotExist(getUserConfigPropertiesFileName());
		// A missing config file leaves every parameter without a stored default.
		if(p == null)
			p = new Properties();

       	String routename = getParam("routename", p.getProperty("setars.routename"));	// 対象ルート名
       	// Both indexes use 1 as the fallback when neither source gives a number; the default
       	// pattern ^.*$ matches any cell.
       	int selectindex = StringUtil.toInt(getParam("selectindex", p.getProperty("setars.selectindex")),1);				// 検索index
       	String pattern = getParam("pattern", p.getProperty("setars.pattern","^.*$"));		// 条件式 ^.*$	ars用なので普通は正規表現
       	int setindex = StringUtil.toInt(getParam("setindex", p.getProperty("setars.setindex")),1);					// 設定index
       	// value has no stored default.
       	String value = getParam("value");				// 設定変数
       	boolean update = "true".equals(getParam("update", p.getProperty("setars.update")));

       	// 引き渡し: the route's value rows; the indexes count their columns from 1 (3 name, 7 = &v1)
       	String arsvar[][] = PbxRoute.getVals(routename, false);
       	for(int i=0; i<arsvar.length; i++) {
       		// Rows too short to hold the select column are skipped, and String.matches needs the
       		// whole cell to match; selectindex 1 tests cell 0.
       		if(arsvar[i].length < selectindex || !arsvar[i][selectindex-1].matches(pattern))
       			continue;
       		if(arsvar[i].length >= setindex) {	// 設定値に届いているのでここだけ
       			arsvar[i][setindex-1] = value;
       		}else{	// 届いていないので新しくする。
     			// A 4-cell row with setindex 7 becomes 7 cells: cells 0 to 3 are copied, 4 and 5
     			// stay null, and value goes into 6.
     			String w[] = new String[setindex];
       			for(int j=0; j<arsvar[i].length; j++) {
       				w[j] = arsvar[i][j];
       			}
       			arsvar[i] = w;
       			arsvar[i][setindex-1] = value;
       		}
       		// Only matching rows are saved, one call per row.
       		PbxRoute.mergeAndSaveOneVal(routename, arsvar[i], false, false, false, false);
       	}
       	// The notice is sent even when no row matched.
       	UserManager.updatedNotify("u-a," + routename + ",.txt");

       	if(update == true)
       		PbxRouteEdit.applyrulesEx();

		Writer w = getWriter();
		w.write("OK");
		w.flush();
		w.close();

		return false;
	}

}
