/*
 * Builds the paged list of AR definitions for the admin screen. exec checks access and menu rights
 * and runs at most one rename, copy, delete or hide-toggle operation named by the request. Then,
 * unless an earlier check returned, it calls readRoutes, which loads one page of Route entries,
 * the gval values and, when the PBX service is active, a map of running ARS info. The
 * hide-disabled choice is kept between requests in the session value bHideDisabledRoute:
 * togglehide writes it and readRoutes reads it back. Rename, copy and delete end by sending
 * UserManager.updatedNotify messages so the runtime learns of the change.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.util.CharUtilEx;
import com.galvetix.util.IntCounter;
import com.galvetix.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * AR定義リスト.
 * 
 *  
 */
public class PbxRouteList extends PbxRoute {

    // 一画面で最大表示数
    public static int COUNT_LIST = 20;

    // 値のコピーフラグ
    public static boolean COPY_VAL = false;
    
    // 表示するAR定義の情報
    public Route[] route;

    // PbxServer の実行ARS情報のマップ
    public HashMap hRunningInfo = null;

    // gval の値
    public String[] gval;
    
    // ステータスが Disabled のものを表示しない
    public boolean bHideDisabled = true;
    
    // PBX が動いているかこの変数でわかります。
    public boolean bActive = false;

    // ARS 検索文字列
    public String filter = "";
    
    // 検索タイプ
    public short filterType = 0;
    
    // 現在の表示開始位置
    public int offset = 0;
    
    // 表示するARSの総数
    public int total = 0;

    /**
     * <p>
     * Constructor
     * </p>
     *  
     */
    public PbxRouteList() {
        // exec replaces this with 70 once the access and menu checks have passed.
        topic_number = 80;
    }

    /**
     * <p>
     * process method.
     * </p>
     * <div>管理画面の表示処理を行う。</div>
     * 
     * @return boolean
     * @exception IOException
     */
    protected boolean exec() throws IOException {

        // アクセス権限チェック.
        if (false == checkAccess((short) 0)) {
            // A failed access check stops here before any operation or data loading.
            return false;
        }
        // check menu available
        if (false == isSA()) {
            // Non-SA users are sent to the user list unless the menu.ars property is exactly "0";
            // a missing property defaults to "1" and so also redirects.
            if (false == "0".equals(currentprop.getProperty("menu.ars", "1"))) {
                go("pbxadmin.web.PbxUserList");
                return false;
            }
        }

        // テナントパラメータのクリア
        clearProcessTenantParam();
        
        // Set MID
        topic_number = 70;
        // 入力チェック.
        if (message.length() > 0) {
            // A message already set at this point ends processing and is shown as is, so no
            // operation runs and no routes are read.
            return true;
        }

        // サービスでのメッセージをタイトル表示
        if (systemmessage.length() > 0) {
            // A service message takes the place of the normal screen content.
            message = systemmessage;
            return true;
        }

        // Otherwise the message comes from the request's message parameter, empty when absent, and
        // is shown together with the list.
        message = getParam("message", "");
        
        // 表示用にPbxServer が動いていかをフラグに設定する
        if (isServiceActive()) {
            // bActive is only set here; runningInfo reads it to decide whether to query the PBX at
            // all.
            bActive = true;
        }

        // 各種機能の切り分け
        String strOperation = getParam("operation", null);
        String strName = getParam("name", null);
        
        // edit_gval forwards to PbxRouteVEdit and returns false without reading the list.
        if ("edit_gval".equals(strOperation)) {
            // to ars settings editing
            go("pbxadmin.web.PbxRouteVEdit");
            return false;
        } else if ("togglehide".equals(strOperation)) {
            // display/omit ARS
            bHideDisabled = getParam("checkhide", "false").equals("true");
            // skip to first row.
            setParam("offset", "0");
            // Stored in the session because readRoutes reads bHideDisabled back from there and
            // overwrites the value just parsed; offset is reset to 0 so the changed list starts on
            // its first page.
            setSessionValue("bHideDisabledRoute", Boolean.toString(bHideDisabled));
        } else if (!"toggleinfo".equals(strOperation)) {
            // Apart from toggleinfo, which changes nothing here, rename, delete and copy act on
            // the route given by the name parameter; any other value just reloads the list.
            if ("rename".equals(strOperation)) {
                // 名前の変更操作
                renameOrCopy(strName, false);
            } else if ("delete".equals(strOperation)) {
                // 削除操作
                delete(strName);
            } else if ("copy".equals(strOperation)) {
                // 複製作成操作
                renameOrCopy(strName, true);
            }
        }

        // 画面表示用設定値を読み込む
        readRoutes();

        // Reached after every operation, with route, total, gval and hRunningInfo ready for
        // display.
        return true; // ok
    }

    /**
     * <p>
     * 実行ARS情報取得
     * </p>
     *  
     */
    private void runningInfo() {

        // The PBX is only asked while exec found the service active; otherwise hRunningInfo stays
        // null.
        if (bActive) {
            // 実行ARS情報取得
            String res = this.sendCommandToPbx("ars_info", "");
            // A reply starting with Unknown is shown as the message and hRunningInfo is left
            // unset.
            if (res.startsWith("Unknown")) {
                message = res;
                return;
            } else {
                // 実行ARS情報をmapに格納する
                String[] sa = StringUtil.separateToArrayWithTrimAndExcludeEmpty(res, "\n");
                hRunningInfo = new HashMap(sa.length);
                // Each reply line is stored whole, keyed by what StringUtil.getLeft returns for
                // the comma separator; walking backwards means that for duplicate keys the first
                // line of the reply is put last and wins.
                for (int i = sa.length - 1; i >= 0; i--) {
                    hRunningInfo.put(StringUtil.getLeft(sa[i], ","), sa[i]);
                }

            }
        }
    }

    /**
     * <p>
     * 設定値の読み込み
     * </p>
     * <div>
     * Route の設定値と、gval、実行ARSの情報を読み込む。
     * </div>
     *  
     */
    private void readRoutes() throws IOException {
        // "全表示"設定を前回の状態にする
        bHideDisabled = "true".equals((String) getSessionValue("bHideDisabledRoute"));

        // 入力画面から送信されたパラメータを随時分析・ロードします。

        // 検索ワード
        filter = getParam("filter", "");

        // 検索タイプ
        filterType = StringUtil.toShort(getParam("filterType", "10"), (short) 10);

        // 検索項目のオフセット
        offset = StringUtil.toInt(getParam("offset", "0"), 0);

        // 表示するARSの総数を直接渡す代わりの入れ物
        IntCounter ref_total = new IntCounter();

        // ARS の情報を読み込む
        route = getRoutes(false, bHideDisabled, filter, filterType, offset, COUNT_LIST, ref_total);
        // getRoutes returns only the current page, so the number of all matching routes comes back
        // through the IntCounter.
        total = ref_total.count;

        // 表示オフセットに該当するARSがなくなった場合、総数を下回るまでオフセットを一画面分ずつ戻す
        boolean retry = false;
        // When a page past the end comes back empty, offset is stepped back by COUNT_LIST while it
        // is not below total: with offset 40 and total 35, one step gives 20 and the loop stops
        // there.
        if (offset > 0 && route.length == 0) {
            while (total <= offset) {
                offset -= COUNT_LIST;
                retry = true;
            }
        }

        // オフセットが変わった場合は、再度読み込む
        if (retry) {
            // The second read uses the corrected offset and the same filter and hide settings.
            route = getRoutes(false, bHideDisabled, filter, filterType, offset, COUNT_LIST,
                    ref_total);
        }

        // gval を読み込む
        gval = getGval();

        // 実行ARSの一覧を取得する
        runningInfo();

    }

    /**
     * <p>
     * 名前の変更・複製
     * </p>
     * 
     * @param strName
     *            元の名前
     * @param ccopy
     *            複製フラグ
     * @exception IOException
     */
    private void renameOrCopy(String strName, boolean ccopy) throws IOException {

        // Without a source name nothing can be renamed or copied, so a failure message is set.
        if (strName == null || strName.length() == 0) {
            message = OPERATION_FAILED();
            return;
        }

        // 新しい名前
        String strDstName = getParam("newname", null);

        // 入力チェック
        if (false == checkname(strDstName)) {
            // The new name comes from the newname parameter and must pass checkname.
            message = OPERATION_FAILED();
            return;
        }

        // 名前に変更が無い場合はOKとする
        if (strName.equals(strDstName)) {
            // Keeping the same name is treated as success and sets no message.
            return;
        }

        try {
            // renameOrCopyRoute returns 1 for failure and 2 when the target name is already taken;
            // any other value is treated as success.
            switch (renameOrCopyRoute(strName, strDstName, ccopy, COPY_VAL)) {
            case 1:
                message = OPERATION_FAILED();
                break;
            case 2:
                message = ENTRY_EXIST();
                break;
            default:
                // A rename tells the runtime to drop the .properties, .text and .cf entries of the
                // old name and to load those of the new name; a copy only announces .properties
                // and .cf of the new name.
                if (false == ccopy) {
                    // 以前の情報
                    UserManager.updatedNotify("d-a," + strName + ",.properties");
                    UserManager.updatedNotify("d-a," + strName + ",.text");
                    UserManager.updatedNotify("d-a," + strName + ",.cf");
                    // 新しい情報
                    UserManager.updatedNotify("u-a," + strDstName + ",.properties");
                    UserManager.updatedNotify("u-a," + strDstName + ",.text");
                    UserManager.updatedNotify("u-a," + strDstName + ",.cf");
                } else {
                    // 新しい情報だけ
                    UserManager.updatedNotify("u-a," + strDstName + ",.properties");
                    UserManager.updatedNotify("u-a," + strDstName + ",.cf");
                }
                break;
            }
        } catch (Exception ex) {
            // Any exception from the rename or the notifications is logged and reported as a
            // generic error instead of propagating.
            Dump.out.error("", ex);
            message = EXITSTR_OTHER_ERROR();
        }
    }

    /**
     * <p>
     * チェックメソッド
     * </p>
     * <div>名前が空でなく、使用可能な文字だけで構成されているかをチェックする。
     * </div>
     * 
     * @param routename
     * @return boolean
     */
    public boolean checkname(String routename) {

        // An empty name is rejected before the character check.
        if ((routename.length() == 0)) {
            return false;
        }

        // Any character that CharUtilEx's check refuses rejects the whole name.
        if (false == CharUtilEx.isHalfLetterOrDigitOrUnderScoreOrSpaceOrHyphenOrDot(routename)) {
            return false;
        }

        return true;
    }

    /**
     * <p>
     * ARS 削除
     * </p>
     * <div>
     * 引数に与えられたAR定義の名前で検索し削除する。<br>
     * 引数が空の場合は失敗メッセージを設定する。
     * </div>
     * 
     * @param name
     * @exception IOException
     */
    private void delete(String name) throws IOException {

        if (name == null || name.length() == 0) {
            message = OPERATION_FAILED();
            return;
        }

        // After deletion the runtime is told to drop the same three suffixes that a rename removes
        // for the old name.
        deleteRoute(name);

        // ランタイムにarsも削除
        UserManager.updatedNotify("d-a," + name + ",.properties");
        UserManager.updatedNotify("d-a," + name + ",.text");
        UserManager.updatedNotify("d-a," + name + ",.cf");
    }
}
