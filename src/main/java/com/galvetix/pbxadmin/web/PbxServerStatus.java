/*
 * Gathers status text for the system status screen, which only SA users may see. exec picks the
 * target from the page parameter: "ms" means the media server and any other value means the PBX.
 * While the service is active, it stores the replies of an info command and of two x.infox
 * SystemInfoCommand queries in info, process and java; otherwise these stay empty. getMenu uses
 * the same page value to choose the menu entry.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbxadmin.PbxAdminBase;

import java.io.IOException;

public class PbxServerStatus extends PbxAdminBase {

    public static String ENCODE = "UTF8";

    // Status 表示する画面
    public String page = "pbx";

    // info コマンドの結果
    public String info = "";
    
    // サービスのプロセス情報
    public String process = "";
    
    // サービスのJAVA情報
    public String java = "";

    // エラーメッセージ
    public static String STR_ERROR_FILE_FORMAT = "Format Error.";

    public PbxServerStatus() {
        // Both admin and user scopes are registered for the access check.
        setCheckScope("adminscope");
        setCheckScope("userscope");
    }

    protected boolean exec() throws IOException {

        // アクセス権限チェック
        if (false == checkAccess((short) 0)) {
            return false;
        }

        // sysadmin のみ
        if (false == isSA()) {
            // Non-SA users are sent to the user list.
            go("pbxadmin.web.PbxUserList");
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


        this.getParam("operation", "");
        // page defaults to "pbx", and getMenu reads it later as well.
        page = this.getParam("page", "pbx");

        // サービスが動いている場合は、コマンドを実行して情報を取得する
        if (PbxAdminBase.isServiceActive()) {
            
            // for MS
            if ("ms".equals(page)) {
                // The media server receives the same three queries as the PBX, with ms.info in
                // place of pbx.info.
                info = sendCommandToMediaServer("ms.info", "");
                process = sendCommandToMediaServer("x.infox", "com.galvetix.admintool.system.SystemInfoCommand process");
                java = sendCommandToMediaServer("x.infox", "com.galvetix.admintool.system.SystemInfoCommand java");
            	
            // else for PBX
            } else {
                info = sendCommandToPbx("pbx.info", "");
                process = sendCommandToPbx("x.infox", "com.galvetix.admintool.system.SystemInfoCommand process");
                java = sendCommandToPbx("x.infox", "com.galvetix.admintool.system.SystemInfoCommand java");
            }
        }

        return true; // ok
    }


    @Override
    public String getMenu(int submenu) {
        // Submenu 1 always gives "status"; any other number gives ms_status or pbx_status,
        // depending on page.
        switch (submenu) {
        case 1:
            return "status";
        default:
            // 画面ごとにメニューを切り替える
            if ("ms".equals(page)) {
                return "ms_status";
            } else {
                return "pbx_status";
            }
        }
    }
}
