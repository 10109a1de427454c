/*
 * Keeps route definitions as files in a settings directory: one properties file per route, a
 * tab-separated value table (.txt) with a header line and value rows, and a custom-field
 * properties file (.cf), plus one global value row. Each public operation takes a lock through
 * UserManager.routeAccess.waitLockEx on the global value file path, reads or rewrites these files,
 * and releases the lock in finally. When isServiceActive() is true, most mutators then rebuild the
 * runtime properties in the running-status directory through makeRunningRoutePropertiesInLock and
 * send a re-reg command. The rebuild expands a template route into one runtime file per enabled
 * value row by substituting &v/&w/&x, &a/&b/&c, &g, &n{...}, &template and &name placeholders.
 * initStatic must run first, because getRoutes, getTenantRouteVals and the rebuild use the static
 * directory fields it sets.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.lite.IntList;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.util.CharUtil;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.HttpUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.IntCounter;
import com.galvetix.util.PropertiesUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.io.NioUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

/**
 * All file work sits in static methods; the instance only registers the two check scopes, supplies
 * localized messages and names its menu.
 */
public class PbxRoute extends PbxAdminBase {
	/* 値のヘッダ */
	public static final int VAL_HEADER_COUNT = 6;
	public static final int VAL_HEADER_IDX_ENABLED = 0;
	public static final int VAL_HEADER_IDX_TENANT = 1;
	public static final int VAL_HEADER_IDX_NAME = 2;
	public static final int VAL_HEADER_IDX_PASSWORD = 3;
	/* mode */
	public static boolean PRIORITY_INCREMENT = false;
	public static int COUNT_USE_TEMPLATE_MATCH = 0;

	/* ローカルリポジトリ */
	private static File settingsdir = null;
	/**
	 * Both directories stay null until initStatic runs; getRoutes returns an empty array while its
	 * chosen directory is null.
	 */
	private static File runningdir = null;

	/* フィールド種別 */
	public static final short FIELD_TYPE_NONE = 0;
	/**
	 * TEXT, SELECT and READONLY fields carry full settings in toCustomFieldFromProperties; the
	 * remaining types are layout entries whose value settings are cleared.
	 */
	public static final short FIELD_TYPE_TEXT = 1;
	public static final short FIELD_TYPE_SELECT = 2;
	public static final short FIELD_TYPE_SECTION = 3;
	public static final short FIELD_TYPE_LINE = 4;
	public static final short FIELD_TYPE_SPACE = 5;
	public static final short FIELD_TYPE_READONLY = 6;

	// this = {a,b,c,v,w,x}
	public static char RVALVAL_CHAR[] = {'a','b','c','v','w','x'};
	// this = {v,w,x}
	public static char VAL_CHAR[] = {'v','w','x'};
	// this = {a,b,c}
	public static char RVAL_CHAR[] = {'a','b','c'};
	// this = {g}
	public static char GVAL_CHAR[] = {'g'};
	/* デフォルトのユーザ定義フィールドの数 */
	public static int DEFAULT_VARIABLE_COUNT = 9;
    /**
     * Built once at class initialization, after VAL_CHAR, RVAL_CHAR, GVAL_CHAR and
     * DEFAULT_VARIABLE_COUNT because static fields initialize in textual order;
     * getDefaultCustomFields hands out shallow clones, so callers may reorder a list but share the
     * CustomField objects.
     */
    private static final ArrayList defaultCustomGFields = newDefaultCustomFields(GVAL_CHAR);
    private static final ArrayList defaultCustomVFields = newDefaultCustomFields(VAL_CHAR);
    private static final ArrayList defaultCustomRFields = newDefaultCustomFields(RVAL_CHAR);

	/* 初期化済みフラグ */
	private static boolean bInit = false;

	/* プロパティファイルのみを取得するフィルタ */
	public static PropertyFilenameFilter pf = new PropertyFilenameFilter();

	/* ファイル名順にソート */
	static FilenameComparator stringComp = new FilenameComparator();

	/* 正規表現で特殊な文字 */
	public static String EX_CHAR = "*.()[]^+$|";
	/* CharCheck (正規表現で特殊な文字用) */
	public static CharUtil.CharCheck CC = null;

	private static final String[][] EMPTY_STRING_AA = new String[0][0];

	/**
	 * Marks both admin and user scopes for checking and sets the topic number used by the base
	 * class.
	 */
	public PbxRoute() {
		setCheckScope("adminscope");
		setCheckScope("userscope");
		topic_number = 70;
	}

	/* 初期化処理 */
	public static void initStatic() {
		// Synchronizing on the class keeps two first callers from racing; the method returns at
		// once while bInit is set.
		synchronized (PbxRoute.class) {
			if(bInit) {
				return;
			}
			// Creating the directories up front lets the later list() calls on settingsdir and
			// runningdir find a directory.
			settingsdir = new File(UserManager.getRouteSettingsDir());
			if (!settingsdir.isDirectory()) {
				settingsdir.mkdirs();
			}
			runningdir = new File(UserManager.getRouteRunningStatusDir());
			if (!runningdir.isDirectory()) {
				runningdir.mkdirs();
			}
			return;
		}
	}

    /**
     * Loads the legacy v2 route properties, edit or running copy, and turns a missing file into an
     * IOException that names the path.
     */
    public static Properties getRouteV2Properties(boolean running) throws IOException {
    	Properties prop = UserManager.faccess.loadPropertiesNullIfNotExist(getRouteV2PropertiesFileName(running));
    	if(prop == null) {
    		throw new IOException("Properties file does not exist:" + getRouteV2PropertiesFileName(running));
    	}
    	return prop;
    }
    /**
     * running selects the runtime copy, otherwise the edit copy; both names come from the base
     * class.
     */
    private static String getRouteV2PropertiesFileName(boolean running) {
    	if(running) {
    		return getRouteRunningV2Properties();
    	}
    	else {
    		return getRouteEditV2Properties();
    	}
    }

    /**
     * routeInfo is a comma list of status flags; the route counts as registered when the entry at
     * index 1 is exactly "r", so "x,r" gives true and "x" gives false.
     */
    public static boolean showRegisteredInList(String routeInfo) {
		String[] data = StringUtil.separateToArrayWithTrimAndExcludeEmpty(routeInfo, ',');
		if(!PbxRoute.checkC(data, 1, "r")) {
			return false;
		}
		return true;
    }
    /**
     * True only when the entry at index 3 is exactly "f"; shorter lists give false through checkC.
     */
    public static boolean showFailedInList(String routeInfo) {
		String[] data = StringUtil.separateToArrayWithTrimAndExcludeEmpty(routeInfo, ',');
		if(!PbxRoute.checkC(data, 3, "f")) {
			return false;
		}
		return true;
    }

    /** routeInfo: c,c,c,rule/millis,rule/millis, ... */
    public static int getRuleRecoverySec(String routeInfo, String rulename) {
    	// A null status string means no recovery is recorded, so 0 is returned.
    	if(routeInfo == null) {
    		return 0;
    	}
    	String[] data = StringUtil.separateToArrayWithTrimAndExcludeEmpty(routeInfo, ',');
    	// check rule recovery
		for(int i = 3; i < data.length; ++i) {
			String rule = StringUtil.getLeft(data[i], "/");
			if(rulename.equals(rule)) {
				String millis = StringUtil.getRight(data[i], "/");
				return StringUtil.toInt(millis, 0);
			}
		}
		return 0;
    }
    
    /**
     * Guards the index so a short list yields false instead of an array index error; the
     * comparison is case-sensitive.
     */
    public static boolean checkC(String[] data, int index, String c) {
    	if(data.length < index + 1) {
    		return false;
    	}
    	return c.equals(data[index]);
    }

    /**
     * A null status string counts as registered; otherwise index 1 must hold "r".
     */
    public static boolean isRouteRegistered(String routeInfo) {
    	if(routeInfo == null) {
    		return true;
    	}
		String[] data = StringUtil.separateToArrayWithTrimAndExcludeEmpty(routeInfo, ',');
		if(PbxRoute.checkC(data, 1, "r")) {
			return true;
		}
		else {
			return false;
		}
    }
    /**
     * More than three entries means at least one rule/number pair is recorded, so the route is not
     * fully available; null counts as available.
     */
    public static boolean isRouteAllAvailable(String routeInfo) {
    	if(routeInfo == null) {
    		return true;
    	}
		String[] data = StringUtil.separateToArrayWithTrimAndExcludeEmpty(routeInfo, ',');
		if(data.length > 3) {
			return false;
		}
		return true;
    }

	/**
	 * Message accessors read localized text by key; INVALID_ROUTE_NAME borrows the key of
	 * PbxRouteEdit.
	 */
	public String ENTRY_EXIST() {
		return this.getMessage("com.galvetix.pbxadmin.web.PbxRoute.ENTRY_EXIST");
	}
	public String OPERATION_FAILED() {
		return this.getMessage("com.galvetix.pbxadmin.web.PbxRoute.OPERATION_FAILED");
	}
	public String INVALID_ROUTE_NAME() {
		return this.getMessage("com.galvetix.pbxadmin.web.PbxRouteEdit.INVALID_ROUTE_NAME");
	}

	/**
	 * ルーティングを削除
	 *
	 *	関連するファイルを削除する
	 *	ルーティングのステータスプロパティを全て削除する
	 *	ルーティングのエンティティを始まとするステータスプロパティを削除する。
	 *　ルーティングがpbxで動作している場合は再読み込みする。
	 * @throws IOException
	 */
	public static void deleteRoute(String routename) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	// Every mutator locks on the global value file path, so route, value and field edits
        	// are serialized against each other and against the runtime rebuild; finally releases
        	// the lock even when a step throws.
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	// All three sibling files share one base name made by encoding the route name, so any
        	// route name maps to one file-system name.
        	String routename_encoded = FileUtil.encodeFileName(routename,"UTF8");
    		String routeSettingsDir = UserManager.getRouteSettingsDir();
    		String pathWithoutExt = routeSettingsDir + "/" + routename_encoded;
        	// Delete results are not checked, so missing .txt or .cf files are passed over
        	// silently.
        	new File(pathWithoutExt + ".properties").delete();
        	new File(pathWithoutExt + ".txt").delete();
        	new File(pathWithoutExt + ".cf").delete();

        	// With an empty value name the rebuild deletes every runtime file of the route; since
        	// the properties file is gone, makeOneRunningRouteProperties recreates nothing and
        	// only the re-reg command is sent.
        	if(isServiceActive()) {
        		makeRunningRoutePropertiesInLock(routename, "");
        	}
        }
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * コピー・ルール
	 * @throws IOException
	 */
	public static void copyRule(String routename, String dirtyCopy, int copyRuleNo) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String routeSettingsDir = UserManager.getRouteSettingsDir();
    		// The settings file is read directly here because this method already holds the lock.
    		String path = routeSettingsDir + "/" + FileUtil.encodeFileName(routename,"UTF8")+".properties";
        	Properties prop = Util.loadPropertiesNullIfNotExist(path);
        	// A missing route file ends the call quietly, with no save and no runtime rebuild.
        	if (prop == null) {
        		// error
        		return;
        	}
        	String ruleKey = "rule_" + dirtyCopy;
			int ruleNo = 0;
			// Finds the first free rule number by probing rule_<kind>N.priority from 0 upward;
			// with rules 0, 1 and 2 present, ruleNo becomes 3. newRule sets .priority on every
			// rule, which this probe relies on.
			for ( ; true; ruleNo++) {
				if(prop.getProperty(ruleKey + ruleNo + ".priority") == null) {
					break;
				}
			}
        	// The trailing dot keeps rule_in1. from also matching the keys of rule_in10.
        	String copeFrom = "rule_" + dirtyCopy + copyRuleNo + ".";
        	String copeTo = "rule_" + dirtyCopy + ruleNo + ".";
        	Iterator it = prop.entrySet().iterator();
        	// Every key is copied into a fresh Properties, and keys of the source rule are also
        	// written under the new number, so rule_out1.matchto yields rule_out3.matchto with the
        	// same value.
        	Properties newProp = new Properties();
        	while (it.hasNext()) {
        		Entry entry = (Entry)it.next();
        		String key = (String)entry.getKey();
        		String val = (String)entry.getValue();
        		newProp.setProperty(key, val);
        		if(!key.startsWith(copeFrom)) {
        			continue;
        		}
        		newProp.setProperty(copeTo + key.substring(copeFrom.length()), val);
        	}
        	Util.saveProperties(path, newProp, "");

        	if(isServiceActive()) {
        		makeRunningRoutePropertiesInLock(routename, "");
        	}
        }
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * 新しいルールを追加
	 * property に rule_... を追加
	 * @throws IOException
	 */
	public static void newRule(String routename, String dirtyCopy) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String routeSettingsDir = UserManager.getRouteSettingsDir();
    		String path = routeSettingsDir + "/" + FileUtil.encodeFileName(routename,"UTF8")+".properties";
        	Properties prop = Util.loadPropertiesNullIfNotExist(path);
        	if (prop == null) {
        		// error
        		return;
        	}
        	// Same first-free probe as copyRule: the new rule takes the lowest number whose
        	// .priority key is missing.
        	String ruleKey = "rule_" + dirtyCopy;
			int ruleNo = 0;
			for ( ; true; ruleNo++) {
				if(prop.getProperty(ruleKey + ruleNo + ".priority") == null) {
					break;
				}
			}
			ruleKey += ruleNo;
        	// Keys shared by both rule kinds start empty; priority 100 is also the key that the
        	// free-number probes look for.
        	prop.setProperty(ruleKey + ".matchfrom", "");
        	prop.setProperty(ruleKey + ".matchto", "");
        	prop.setProperty(ruleKey + ".deployfrom", "");
        	prop.setProperty(ruleKey + ".deployto", "");
        	prop.setProperty(ruleKey + ".deploydtmf", "");
        	prop.setProperty(ruleKey + ".deployconfirm", "");
        	prop.setProperty(ruleKey + ".deployconfirm_dtmf", Setting.CONFIRM_DEFAULT_DTMF);

        	prop.setProperty(ruleKey + ".deployex", "");
        	prop.setProperty(ruleKey + ".blockinfo", "false");
        	prop.setProperty(ruleKey + ".rtprelay", String.valueOf(-1));
        	prop.setProperty(ruleKey + ".priority", "100");
        	prop.setProperty(ruleKey + ".maxlines", "-1");
        	prop.setProperty(ruleKey + ".payload", "");
        	// Only "out" gets the outbound key set with a match-any user pattern; any other kind
        	// value gets the inbound keys.
        	if("out".equals(dirtyCopy)){
        		prop.setProperty(ruleKey + ".matchuser", "^.+$");
        		prop.setProperty(ruleKey + ".matchuserclass", "");
        		prop.setProperty(ruleKey + ".failcodes", "500");
        		prop.setProperty(ruleKey + ".needsreg", "false");
        		prop.setProperty(ruleKey + ".recoverymillis", "0");
        		prop.setProperty(ruleKey + ".trynext", "false");
        		prop.setProperty(ruleKey + ".noresmillis", "-1");
        		prop.setProperty(ruleKey + ".disableotherpatterns", "true");
                prop.setProperty(ruleKey + ".sessiontimer", "0");
                prop.setProperty(ruleKey + ".100rel", String.valueOf(1));
        	}
        	else {
        		prop.setProperty(ruleKey + ".userequesturi", "false");
        		prop.setProperty(ruleKey + ".blocksdp", "false");
        		prop.setProperty(ruleKey + ".useremotepayload", "default");
        	}
        	Util.saveProperties(path, prop, "");

        	if(isServiceActive()) {
        		makeRunningRoutePropertiesInLock(routename, "");
        	}
        }
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * ルールを削除
	 * property から、rule_in... を削除
	 * @throws IOException
	 */
	public static void deleteRule(String routename, String dirtyCopy, int ruleNo) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String routeSettingsDir = UserManager.getRouteSettingsDir();
    		String path = routeSettingsDir + "/" + FileUtil.encodeFileName(routename, "UTF8")+".properties";
        	Properties prop = Util.loadPropertiesNullIfNotExist(path);
        	if (prop == null) {
        		// error
        		return;
        	}
        	// Rebuilds the properties without the deleted rule and renumbers higher rules down by
        	// one, keeping numbers contiguous for the free-number probes; deleting rule_in1 among
        	// 0..3 turns rule_in2.x into rule_in1.x and rule_in3.x into rule_in2.x.
        	String keyPrefix = "rule_" + dirtyCopy;
			int len = keyPrefix.length();
        	Iterator it = prop.entrySet().iterator();
        	Properties newProp = new Properties();
        	while (it.hasNext()) {
        		Entry entry = (Entry)it.next();
        		String key = (String)entry.getKey();
        		String val = (String)entry.getValue();
        		// Keys outside the rule prefix are carried over unchanged.
        		if(!key.startsWith(keyPrefix)) {
        			newProp.setProperty(key, val);
            		continue;
        		}
        		if(key.startsWith(keyPrefix + ruleNo + ".")) {
        			continue;
        		}
        		// The number is the text between the prefix and the next dot; keys with no dot or
        		// a non-numeric number are kept as they are.
        		int idx = key.indexOf(".",len);
        		if (idx < 0) {
        			newProp.setProperty(key, val);
            		continue;
        		}
        		int getNo = StringUtil.toInt(key.substring(len, idx), -1);
        		if (getNo < 0) {
        			newProp.setProperty(key, val);
            		continue;
        		}
        		// Keys of lower-numbered rules fall through and are copied unchanged below.
        		if(getNo > ruleNo) {
        			int newNo = getNo - 1;
        			newProp.setProperty(keyPrefix + newNo + key.substring(idx), val);
            		continue;
        		}
        		if (getNo == ruleNo) {
        			continue;
        		}
        		newProp.setProperty(key, val);
        	}
        	// The rewritten set replaces the file in one save; insertion order is not kept by
        	// Properties.
        	Util.saveProperties(path, newProp, "");

        	if(isServiceActive()) {
        		makeRunningRoutePropertiesInLock(routename, "");
        	}
        }
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * 新規ルートの設定を保存
	 * NG ...ファイルがすでに存在する
	 * @param prop name は設定済み
	 * @return OK true;NG false
	 * @throws IOException
	 */
	public static boolean saveNewRoute(Properties prop) throws IOException {
		// Refuses to overwrite: returns false with nothing written when the settings file already
		// exists; it builds no runtime files and the caller must have set "name".
		SimpleFileLock fileLock = null;
        try {
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String routename = prop.getProperty("name");
        	String path = UserManager.getRouteSettingsDir() + "/" + FileUtil.encodeFileName(routename, "UTF8")+".properties";

        	File file = new File(path);
        	if(file.isFile()) {
        		// すでに存在する
        		return false;
        	}
    		Util.saveProperties(file, prop, "");
    		return true;
        }
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * ルーティング名変更
	 *
	 *	ルーティングのエンティティを移動
	 *	ルーティングのエンティティを更新
	 *	ルーティングのステータスエンティティを削除、追加
	 * @return OK 0; Err 2 ... oldルートが無い; 1 ... newルートがすで存在
	 * @throws IOException
	 */
	public static short renameRoute(String oldname, String newname) throws IOException {
		// Renaming moves the value table and field file along with the properties.
		return renameOrCopyRoute(oldname,newname,false,true);
	}
	/**
	 * ルーティングのコピー
	 *
	 *	ルーティングのエンティティをコピー
	 *	ルーティングのエンティティを更新
	 * @return OK 0; Err 2 ... oldルートが無い; 1 ... newルートがすで存在
	 * @throws IOException
	 */
	public static short copyRoute(String oldname, String newname, boolean opCSV) throws IOException {
		// opCSV decides whether the value table is copied along with the properties and field
		// file.
		return renameOrCopyRoute(oldname, newname, true,opCSV);
	}
	/**
	 * Returns 2 when the old route is missing, checked before 1 for an existing target, and 0 on
	 * success; the properties are saved under the new name before any other file moves.
	 */
	public static short renameOrCopyRoute(String oldname, String newname, boolean isCopy, boolean opCSV) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String routeSettingsDir = UserManager.getRouteSettingsDir();
    		String oldpath_noext = routeSettingsDir + "/" + FileUtil.encodeFileName(oldname, "UTF8");
    		Properties prop = Util.loadPropertiesNullIfNotExist(oldpath_noext + ".properties");
    		if (prop == null) {
    			// oldルートが無い
    			return 2;
    		}
    		// 情報更新
    		prop.setProperty("name", newname);
    		// 新規
    		String newpath_noext = routeSettingsDir + "/" + FileUtil.encodeFileName(newname, "UTF8");
    		File file = new File(newpath_noext + ".properties");
    		if (file.isFile()) {
    			// newルートがすで存在
    			return 1;
    		}

    		Util.saveProperties(file, prop, "");
    		// delete, move, file
    		File oldfiletxt = new File(oldpath_noext + ".txt");
    		File newfiletxt = new File(newpath_noext + ".txt");
    		File oldfilecf = new File(oldpath_noext + ".cf");
    		File newfilecf = new File(newpath_noext + ".cf");
    		// Stale .txt and .cf files under the new name are deleted first so the move or copy
    		// does not meet an old file.
    		newfiletxt.delete();
    		newfilecf.delete();
    		// For a rename the old properties file is deleted and the other two files moved, then
    		// synced to disk.
    		if(!isCopy) {
    			new File(oldpath_noext + ".properties").delete();
        		FileUtil.move(oldfiletxt, newfiletxt);
        		FileUtil.move(oldfilecf, newfilecf);
        		NioUtil.sync(newfiletxt);
        		NioUtil.sync(newfilecf);
    		}else{
       			// Copy failures are logged, not thrown, so a copy can finish with code 0 and no
       			// value table or field file.
       			if(opCSV){
    				try {
    					FileUtil.copy(oldfiletxt, newfiletxt);
    					NioUtil.sync(newfiletxt);
    				}catch(Exception e) {
    					Dump.out.error("", e);
    				}
    			}
       			try {
       				FileUtil.copy(oldfilecf, newfilecf);
	    			NioUtil.sync(newfilecf);
				} catch (Exception e) {
					Dump.out.error("", e);
				}
    		}
    		// Rebuilding both names clears the old name's runtime files after a rename and builds
    		// the new route's files.
    		if(isServiceActive()) {
        		makeRunningRoutePropertiesInLock(oldname, "");
        		makeRunningRoutePropertiesInLock(newname, "");
        	}
    		return 0;
        }
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * レジストラごとの変数以外のKEYをremove
	 */
	public static void removeNonContentsProperties(Properties prop) {
		// Drops six bookkeeping keys so what remains is only the registrar content.
		prop.remove("updated");
		prop.remove("reg.updated");
		prop.remove("registname");
		prop.remove("realm");
		prop.remove("desc");
		prop.remove("desc_variable");
	}

	/**
	 * レジストラデータの「変数」以外が一致するかを判定
	 * prop の keyの判定のみ 値はoldに依存 keyはold/newともに存在する必要がある
	 */
	public static boolean equalsRegProps(Properties old, Properties newprop) {
		// A key missing from old yields this fallback string, which differs from the value newprop
		// returns, including null, so the method then returns false; seven registrar keys are
		// compared.
		String impossibleKey$ = "$*@)^$impossible string";
		if (!old.getProperty("resendrate", impossibleKey$).equals(newprop.getProperty("resendrate"))) {
			return false;
		}
		if (!old.getProperty("registrar", impossibleKey$).equals(newprop.getProperty("registrar"))) {
			return false;
		}
		if (!old.getProperty("expires", impossibleKey$).equals(newprop.getProperty("expires"))) {
			return false;
		}
		if (!old.getProperty("registeruri", impossibleKey$).equals(newprop.getProperty("registeruri"))) {
			return false;
		}
		if (!old.getProperty("attrib", impossibleKey$).equals(newprop.getProperty("attrib"))) {
			return false;
		}
		if (!old.getProperty("user", impossibleKey$).equals(newprop.getProperty("user"))) {
			return false;
		}
		if (!old.getProperty("password", impossibleKey$).equals(newprop.getProperty("password"))) {
			return false;
		}
		return true;
	}

	/**
	 * 設定を保存
	 * @param prop name は設定済み
	 * @throws IOException
	 */
	public static void mergeAndSaveRoute(Properties prop, String pw_old) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String routename = prop.getProperty("name");
        	String path = UserManager.getRouteSettingsDir() + "/" + FileUtil.encodeFileName(routename, "UTF8")+".properties";
        	String newpw = prop.getProperty("password");
        	// When the submitted password equals pw_old, the stored value, already encoded, is
        	// reused so it is not encoded twice; otherwise newpw is encoded with
        	// EasyCryptoUtil.enc.
        	if(pw_old.equals(newpw)) {
        		Properties oldprop = Util.loadPropertiesNullIfNotExist(path);
        		if(oldprop != null) {
        			prop.setProperty("password", oldprop.getProperty("password", ""));
        		}else{
        			// With no stored file the password is blanked and an error is logged, but the
        			// save still proceeds.
        			prop.setProperty("password", "");
            		Dump.out.error("PbxRoute.mergeAndSaveRoute() pw cannot be updated." + routename);
        		}
        	}
        	else {
				prop.setProperty("password", EasyCryptoUtil.enc(newpw));
        	}
    		Util.saveProperties(path, prop, "", true); //sync
    		if(isServiceActive()) {
            	makeRunningRoutePropertiesInLock(routename, "");
            }
        }
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
    		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * ルートのプロパティを取得
	 * @param routename
	 * @param isRunning ルーティングのランタイムステータスを取得する場合true
	 * @return
	 * @throws IOException
	 */
	public static Properties getRouteProperties(String routename, boolean isRunning) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());

        	String dir = null;
        	// Runtime files are named by encoded route name, so for a template route the plain
        	// name finds no runtime file and null is returned.
        	if(isRunning) {
        		dir = UserManager.getRouteRunningStatusDir();
        	}
        	else {
        		dir = UserManager.getRouteSettingsDir();
        	}
    		String path = dir + "/" + FileUtil.encodeFileName(routename, "UTF8")+".properties";
    		return Util.loadPropertiesNullIfNotExist(path);
    	}
    	catch(IOException ex) {
            throw ex;
    	}
    	finally {
    		UserManager.faccess.unlock(fileLock);
    	}
	}


	/**
	 * 指定した範囲のルートを取得
	 * @param isRunning ルーティングのランタイムステータスを取得する場合true
	 * @param filterName フィルタ
	 * @param filterMethod マッチングメソッド (10 部分一致, 20 前方一致, 30 後方一致, その他 完全一致)
	 * @param offset 配列の開始
	 * @param maxcount 配列の最大数
	 * @param counter [out] フィルタに一致した全数格納
	 * @return 取得したルート配列
	 * @throws IOException
	 */
	public static Route[] getRoutes(boolean isRunning, boolean excludeDisable, String filterName, short filterMethod, int offset, int maxcount, IntCounter counter) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());

        	// The File comes from the static field while the path string comes from UserManager;
        	// both must point at the same directory.
        	File f = (isRunning)? runningdir: settingsdir;
        	String dirPath = null;
        	if(isRunning) {
        		dirPath = UserManager.getRouteRunningStatusDir();
        	}
        	else {
        		dirPath = UserManager.getRouteSettingsDir();
        	}
			/* 指定したディレクトリからプロパティファイルのみを摘出
			 * ロードする */
			if(f == null) {
				return new Route[0];
			}
			// pf keeps only names ending in .properties, and the later suffix check repeats that
			// test.
			String list[] = f.list(pf);
			if(list == null || list.length == 0) {
				return new Route[0];
			}

			/* 並び替え　名前順 */
			Arrays.sort(list, stringComp);

			/* 全て読むのとページング処理 */
			ArrayList resultlist = new ArrayList();
			for(int i = 0; i < list.length; i++ ) {
				String filename = list[i];
				if(false == filename.endsWith(".properties")) {
					continue;
				}
				/* フィルタ */
				boolean thru = true;
				// An empty filter admits every file; otherwise the decoded name, with the
				// 11-character ".properties" suffix cut off, is matched by method 10, 20, 30 or
				// exact.
				if(filterName.length() > 0) {
					/* ルート名のフィルタはファイル名 === ルート名 */
					String name = filename.substring(0, filename.length() - 11);
					name = FileUtil.decodeFileName(name, "UTF8");
					switch(filterMethod) {
						case 10: /* Partial Match */
							thru = (name.indexOf(filterName) >= 0);
							break;
						case 20: /* Prefix Match */
							thru = (name.startsWith(filterName));
							break;
						case 30: /* Suffix Match */
							thru = (name.endsWith(filterName));
							break;
						default: /* EXACT MATCH */
							thru = (name.equals(filterName));
					}
				}
				/* プロパティ取得 */
				if (thru) {
					Properties prop = Util.loadPropertiesNullIfNotExist(dirPath + "/" + filename);
					if (prop == null) {
						continue;
					}
					// Disabled routes are skipped only when excludeDisable is set, and then they
					// are not counted either.
					if(excludeDisable == true && "true".equals(prop.getProperty("disabled"))) {
						continue;
					}
					// The count covers every match before paging, so the caller learns the total;
					// it adds to counter.count without resetting it.
					counter.count++;
					Route route = Route.toRoute(null,prop,true,null /*tenantname*/);
					// append sorted
					int j = resultlist.size() - 1;
					for( ; j >= 0; j--) { 
						if(route.name.compareTo( ((Route)resultlist.get(j)).name) > 0) {
							break;
						}
					}
					if(j >= 0) {
						resultlist.add(j + 1, route);
						route = null;
					}
					else {
						resultlist.add(0, route);
					}
				}
			}
			// Paging clamps the slice to 0..maxcount; with 25 matches, offset 20 and maxcount 10,
			// five routes at indexes 20 to 24 are returned, though all files were still loaded.
			int length = resultlist.size() - offset;
			if(length < 0) {
				length = 0;
			}
			else if(length > maxcount) {
				length = maxcount;
			}
			Route[] resultarray = new Route[length];
			for(int i = 0; i < length; i++) {
				resultarray[i] = (Route) resultlist.get(i + offset);
			}
			return resultarray;
        }
    	catch(IOException ex) {
            throw ex;
    	}
    	finally {
    		UserManager.faccess.unlock(fileLock);
    	}
	}

    /**
     * Marks the header enabled and empties the five other fixed cells; the array must hold at
     * least six cells, and cells beyond six are left as given, so saveVariables writes null ones
     * as empty.
     */
    public static void initValHeader(String[] header) {
    	header[0] = "1";
    	for(int i = 1; i < VAL_HEADER_COUNT; i++) {
    		header[i] = "";
    	}
    }

    /**
     * 値「名」が一致する位置を見つける
     * @param valname 値
     * @param valtable ArrayList(String[])は値「名」（インデックスは2）の値が一致することを想定
     * @return -1 ー 値がヒットしない
     */
    public static int lookupVal(String valname, List valtable) {
    	// Linear scan on the name column at index 2; the first match wins and each row needs at
    	// least three cells.
    	for(int i = 0; i < valtable.size(); i++) {
    		String[] row = (String[]) valtable.get(i);
    		if(valname.equals(row[2])) {
    			return i;
    		}
    	}
    	return -1;
    }

    /**
     * 値「名」が一致する位置を見つける
     * @param valname 値
     * @param valtable String[](String[])は値「名」（インデックスは2）の値が一致することを想定
     * @return -1 ー 値がヒットしない
     */
    public static int lookupVal(String valname, String[][] valtable, boolean containsHeader) {
    	// containsHeader skips row 0 so the header is never matched as a value.
    	for(int i = (containsHeader)? 1: 0; i < valtable.length; i++) {
    		String[] row = valtable[i];
    		if(valname.equals(row[2])) {
    			return i;
    		}
    	}
    	return -1;
    }

    /**
     * Cell-by-cell string equality; arrays of different length never match.
     */
    public static boolean sameVal(String[] val1, String[] val2) {
    	if(val1.length != val2.length) {
    		return false;
    	}
    	for(int i = 0; i < val1.length; i++) {
    		if(false == val1[i].equals(val2[i])) {
    			return false;
    		}
    	}
    	return true;
    }

    /**
     * 値テーブルを保存
     * @param f 保存先ファイル
     * @param valTable ヘッダ含む
     * @throws IOException
     */
    private static void saveVariables(File f, ArrayList valTable) throws IOException
    {
    	// Overwrites the file: rows are joined by newlines with no trailing one and cells by tabs,
    	// and null or empty cells write nothing, so they read back as empty; callers must put the
    	// header in row 0.
    	FileOutputStream fis = new FileOutputStream(f);
    	try {
	    	for(int r = 0; r < valTable.size(); r++) {
	    		String[] row = (String[]) valTable.get(r);
	    		if(r != 0 ) {
	    			fis.write('\n');
	    		}
    			for(int i = 0; i < row.length; i++) {
    				if(i != 0) {
    					fis.write('\t');
    				}
    				String val = row[i];
    				if(val == null || val.length() <= 0) {
    					continue;
    				}
    				// Each cell is written as UTF-8 bytes to match the UTF8 reads used elsewhere.
    				fis.write(val.getBytes("UTF8"));
    			}
	    	}
    	}
    	finally {
    		// Close errors are swallowed so they never hide an exception from the write loop.
    		if(fis != null) {
        		try {
        			fis.close();
        		}
        		catch(Throwable thr) {
        		}
        	}
    	}
    }

	/**
	 * 一つの変数
	 * -- 値行の最後の 6 列以降が変数の値
	 *  0 Enabled
	 *  1 Tenant Condition
	 *  2 Route Name
	 *  3 Password
	 *  4   (予備1 レジストレーション)
	 *  5   (予備2 変数定義)
	 *  6 変数1
	 *  7 変数2
	 *  8 変数3
	 *  ....
	 * @param valTable ヘッダなし
	 * @param row 挿入・配置する行
	 * @param overwritePassword 既存行を更新する場合、パスワードも row の値で上書きする
	 * @param addOnly 既存行があれば更新しない
	 * @param updateOnly 既存行がなければ追加しない、テナントが異なれば更新しない
	 * @return 成功 == row含めて変化あり 失敗 == row含めて変化なし
	 */
	private static boolean insertVal(ArrayList valTable, String[] row, boolean overwritePassword, boolean addOnly, boolean updateOnly) {
		// Rows are keyed by the name column; a missing name takes the insert path, an existing one
		// the update path.
		String targetValName = row[VAL_HEADER_IDX_NAME];
		int idx = lookupVal(targetValName, valTable);
		if(idx < 0) {
			// new
			if(updateOnly) {
				// 存在しないということ
				return false;
			}
			boolean wasAdded = false;
			for(int i = 0; i < valTable.size(); i++) {
	    		String[] eachRow = (String[]) valTable.get(i);
	    		if(targetValName.compareTo(row[VAL_HEADER_IDX_NAME]) < 0) {
	    			valTable.add(i,row);
	    			wasAdded = true;
	    			break;
	    		}
	    	}
	    	// When the loop placed nothing, the row is appended after trailing variable cells that
	    	// are null become empty strings.
	    	if(false == wasAdded) {
	    		// append
	    		for(int i = 6; i < row.length; i++) {
	    			if(row[i] == null) {
	    				row[i] = "";
	    			}
	    		}
	    		valTable.add(row);
	    	}
			return true;
		}
		// update
		if(addOnly) {
			return false;
		}
		String[] oldRow = (String[]) valTable.get(idx);
		// With updateOnly, a row whose tenant cell differs from the stored one is not updated.
		if(updateOnly &&  (false == row[VAL_HEADER_IDX_TENANT].equals(oldRow[VAL_HEADER_IDX_TENANT])) ) {
			return false;
		}
		// Without overwritePassword the stored password carries over into the new row.
		if(false == overwritePassword) {
			row[VAL_HEADER_IDX_PASSWORD] = oldRow[VAL_HEADER_IDX_PASSWORD];
		}
		// Null variable cells inherit the old value, or become empty past the old row's length, so
		// a partial row updates only the cells it sets; old v1 "100" with new v1 null stays "100".
		for(int i = 6; i < row.length; i++) {
			if(row[i] == null) {
				if(oldRow.length > i) {
					row[i] = oldRow[i];
				}
				else {
					row[i] = "";
				}
			}
		}
		valTable.set(idx, row);
		return true;
	}

	/**
	 * 値「名」が一致する行を削除
	 */
	private static boolean deleteVal(ArrayList valTable, String targetValName) {
		int idx = lookupVal(targetValName, valTable);
		if(idx >= 0) {
			valTable.remove(idx);
			return true;
		}
		return false;
	}

	/**
	 * Deletes all val rows of {@code template} by emptying its file
	 * @return true = vals were deleted
	 * @throws IOException
	 */
	public static boolean deleteAllVals(String template, boolean checkAcc, boolean isTenant) throws IOException
	{
		SimpleFileLock fileLock = null;
        try {
        	// lock, settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String routeSettingsDir = UserManager.getRouteSettingsDir();
    		String fileStr = routeSettingsDir + "/" + FileUtil.encodeFileName(template, "UTF8")+".txt";
        	File file = new File(fileStr);
        	if (!file.isFile()) {
        		return false;
        	}
        	// acc is read from the v-group field settings: 0 refuses, 1 allows only tenant
        	// callers, any other value or a missing .cf file allows the delete.
        	if(checkAcc) {
        		CustomFieldSet cfs = getCustomFieldInfoInLock(template, VAL_CHAR[0]);
        		if(cfs != null) {
        			switch(cfs.acc) {
	        			case 0:
	        				return false;
	        			case 1:
	        				if(!isTenant) {
	        					return false;
	        				}
	        			default:
        			}
	        	}
        	}
        	try
        	{
        		// Opening a stream truncates the file, header included; when that fails the file
        		// is deleted and recreated empty.
        		new FileOutputStream(file).close(); // empty the file
        	}
        	catch(Exception ex)
        	{
        		file.delete(); // remove the file
        		file.createNewFile(); // create file again
        	}
        	// An empty value name makes the rebuild delete every runtime file of the template, and
        	// with no rows left none is recreated.
        	if(isServiceActive()) {
            	makeRunningRoutePropertiesInLock(template, "");
            }
        	return true;
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * 値「名」が一致する行をファイルから削除
	 */
	public static boolean deleteVal(String template, String targetValName, boolean checkAcc, boolean isTenant) throws IOException
	{
		SimpleFileLock fileLock = null;
        try {
        	// lock, settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String routeSettingsDir = UserManager.getRouteSettingsDir();
    		String fileStr = routeSettingsDir + "/" + FileUtil.encodeFileName(template, "UTF8")+".txt";
        	File file = new File(fileStr);
        	if (!file.isFile()) {
        		return false;
        	}
        	// Same acc gate as deleteAllVals: 0 refuses, 1 requires a tenant caller.
        	if(checkAcc) {
        		CustomFieldSet cfs = getCustomFieldInfoInLock(template, VAL_CHAR[0]);
        		if(cfs != null) {
        			switch(cfs.acc) {
	        			case 0:
	        				return false;
	        			case 1:
	        				if(!isTenant) {
	        					return false;
	        				}
	        			default:
        			}
	        	}
        	}
        	String val = IOUtil.readStringFromFile(file, "UTF8");
        	String[] rows = StringUtil.separateToArray(val, "\n");
        	// A file holding only the header has no value to delete.
        	if(rows.length <= 1) { // ヘッダ以外ない
    			return false;
    		}
    		ArrayList valTable = new ArrayList(rows.length);
        	// Rows with six cells or fewer are dropped here and are therefore missing from the
        	// rewritten file.
        	for(int r = 1; r < rows.length; r++) {
	        		String row = rows[r];
	        		if(row.length() == 0) {
	        			continue;
	        		}
	        		String[] cells = StringUtil.separateToArrayWithTrim(row, "\t");
	        		if(cells.length > VAL_HEADER_COUNT) {
	        			valTable.add(cells);
	        		}
        	}
    		if(false == deleteVal(valTable, targetValName)) {
    			return false;
    		}
    		// The header is re-parsed from the first line and put back at row 0 before saving.
    		valTable.add(0, StringUtil.separateToArrayWithTrim(rows[0],"\t"));
    		saveVariables(file, valTable);
        	if(isServiceActive()) {
            	// Passing the value name limits the rebuild to that one row's runtime file.
            	makeRunningRoutePropertiesInLock(template, targetValName);
            }
        	return true;
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}


	/**
	 * @param newPosition 新しい位置 (ヘッダを除く行番号)
	 * @return 成功
	 * @throws IOException
	 */
	public static boolean changeValPos(String template, String targetValName, int newPosition) throws IOException
	{
		SimpleFileLock fileLock = null;
        try {
        	// lock, settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String routeSettingsDir = UserManager.getRouteSettingsDir();
    		String fileStr = routeSettingsDir + "/" + FileUtil.encodeFileName(template, "UTF8")+".txt";
        	File file = new File(fileStr);
        	int oldPosition = -1;
    		String[] oldRow = null;
    		ArrayList valTable = new ArrayList();
    		String val = IOUtil.readStringFromFile(file, "UTF8");
    		if(val.length() < 0) {
    			return false;
    		}
    		String[] rows = StringUtil.separateToArray(val, "\n");
    		// Positions count file lines after the header; the matching row's position is taken as
    		// its line index minus one.
    		for(int r = 1; r < rows.length; r++) {
        		String row = rows[r];
        		if(row.length() == 0) {
        			continue;
        		}
        		String[] cells = StringUtil.separateToArrayWithTrim(row, "\t");
        		if(cells.length > VAL_HEADER_COUNT) {
        			valTable.add(cells);
        			if(targetValName.equals(cells[VAL_HEADER_IDX_NAME])) {
        				oldRow = cells;
        				oldPosition = r - 1;
        			}
        		}
        	}
    		// An unchanged position or an unknown name returns false with nothing written.
    		if(oldPosition == newPosition) {
    			return false;
    		}
    		if(oldPosition < 0) {
    			return false;
    		}
    		// Remove then insert; a target past the end appends, so moving index 0 to 2 among five
    		// rows places the row third of the remaining list.
    		oldRow = (String[])valTable.remove(oldPosition);
    		if(newPosition >= valTable.size()) {
    			valTable.add(oldRow);
    		}
    		else {
    			valTable.add(newPosition, oldRow);
    		}
    		valTable.add(0, StringUtil.separateToArrayWithTrim(rows[0], "\t"));
    		saveVariables(file, valTable);

    		// Row order reaches runtime files only through priority increments, so the rebuild
    		// runs only when PRIORITY_INCREMENT is set.
    		if(isServiceActive() && PRIORITY_INCREMENT) {
            	makeRunningRoutePropertiesInLock(template, "");
            }
        	return true;
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}
	/**
	 * @param isNewHeader true = row をヘッダとして保存
	 * @return 成功
	 * @throws IllegalArgumentException テンプレートが存在しない、または名前が空
	 */
	public static boolean mergeAndSaveOneVal(String template, String[] row, boolean isNewHeader, boolean checkExist, boolean checkExistOnly, boolean overwriteName) throws IOException, IllegalArgumentException
	{
		SimpleFileLock fileLock = null;
        try {
        	// lock, settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	// テンプレファイルチェック
    		String fileStr = UserManager.getRouteSettingsDir() + "/" + FileUtil.encodeFileName(template, "UTF8") + ".properties";
        	// The template's properties file must exist even when the value table does not yet.
        	if(!(new File(fileStr)).isFile()) {
        		throw new IllegalArgumentException("Route template does not exist:" + template);
        	}
        	String[] oldheader = null;
        	ArrayList valTable = null;
        	fileStr = UserManager.getRouteSettingsDir() + "/" + FileUtil.encodeFileName(template, "UTF8")+".txt";
        	File file = new File(fileStr);
        	// An existing table is parsed into header and value rows; rows with six cells or fewer
        	// are dropped.
        	if(file.isFile()) {
	    		String val = IOUtil.readStringFromFile(file, "UTF8");
	    		if(val.length() > 0) {
		    		String[] rows = StringUtil.separateToArray(val, "\n");
		    		if(rows.length > 0) {
		    			oldheader = StringUtil.separateToArrayWithTrim(rows[0], "\t");
		    			valTable = new ArrayList(rows.length);
			    		for(int r = 1; r < rows.length; r++) {
			        		String rval = rows[r];
			        		if(rval.length() == 0) {
			        			continue;
			        		}
			        		String[] cells = StringUtil.separateToArrayWithTrim(rval, "\t");
			        		if(cells.length > VAL_HEADER_COUNT) {
			        			valTable.add(cells);
			        		}
			        	}
		    		}
	    		}
        	}
        	if(valTable == null) {
        		valTable = new ArrayList();
        	}
        	// With isNewHeader the row replaces the header and value rows are left as read.
        	if(isNewHeader) {
        		oldheader = row;
        	}
        	else {
        		// An empty name is rejected before any write.
        		if(row[VAL_HEADER_IDX_NAME].length() == 0) {
        			throw new IllegalArgumentException("Route name is empty");
        		}
	    		// checkExist is passed as overwritePassword, checkExistOnly as addOnly and
	    		// overwriteName as updateOnly.
	    		boolean inserted = insertVal(valTable, row, checkExist, checkExistOnly, overwriteName);
	    		// Only a failed insert with checkExistOnly returns false unwritten; other failed
	    		// inserts still rewrite the file and return true.
	    		if(!inserted && checkExistOnly) {
	    			return false;
	    		}
        	}
        	// ヘッダが存在しない場合
        	if(oldheader == null) {
        		// A missing header becomes a default of 6 + 9 = 15 cells, enabled and otherwise
        		// empty.
        		oldheader = new String[VAL_HEADER_COUNT + 9];
        		initValHeader(oldheader);
        	}
    		valTable.add(0, oldheader);
    		saveVariables(file, valTable);
    		if(isServiceActive()) {
				// A header change rebuilds every row of the template; a value change rebuilds only
				// that row.
				if(isNewHeader) {
					makeRunningRoutePropertiesInLock(template, "");
				}else {
					makeRunningRoutePropertiesInLock(template, row[VAL_HEADER_IDX_NAME]);
				}
            }
        	return true;
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * @return テーブル
	 * @throws IOException
	 */
	public static String[][] getVal(String template) throws IOException
	{
		SimpleFileLock fileLock = null;
        try {
        	// lock, settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String routeSettingsDir = UserManager.getRouteSettingsDir();
    		String fileStr = routeSettingsDir + "/" + FileUtil.encodeFileName(template, "UTF8")+".txt";
        	File file = new File(fileStr);
        	if(!file.isFile()) {
        		// not created
        		return new String[0][0];
        	}
    		String value = IOUtil.readStringFromFile(file, "UTF8");
    		if(value.length() == 0) {
    			return new String[0][0];
    		}
    		String[] rows = StringUtil.separateToArray(value, "\n");
    		ArrayList valTable = new ArrayList(rows.length);
    		// Row 0 is the header and is kept whatever its width; later rows with six cells or
    		// fewer and empty lines are skipped.
    		for( int r = 0; r < rows.length; r++) {
    			String row = rows[r];
    			if(row.length() == 0) {
    				continue;
    			}
    			String[] columns = StringUtil.separateToArrayWithTrim(row, "\t");
    			if(columns.length <= VAL_HEADER_COUNT  && r != 0 /* header */) {
    				continue;
    			}
    			valTable.add(columns);
    		}
    		String[][] resultarray = new String[valTable.size()][];
    		valTable.toArray(resultarray);
    		return resultarray;
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * gval をセット
	 * @param val gval 行
	 * @throws IOException
	 */
	public static void mergeAndSaveGval(String val[]) throws IOException
	{
		SimpleFileLock fileLock = null;
        try {
        	// settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
			String fileStr = UserManager.getRouteGValFile();
			File file = new File(fileStr);
			// The whole file becomes one tab-joined line with nulls written as empty cells.
			String newrow = StringUtil.joinWithConvertingNullToEmptyString(val, "\t");
			IOUtil.writeStringToFile(file, newrow, "UTF8");

			// &g placeholders can appear in any route, so every runtime file is rebuilt.
			if(isServiceActive()) {
            	makeAllRunningRoutePropertiesInLock();
            }
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * @return gval 行
	 * @throws IOException
	 */
	public static String[] getGval() throws IOException
	{
		SimpleFileLock fileLock = null;
        try {
        	// lock, settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
			// Reads @g.txt from the settings directory and returns the first non-empty line's
			// cells; a later line is accepted only with more than six cells.
			String fileStr = UserManager.getRouteSettingsDir() + "/" + "@" + "g.txt";
			File file = new File(fileStr);
			if(!file.isFile()) {
				// not created
				return new String[0];
			}
			String value = IOUtil.readStringFromFile(file, "UTF8");
			if(value.length() == 0) {
				return new String[0];
			}
			String[] rows = StringUtil.separateToArray(value, "\n");
			for( int r = 0; r < rows.length; r++) {
				String row = rows[r];
				if(row.length() == 0) {
					continue;
				}
				String[] columns = StringUtil.separateToArrayWithTrim(row, "\t");
				if(columns.length <= VAL_HEADER_COUNT  && r != 0 /* header */) {
					continue;
				}
				return columns;
			}
			return new String[0];
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}
	/**
	 * テナントからの表示
	 * @param tenantName
	 * @return [テナント] [ルート名] 文字値配列(ヘッダ除く)
	 */
	public static TenantRouteVals[] getTenantRouteVals(String tenantName, boolean tenantExists) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	// routes
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());

			File dir = settingsdir;
			String dirPath = UserManager.getRouteSettingsDir();
			{
				/* 指定したディレクトリからプロパティファイルのみを摘出 */
				String templatePropsFileList[] = dir.list();
				if(templatePropsFileList == null || templatePropsFileList.length == 0) {
					return new TenantRouteVals[0];
				}
				ArrayList resultTable = new ArrayList();
				for(int i = 0; i < templatePropsFileList.length; i++ ) {
					String filename = templatePropsFileList[i];
					if(false == filename.endsWith(".properties")) {
						continue;
					}
					/* プロパティ取得 */
					Properties prop = Util.loadPropertiesNullIfNotExist(dirPath + "/" + filename);
					// Only enabled routes in template mode can carry value rows for tenants.
					if (prop == null || "true".equals(prop.getProperty("disabled"))) {
						continue;
					}
                    if(!"template".equals(prop.getProperty("mode"))) {
						continue;
					}
					String template = prop.getProperty("name");

	        		// A missing .cf file falls back to default v fields with acc 0, which the acc
	        		// check below excludes.
	        		CustomFieldSet cfs = getCustomFieldInfoInLock(template, VAL_CHAR[0]);
	        		if(cfs == null) {
	        			cfs = new CustomFieldSet();
	        			cfs.cf = getDefaultCustomFields(VAL_CHAR);
		            }
	        		// ユーザでの表示設定がなにもない場合は、テナントから表示しないので、読み込まない
	            	if(UserManager.TNT) {
		            	boolean hasShowAny = false;
		            	ArrayList cf = cfs.cf;
		            	for(int ffi = cf.size() - 1; ffi >= 0; ffi--) {
		            		CustomField field = (CustomField) cf.get(ffi);
		            		if(field.show_tenant_list || field.editable_by_tenant) {
		            			hasShowAny = true;
		            			break;
		            		}
		            	}
		            	if(!hasShowAny) {
		            		continue;
		            	}
		            }
	            	// The file name is still encoded, so the .txt path built from it matches the
	            	// stored table.
	            	String templateName = filename.substring(0, filename.length() -11);
	            	String fileStr = UserManager.getRouteSettingsDir() + "/" + templateName+".txt";
		    		File file = new File(fileStr);
		    		String[] vals = null;
		    		// acc 0 keeps the route out of the result entirely.
		    		if(cfs.acc != 0) {
						if(file.isFile()) {
							// テンプレファイル読み込み
							String val = IOUtil.readStringFromFile(file, "UTF8");
							if(val.length() > 0) {
					    		vals = StringUtil.separateToArray(val, "\n");
					    		if(vals.length < 2) {
					    			vals = null;
					    		}
							}
						}
						/* VALを取得 */
						ArrayList valList = null;
						if(vals != null) {
							valList = new ArrayList(vals.length - 1);
							for(int rv = 1; rv < vals.length; rv++) {
								String row = vals[rv];
								if(row.length() == 0) {
									continue;
								}
								String[] rowcells = StringUtil.separateToArrayWithTrim(row, "\t");
								if(rowcells.length <= VAL_HEADER_COUNT) {
									continue;
								}
								// When acc is 1 and no tenant exists, only enabled rows are kept.
								if(cfs.acc == 0
										|| (cfs.acc == 1 && !tenantExists)) {
									if(!rowcells[VAL_HEADER_IDX_ENABLED].equals("1")) {
										continue;
									}
								}
								// 0 enabled 1 tenant cond 2 name 3 password, 6... var order
								if(UserManager.TNT) {
									String val_tenant = rowcells[VAL_HEADER_IDX_TENANT];
									// イコール一致の場合はマッチ
									if(tenantName.equals(val_tenant)) {
										valList.add(rowcells);
										continue;
									}
									String val_template = template;
									String val_name = rowcells[VAL_HEADER_IDX_NAME];
									String replaced = replaceTemplateAndName(val_tenant, val_template, val_name);
									// テナント変数かルート変数が含まれていない場合は処理ができないのでスキップ
									if(replaced == val_tenant) {
										continue;
									}
									// 想定値に一致したので
									if(tenantName.equals(replaced)) {
										valList.add(rowcells);
									}
									continue;
								}
								// Without tenant mode every parsed row is returned.
								valList.add(rowcells);
							}
						}
						// テナント表示、テナント編集 可能な設定がないのでadd = false;
						if(cfs.acc == 1 && !tenantExists) {
							if(valList == null || valList.size() == 0) {
								continue;
							}
						}
						TenantRouteVals trv = new TenantRouteVals();
						trv.cfs = cfs;
						// A route with no value table still appears, with an empty data array.
						if(valList == null) {
							trv.data = new String[0][];
						}
						else {
							String[][] strArray = new String[valList.size()][];
							valList.toArray(strArray);
							trv.data = strArray;
						}
						trv.routename = template;
						resultTable.add(trv);
	            	}
				}
				TenantRouteVals[] resultarray = new TenantRouteVals[resultTable.size()];
				resultTable.toArray(resultarray);
				return resultarray;
			}
        }
    	catch(IOException ex) {
    		throw ex;
    	}
    	finally {
    		UserManager.faccess.unlock(fileLock);
    	}
	}
	public static String replaceTemplateAndName(String val_tenant, String val_template, String val_name) {
		// Replacements are applied only when a '&' exists, and only &name and &template are
		// replaced; other placeholders stay as written.
		int idx = val_tenant.indexOf('&');
		if(idx < 0) {
			return val_tenant;
		}
		if(val_tenant.indexOf("&name",idx) >= 0) {
			val_tenant = StringUtil.replace(val_tenant,"&name",val_name);
		}
		if(val_tenant.indexOf("&template",idx) >= 0) {
			val_tenant = StringUtil.replace(val_tenant,"&template",val_template);
		}
		return val_tenant;
	}


	/**
	 * テナント指定のある名前を取得
	 * @param tenantName
	 * @return [テナント] [ルート名] 文字値配列(ヘッダ除く)
	 */
	public static String[] getTenantRouteNames(String tenantName) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	// routes
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());

			File dir = settingsdir;
			String dirPath = UserManager.getRouteSettingsDir();
			{
				/* 指定したディレクトリからプロパティファイルのみを摘出 */
				String templatePropsFileList[] = dir.list();
				if(templatePropsFileList == null || templatePropsFileList.length == 0) {
					return new String[0];
				}
				// An empty or single-tenant name becomes null, which lists every enabled route,
				// template or not.
				if("".equals(tenantName) || UserManager.SINGLE_TENANT.equals(tenantName)) {
					tenantName = null;
				}
				ArrayList resultTable = new ArrayList();
				for(int i = 0; i < templatePropsFileList.length; i++ ) {
					String filename = templatePropsFileList[i];
					if(false == filename.endsWith(".properties")) {
						continue;
					}
					/* プロパティ取得 */
					Properties prop = Util.loadPropertiesNullIfNotExist(dirPath + "/" + filename);
					if (prop == null || "true".equals(prop.getProperty("disabled"))) {
						continue;
					}
	            	String templateName = filename.substring(0, filename.length() -11);

	            	// For a named tenant a route is listed when any enabled row's tenant cell
	            	// matches exactly or after &name and &template replacement; the scan breaks at
	            	// the first match.
	            	if(tenantName != null) {
	            		String routename = prop.getProperty("name");

		        		CustomFieldSet cfs = getCustomFieldInfoInLock(routename, VAL_CHAR[0]);
		        		if(cfs == null) {
		        			cfs = new CustomFieldSet();
		        			cfs.cf = getDefaultCustomFields(VAL_CHAR);
			            }
		        		// ユーザでの表示設定がなにもない場合は、テナントから表示しないので、読み込まない
		            	boolean hasShowAny = false;
		            	ArrayList cf = cfs.cf;
		            	for(int ffi = cf.size() - 1; ffi >= 0; ffi--) {
		            		CustomField field = (CustomField) cf.get(ffi);
		            		if(field.show_tenant_list || field.editable_by_tenant) {
		            			hasShowAny = true;
		            			break;
		            		}
		            	}
		            	if(!hasShowAny) {
		            		continue;
		            	}

	            		String fileStr = UserManager.getRouteSettingsDir() + "/" + templateName+".txt";
			    		File file = new File(fileStr);
			    		// A route without a value table, or whose table holds only a header, is
			    		// skipped.
			    		if(!file.isFile()) {
			    			// テンプレファイルが無い
			    			continue;
			    		}
						// テンプレファイル読み込み
						String val = IOUtil.readStringFromFile(file, "UTF8");
						if(val.length() == 0) {
							continue;
						}
			    		String[] vals = StringUtil.separateToArray(val, "\n");
			    		if(vals.length < 2) {
			    			continue;
			    		}
			    		for(int vi = 1; vi < vals.length; vi++) {
			    			String rval = vals[vi];
							if(rval.length() == 0) {
								continue;
							}
			    			String[] row = StringUtil.separateToArrayWithTrim(rval, "\t");
			    			if(row.length <= VAL_HEADER_COUNT) {
			    				continue;
			    			}
			    			// 無効なものは無視、全てのテナントで有効でも、行のテナントで無効なら無視
			    			if(!row[VAL_HEADER_IDX_ENABLED].equals("1")) {
	    						continue;
			    			}
							String tenantCandidate = row[VAL_HEADER_IDX_TENANT];
							if(tenantName.equals(tenantCandidate)) {
								// Decoded names are returned, while file paths inside the loop use
								// the encoded form.
								resultTable.add(FileUtil.decodeFileName(templateName,"UTF8"));
								break;
							}
							int idx = tenantCandidate.indexOf('&');
							if(idx < 0) {
								continue;
							}
							if(tenantCandidate.indexOf("&name",idx) >= 0) {
								tenantCandidate = StringUtil.replace(tenantCandidate,"&name",row[VAL_HEADER_IDX_NAME]);
							}
							if(tenantCandidate.indexOf("&template",idx) >= 0) {
								tenantCandidate = StringUtil.replace(tenantCandidate,"&template",routename);
							}
							if(tenantName.equals(tenantCandidate)) {
								resultTable.add(FileUtil.decodeFileName(templateName,"UTF8"));
								break;
							}
			    		}
	            	}
		            else {
		            	resultTable.add(FileUtil.decodeFileName(templateName,"UTF8"));
		            }
				}
				String[] resultarray = new String[resultTable.size()];
				resultTable.toArray(resultarray);
				return resultarray;
			}
        }
    	catch(IOException ex) {
    		throw ex;
    	}
    	finally {
    		UserManager.faccess.unlock(fileLock);
    	}
	}


	/**
	 * テナントから必要な値行のみを読み込む
	 *
	 * @param routename not null
	 * @param tenantName
	 * @param optionalOnlyEnabled
	 * @return ヘッダを除く値行
	 * @throws IOException
	 */
	public static String[][] getTenantVals(String routename, String tenantName, boolean optionalOnlyEnabled) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	// routes
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());

    		String fileStr = UserManager.getRouteSettingsDir() + "/" + FileUtil.encodeFileName(routename, "UTF8")+".txt";
        	File file = new File(fileStr);
        	if(!file.isFile()) {
        		// not created
        		return new String[0][0];
        	}
    		String value = IOUtil.readStringFromFile(file, "UTF8");
    		if(value.length() == 0) {
    			return new String[0][0];
    		}
    		String[] rows = StringUtil.separateToArray(value, "\n");
    		ArrayList valTable = new ArrayList(rows.length);
    		// first = 0 list
    		for( int r = 1; r < rows.length; r++) {
    			String row = rows[r];
    			if(row.length() == 0) {
    				continue;
    			}
    			String[] columns = StringUtil.separateToArrayWithTrim(row, "\t");
    			if(columns.length <= VAL_HEADER_COUNT) {
    				continue;
    			}
    			// optionalOnlyEnabled keeps only rows whose enabled cell is exactly "1".
    			if(optionalOnlyEnabled && !columns[0].equals("1")) {
    				continue;
    			}
    			String tenantCandidate = columns[VAL_HEADER_IDX_TENANT];
    			boolean match = false;
    			// Same tenant rule as getTenantRouteNames: an exact match, or a match after &name
    			// and &template are replaced using this route name.
    			if(tenantName.equals(tenantCandidate)) {
					match = true;
				}
				else {
		    		int idx = tenantCandidate.indexOf('&');
					if(idx >= 0) {
						if(tenantCandidate.indexOf("&name",idx) >= 0) {
							tenantCandidate = StringUtil.replace(tenantCandidate,"&name",columns[VAL_HEADER_IDX_NAME]);
						}
						if(tenantCandidate.indexOf("&template",idx) >= 0) {
							tenantCandidate = StringUtil.replace(tenantCandidate,"&template",routename);
						}
						if(tenantName.equals(tenantCandidate)) {
							match = true;
						}
		    		}
				}
				if(match) {
					valTable.add(columns);
					continue;
				}
    		}
    		String[][] resultarray = new String[valTable.size()][];
    		valTable.toArray(resultarray);
    		return resultarray;
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}


	/**
	 * @return ヘッダを除く値行
	 * @throws IOException
	 */
	public static String[][] getVals(String routename, boolean optionalOnlyEnabled) throws IOException
	{
		SimpleFileLock fileLock = null;
        try {
        	// lock, settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
    		String fileStr = UserManager.getRouteSettingsDir() + "/" + FileUtil.encodeFileName(routename, "UTF8")+".txt";
        	File file = new File(fileStr);
        	if(!file.isFile()) {
        		// not created
        		return new String[0][0];
        	}
    		String value = IOUtil.readStringFromFile(file, "UTF8");
    		if(value.length() == 0) {
    			return new String[0][0];
    		}
    		String[] rows = StringUtil.separateToArray(value, "\n");
    		ArrayList valTable = new ArrayList(rows.length);
    		// first = 0 list
    		for( int r = 1; r < rows.length; r++) {
    			String row = rows[r];
    			if(row.length() == 0) {
    				continue;
    			}
    			String[] columns = StringUtil.separateToArrayWithTrim(row, "\t");
	    		if(columns.length <=  VAL_HEADER_COUNT) {
    				continue;
    			}
    			// Rows with six cells or fewer are skipped before the optional enabled filter.
    			if(optionalOnlyEnabled && !columns[0].equals("1")) {
    				continue;
    			}
    			valTable.add(columns);
    		}
    		String[][] resultarray = new String[valTable.size()][];
    		valTable.toArray(resultarray);
    		return resultarray;
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * ダウンロード
	 * @throws IOException
	 */
	public static void downloadSettings(HttpServletResponse response, String routename, String ext) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	// lock, settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	String filename = null;
        	// Names starting with '@', such as the global files, are used unencoded; all others
        	// are encoded like the stored files.
        	if(routename.charAt(0) == '@') {
        		filename = routename + ext;
        	}
        	else {
        		filename = FileUtil.encodeFileName(routename, "UTF8") + ext;
        	}
        	// The single-name check keeps the download inside the settings directory and answers
        	// 404 otherwise.
        	if (!isSingleFileName(filename)) {
            	response.sendError(HttpServletResponse.SC_NOT_FOUND);
        		return;
        	}
        	String fileStr = UserManager.getRouteSettingsDir() + "/" + filename;
        	File file = new File(fileStr);
        	if (!file.isFile()) {
            	response.sendError(HttpServletResponse.SC_NOT_FOUND);
        		return;
        	}
        	// The file is streamed as text/plain under its stored name while the lock is held.
        	HttpUtil.downloaded(response, file, filename, "text/plain");
        }
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/**
	 * 一時ファイルを設定ディレクトリに保存する
	 * @throws IOException
	 */
	public static void saveRoute(File fileTempToImport, String routename, String ext) throws IOException {
		SimpleFileLock fileLock = null;
        try {
        	// lock, settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	// properties, txt
        	String filename = null;
        	// Uses the same naming as downloadSettings so an upload lands where a download was
        	// read.
        	if(routename.charAt(0) == '@') {
        		filename = routename + ext;
        	}
        	else {
        		filename = FileUtil.encodeFileName(routename, "UTF8") + ext;
        	}
        	if(!isSingleFileName(filename)) {
        		throw new IOException("Invalid route name:" + routename);
        	}
        	String fileStr = UserManager.getRouteSettingsDir() + "/" + filename;
        	File file = new File(fileStr);
        	// An existing file is deleted before the temporary file is renamed into place.
        	if(file.isFile()) {
        		file.delete();
        	}
        	fileTempToImport.renameTo(file);

        	// The route name, not the encoded file name, is handed to the rebuild.
        	if(isServiceActive()) {
        		makeRunningRoutePropertiesInLock(routename, "");
        	}
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}


	/* ファイル名がディレクトリ区切りを含まない単一の名前か */
	private static boolean isSingleFileName(String filename) {
		// File.getName returns the last path element, so equality means no separator; "a/b.txt"
		// gives "b.txt" and fails, as do "." and "..".
		return filename.length() > 0 && filename.equals(new File(filename).getName())
				&& !".".equals(filename) && !"..".equals(filename);
	}

	/*-----------------------------------------
	 * User Defined Variable (Custom Fields)
	 *-----------------------------------------*/
	/**
	 * デフォルトのカスタムフィールド配列
	 * ! Don't change this array object
	 */
	public static ArrayList getDefaultCustomFields(char[] varchars) {
		// Dispatches on the first letter only: 'v' gives the v group, 'a' the route-level group,
		// and any other letter the global group.
		switch(varchars[0]) {
			case 'v':
				return (ArrayList) defaultCustomVFields.clone();
			case 'a':
				return (ArrayList) defaultCustomRFields.clone();
			case 'g':
			default:
				return (ArrayList) defaultCustomGFields.clone();
		}
	}

	/* varchars = {'v','w','x'}, {'a','b','c'}, {'g'} */
	private static ArrayList newDefaultCustomFields(char[] varchars) {
		ArrayList fields = new ArrayList();
		// 先頭にパスワードフィールドを配置
		if(VAL_CHAR[0] == varchars[0]) {
			CustomField field = new CustomField();
			field.vname = "v_password";
			field.type = FIELD_TYPE_TEXT;
			field.fieldname = "";
			String[] languages = UserManager.getLanguages();
			for(int lci = 0; lci < languages.length; lci++) {
				field.fieldname += "<" + languages[lci] + ">" +
						UserManager.getMessage("jsp.pbxadmin.web.PbxRouteVEdit.PASSWORD", languages[lci]) +
						"</" + languages[lci] + ">";
			}
			field.initval = "";
			field.inputrule = "";
			field.desc = "";
			field.show_list = false;
			field.show_tenant_list = false;
			field.editable_by_tenant = false;
			fields.add(field);
		}
		int fieldCount = 0;
		// Fields are named letter plus 1..9 and generation stops at DEFAULT_VARIABLE_COUNT; at 9
		// only the first letter is used, so the v group gets v_password plus v1..v9 and the first
		// four appear in the list.
		for(int varCharI = 0; varCharI < varchars.length; varCharI++) {
			char varType = varchars[varCharI];
			for(short i = 1; i <= 9; i++) {
				CustomField field = new CustomField();
				field.vname = varType + String.valueOf(i);
				field.type = FIELD_TYPE_TEXT;
				field.fieldname = field.vname;
				field.initval = "";
				field.inputrule = "";
				field.desc = "";
				field.editable_by_tenant = false;
				if(varCharI == 0 && i <= 4) {
					field.show_list = true;
				}
				else {
					field.show_list = false;
				}
				field.show_tenant_list = false;
				fields.add(field);
				fieldCount++;
				if(PbxRoute.DEFAULT_VARIABLE_COUNT <= fieldCount) {
					return fields;
				}
			}
		}
		return fields;
	}

	/**
	 * ターゲット変数はいわゆる通常変数である前提で、ターゲット変数として値を取得
	 * @return 値; valVals が null または列が無い場合 null
	 */
    public static String getOneData(String[] valVals, String category, char[] VarChar)
    {
    	// A null row gives null; an empty category or unknown letter gives an empty string.
    	if(valVals == null) {
    		return null;
    	}
    	if(category.length() == 0) {
    		return "";
    	}
    	int varCharIdx = Util.getArrayIndexOf(VarChar, category.charAt(0));
    	if(varCharIdx < 0) {
    		return "";
    	}
    	// 48 is the code of '0', so "w3" maps to 1 * 9 + 3 - 1 + 6 = 17; an index past the row end
    	// gives null.
    	int varColumnIdx =
    		(varCharIdx * 9) + (short)(category.charAt(1) - 48)
    		- 1 + VAL_HEADER_COUNT;
    	if(varColumnIdx >= valVals.length) {
    		return null;
    	}
    	return valVals[varColumnIdx];
    }

	/**
	 * カスタムフィールド1つを取り出す
	 * @return null ... フィールドがなかった
	 */
	private static CustomField toCustomFieldFromProperties(Properties prop, String key) {
		// A missing type key marks the end of the numbered fields, which stops the scan in
		// getCustomFieldInfoInLock.
		String ftypestr = prop.getProperty(key + "type");
		if(ftypestr == null) {
			return null;
		}
		CustomField field = new CustomField();
		field.vname = prop.getProperty(key + "vname", "").trim();
		// An unparsable type falls back to TEXT.
		field.type = StringUtil.toShort(ftypestr, FIELD_TYPE_TEXT);
		field.fieldname = prop.getProperty(key + "fieldname", field.vname).trim();
		// タイプ別のカスタムフィールドの設定を読み込む 
		if(field.type == FIELD_TYPE_TEXT || field.type == FIELD_TYPE_SELECT || field.type == FIELD_TYPE_READONLY) {
			// Value fields with an empty label show the variable name instead.
			if(field.fieldname.length() == 0) {
				field.fieldname = field.vname;
			}
			field.initval = prop.getProperty(key + "initval", "");
			field.inputrule = prop.getProperty(key + "inputrule", "");
			field.desc = prop.getProperty(key + "desc", "");
			field.show_list = "true".equals(prop.getProperty(key + "show_list"));
			field.editable_by_tenant = "true".equals(prop.getProperty(key + "editable_by_tenant"));
			field.show_tenant_list = "true".equals(prop.getProperty(key + "show_tenant_list"));
		}
		else {
			// Layout types clear all value settings; only non-NONE layout entries keep the tenant
			// edit flag.
			field.vname = "";
			field.desc = "";
			field.initval = "";
			field.inputrule = "";
			field.show_list = false;
			field.show_tenant_list = false;
			if(field.type == FIELD_TYPE_NONE) {
				field.editable_by_tenant = false;
			}
			else {
				field.editable_by_tenant = "true".equals(prop.getProperty(key + "editable_by_tenant"));
			}
		}
		return field;
	}
	private static void toPropertiesFromCustomField(Properties prop, String key, CustomField field) {
		// A null field removes every key starting with the prefix.
		if(field == null) {
			Iterator it = prop.entrySet().iterator();
			while(it.hasNext()) {
				Entry entry = (Entry) it.next();
				if( ((String)entry.getKey()).startsWith(key) ) {
					it.remove();
				}
			}
			return;
		}
		// Nine keys are written per field; inputpattern is neither written here nor read back.
		prop.setProperty(key + "vname", field.vname);
		prop.setProperty(key + "type", String.valueOf(field.type));
		prop.setProperty(key + "fieldname", field.fieldname);
		prop.setProperty(key + "initval", field.initval);
		prop.setProperty(key + "inputrule", field.inputrule);
		prop.setProperty(key + "desc", field.desc);
		prop.setProperty(key + "show_list", String.valueOf(field.show_list));
		prop.setProperty(key + "show_tenant_list", String.valueOf(field.show_tenant_list));
		prop.setProperty(key + "editable_by_tenant", String.valueOf(field.editable_by_tenant));
		return;
	}


	/**
	 * マージ保存
	 * @param c c{'g'} c{'a','b','c'} c{'v','w','x'}
	 */
	public static void mergeAndSaveCustomFieldInfo(String routename, ArrayList fields, char[] c, String desc, String s_init, String acc, String tenant_initval, boolean edit_tenant) throws IOException {

		Properties prop = null;
		File cffile = null;
		SimpleFileLock fileLock = null;
		try {
        	// routes
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
			// An empty route name is valid only for the global group, which lives in @g.cf.
			if(routename.length() == 0) {
				if(c[0] != GVAL_CHAR[0]) {
					Dump.out.error("PbxRoute.mergeAndSaveCustomFieldInfo() routename is empty but not gval " + c[0]);
					return;
				}
				String fileStr = UserManager.getRouteSettingsDir() + "/" + "@g.cf";
				cffile = new File(fileStr);
				prop = Util.loadPropertiesNullIfNotExist(cffile);
				if(prop == null) {
	        		prop = new Properties();
	            }
			}
			else {
				String fileStr = UserManager.getRouteSettingsDir() + "/" + FileUtil.encodeFileName(routename, "UTF8")+".cf";
				cffile = new File(fileStr);
				prop = Util.loadPropertiesNullIfNotExist(cffile);
				// A new .cf file is seeded with default fields for the other route-level group, v
				// for a and a for v, so both groups exist once either is saved.
				if(prop == null) {
					// ファイル作成時に、もう一方の種類のデフォルトのフィールドを設定する
	        		prop = new Properties();
					char[] def_VarChar;
					if(c[0] == RVAL_CHAR[0]) {
						def_VarChar = VAL_CHAR;
					}
					else {
						def_VarChar = RVAL_CHAR;
					}
	        		ArrayList default_fields = getDefaultCustomFields(def_VarChar);
	        		for(int ffi = 0; ffi < default_fields.size(); ffi++) {
	        			toPropertiesFromCustomField(prop, "f" + def_VarChar[0] + (ffi + 1) + ".", (CustomField) default_fields.get(ffi));
					}
	            }
			}
			// Dropping all f<letter> keys first means a shorter field list leaves no stale
			// numbered fields behind.
			PropertiesUtil.removePrefixEntries(prop,"f" + c[0]);
			// set new, id = idx + 1
			for(int ffi = 0; ffi < fields.size(); ffi++) {
				// Fields are stored with 1-based contiguous numbers, matching the reader, which
				// stops at the first gap.
				toPropertiesFromCustomField(prop, "f" + c[0] + (ffi + 1) + ".", (CustomField) fields.get(ffi));
			}
			// others
			prop.setProperty(c[0] + ".desc", desc);
			prop.setProperty(c[0] + ".script", s_init);
			prop.setProperty(c[0] + ".acc", acc);
			prop.setProperty(c[0] + ".tenant_initval", tenant_initval);
			prop.setProperty(c[0] + ".edit_tenant", String.valueOf(edit_tenant));
			Util.saveProperties(cffile, prop, "");
			return;
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
			UserManager.faccess.unlock(fileLock);
       	}
	}

	// getCustomFieldInfo の内部呼び出し用
	private static CustomFieldSet getCustomFieldInfoInLock(String routename, char c) throws IOException {

		Properties prop = null;
		File cffile = null;
		{
			if(routename.length() == 0) {
				if(c != GVAL_CHAR[0]) {
					Dump.out.error("PbxRoute.getCustomFieldInfo() routename is empty but not gval " + c);
					return null;
				}
				String fileStr = UserManager.getRouteSettingsDir() + "/" + "@g.cf";
				cffile = new File(fileStr);
			}
			else {
				String fileStr = UserManager.getRouteSettingsDir() + "/" + FileUtil.encodeFileName(routename, "UTF8")+".cf";
				cffile = new File(fileStr);
			}
			ArrayList fields = new ArrayList();
			prop = Util.loadPropertiesNullIfNotExist(cffile);
			// No .cf file gives null, and callers then fall back to default fields.
			if(prop == null) {
    			return null;
			}
			for(int fi = 1;;fi++) {
				CustomField field = toCustomFieldFromProperties(prop,"f" + c + String.valueOf(fi) + ".");
				if(field == null) {
					break;
				}
				fields.add(field);
			}
			CustomFieldSet cfs = new CustomFieldSet();
			cfs.cf = fields;
			cfs.desc = prop.getProperty(c + ".desc");
			if(cfs.desc == null) {
				cfs.desc = "";
			}
			cfs.script = prop.getProperty(c + ".script");
			if(cfs.script == null) {
				cfs.script = "";
			}
			cfs.tenant_initval = prop.getProperty(c + ".tenant_initval","");
			// Missing keys default to tenant editing on and acc 1; a CustomFieldSet built directly
			// keeps acc 0.
			cfs.edit_tenant = StringUtil.toBoolean(prop.getProperty(c + ".edit_tenant"),true);
			cfs.acc = StringUtil.toShort(prop.getProperty(c + ".acc"),(short) 1);
			return cfs;
		}
	}
	/**
	 * カスタムフィールド情報を、ルート、タイプから取得
	 * 定義すべきところにない場合もある
	 */
	public static CustomFieldSet getCustomFieldInfo(String routename, char c) throws IOException {
		// Locking wrapper; methods that already hold the route lock call the InLock variant
		// directly.
		SimpleFileLock fileLock = null;
        try {
        	// lock, settings file
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	return getCustomFieldInfoInLock(routename,c);
		}
       	catch(IOException ex) {
       		throw ex;
       	}
       	finally {
       		UserManager.faccess.unlock(fileLock);
       	}
	}

	/* --------------------------------------------
	 * running status ... pbx config
	 * -------------------------------------------- */

	protected static String updatePbxRouteStatus(String routename) {
		// command to pbxd
		String line = null;
		// An empty name asks for a full re-registration, otherwise only the encoded route name;
		// the reply string is returned.
		if(routename.length() == 0) {
			line = "re-reg";
		}
		else {
			line = "re-reg " + FileUtil.encodeFileName(routename, "UTF8");
		}
		return sendCommandToPbx("ars_update", line);
	}

    public static String makeAllRunningRouteProperties() throws IOException {
    	SimpleFileLock fileLock = null;
        try {
        	fileLock = UserManager.routeAccess.waitLockEx(UserManager.getRouteGValFile());
        	// Locks, then rebuilds every route's runtime files.
        	return makeAllRunningRoutePropertiesInLock();
    	}
    	catch(IOException ex) {
            throw ex;
    	}
    	finally {
    		UserManager.faccess.unlock(fileLock);
    	}
    }


    /* 定義を読み取ってステータスプロパティを全て作りなおす */
    public static String makeAllRunningRoutePropertiesInLock() throws IOException {
    	// The global row is split on tabs, so a multi-line file would stay in one cell list.
    	String val = IOUtil.readStringFromFile(new File(UserManager.getRouteGValFile()), "UTF8");
		String[] gvals = StringUtil.separateToArrayWithTrim(val, "\t");

        /* 動的ステータス書き出し用ディレクトリ作成 */
		FileUtil.makeEmptyDir(runningdir);
		String list[] = settingsdir.list();
		for(int i = 0; i < list.length; i++ ) {
			if(false == list[i].endsWith(".properties")) {
				continue;
			}
			// The encoded base name is passed on, as makeOneRunningRouteProperties expects.
			String filename = list[i].substring(0, list[i].length() - 11);
			makeOneRunningRouteProperties(filename, "", gvals);
		}
		String result = null;
		// Returns the reply to the full re-reg command, or a fixed text when the PBX is not
		// active.
		if(isServiceActive()) {
            result = updatePbxRouteStatus(""); // 全て更新
		}
		else {
			result = "PBX is not active.";
		}
		return result;
    }
    /**
     * ルーティングを動的に読み込み可能な実行時の設定を更新する
     *	-- 実行時のルートプロパティファイルを削除して作りなおす
     *	-- 実行中のPBXであれば、再読み込み
     *	-- @param 変更対象のルート
     *	-- @param valname 規定値のみ = ""
     * @throws IOException
     */
    private static void makeRunningRoutePropertiesInLock(String routename, String valname) throws IOException {
    	String val = IOUtil.readStringFromFile(new File(UserManager.getRouteGValFile()), "UTF8");
		String[] gvals = StringUtil.separateToArrayWithTrim(val, "\t");

    	String nameEnc = FileUtil.encodeFileName(routename, "UTF8");
    	String runningDir = UserManager.getRouteRunningStatusDir();
    	// With a value name only that row's runtime file is deleted; otherwise every file starting
    	// with the encoded name plus Route.SEP_ENCODED is deleted.
    	if(valname.length() > 0) {
    		String nameenc_valenc = nameEnc + Route.SEP_ENCODED + FileUtil.encodeFileName(valname, "UTF8");
    		File oldRuntimeFile = new File(runningDir + "/" + nameenc_valenc + ".properties");
    		oldRuntimeFile.delete();
    	}
    	else {
    		String list[] = runningdir.list();
			if(list != null) {
				String head = nameEnc + Route.SEP_ENCODED;
				for(int i = 0; i < list.length; i++ ) {
					if(list[i].startsWith(head)) {
						new File(runningDir + "/" + list[i]).delete();
					}
				}
			}
    	}
		{
			// The plain runtime file of the route is always deleted before the rebuild.
			File oldRuntimeFile = new File(runningDir + "/" + nameEnc + ".properties");
			oldRuntimeFile.delete();
		}
		// The rebuild is limited to the named value row when valname is not empty.
		makeOneRunningRouteProperties(nameEnc, valname, gvals);
		// pbx
		if(isServiceActive()) {
			if(valname.length() > 0) {
				// The command targets template*value for a single row, else the whole route.
				updatePbxRouteStatus(routename + "*" + valname);
			}
			else {
				updatePbxRouteStatus(routename);
			}
		}
    }

    private static String modifyRegisterURI(String registeruri) {
		if(registeruri == null) {
			return "";
		}
	    // Blank input, or a URI starting with '!' or '#', yields an empty result.
	    registeruri = registeruri.trim();
	    if(registeruri.length() == 0) {
	    	return "";
	    }
		char head = registeruri.charAt(0);
		if(head == '!' || head == '#') {
	    	return "";
		}
		/* '@' の後のホストが空の場合は 127.0.0.1 を補う */
	    int idx_at = registeruri.indexOf('@');
		// A URI ending in '@' gets the loopback host literal appended; "user@;x" gets it inserted
		// before the ';'; any host already present is left as written.
		if(idx_at < 0) {
		    return registeruri;
		}
		else {
			int idx_smc = registeruri.indexOf(';',idx_at);
			if(idx_smc < 0) {
				if(idx_at == registeruri.length() - 1) {
					registeruri = registeruri + "127.0.0.1";
				}
				return registeruri;
			}
			else if(idx_at != idx_smc - 1) {
				return registeruri;
			}
			return registeruri.substring(0,idx_at + 1) + "127.0.0.1" + registeruri.substring(idx_smc);
		}
    }

    /**
     * Returns false at the first &v, &w or &x, in either case, followed by a digit 1 to 9, and
     * true otherwise; "&v1x" gives false, "&g1" gives true.
     */
    public static boolean isIncludeVariable(String idval) {
    	int posi = 0;
    	int endi = idval.length();
    	for(;;posi++) {
    		posi = idval.indexOf('&', posi);
    		// A '&' with fewer than two characters after it ends the scan with true.
    		if(posi < 0 || endi < posi + 3) {
    			return true;
    		}
    		char c = idval.charAt(posi + 1);
    		if( (c != 'v' && c != 'V' && c != 'w' && c != 'W' && c != 'x' && c != 'X')) {
				continue;
    		}
    		c = idval.charAt(posi + 2);
    		if(c >= '1' && c <= '9') {
    			return false;
    		}
    	}
    }


    /**
     * ルーティングを動的に読み込み可能な実行時の設定を作成する
     */
    private static void makeOneRunningRouteProperties(String nameenc, String valname, String[] gvals) {
		// ルーティングexp
		Properties prop = Util.loadPropertiesNullIfNotExist(UserManager.getRouteSettingsDir() + "/" + nameenc + ".properties");
		String name = FileUtil.decodeFileName(nameenc,"UTF8");
		// Missing or disabled routes produce no runtime file, which after the callers' deletions
		// removes them from the PBX.
		if (prop == null) {
			return;
		}
		if ("true".equals(prop.getProperty("disabled"))) {
			return;
		}
		// Any mode other than "template" is built as a plain route with an empty header, so &a, &b
		// and &c become empty.
		boolean isplain = false == "template".equals(prop.getProperty("mode"));
		if(isplain) {
			// 値はないから単純にプロパティだけ作成
			updateRoutePropertiesPlain(prop,gvals,new String[0],name);
		}
		else {
			String filenameTxt = nameenc + ".txt";
			String[][] vals = null;
			String val = null;
			// An unreadable value table is treated as having no rows, and nothing is written.
			try {
				val = IOUtil.readStringFromFile(new File(UserManager.getRouteSettingsDir() + "/" + filenameTxt), "UTF8");
			}
			catch(Exception ex) {
			}
			String[] header = null;
			IntList idxlist = new IntList();
			if(val != null && val.length() != 0) {
				String[] rows = StringUtil.separateToArray(val, '\n');
				// The header is parsed only when at least one line follows it.
				if(rows.length > 1) {
					header = StringUtil.separateToArrayWithTrim(rows[0],'\t');
				}
				ArrayList valtable = new ArrayList(rows.length);
				int valTableIndex = 0;
				for( int i = 1; i < rows.length; i++) {
					if(rows[i].length() == 0) {
						continue;
					}
					String[] ss = StringUtil.separateToArrayWithTrim(rows[i], '\t');
					if(ss.length <= VAL_HEADER_COUNT) {
						continue;
					}
					// Disabled rows neither count nor advance the index, but rows filtered out by
					// name do; with enabled rows A, B, C and valname "C", C keeps index 2, the
					// same as in a full rebuild.
					if(false == ss[0].equals("1")) {
						continue;
					}
					if(valname.length() > 0) {
						if(false == ss[VAL_HEADER_IDX_NAME].equals(valname)) {
							valTableIndex++;
							continue;
						}
					}
					valtable.add(ss);
					idxlist.addInt(valTableIndex); // index
					valTableIndex++;
				}
				vals = new String[valtable.size()][];
				valtable.toArray(vals);
			}
			// A template with no enabled rows writes no runtime file.
			if(vals != null &&  vals.length > 0) {
				updateRoutePropertiesTemplate(prop,vals,idxlist,gvals,header,name);
			}
		}
    }

    /**
     * 値行ごとに変数を置換して実行時のプロパティファイルを作成
     * ※ name、passwordは値行の指定値をセット
     */
    private static void updateRoutePropertiesTemplate(Properties prop, String[][] vals, IntList idxlist, String[] gvals, String[] header, String template) {

    	StringBuffer nameBuf = new StringBuffer(20);
    	String templateName = prop.getProperty("name");
    	Iterator it = null;
    	int keycount = 0;
    	for( int i = 0; i < vals.length; i++) {
    		String[] valuevar = vals[i];

			// プロパティを置き換えながら、コピー
			it = prop.entrySet().iterator();
			Properties tenantprop = new Properties();
			// Each row's file records the template name, the row's password cell and the row's
			// tenant cell expanded for global placeholders.
			tenantprop.setProperty("template", templateName);
			tenantprop.setProperty("password", valuevar[VAL_HEADER_IDX_PASSWORD]);
			String name = valuevar[VAL_HEADER_IDX_NAME];
			String tenant = replaceGlobalVariable(valuevar[VAL_HEADER_IDX_TENANT], gvals, header, templateName, name);
			tenantprop.setProperty("tenant", tenant);
			for(;it.hasNext();keycount++) {
				Entry entry = (Entry)it.next();
				String key = (String)entry.getKey();
				// Keys starting with desc are copied raw, without placeholder expansion.
				if(key.startsWith("desc")) {
					tenantprop.setProperty(key, ((String)entry.getValue()));
					continue;
				}
				// These keys are skipped here because they are set explicitly for the row.
				if(key.equals("name") || key.equals("realm") || key.equals("template") || key.equals("password") || key.equals("tenant") || key.equals("password")) {
					continue;
				}
				// registeruri is expanded, then trimmed and completed by modifyRegisterURI.
				if(key.equals("registeruri")) {
					String replaced = replaceVariable(((String)entry.getValue()), valuevar, gvals, header, templateName, name);
					String trimed = modifyRegisterURI(replaced);
					tenantprop.setProperty(key, trimed);
					continue;
				}
				// With PRIORITY_INCREMENT a numeric priority is offset by the row index: "100" at
				// index 2 becomes 102; a priority holding '&' is expanded instead.
				if(PRIORITY_INCREMENT && key.endsWith(".priority")) {
					String dirty = ((String)entry.getValue());
					if(dirty.indexOf('&') >= 0) {
						tenantprop.setProperty(key, replaceVariable(((String)entry.getValue()), valuevar, gvals, header, templateName, name));
					}
					else {
						int iv = StringUtil.toInt(dirty, 100) + idxlist.getInt(i);
						tenantprop.setProperty(key, String.valueOf(iv));
					}
					continue;
				}
				tenantprop.setProperty(key, replaceVariable(((String)entry.getValue()), valuevar, gvals, header, templateName, name));
			}

			nameBuf.setLength(0);
			// The runtime route name is template*value, and the file name is its encoded form.
			name = nameBuf.append(templateName).append('*').append(valuevar[2]).toString();
			tenantprop.setProperty("name", name); /* 実際のルート名は テンプレート名*値名 */
			Util.saveProperties(UserManager.getRouteRunningStatusDir() + "/" + FileUtil.encodeFileName(name, "UTF8") + ".properties", tenantprop, "");
		}
		/* キー数が COUNT_USE_TEMPLATE_MATCH 以上ならテンプレートの設定ファイルは作成しない */
		if(keycount >= COUNT_USE_TEMPLATE_MATCH) {
			return;
		}

		// テンプレート設定ファイルを作成
		nameBuf.setLength(0);
		// Template-level values are regex fragments from getTemplateReplaceVals rather than row
		// values.
		String[] templateValues = getTemplateReplaceVals(vals);
    	it = prop.entrySet().iterator();
		Properties templateprop = new Properties();
		for(; it.hasNext(); keycount++) {
			Entry entry = (Entry)it.next();
			String key = (String)entry.getKey();
			if(key.startsWith("desc")) {
				templateprop.setProperty(key, ((String)entry.getValue()));
				continue;
			}
			if(key.equals("realm")) {
				continue;
			}
			if(key.equals("name")) {
				templateprop.setProperty(key, ((String)entry.getValue()));
				continue;
			}
			// Passwords are stored encoded, so they are decoded, expanded and encoded again; an
			// empty password stays empty.
			if(key.equals("password")) {
				String dirty = ((String)entry.getValue());
				if(dirty.length() <= 0) {
					// empty
					templateprop.setProperty(key, "");
				}
				else {
					dirty = EasyCryptoUtil.dec(dirty);
					dirty = replaceVariable(dirty, templateValues, gvals, header, templateName, null);
					dirty = EasyCryptoUtil.enc(dirty);
					templateprop.setProperty(key, dirty);
				}
				continue;
			}
			// attrib is mapped to a type the installation supports.
			if(key.equals("attrib")) {
				templateprop.setProperty(key, toAvailableType((String)entry.getValue()));
				continue;
			}
			templateprop.setProperty(key, replaceVariable(((String)entry.getValue()), templateValues, gvals, header, templateName, null));
		}
		nameBuf.setLength(0);
		nameBuf.append("@template_").append(FileUtil.encodeFileName(templateName, "UTF8")).append(".properties");
		Util.saveProperties(UserManager.getRouteRunningStatusDir() + "/" + nameBuf.toString() + ".properties", templateprop, "");
    }


    private static String replaceGlobalVariable(String line, String[] gvals, String[] header, String templateName, String name) {
    	// Copies the line into a buffer with room for growth and expands it in place.
    	StringBuffer buf = new StringBuffer(10 + line.length()).append(line);
    	replaceGlobalVariable(buf,gvals, header, templateName, name);
    	return buf.toString();
    }
    /* &a,&b,&c は header の値、&g は gvals の値で置換 */
    private static void replaceGlobalVariable(StringBuffer buf, String[] gvals, String[] header, String templateName, String name) {
		if(buf.indexOf("&") < 0) {
			return;
		}
		int idx = 0;
		// &a1..&a9 read header cells 6..14, &b cells 15..23 and &c cells 24..32; a cell index past
		// the header end substitutes an empty string.
		idx = buf.indexOf("&a");
		if(idx >= 0) {
			while(true) {
				idx = buf.indexOf("&a",idx);
				// The scan stops when the marker sits in the last two positions, where no digit
				// can follow.
				if(idx < 0 || idx >= buf.length() - 2) {
					break;
				}
				char c = buf.charAt(idx + 2);
				if(c < '1' || c > '9') {
					// A marker not followed by 1..9 is skipped three characters ahead.
					idx = idx + 3;
					continue;
				}
				String v = "";
				int valueIndex = c - '1';
				if(header.length > valueIndex + VAL_HEADER_COUNT) {
					v = header[valueIndex + VAL_HEADER_COUNT];
					// A null cell leaves the placeholder text in place.
					if(v == null) {
						idx = idx + 3;
						continue;
					}
					if(v == EX_CHAR) {
						return;
					}
				}
				// Splices the value in place of the three-character placeholder; "x&a2y" with
				// header cell 7 "Z" becomes "xZy".
				String tail = buf.substring(idx + 3);
				buf.setLength(idx);
				buf.append(v);
				buf.append(tail);
				// The index moves past the inserted value, so text inside a substituted value is
				// not expanded again.
				idx = idx + v.length();
			}
    	}
		idx = buf.indexOf("&b");
		if(idx >= 0) {
			while(true) {
				idx = buf.indexOf("&b",idx);
				if(idx < 0 || idx >= buf.length() - 2) {
					break;
				}
				char c = buf.charAt(idx + 2);
				if(c < '1' || c > '9') {
					idx = idx + 3;
					continue;
				}
				String v = "";
				int valueIndex = c - '1' + 9;
				if(header.length > valueIndex + VAL_HEADER_COUNT) {
					v = header[valueIndex + VAL_HEADER_COUNT];
					if(v == null) {
						idx = idx + 3;
						continue;
					}
					// The EX_CHAR instance is an identity marker, not a value; for &b, &c and &g
					// it empties the whole buffer.
					if(v == EX_CHAR) {
						buf.setLength(0);
						return;
					}
				}
				String tail = buf.substring(idx + 3);
				buf.setLength(idx);
				buf.append(v);
				buf.append(tail);
				idx = idx + v.length();
			}
    	}
		idx = buf.indexOf("&c");
		if(idx >= 0) {
    		while(true) {
				idx = buf.indexOf("&c",idx);
				if(idx < 0 || idx >= buf.length() - 2) {
					break;
				}
				char c = buf.charAt(idx + 2);
				if(c < '1' || c > '9') {
					idx = idx + 3;
					continue;
				}
				String v = "";
				int valueIndex = c - '1' + 18;
				if(header.length > valueIndex + VAL_HEADER_COUNT) {
					v = header[valueIndex + VAL_HEADER_COUNT];
					if(v == null) {
						idx = idx + 3;
						continue;
					}
					if(v == EX_CHAR) {
						buf.setLength(0);
						return;
					}
				}
				String tail = buf.substring(idx + 3);
				buf.setLength(idx);
				buf.append(v);
				buf.append(tail);
				idx = idx + v.length();
			}
    	}
		idx = buf.indexOf("&g");
		if(idx >= 0) {
			while(true) {
				idx = buf.indexOf("&g",idx);
				if(idx < 0 || idx >= buf.length() - 2) {
					break;
				}
				char c = buf.charAt(idx + 2);
				if(c < '1' || c > '9') {
					idx = idx + 3;
					continue;
				}
				String v = "";
				int valueIndex = c - '1';
				// &g1..&g9 read cells 6..14 of the global row.
				if(gvals.length > valueIndex + VAL_HEADER_COUNT) {
					v = gvals[valueIndex + VAL_HEADER_COUNT];
					if(v == null) {
						idx = idx + 3;
						continue;
					}
					if(v == EX_CHAR) {
						buf.setLength(0);
						return;
					}
				}
				String tail = buf.substring(idx + 3);
				buf.setLength(idx);
				buf.append(v);
				buf.append(tail);
				idx = idx + v.length();
			}
		}
		// Each pass searches from the start, replacing every &template with the template name.
		while(true) {
			idx = buf.indexOf("&template");
			if(idx < 0) {
				break;
			}
			buf.replace(idx, idx + 9, templateName);
		}
		// &name is replaced only when a row name is given; plain and template-level files pass
		// null and keep the text.
		if(name != null) {
			while(true) {
				idx = buf.indexOf("&name");
				if(idx < 0) {
					break;
				}
				buf.replace(idx, idx + 5, name);
			}
		}
    }

    /**
     * キーが含まれていれば変数を置換
     * &n{..} はホスト設定、&v,&w,&x は値行の値で置換
     */
    private static String  replaceVariable(String line, String[] valuevar, String[] gvals, String[] header, String templateName, String name) {
		// Lines without '&' are returned unchanged, skipping the buffer work.
		if(line.indexOf('&') < 0) {
			return line;
		}
		StringBuffer buf = new StringBuffer(10 + line.length()).append(line);
		int idx = 0;
		idx = buf.indexOf("&n{");
		if(idx >= 0) {
			while(true) {
				idx = buf.indexOf("&n{",idx);
				if(idx < 0) {
					break;
				}
				// An &n{ with no closing brace stops host lookups for the rest of the line.
				int idx_endspc = buf.indexOf("}",idx + 3);
				if(idx_endspc < 0) {
					break;
				}
				String spcename = buf.substring(idx + 3, idx_endspc);
				// The key is looked up in the host configuration; a missing key is logged and
				// replaced by an empty string.
				String def = ngnHostConfig.getProperty(spcename,currentprop);
				if(def == null) {
					Dump.out.error("PbxRoute.replaceVariable() . variable not found. " + spcename);
					def = "";
				}
				String tail = buf.substring(idx_endspc + 1);
				buf.setLength(idx);
				buf.append(def);
				buf.append(tail);
				idx = idx + def.length();
			}
    	}
		idx = buf.indexOf("&v");
		if(idx >= 0) {
			while(true) {
				idx = buf.indexOf("&v",idx);
				if(idx < 0 || idx >= buf.length() - 2) {
					break;
				}
				char c = buf.charAt(idx + 2);
				if(c < '1' || c > '9') {
					idx = idx + 3;
					continue;
				}
				String v = "";
				int valueIndex = c - '1';
				// &v1..&v9 read row cells 6..14, &w cells 15..23 and &x cells 24..32.
				if(valuevar.length > valueIndex + VAL_HEADER_COUNT) {
					v = valuevar[valueIndex + VAL_HEADER_COUNT];
					if(v == null) {
						idx = idx + 3;
						continue;
					}
					// When valuevar is the template array, the EX_CHAR marker means the column
					// holds regex-special characters, and the whole line becomes empty.
					if(v == EX_CHAR) {
						return "";
					}
				}
				String tail = buf.substring(idx + 3);
				buf.setLength(idx);
				buf.append(v);
				buf.append(tail);
				idx = idx + v.length();
			}
    	}
		idx = buf.indexOf("&w");
		if(idx >= 0) {
			while(true) {
				idx = buf.indexOf("&w",idx);
				if(idx < 0 || idx >= buf.length() - 2) {
					break;
				}
				char c = buf.charAt(idx + 2);
				if(c < '1' || c > '9') {
					idx = idx + 3;
					continue;
				}
				String v = "";
				int valueIndex = c - '1' + 9;
				if(valuevar.length > valueIndex + VAL_HEADER_COUNT) {
					v = valuevar[valueIndex + VAL_HEADER_COUNT];
					if(v == null) {
						idx = idx + 3;
						continue;
					}
					if(v == EX_CHAR) {
						return "";
					}
				}
				String tail = buf.substring(idx + 3);
				buf.setLength(idx);
				buf.append(v);
				buf.append(tail);
				idx = idx + v.length();
			}
    	}
		idx = buf.indexOf("&x");
		if(idx >= 0) {
    		while(true) {
				idx = buf.indexOf("&x",idx);
				if(idx < 0 || idx >= buf.length() - 2) {
					break;
				}
				char c = buf.charAt(idx + 2);
				if(c < '1' || c > '9') {
					idx = idx + 3;
					continue;
				}
				String v = "";
				int valueIndex = c - '1' + 18;
				if(valuevar.length > valueIndex + VAL_HEADER_COUNT) {
					v = valuevar[valueIndex + VAL_HEADER_COUNT];
					if(v == null) {
						idx = idx + 3;
						continue;
					}
					if(v == EX_CHAR) {
						return "";
					}
				}
				String tail = buf.substring(idx + 3);
				buf.setLength(idx);
				buf.append(v);
				buf.append(tail);
				idx = idx + v.length();
			}
    	}
		// Global, &template and &name placeholders are expanded after the row variables.
		replaceGlobalVariable(buf,gvals, header, templateName, name);
		return buf.toString();
    }

    /**
     * ルートの設定プロパティから実行時のプロパティファイルを作成する
     */
    private static void updateRoutePropertiesPlain(Properties routeProp, String[] gvals, String[] header, String template) {
   		Properties pbxProp = new Properties();

		// A route whose "updated" key is "false" produces no runtime file.
		if("false".equals(routeProp.getProperty("updated"))) {
			return;
		}

    	String keyname = FileUtil.encodeFileName(routeProp.getProperty("name"), "UTF8");
    	for(Iterator it = routeProp.entrySet().iterator() ; it.hasNext();) {
    		Entry entry = (Entry)it.next();
    		String key = (String)entry.getKey();
    		// Only the exact desc key is copied raw here; other desc keys go through expansion
    		// below.
    		if(key.equals("desc") || key.equals("name")) {
    			pbxProp.setProperty(key, ((String)entry.getValue()));
				continue;
    		}
    		if(key.equals("realm")) {
    			continue;
    		}
    		if(key.equals("attrib")) {
    			pbxProp.setProperty(key, toAvailableType((String)entry.getValue()));
				continue;
    		}
    		// The stored password is decoded, expanded for global placeholders and encoded again;
    		// an empty one stays empty.
    		if(key.equals("password")) {
    			String dirty = ((String)entry.getValue());
    			if(dirty.length() > 0) {
					String password = EasyCryptoUtil.dec(dirty);
					password = replaceGlobalVariable(password, gvals, header, template, null);
					password = EasyCryptoUtil.enc(password);
					pbxProp.setProperty(key, password);
					continue;
    			}
    			pbxProp.setProperty(key, "");
				continue;
    		}
    		if(key.equals("registeruri")) {
    			String dirty = ((String)entry.getValue());
    			String replaced = replaceGlobalVariable(dirty, gvals, header, template, null);
				replaced = modifyRegisterURI(replaced);
				pbxProp.setProperty(key, replaced);
				continue;
    		}
			// The template name is passed, so &template expands, while &name stays unexpanded.
			pbxProp.setProperty(key, replaceGlobalVariable(((String)entry.getValue()), gvals, header, template, null));
    	}
    	Util.saveProperties(UserManager.getRouteRunningStatusDir() + "/" + keyname + ".properties",pbxProp,"");
    }

    private static String[] getTemplateReplaceVals(String[][] vals) {
    	// The regex-character check is created on first use.
    	if(CC == null) {
    		CC = new CharUtil.CharCheckInclude(EX_CHAR);
    	}
    	// 変数 27 個 (9 x 3) + ヘッダ
    	String[] templateValues = new String[27 + VAL_HEADER_COUNT];
    	// For each of the 27 variable columns the min and max value lengths across rows become
    	// "(.{min,max})"; lengths 3 and 5 give "(.{3,5})", all empty gives "", and a row too short
    	// for the column sets min to 0.
    	for(int i = VAL_HEADER_COUNT; i < templateValues.length; i++) {
    		int min = -1;
    		int max = 0;
    		for(int r = 0; r < vals.length; r++) {
    			String[] row = vals[r];
    			if(row.length <= i) {
    				min = 0;
    				continue;
    			}
    			int len = row[i].length();
    			// A value containing a regex-special character marks the whole column with the
    			// EX_CHAR instance.
    			if(CharUtil.checkContainsTrue(row[i], CC)) {
    				templateValues[i] = EX_CHAR;
    				break;
    			}
    			max = Math.max(len,max);
    			if(min < 0 || min > len) {
    				min = len;
    			}
    		}
    		if(templateValues[i] == EX_CHAR) {
    			continue;
    		}
    		if(min < 0) {
    			min = 0;
    		}
    		if(max < min) {
    			max = min;
    		}
    		if(min == 0 && max == 0) {
    			templateValues[i] = "";
    		}
    		else {
    			templateValues[i] = new StringBuffer(12).append("(.{").append(min).append(',').append(max).append("})").toString();
    		}
    	}
    	return templateValues;
    }


    public static String toAvailableType(String type) {
		// Types b to g fall back to "a" when their UserManager.ARS_TYPE flag is off; "c" with
		// ARS_TYPE_C false becomes "a", and other values pass unchanged.
		if(!UserManager.ARS_TYPE_B && "b".equals(type)) {
			type = "a";
		}
		if(!UserManager.ARS_TYPE_C && "c".equals(type)) {
			type = "a";
		}
		if(!UserManager.ARS_TYPE_D && "d".equals(type)) {
			type = "a";
		}
		if(!UserManager.ARS_TYPE_E && "e".equals(type)) {
			type = "a";
		}
		if(!UserManager.ARS_TYPE_F && "f".equals(type)) {
			type = "a";
		}
		if(!UserManager.ARS_TYPE_G && "g".equals(type)) {
			type = "a";
		}
		return type;
    }


    public static void updateRouteFromV2ToV3(Properties p) {
        File existDir = new File(UserManager.getRouteSettingsDir());
        File backdir = new File(UserManager.getRouteBackupDir());
        // Every existing settings file is moved into the backup directory, replacing a same-named
        // backup.
        backdir.mkdirs();
        if(existDir.isDirectory()) {
	        String list[] = existDir.list();
	        for(int i = 0; i < list.length; i++) {
	        	File file = new File(UserManager.getRouteSettingsDir() + "/" + list[i]);
	        	File backup = new File(UserManager.getRouteBackupDir() + "/" + list[i]);
	        	backup.delete();
	        	FileUtil.move(file,backup);
	        }
        }
        else {
        	existDir.mkdirs();
        }
        // gval
    	String v = p.getProperty("route.variables","");
    	String vDesc = p.getProperty("route.variables.desc","");
    	try {
    		// The legacy variables follow one enabled cell and five empty cells, so they start at
    		// index 6 as the header layout expects.
    		String firstRow = "1\t\t\t\t\t\t" + v;
			IOUtil.writeStringToFile(new File(UserManager.getRouteGValFile()),firstRow,"UTF8");
		} catch (Exception e) {
			Dump.out.error("",e);
		}
        // Legacy routes are read as route0., route1., ... until a prefix has no name.
        for(int i = 0;; i++) {
        	String prefix = "route" + i + ".";

            String name = p.getProperty(prefix + "name");
            if(name == null) {
                break;
            }
            Properties prop = new Properties();
            PropertiesUtil.putPrefixEntries(prop, p, "", prefix);
            String tVals = prop.getProperty("variables","");
            String tName = prop.getProperty("desc_variable","").trim();
            String tenant = prop.getProperty("tenant", "");
            char tc = 0;
            // tenant が "&v1".."&v9" の場合は行ごとの値をテナントにする
            if(tenant.length() == 3 && tenant.startsWith("&v")) {
            	char c = tenant.charAt(2);
            	if(c >= '1' && c <= '9') {
            		tc = c;
            	}
            }
            if(tc != 0 && tenant.indexOf('&') >= 0) {
            	tenant = "";
            }
            prop.remove("variables");
            prop.remove("desc_variable");
            String base = UserManager.getRouteSettingsDir() + "/" + FileUtil.encodeFileName(name,"UTF8");
            if(tVals.length() > 0) {
            	try {
            		ArrayList rows = new ArrayList();
	            	StringUtil.separateWithTrim(rows,tVals, '\n');
	            	// Rows are walked backwards so removing empty rows does not shift rows not yet
	            	// processed.
	            	for(int ri = rows.size() - 1; ri >= 0; ri--) {
	            		String row = (String) rows.get(ri);
	            		if(row.length() == 0) {
	            			rows.remove(ri);
	            			continue;
	            		}
	            		String[] vs = StringUtil.separateToArrayWithTrim(row,'\t');
	            		// A legacy row whose first cell starts with '#' becomes disabled.
	            		String isEnable = vs[0].startsWith("#") ? "0": "1";
	            		String ten = "";
	            		if(tc != 0) {
	            			int vi = tc - '1';
	            			if(vi >= 0 && vs.length > vi) {
	            				ten = vs[vi];
	            			}
	            		}
	            		else {
	            			ten = tenant;
	            		}
	            		// New row: enabled, tenant, name from legacy cell 0, password from cell 1,
	            		// two empty reserved cells, then cell 0 again as v1, an empty v2, and
	            		// legacy cells 2 onward from v3.
	            		StringBuffer row2 = new StringBuffer(200).append(isEnable).append('\t').append(ten).append('\t').append(vs[0]).append('\t').append(vs[1]).append("\t\t\t").append(vs[0]).append("\t");
	            		for(int vi = 2; vi < vs.length; vi++) {
	            			row2.append('\t').append(vs[vi]);
	            		}
	            		rows.set(ri,row2.toString());
	            	}
	            	if(rows.size() > 0) {
	            		// A default header is added only when rows remain, and only then is the
	            		// route switched to template mode.
	            		rows.add(0, "1\t\t\t\t\t\t");
		            	// set_xxx.txt
		            	FileUtil.writeFile(base + ".txt",rows,"UTF8");
		            	prop.setProperty("mode", "template");
		            	// カスタムフィールド
		            	if(tName.length() > 0) {
		            		mergeAndSaveCustomFieldInfo(name,getDefaultCustomFields(VAL_CHAR),VAL_CHAR,tName,"","1", "",true);
		            		mergeAndSaveCustomFieldInfo(name,getDefaultCustomFields(RVAL_CHAR),RVAL_CHAR,tName,"","1", "",true);
		            	}
	            	}
            	}
            	catch(Exception e) {
        			Dump.out.error("",e);
        		}
            }
            Util.saveProperties(base + ".properties",prop,"");
    	}
    	try {
    		p = new Properties();
			// Writing ver 3 records that the conversion has run.
			p.setProperty("ver", "3");
	        Util.saveProperties(UserManager.getRouteGPropertiesFile(),p,"");
	        mergeAndSaveCustomFieldInfo("",getDefaultCustomFields(GVAL_CHAR),GVAL_CHAR,vDesc,"","1", "",true);
		} catch (Exception e) {
			Dump.out.error("",e);
		}
    	// The legacy v2 file is moved into the backup directory under a fixed name.
    	FileUtil.move(new File(getRouteEditV2Properties()),new File(UserManager.getRouteBackupDir() + "/" + "@route2.properties"));
    }

	public static String[] pulloutDnis(String option) {
		// Splits the option on commas with escape handling; "a,&cti.dnis=123,b" gives {"123",
		// "a,b"}.
		String[] options = StringUtil.separateToArrayWithEscape(option, ',', true, true);
		if(options.length == 0) {
			return new String[]{"",""};
		}
		String[] result = new String[]{"",""};
		StringBuilder sb = new StringBuilder(option.length() + 2);
		for(int i = 0; i < options.length; i++) {
			String dirty = options[i].trim();
			// The prefix is nine characters long; the remainder drops an optional '=' and a later
			// dnis entry overrides an earlier one.
			if(dirty.startsWith("&cti.dnis")) {
				dirty = dirty.substring(9);
				dirty = dirty.trim();
				dirty = StringUtil.removeHead(dirty,"=");
				result[0] = dirty.trim();
			}
			else {
				if(sb.length() > 0) {
					sb.append(',');
				}
				// Remaining options are re-escaped and rejoined so the second result can be split
				// the same way again.
				sb.append(StringUtil.escape(dirty));
			}
		}
		result[1] = sb.toString();
		return result;
	}

	public static class CustomFieldSet {
		/**
		 * Holds the CustomField list of one group plus group settings read from the .cf file.
		 */
		public ArrayList cf;
		public String desc = "";
		public String script = "";
		/**
		 * acc 0 blocks tenant access in the shown checks and 1 limits it to tenant callers; this
		 * default differs from the 1 used when the .cf key is missing.
		 */
		public short acc = 0; /* 共通ルートのルートテナントまでのアクセス */
		public String tenant_initval = "";
		public boolean edit_tenant = true;
	}
	/**
	 * フィールドのタイプ別表示・処理に対応する設定を全てをもつ
	 * 一部は未使用
	 */
	public static class CustomField {
		/**
		 * Variable name such as v1 or v_password; empty for layout types.
		 */
		public String vname;
		public short type;
		public String fieldname;
		public String initval;
		public String inputrule;
		public Pattern inputpattern;
		public String desc;
		public boolean show_list;
		public boolean show_tenant_list;
		public boolean editable_by_tenant;
	}
	public static class TenantRouteVals {
		/**
		 * Template route name, its tenant-visible value rows and the field set used to show them.
		 */
		public String routename;
		public String[][] data; // ヘッダを除く値行
		public CustomFieldSet cfs;
	}

    static class PropertyFilenameFilter implements FilenameFilter {
    	public boolean accept(File dir, String name) {
    		// Matches on the suffix only, so directories with that suffix would also pass.
    		return name.endsWith(".properties");
    	}
    }

    static class FilenameComparator implements Comparator {
    	public int compare(Object obj1, Object obj2) {
    		// Plain String order on encoded file names, used only as the scan order in getRoutes.
    		return ((String)obj1).compareTo((String)obj2);
    	}
    }

	/* for test */
	public static void main(String[] args) throws Exception {
		System.out.println("fin.");
		System.exit(0);
	}

	public String getMenu(int levels) {
		// Menu id for this page.
		return "pbx_ars";
	}
}
