/*
 * Base for the ITSP gateway admin pages: each request is gated on the gateway build and the
 * caller's address, then its operation is dispatched to overridable hooks under a class-wide lock.
 * The first request runs initStatic, which fixes the work directory and settings path, compiles
 * the address filter from gw.properties and converts those settings into PBX route variables
 * through a shared UserImpl. Subclasses supply back, create, save, del and read, and read runs
 * after each operation that does not stop early. restart and shutdown run external commands from a
 * delayed background thread.
 */
package com.galvetix.pbxadmin.gw;

import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.web.PbxRoute;
import com.galvetix.pbxadmin.webservice.UserImpl;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Pattern;

/**
	<p>ITSP ゲートウェイ用ページ基本クラス</p>
*/
public class GwBase extends PbxAdminBase {

	public static String GW_SCOPE = "^^GW_SCOPE";
	/**
	 * Full-match filter for addresses beginning with 10., 172. or 192.168; used when no settings
	 * file exists or its gw_ipfilter does not compile.
	 */
	public static String DEFAULT_IP_FILTER = "^(172\\..*|192\\.168.*|10\\..*)$";
	public static String PROPERTIES_FILE = "gw.properties";
	/**
	 * Set once by initStatic to the PBX work path plus "/gw"; propertiespath and getTemporaryDir
	 * build on it, so it must be set first.
	 */
	public static String WORK_PATH = null;

	/**
	 * Path of gw.properties under WORK_PATH, set in initStatic and read again by initPbx.
	 */
	public static String propertiespath = null;
	/** アクセス元IPアドレスのフィルタ */
	public static Pattern ptnIpFilter = null;

	public static String PRODUCT_SHORTNAME	= "ITSP ゲートウェイ";
	public static String PRODUCT_NAME	= "Galvetix ITSP ゲートウェイ";
	public static String MENU_PSTN		= "外線";
	public static String MENU_EXT		= "登録端末";
	public static String MENU_ITSP		= "ITSP";
	public static String MENU_NETWORK	= "ネットワーク";
	public static String MENU_LOG		= "ログ";
	public static String MENU_MAINTENANCE	= "メンテナンス";
	public static String MENU_HOWTO		= "ヘルプ";
	public static String MENU_LOGOUT	= "ログアウト";
	public static String REBOOT_COMMAND = "/opt/pbxroot/cmd/rb";
	public static String SHUTDOWN_COMMAND = "/opt/pbxroot/cmd/sd";
	
	/**
	 * Startup error text set by initPbx; when non-empty it overrides the page message in exec.
	 */
	public static String gwsystemmessage = "";

    /**
     * Shared UserImpl whose client check always passes; makePbxSettings writes all route variables
     * through it.
     */
    protected static UserImpl uipl = new UserImpl() {
		@Override
		protected boolean isValidClient() {
			return true;
		}
	};

	/** 共通初期化処理 */
	public static void initStatic(){
		// Lock-free fast path; the check is repeated inside the lock so two first requests
		// initialize only once.
		if(ptnIpFilter != null) return;
		try {
			synchronized(GwBase.class){
				if(ptnIpFilter != null) return;

				// 設定関連 保存先ディレクトリ
				if(WORK_PATH == null){
					WORK_PATH = PbxAdminBase.getPbxWorkPath() + "/gw";
					new File(WORK_PATH).mkdirs();
				}
				propertiespath = WORK_PATH + "/" + PROPERTIES_FILE;
				// 設定関連
				Properties pr = UserManager.faccess.loadPropertiesNullIfNotExist(propertiespath);
				// Both a missing settings file and a gw_ipfilter that fails to compile leave the
				// default filter in place.
				if(pr == null)
					ptnIpFilter = Pattern.compile(DEFAULT_IP_FILTER);
				else{
					try {
						ptnIpFilter = Pattern.compile(pr.getProperty("gw_ipfilter",DEFAULT_IP_FILTER));
					}catch(Exception elex){
						ptnIpFilter = Pattern.compile(DEFAULT_IP_FILTER);
					}
				}
				// テンポラリディレクトリ
				File w = new File(getTemporaryDir());
				// ptnIpFilter is already set when initPbx runs, and initPbx handles its own
				// errors, so a failed conversion is not retried on later requests.
				if(w.isDirectory() == false)
					w.mkdirs();
				// 内線初期化
				initPbx();
			}
		} catch (Exception e) {
			// An error before ptnIpFilter is set leaves it null, so the next request runs the
			// initialization again and remote callers get 406 meanwhile.
			Dump.out.error("", e);	// ログ出力
		}
	}
	/**
	 * Valid only after initStatic has set WORK_PATH.
	 */
	public static String getTemporaryDir(){
		return WORK_PATH +"/temp";
	}

	/**
		<p style="text-align: left;">ゲートウェイ版の確認とアクセス元IPアドレスのチェックを行ってから基本処理へ</p>
	*/
	@Override
	protected boolean execMain() throws IOException {
		// ITSP ゲートウェイ版でなければ 404
		if(UserManager.ITSP_GW == 0) {
			// Builds that are not the ITSP gateway answer every gateway page with 404.
			sendError(404);
			return false;
		}
		// 保存先などの初期化処理
		initStatic();

		// SCOPE_IP チェック
		String ipaddr = getRequest().getRemoteAddr();
		if(false == ipaddr.equals("127.0.0.1")) {
			// 127.0.0.1 は特別に許可
			if(ptnIpFilter == null){
				// A null filter means initialization has not completed, so remote callers are
				// refused.
				sendError(406);
				return false;
			}
			else if( false == ptnIpFilter.matcher(ipaddr).matches() ){
				sendError(406);
				return false;
			}
		}
		return super.execMain();
	}


	/**
		<p style="text-align: left;">Paramから判断されるコマンドによる処理分岐</p>
	*/
	@Override
	protected boolean exec() throws IOException {
		String operation = getParam("operation","");
		if(systemmessage.length() > 0) message = systemmessage;
		// The gateway's startup error takes precedence over the general system message.
		if(gwsystemmessage.length() > 0) message = gwsystemmessage;
		// Operations from every gateway page run one at a time on the class lock, the same lock
		// initStatic uses.
		synchronized(GwBase.class){
			return exec(operation);
		}
	}
	protected boolean exec(String operation) throws IOException {
		// back and create can end the request by returning false, which skips read; save and del
		// always go on to read, and an unknown non-empty operation is ignored.
		if("back".equals(operation)) {
			// 戻る
			if(false == back())
				return false;
		}else if("new".equals(operation)) {
			// 新規作成
			if(false == create())
				return false;
		}else if("save".equals(operation)) {
			save();// 保存
		}else if("del".equals(operation)) {
			// 削除
			del();
		}else if(operation.length() > 0) {
			// 不明コマンド
		}
		// 画面設定　_parm[] 構築
		read();
		return true;
	}

	/** 戻る操作の抽象形 */
	public boolean back() throws IOException {return true;}
	/** 新規作成の抽象形 */
	public boolean create() throws IOException {return true;}
	/** 保存の抽象形 */
	public void save() throws IOException {}
	/** 読み込み */
	public void read() throws IOException {}
	/** 削除 */
	protected void del() throws IOException {}
	/** リスタートの抽象形 */
	protected void restart () throws IOException {
		// Returns at once; the thread waits 3 seconds before running REBOOT_COMMAND, and a failure
		// is only logged.
		new Thread(){
                    @Override
			public void run(){
				try {
					sleep(3000);
					Runtime.getRuntime().exec(REBOOT_COMMAND);
				} catch (Exception e) {
					Dump.out.error("", e);	// ログ出力
				}
			}
		}.start();
	}
	/** シャットダウンの抽象形 */
	protected void shutdown () throws IOException {
		// Same delayed pattern as restart, running SHUTDOWN_COMMAND instead.
		new Thread(){
			@Override
			public void run(){
				try {
					sleep(3000);
					Runtime.getRuntime().exec(SHUTDOWN_COMMAND);
				} catch (Exception e) {
					Dump.out.error("", e);	// ログ出力
				}
			}
		}.start();
	}
	/** 上書きする場合有り */
	public String messageSaved(){
		return "設定を更新しました。";
	}

	/** 内線初期化処理 */
	protected static void initPbx() {
		try {
			// A missing settings file becomes an error whose text goes into gwsystemmessage, so
			// the pages show it.
			Properties pr = UserManager.faccess.loadPropertiesNullIfNotExist(propertiespath);
			if(pr == null)
				throw new IOException("設定ファイルが読み込めません。:"+propertiespath);
			// Route variables are rebuilt first, then the dhclient template receives the MAC
			// address.
			makePbxSettings(pr);
			// 追加項目
			initNgnSetting();
		} catch (Exception e) {
			Dump.out.error("", e);	// ログ出力
			gwsystemmessage = "エラーが発生しました。正常に起動できません。"+e.getMessage();
		}
	}
	/** 設定をPBX用に変換処理 */
	protected static void makePbxSettings(Properties pr) throws Exception {
		// 削除
		for(int i = 0; i < GwItsp.ITSP.length; i++) {
			// Variables of every route named in GwItsp.ITSP are deleted before the configured type
			// is rewritten.
			String ehostname = GwItsp.ITSP[i];
			uipl.deleteRouteAllVariables(ehostname);
		}
		String rtype = pr.getProperty("itsp_type", GwItsp.DEFAULT_TYPE);
		// Common ITSP route variables: address, domain and office go to columns 6, 7 and 8.
		String[] w = new String[15];
		PbxRoute.initValHeader(w);
		w[6] = pr.getProperty("itsp_ipaddress", "");
		w[7] = pr.getProperty("itsp_domain", "");
		w[8] = pr.getProperty("itsp_office", "");
		// 公開属性
		uipl.updateRouteCommonVariables(rtype, w);
		// 外線の設定
		for(int i = 1; ; i++) {
			// Lines are read from gw_pstn1 upward until the first missing _number key, so gw_pstn1
			// and gw_pstn2 without gw_pstn3 give two lines, and a gap ends the scan.
			String h = "gw_pstn"+i;
			String num = pr.getProperty(h+"_number");
			if(num == null) break;
			String disabled = pr.getProperty(h+"_disabled");
			String l_type1 = pr.getProperty(h+"_local_type_pri", "ip");
			String l_prmiary = pr.getProperty(h+"_local_pri", "");
			String l_webrtc1 = pr.getProperty(h+"_local_phone_pri", "");
			String l_sipport1 = pr.getProperty(h+"_local_port_pri", "");
			String l_type2 = pr.getProperty(h+"_local_type_sec", "ip");
			String l_second = pr.getProperty(h+"_local_sec", "");
			String l_webrtc2 = pr.getProperty(h+"_local_phone_sec", "");
			String l_sipport2 = pr.getProperty(h+"_local_port_sec", "");
			String user = pr.getProperty(h+"_user", "");
			String pass = pr.getProperty(h+"_password", "");
			String lcount = pr.getProperty(h+"_linecount", "1");
			String acount = pr.getProperty(h+"_acount", "");
			String fwdto = pr.getProperty(h+"_dialin", "");
			String timeout = pr.getProperty(h+"_timeout", "");
			String errcode = pr.getProperty(h+"_errorcode", "");
			String recovery = pr.getProperty(h+"_recovery", "");
			String sipheader = pr.getProperty(h+"_register", "");
			String[] w2 = new String[15];
			PbxRoute.initValHeader(w2);
			w2[2] = num;
			// Column 0 is "0" for a line marked disabled and "1" otherwise.
			w2[0] = "true".equals(disabled)? "0": "1";
			w2[3] = pass;					// password
			w2[6] = num;
			w2[7] = user;
			w2[8] = lcount;
			w2[9] = acount;
			w2[10] = fwdto;
			// Column 11 is empty when _register is "true" and ">" otherwise.
			w2[11] = "true".equals(sipheader)? "": ">";
			// 公開属性
			String[] w3 = new String[18];
			PbxRoute.initValHeader(w3);
			w3[2] = num;
			w3[0] = "true".equals(disabled)? "0": "1";
			w3[6] = num;
			// 一次優先
			if("reg".equals(l_type1)){
				// A "reg" primary puts the phone name in column 8 and an optional webrtc flag in
				// 16.
				w3[7] = "";
				w3[8] = l_prmiary;
				w3[9] = "";
				w3[16] = "webrtc".equals(l_webrtc1)? "&webrtc=true,": "";
			}else{
				w3[7] = l_prmiary;
				w3[8] = "";
				w3[9] = ":"+l_sipport1;
				w3[16] = "";
			}
			// 二次優先
			if("reg".equals(l_type2)){
				// The secondary destination fills columns 10 to 12 and 17 by the same rule as the
				// primary.
				w3[10] = "";
				w3[11] = l_second;
				w3[12] = "";
				w3[17] = "webrtc".equals(l_webrtc2)? "&webrtc=true,": "";
			}
			else{
				w3[10] = l_second;
				w3[11] = "";
				w3[12] = ":"+l_sipport2;
				w3[17] = "";
			}
			w3[13] = timeout;
			w3[14] = errcode;
			w3[15] = recovery;	// 強制復旧
			// Each line writes its ITSP row under the configured type and its local row under
			// GwPstnEdit.LOCAL_ROUTENAME.
			uipl.updateRouteVariables(rtype, true, w2, false);
			uipl.updateRouteVariables(GwPstnEdit.LOCAL_ROUTENAME, false, w3, false);
		}
	}

	/** 4つの数値文字列からIPアドレス文字列を作る */
	public static String toIPAddrString(String h,String m, String l1, String l2) {
        // Each part is trimmed and re-rendered from its int value, with 0 as the fallback given to
        // toInt; a null part throws from trim.
        String h_i = String.valueOf(StringUtil.toInt(h.trim(),0));
        String m_i = String.valueOf(StringUtil.toInt(m.trim(),0));
        String l1_i = String.valueOf(StringUtil.toInt(l1.trim(),0));
        String l2_i = String.valueOf(StringUtil.toInt(l2.trim(),0));
        StringBuilder sb = new StringBuilder(15);
        sb.append(h_i).append('.').append(m_i).append('.').append(l1_i).append('.').append(l2_i);
		return sb.toString();
	}

	public static String getFirstMacAddress(String spliter) {
		String result = "";
		try
		{
			Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
			while (nifs.hasMoreElements())
			{
				NetworkInterface nif = nifs.nextElement();
				// Only the interface named eth0 counts, and the loop stops there whether or not it
				// has a hardware address, so the result is empty if eth0 is absent or has none.
				if(nif.getName().equals("eth0"))
				{
					byte[] mac = nif.getHardwareAddress();
					if (null != mac && 0 < mac.length)
					{
						for (int j=0; j < mac.length; j++) {
							// Bytes become two-digit uppercase hex joined by spliter, so
							// {0x00,0x1A,0x2B} with ":" gives "00:1A:2B".
							result += (0 == j)? "" : spliter;
							result += String.format("%02X", mac[j]);
						}
					}
					break;
				}
			}
		}
		catch (SocketException e)
		{
			// インターフェース取得失敗時はここまでの結果を返す
		}

		return result;
	}

	private static void replaceTag(String src, String match, String newstr, String dst) {
		File fsrc = new File(src);
		String all_templates = "";
		String all_fixed = "";
		// A read failure returns before dst is touched; a write failure is dropped silently as
		// well.
		try {
			all_templates = IOUtil.readStringFromFile(fsrc, null);
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		}

		// match is a regex and newstr a replacement string, so in newstr each pair of backslashes
		// yields one literal backslash.
		all_fixed = all_templates.replaceAll(match, newstr);

		File fdst = new File(dst);
		try {
			IOUtil.writeStringToFile(fdst, all_fixed, null);
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			return;
		}
	}

	private static void initNgnSetting() {
		// The Java literal "\\\\x" is the text \\x, which replaceAll turns into \x, so a MAC of 00
		// and 1A is written as \x00\x1A in place of <MAC ADDRESS>.
		replaceTag("/etc/dhclient-eth0.template", "<MAC ADDRESS>", "\\\\x"+getFirstMacAddress("\\\\x"), "/etc/dhclient-eth0.conf");
	}
}
