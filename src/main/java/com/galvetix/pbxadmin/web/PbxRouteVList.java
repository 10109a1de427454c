/*
 * Shows and edits the values of one AR definition, named by the routename request parameter. exec
 * splits requests by the operation parameter: values starting with "~" take the ajax path, which
 * answers with JSON, and all others take execDefault. execDefault forwards edit operations to
 * PbxRouteVEdit, deletes a value on delete_val and then loads the page data through display. Both
 * paths load data with refreshData, which fills data, the custom field lists alR and alV, the
 * disabled flag and, for enabled routes while the service is active, hRunningInfo; createRouteList
 * turns those fields into table rows. The ajax path either returns the current list or first moves
 * one value to a new index with changeValPos.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.util.HtmlUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.StringUtilEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * AR定義バリュー編集リスト.
 * 
 * 
 */
public class PbxRouteVList extends PbxRoute {

    // 入力元
    public String routename;
    // 定義の説明
    public String desc;

    // registeruri が有効かどうか
    public boolean hasRegisterURI = false;

    // CUSTOMFIELD
    public ArrayList alR;
    /**
     * Custom fields for VAL_CHAR, from which makeValList builds the value columns; alR holds the
     * RVAL_CHAR fields. Both fall back to getDefaultCustomFields when the route defines none.
     */
    public ArrayList alV;

    // Value のデータ
    public String data[][];

    
    // PbxServer が動いているかを確認する
    public boolean bActive = false;
    
    // 実行状態情報のマップ
    public HashMap hRunningInfo;
    
    // AR定義が無効の場合、Registered:Active の項目を"----" で表示する
    public boolean disabled = false;

    /**
     * <p>
     * Template method
     * </p>
     * 
     * @return boolean
     * @exception IOException
     */
    protected boolean exec() throws IOException {

        // パラメータオペレーション値
        String strOperation = getParam("operation", null);
        // オペレーション値が "~" で始まる場合は、ajax リクエストとして処理
        boolean isAjax = false;
        // A missing operation parameter counts as a normal request.
        if ((strOperation == null) ? false : (strOperation.startsWith("~"))) {
            isAjax = true;
        }

        if (isAjax) {
            // ajax 処理
            execAjax();
            // The ajax path has already written its JSON or error reply, so display is not called.
            return false;
        } else {
            // 通常処理
            return execDefault(strOperation);
        }
    }

    /**
     * <p>
     * 通常リクエスト処理
     * </p>
     * <div>管理画面の表示処理を行う。</div>
     * 
     * @param strOperation
     *            String オペレーション
     * @return boolean
     * @exception IOException
     */
    private boolean execDefault(String strOperation) throws IOException {
        // アクセス権限チェック
        if (false == checkAccess((short) 0)) {
            // A failed access check returns before any redirect or data loading.
            return false;
        }

        // check has menu available permission
        if (false == isSA()) {
            // Non-SA users without menu.ars set to exactly "0" are sent to the user list, the same
            // rule the route list applies.
            if (false == "0".equals(currentprop.getProperty("menu.ars", "1"))) {
                go("pbxadmin.web.PbxUserList");
                return false;
            }
        }

        // 入力チェック.
        if (message.length() > 0) {
            // ここまでの message は、アクセス権チェックの結果であるから直接返す
            return true;
        }

        // サービスでのメッセージをタイトル表示
        if (systemmessage.length() > 0) {
            // A service message replaces the normal screen content.
            message = systemmessage;
            return true;
        }

        // 表示用にPbxServer が動いていかをフラグに設定する
        if (isServiceActive()) {
            // bActive decides both whether runningInfo queries the PBX and whether createRouteList
            // adds the status column.
            bActive = true;
        }

        // 入力元のARName
        routename = this.getParam("routename");

        // The debug guard avoids building the log string when debug output is off.
        if (Dump.out.isDebugEnabled()) {
            Dump.out.debug("routename=" + routename + ",operation=" + strOperation);
        }

        // edit_rval, edit_val and new_val all forward to PbxRouteVEdit without loading data here.
        if ("edit_rval".equals(strOperation)) {
            // AR定義 編集処理
            go("pbxadmin.web.PbxRouteVEdit");
            return false;
        } else if ("edit_val".equals(strOperation)) {
            // AR定義 編集処理
            go("pbxadmin.web.PbxRouteVEdit");
            return false;
        } else if ("new_val".equals(strOperation)) {
            // 新規作成処理
            go("pbxadmin.web.PbxRouteVEdit");
            return false;
        } else if ("delete_val".equals(strOperation)) {
            // AR定義 削除処理
            deleteVal();
        } else if ("import".equals(strOperation)) {
        } else if ("export".equals(strOperation)) {
        }

        // delete_val, import, export and any other value end here, so the page shows the data as
        // it is after any deletion.
        return display(this.routename);
    }

    /**
     * <p>
     * レスポンス
     * </p>
     *  
     * @param json
     * @param httpStatus
     * @exception IOException
     */
    private void response(JSONObject json, int httpStatus) throws IOException {
        // ajax レスポンスを書き出す
        response(json.toJSONString().getBytes("UTF-8"), httpStatus);
    }

    /**
     * <p>
     * レスポンス
     * </p>
     *  
     * @param content
     * @param httpStatus
     * @exception IOException
     */
    private void response(byte[] content, int httpStatus) throws IOException {
        // Errors while closing the stream are logged and swallowed, and the status is set only
        // after the body has been written and the stream closed.
        HttpServletResponse response = getResponse();
        ServletOutputStream out = null;
        try {
            out = response.getOutputStream();
            out.write(content);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    Dump.out.error("", e);
                }
            }
        }
        // ステータスを変更する
        response.setStatus(httpStatus);
    }

    /**
     * <p>
     * レスポンス
     * </p>
     *  
     * @param message
     * @exception IOException
     */
    private void responseMessageForAjax(String message) throws IOException {
        // Messages on the ajax path are sent as a JSON object with a single message entry and
        // status 200, not as an HTTP error.
        JSONObject json = new JSONObject();
        json.put("message", message);
        // ajax レスポンスを書き出す
        response(json, HttpServletResponse.SC_OK);
    }

    /**
     * <p>
     * アクセス権限チェック
     * </p>
     *  
     * @return boolean
     * @exception IOException
     */
    private boolean checkAccessForAjax() throws IOException {

        // checkProcessAccess must pass before the role checks below are tried.
        if (false == checkProcessAccess()) {
            return false;
        }

        // In tenant mode only SA users pass. An admin is refused with 403 when a process tenant is
        // set and with 404 otherwise. Any other user gets 403 only when both process tenant and
        // process user are set, and 404 in every other case.
        if (UserManager.TNT) {
            if (!isSA()) {
                if (bAdmin) {
                    // テナントが指定されていれば 403、それ以外は 404
                    String processTenant = getProcessTenant();
                    if (processTenant != null && processTenant.length() != 0) {
                        sendError(HttpServletResponse.SC_FORBIDDEN);
                        return false;
                    }
                    sendError(HttpServletResponse.SC_NOT_FOUND);
                    return false;
                }
                // テナントとユーザが指定されていれば 403、それ以外は 404
                String processTenant = getProcessTenant();
                if (processTenant != null && processTenant.length() != 0) {
                    String processUser = getProcessUser();
                    if (processUser != null && processUser.length() != 0) {
                        sendError(HttpServletResponse.SC_FORBIDDEN);
                        return false;
                    }
                    sendError(HttpServletResponse.SC_NOT_FOUND);
                    return false;
                }
                sendError(HttpServletResponse.SC_NOT_FOUND);
                return false;
            }
        } else if (!bAdmin) {
            // 一般ユーザは操作できない
            String processUser = getProcessUser();
            // Without tenant mode only admins pass; other users get 403 when a process user is set
            // and 404 otherwise.
            if (processUser != null && processUser.length() != 0) {
                sendError(HttpServletResponse.SC_FORBIDDEN);
                return false;
            }
            sendError(HttpServletResponse.SC_NOT_FOUND);
            return false;
        }

        // Reached by SA users in tenant mode and by admins without tenant mode.
        return true;
    }

    /**
     * <p>
     * Ajax 処理
     * </p>
     *  
     * @exception IOException
     */
    private void execAjax() throws IOException {

        // アクセス権限チェック
        if (false == checkAccessForAjax()) {
            // A refused access check is answered with 403 here.
            sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // check has menu available permission
        if (false == isSA()) {
            // Missing menu rights give 403 instead of the redirect that execDefault uses.
            if (false == "0".equals(currentprop.getProperty("menu.ars", "1"))) {
                sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
        }

        // 入力チェック.
        if (message.length() > 0) {
            // ここまでの message は、アクセス権チェックの結果であるから直接返す
            responseMessageForAjax(message);
            // A message set before this point is returned as JSON and no list is built.
            return;
        }

        // サービスでのメッセージをタイトル表示
        if (systemmessage.length() > 0) {
            message = systemmessage;
            responseMessageForAjax(message);
            return;
        }

        // 表示用にPbxServer が動いていかをフラグに設定する
        if (isServiceActive()) {
            // bActive must be set before refreshData runs, because runningInfo reads it.
            bActive = true;
        }

        try {
            // 入力元のARName
            routename = this.getParam("routename");
        } catch (IOException e) {
            // If reading routename throws IOException, the request is answered with 403.
            sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // リクエストパラメータより処理
        String rname = getParam("rname", null);
        // Without rname the current list is returned; with rname that value is first moved to the
        // index parameter and then the updated list is returned.
        if (rname == null) {
            // リスト取得処理
            execAjaxGetList();
        } else {
            // 入れ替え処理
            execAjaxChangeRouteIndex();
        }
    }

    /**
     * <p>
     * リスト取得処理
     * </p>
     *  
     * @exception IOException
     */
    private void execAjaxGetList() throws IOException {
        // 最新のデータを取得する
        refreshDatasAndOutputRouteList();
    }

    /**
     * <p>
     * 順番入れ替え処理
     * </p>
     *  
     * @exception IOException
     */
    private void execAjaxChangeRouteIndex() throws IOException {
        // 移動する値の名前
        String srcRName = getParam("rname", null);
        // 移動先の index
        String destIndexStr = getParam("index", null);
        // オブジェクトに変換
        Integer index = new Integer(Integer.parseInt(destIndexStr));
        // 入れ替え処理
        changeValPos(routename, srcRName, index);
        // 最新のデータを取得する
        refreshDatasAndOutputRouteList();
    }

    /**
     * <p>
     * 最新データ取得・リスト出力
     * </p>
     *  
     * @exception IOException
     */
    private void refreshDatasAndOutputRouteList() throws IOException {
        // 最新のデータを取得する
        refreshData(routename);
        // リスト作成
        JSONArray array = createRouteList();
        // JSON オブジェクトを作成
        JSONObject json = new JSONObject();
        // The reply has the form {"data": [...]} with one entry per value row.
        json.put("data", array);
        // ajax レスポンスを書き出す
        response(json, HttpServletResponse.SC_OK);
    }

    /**
     * <p>
     * create route定義 list
     * 
     * 【flow】
     * 1. リスト取得
     * 2. JSONArray にリストを詰める
     * 
     * 
     * </p>
     * @return JSONArray
     */
    private JSONArray createRouteList() {
    	
        // JSONArray 作成
        JSONArray array = new JSONArray();
        
        // Route定義分ループ
        for (int row = 1; row < data.length; row++) {
            // Row 0 of data is skipped. Each later row has the enable flag in sa[0], the tenant in
            // sa[1] and the value name in sa[2].
            String sa[] = data[row];
            // 実行状態取得用Keyを作成する
            String runningKey = routename + "*" + sa[2];
            // mapにそのkeyを入れて、本当に存在するか確認する
            String runningInfo = "";
            boolean notRegistered = false;
            boolean isFailed = false;
            // Running info is looked up under routename*name, so route abc with value x gives the
            // key abc*x. If hRunningInfo is null or lacks the key, both flags stay false and the
            // row shows as registered and active.
            if (hRunningInfo != null) {
                runningInfo = (String) hRunningInfo.get(runningKey);
                if (runningInfo != null) {
                    // 登録のステータスが失敗か否か
                    if (false == showRegisteredInList(runningInfo)) {
                        // notRegistered is only set when running info exists and
                        // showRegisteredInList rejects it.
                        notRegistered = true;
                    }
                    // アクティブのステータスがFAILEDか否か
                    if (showFailedInList(runningInfo)) {
                        isFailed = true;
                    }
                }
            }

            // route定義名
            String duration = sa[2];

            // The builder collects the cells of one table row, which are sent as the entry's
            // innerHTML.
            StringBuilder builder = new StringBuilder();
            
            // drag & drop handler
            // 無効の場合、disabled クラスを付ける
            boolean disabledEntry = "1".equals(sa[0]) ? false : true;
            
            // The first cell is the drag handle. Any entry whose sa[0] is not "1" gets the
            // disabled class here and on every other cell of the row.
            builder.append("<td class=\"dojoDndHandle");
            
            if(disabledEntry) {
            	builder.append(" disabled");
            }
            
            // dnd handler まで
            builder.append("\"><img src=\"common/images/common/drag_handle_v_16x16.png\" border=\"0\" /></td>");

            // route定義リンク
            builder.append("<td ").append(disabledEntry ? "class=\"disabled\"" : "").append(" dndDisabled >");
            // The value name is placed in a JavaScript string inside an attribute, so it is
            // escaped with escapeDqSq there and with escape in the visible link text.
            builder.append("<a href=\"javascript:document.f.operation.value='edit_val';" +
                    "document.f.rname.value='").append(HtmlUtil.escapeDqSq(sa[2]));
            builder.append("';submitForm( document.f );\" >");
            // route定義名
            builder.append(HtmlUtil.escape(duration));
            
            if(disabledEntry) {
            	// Disabled entries show the DISABLED label after their name.
            	builder.append("&nbsp;&nbsp;(" + this.getMessage("jsp.pbxadmin.web.PbxRoute.DISABLED") + ")");
            }
            
            builder.append("</a>");
            builder.append("</td>");
            
            // The tenant column from sa[1] appears only in tenant mode.
            if (UserManager.TNT) {
                // テナント
                builder.append("<td").append(disabledEntry ? " class=\"disabled\"" : "").append(" dndDisabled >").append(
                        HtmlUtil.escape(sa[1])).append("</td>");
            }

            // route定義 一覧（カスタム項目）
            makeValList(this, alV, sa, PbxRoute.VAL_CHAR, !disabledEntry, builder);

            // The running status column appears only while the service is active.
            if (bActive) {
                // 実行状態
                builder.append("<td").append(disabledEntry ? " class=\"disabled\"" : "").append(" align=\"center\" dndDisabled >");
                // Shows ---- when the whole route or this entry is disabled. Otherwise it links to
                // PbxRouteEdit with etype=running and the running key, both URL-encoded and then
                // escaped for the JavaScript string.
                if (disabled || disabledEntry) {
                    builder.append("----");
                } else {
                    builder.append("<a href=\"javascript:go('bean=pbxadmin.web.PbxRouteEdit&template="
                            ).append(HtmlUtil.escapeDqSq(NetUtil.encodeURLParam(routename, "UTF8"))
                            ).append("&name=").append(HtmlUtil.escapeDqSq(NetUtil.encodeURLParam(runningKey
                            , "UTF8"))).append("&etype=running');\" >");
                    builder.append(getMessage("jsp.pbxadmin.web.PbxRouteList.VIEW_RUNNINGSTATUS"));
                    builder.append("</a>");
                    // The parentheses hold the registration state and the active state separated
                    // by a slash, for example (REGISTERED/ACTIVE) as messages.
                    builder.append("(");
                    // Register         
                    if (hasRegisterURI) {
                        // Registration shows ---- when the route has no usable registeruri.
                        // Otherwise it shows REGISTERED, or NOT_REGISTERED in red when
                        // notRegistered is set.
                        if (notRegistered) {
                            // 登録失敗
                            builder.append("<div class=\"red\" >" 
                                    + getMessage("jsp.pbxadmin.web.PbxRouteList.NOT_REGISTERED") 
                                    + "</div>");
                        } else {
                            builder.append(getMessage("jsp.pbxadmin.web.PbxRouteList.REGISTERED"));
                        }
                    } else {
                        builder.append("----");
                    }
                    // 区切り文字
                    builder.append("/");
                    // Active
                    if (isFailed) {
                        // The active part turns into FAILED in red only when showFailedInList
                        // accepted the running info.
                        builder.append("<div class=\"red\" >"+ getMessage("jsp.pbxadmin.web.PbxRouteList.FAILED") + "</div>");
                    } else {
                        builder.append(getMessage("jsp.pbxadmin.web.PbxRouteList.ACTIVE"));
                    }
                    builder.append(")");
                }
                builder.append("</td>");
            }

            // delete
            builder.append("<td").append(disabledEntry ? " class=\"disabled\"" : "").append(" dndDisabled >");
            // The delete link passes the escaped value name to the page's deleteVal script.
            builder.append("<a href=\"javascript:deleteVal('").append(HtmlUtil.escapeDqSq(sa[2])).append(
                    "')\" >").append(getMessage("jsp.pbxadmin.web.PbxRouteVList.DELETE")).append("</a>");
            builder.append("</td>");
            
            // JSONObject 作成
            JSONObject json = new JSONObject();
            // route定義名
            json.put("text", duration);
            // Route定義Index
            json.put("rname", sa[2]);
            // HTML
            json.put("innerHTML", builder.toString());
            // JSONArray に追加
            array.add(json);
        }
        
        // Each entry carries text and rname, both the value name, plus innerHTML with the row's
        // cells; entries follow the order of data.
        return array;
    }

    /**
     * <p>
     * カスタム項目の表示処理・Value出力
     * </p>
     * 
     * @param ref
     *            PbxRouteVList コントローラ
     * @param cf
     *            ArrayList カスタム項目リスト
     * @param rdata
     *            String[] データ行
     * @param valChars
     *            char[] Value
     * @param available
     *            boolean 状態
     * @param builder
     *            StringBuilder 出力先
     */
    public static void makeValList(PbxRouteVList ref, ArrayList cf, String[] rdata, char[] valChars, boolean available, StringBuilder builder) {
        // Writes one cell per custom field that passes both filters, in the order of cf.
        for (int i = 0; i < cf.size(); i++) {
            CustomField fd = (CustomField) cf.get(i);

            // 表示設定の確認
            if (false == fd.show_list) {
                // Fields not marked show_list produce no column.
                continue;
            }

            // 対象の型のみ出力する
            if (!(fd.type == 6 || fd.type == 1 || fd.type == 2)) {
                // Only field types 6, 1 and 2 produce a column; every other type is skipped.
                continue;
            }

            // 各カラムの値を取得（データ行が空の場合は空文字）
            String val = "";
            // An empty data row skips the lookup and leaves the value as an empty string.
            if (0 < rdata.length) {
                val = PbxRoute.getOneData(rdata, fd.vname, valChars);
            }

            // 値が無い場合、カスタム項目の初期値を入れる
            if (null == val) {
                // When getOneData returns null, the field's initval is shown instead.
                val = fd.initval;
            }

            // 選択項目 の場合は、表示文字列に置換する
            if (fd.type == 2) {
                // 選択項目
                String[][] sa = StringUtilEx.toPairArray(fd.inputrule, ':', ';');
                // For type 2, the inputrule is split into pairs by toPairArray with ':' and ';'.
                // The first pair whose second element equals the value supplies the displayed text
                // from its first element; an unmatched value is shown as stored.
                for (int j = 0; j < sa.length; j++) {
                    if (val.equals(sa[j][1])) {
                        // 表示文字列
                        val = sa[j][0];
                        break;
                    }
                }
            }

            // add colum
            if (available) {
                // Cells of unavailable entries get the disabled class.
                builder.append("<td>");
            } else {
                builder.append("<td class=\"disabled\" >");
            }

            // The value goes through HtmlUtil.toTableString before it is placed in the cell.
            builder.append(HtmlUtil.toTableString(val));
            builder.append("</td>");

        }
    }

    /**
     * <p>
     * AR定義毎状態情報取得
     * </p>
     * 
     * @param routename
     *            String AR定義名
     */
    private void runningInfo(String routename) {

        // Only while bActive is the PBX asked, with ars_info and the argument "1 " followed by the
        // route name.
        if (bActive) {
            // 実行ARS情報取得
            String res = sendCommandToPbx("ars_info", "1 " + routename);
            // A reply starting with Unknown becomes the message, and hRunningInfo keeps its
            // earlier value.
            if (res.startsWith("Unknown")) {
                message = res;
                return;
            } else {
                // コマンドの実行結果を画面表示用に解析する
                String[] sa = StringUtil.separateToArrayWithTrimAndExcludeEmpty(res, "\n");
                hRunningInfo = new HashMap(sa.length);
                // Iterating backwards lets the first line of the reply win when two lines give the
                // same key.
                for (int i = sa.length - 1; i >= 0; i--) {
                    hRunningInfo.put(StringUtil.getLeft(sa[i], ","), sa[i]);
                }
            }

        }
    }

    /**
     * <p>
     * 値の削除
     * </p>
     * 
     * @exception IOException
     */
    private void deleteVal() throws IOException {

        // The value name is trimmed, and a blank name returns without deleting or notifying.
        String rname = getParam("rname", "").trim();
        if (rname.length() == 0) {
            return;
        }

        // isSA() is passed as the last argument; after deletion the runtime is told that the
        // route's .txt entry changed.
        deleteVal(routename, rname, false, isSA());

        // ランタイムに変更を通知する
        UserManager.updatedNotify("u-a," + routename + ",.txt");

    }

    /**
     * <p>
     * 表示データの読み込み
     * </p>
     * 
     * @param routename
     *            String AR定義名
     * @return boolean
     */
    private boolean display(String routename) throws IOException {

        // read values
        try {
            // An IOException is logged and rethrown. Any other failure while reading is logged and
            // sends the user back to PbxRouteList, and display then returns false.
            refreshData(routename);
        } catch (IOException ex) {
            Dump.out.error("", ex);
            throw ex;
        } catch (Exception ex) {
            Dump.out.error("", ex);
            go("pbxadmin.web.PbxRouteList");
            // exit from here
            return false;
        }

        // true means the data fields are loaded for the page.
        return true;
    }

    /**
     * <p>
     * 設定値の更新
     * </p>
     * <div>画面に表示するデータを読み込む。</div>
     * 
     * @param routename
     *            String
     * @exception IOException
     */
    private void refreshData(String routename) throws IOException {

        // When the route properties are null, disabled, desc and hasRegisterURI keep their earlier
        // values and running info is not fetched.
        Properties prop = getRouteProperties(routename, false);
        if (prop != null) {
            // Only the exact text "true" marks the route as disabled.
            disabled = "true".equals(prop.getProperty("disabled"));

            // 実行状況の情報は無効でない場合のみ取得
            if (false == disabled) {
                // For a disabled route running info is not fetched, so hRunningInfo remains as it
                // was.
                runningInfo(routename);
            }
        }

        // Custom field info is looked up by the first character of RVAL_CHAR and then of VAL_CHAR;
        // a null result falls back to the defaults for that character set.
        CustomFieldSet ref_cf = getCustomFieldInfo(routename, RVAL_CHAR[0]);
        if (ref_cf == null) {
            alR = getDefaultCustomFields(RVAL_CHAR);
        } else {
            alR = ref_cf.cf;
        }

        ref_cf = getCustomFieldInfo(routename, VAL_CHAR[0]);
        if (ref_cf == null) {
            alV = getDefaultCustomFields(VAL_CHAR);
        } else {
            alV = ref_cf.cf;
        }
        // data is read after the field lists; createRouteList and makeValList read values from its
        // rows through alV.
        data = getVal(routename);

        if (prop != null) {
            desc = prop.getProperty("desc");
            // hasRegisterURI controls whether createRouteList shows a registration state at all.
            hasRegisterURI = Route.availableRegisterURI(prop.getProperty("registeruri"));
        }
        
    }

    /**
     * <p>
     * 文字列データを出力する。
     * </p>
     *  
     * @param content
     * @exception IOException
     */
    private void output(String content) throws IOException {
        // Writes the string as UTF-8 bytes without setting a status; close errors are logged and
        // swallowed, as in response.
        HttpServletResponse response = getResponse();
        ServletOutputStream out = null;
        try {
            // 出力
            out = response.getOutputStream();
            out.write(content.getBytes("UTF-8"));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                    Dump.out.error("", e);
                }
            }
        }
    }

}
