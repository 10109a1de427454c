/*
 * Serves the SA-only page for backing up and restoring PBX settings and for shutting the server
 * down. exec checks access, sends other users to a list page and shows any pending message. It
 * then runs the requested operation under SipAdminBase.updateLock: sd_both (shutdown with an
 * active-session warning), restore (from an uploaded file) or backup (a temporary archive sent as
 * a download). When sipserver_inside is set, restore and backup close the embedded database first
 * and reinitialise it afterwards. Any uploaded temporary file is deleted on every exit from exec.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sipadmin.web.Manage;
import com.galvetix.util.FileUtil;
import com.galvetix.util.HttpUtil;
import com.galvetix.web.FileData;

import java.io.File;
import java.io.IOException;

// PBXのバックアップ・リストア、及び、サーバー停止 backup, restore, and shutdown server
public class PbxManage extends PbxAdminBase {

    /**
     * Becomes 1 once the active-session warning has been shown; the page sends it back as the
     * warned parameter, so the next shutdown request goes ahead.
     */
    public int warned = 0;

    public int sessioncount = 0;
    /**
     * The selected tab, taken from the page parameter; getMenu turns it into "pbx_" plus its
     * value.
     */
    public String page = "backup";

    public static String DL_CONTENTTYPE = "application/octet-stream";

    public String INVALID_FILE() {
        return getMessage("com.galvetix.pbxadmin.web.PbxManage.INVALID_FILE");
    }

    public String RESTORE_NOTE() {
        return getMessage("com.galvetix.pbxadmin.web.PbxManage.RESTORE_NOTE");
    }

    public String NOT_FOR_EVAL() {
        return getMessage("com.galvetix.pbxadmin.web.PbxManage.NOT_FOR_EVAL");
    }

    public String ACTIVE_SESSIONS() {
        return getMessage("com.galvetix.pbxadmin.web.PbxManage.ACTIVE_SESSIONS");
    }

    public PbxManage() {
        super();
        setCheckScope("adminscope");
        setCheckScope("userscope");

        // for backup / restore.
        topic_number = 340;
    }

    public void init() {
        super.init();
    }

    protected boolean exec() throws IOException {
        // A failed access check returns false, so no page is rendered for this request.
        if (false == checkAccess((short) 0)) {
            return false;
        }

        // SA以外のユーザーだったら、ユーザー表示ページに挙動する。
        // Users other than SA are taken to the user display page.
        if (!isSA()) {
            if (UserManager.TNT) {
                go("pbxadmin.web.PbxTenantList");
            } else {
                go("pbxadmin.web.PbxUserList");
            }
            return false;
        }

        clearProcessTenantParam();

        // 自動認証の失敗、ライセンス切れなどの場合、
        // 対応するエラーメッセージを表示する。
        // Failed with auto-authentication and licence has expired, then show error messages.
        if (message.length() > 0) {
            return true;
        }

        // システムからのメッセージがある場合、
        // 該当メッセージをセットする。
        // Set relevant error message when server sent a message.
        if (systemmessage.length() > 0) {
            message = systemmessage;
            return true;
        }

        try {
            page = getParam("page", "backup");
            String action = getParam("operation", "");
            boolean vmail = ("on".equals(getParam("saveVmail", "false")));

            // Holding the shared update lock keeps shutdown, restore and backup from overlapping
            // with other updates that use it.
            synchronized (SipAdminBase.updateLock) {
                if ("sd_both".equals(action)) {
                    sessioncount = ssBean.sessioncount();
                    if (getParam("warned", "0").equals("1")) {
                        warned = 1;
                    }
                    // For example, with 3 active sessions and warned 0, the message ends in 3,
                    // warned becomes 1 and the page is shown; a resubmit carrying warned=1 stops
                    // everything.
                    if (sessioncount > 0 && warned == 0) {
                        message = ACTIVE_SESSIONS() + sessioncount;
                        warned = 1;
                        return true;
                    } else {
                        stopAll(false);
                        SipAdminBase.stopServer(false);
                        warned = 0;
                        return true;
                    }
                }

                // サーバーが起動しているか、サービング状態の場合は処理をスキップする。
                if (SipAdminBase.isServerActive() || isServiceActive() || action.equals("")) {
                    return true;
                }

                if ("restore".equals(action)) {
                    if (UserManager.isEvalVersion() && PN.startsWith("Galvetix")) {
                        message = NOT_FOR_EVAL();
                        return true;
                    }

                    // A missing upload and a failed or throwing restore all end in the same
                    // invalid-file message.
                    FileData fd = getFileDataParam("uploadfile", null);
                    if (fd == null) {
                        message = INVALID_FILE();
                        return true;
                    }

                    File file = fd.getFile();
                    try {
                        if (sipserver_inside) {
                            SipAdminBase.closeDB();
                        }
                        boolean success = ManageUtil.restore(file, this);
                        if (false == success) {
                            message = INVALID_FILE();
                        }
                    } catch (Exception e) {
                        Dump.out.error("", e);
                        message = INVALID_FILE();
                    } finally {
                        if (sipserver_inside) {
                            // bInitDb is reset before initProperties and initDatabase, and the
                            // user manager is reloaded even after a failed restore.
                            SipAdminBase.bInitDb = false;
                            try {
                                Thread.sleep(Manage.SLEEP_BEFORE_STARTDB);
                            } catch (Exception ee) {}
                            SipAdminBase.initProperties();
                            SipAdminBase.initDatabase();
                        }
                        initUserManager(true);
                    }
                } // 現在の設定をダウンロードする。
                // Download the current settings.
                else if ("backup".equals(action)) {
                    try {
                        if (sipserver_inside) {
                            SipAdminBase.closeDB();
                        }

                        // Creates an empty temporary file.
                        File zip = File.createTempFile("pbx", ".sst", UserManager.getTempDir());
                        if (zip == null) {
                            Dump.out.error("Could not create temp file. dir=" + UserManager.getTempDir());
                            return true;
                        }

                        try {
                            ManageUtil.backup(zip, vmail);

                            // Performs a thread sleep immediately preceding the database is initialized.
                            try {
                                Thread.sleep(Manage.SLEEP_BEFORE_STARTDB);
                            } catch (Exception ee) {}

                            // The archive is written straight to the response, so false is
                            // returned to skip page rendering; the temp file is deleted in the
                            // inner finally afterwards.
                            HttpUtil.downloaded(this.getResponse(), zip, zip.getName(), DL_CONTENTTYPE);
                            return false;
                        } finally {
                            zip.delete();
                        }
                    } finally {
                        if (sipserver_inside) {
                            SipAdminBase.bInitDb = false;
                            SipAdminBase.initProperties();
                            SipAdminBase.initDatabase();
                        }
                        // Empties the zip temporary directory after every backup attempt, whether
                        // it succeeded or not.
                        FileUtil.makeEmptyDir(new File(getZipTempDir()));
                    }
                }
            }
        } finally {
            // リクエストに保存されている tmpにファイルの存在する場合は、
            // 削除する。
            FileData fd = getFileDataParam("uploadfile", null);
            if (fd != null) {
                File file = fd.getFile();
                if (file != null) {
                    file.delete();
                }
            }
        }

        return true;
    }

    public String getMenu(int org) {
        // An org value of 1 selects the software menu; any other value gives "pbx_" plus the page,
        // such as "pbx_backup" by default.
        if (org == 1) {
            return "software";
        }
        return new StringBuilder().append("pbx_").append(page).toString();
    }
}
