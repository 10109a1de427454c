/*
 * Guards the support information screen: it runs two access checks, sends non-SA users to the
 * tenant list in tenant mode or to the user list otherwise, and shows any pending message. It
 * loads no data of its own; getMenu names the menu entries.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;

import java.io.IOException;

/**
 * Pbxサポート情報の表示.
 * 
 */
public class PbxSupport extends PbxAdminBase {

    // リモートウェブポータル
    public static String REMOTEWEB_JS_ROOT_URL = "http://203.0.113.10:8070/remoteweb/js/client";

    // リモートウェブ クライアント起動URL
    public static String START_URL_SUFFIX = "bean=pbxadmin.web.PbxFrame&go=pbxadmin.web.PbxOption";

    public PbxSupport() {
    	setCheckScope("adminscope");  
    	setCheckScope("userscope");
    	}

    protected boolean exec() throws IOException {
    	
		// The level 2 check runs before the level 0 check, and failing either one returns false.
		if (false == checkAccess((short) 2)) {
			return false;
		}
		
        // アクセス権限チェック
        if (false == checkAccess((short) 0)) {
            return false;
        }

        // sysadmin 以外は一覧画面へ
        if (false == isSA()) {
            // In tenant mode non-SA users go to the tenant list, otherwise to the user list.
            if (UserManager.TNT) {
                go("pbxadmin.web.PbxTenantList");
            } else {
                go("pbxadmin.web.PbxUserList");
            }
            return false;
        }

        // 入力チェック.
        if (message.length() > 0) {
            // ここまでの message は、アクセス権チェックの結果であるから直接返す
            return true;
        }

        // サービスでのメッセージをタイトル表示
        if (systemmessage.length() > 0) {
            message = systemmessage;
            return true;
        }

        return true; // ok

    }

    @Override
    public String getMenu(int submenu) {
        // Submenu 1 gives "software"; every other number gives "pbx_support".
        if (submenu == 1) {
            return "software";
        }
        return "pbx_support";
    }
}
