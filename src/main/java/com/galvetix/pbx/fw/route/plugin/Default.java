/*
 * Supplies the functions that route rules call as plugins: each takes the raw parameter text,
 * splits it into values and returns a string or boolean. Three of them (matches, contains and
 * lookup) read a named note file and keep its parsed form in a static map keyed by file name. They
 * reload an entry only when the file's last-modified time changes, and drop it when that time
 * reads 0. The methods that also take a RouteDistributor, Route and RouteRule read call state such
 * as the SIP packet, room, call owner or route. query and querySwitch delegate to Db.query, and
 * script hands all four arguments to a script function.
 */
package com.galvetix.pbx.fw.route.plugin;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.HMap;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.PhoneType;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.route.Route;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.route.RouteRule;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.script.Invocable;

/**
 * ARSプラグインのデフォルトメソッド群です。
 */
public class Default {


	
	/**
	 * Cache of compiled pattern lists used by matches, keyed by the file name given as the first
	 * value; it is also the lock held while an entry is read or rebuilt.
	 */
	public static HashMap hPatternList = null;
	/**
	 * Cache of line lists used by contains, keyed and locked the same way; initStatic tests only
	 * this field to decide whether the caches still need creating.
	 */
	public static HashMap hSingleLineList = null;
	/**
	 * Cache of comma-split line tables used by lookup, keyed by file name and locked while an
	 * entry is read or rebuilt.
	 */
	public static HashMap hMultiLineList = null;
	
	/**
	 * Creates the three caches on first use; the file-backed methods call it before anything else
	 * because their synchronized blocks lock on these maps and fail while they are still null.
	 */
	public static void initStatic() {

		if (hSingleLineList != null)
			return;
		hSingleLineList = new HashMap();
		hMultiLineList = new HashMap();
		hPatternList = new HashMap();
		
	}

	/**
	 * Method for test
	 * @param arg		test param
	 */
	public static void main(String[] arg) {
	}
	
	/**
	 * return the first group (or the whole string) if a string matches one of the regular expressions
	 * 
	 * @param s fileName,strings
	 * ex.) $plugin:$class@matches(regex/list,<target_string>)
	 * @return matched string, or an empty string
	 */
	public static synchronized String matches(String s) throws Exception
	{
		initStatic();
		s = s.trim();
		// The parameter is the file name, a comma, then the target text; a missing comma, or a
		// comma at position 0 (empty file name), gives an empty string.
		int nPos1 = s.indexOf(',');
		if (nPos1 <= 0)
		{
			return "";	//invalid parameter
		}

		Pattern[] pp = null;
		
		String fn = s.substring(0, nPos1);
		synchronized (hPatternList)
		{
			PatternListItem rli = (PatternListItem)hPatternList.get(fn);
			long lastmodified = NoteUtils.lastModified(fn);
			// A last-modified time of 0 is treated as the file being gone: its cache entry is
			// dropped and nothing matches.
			if (lastmodified == 0)
			{
				if (rli != null) {
					hPatternList.remove(fn);
				}
				return "";
			}
			// The cached patterns are reused only when the stored time equals the current one
			// exactly; any other time, higher or lower, rebuilds the same entry object in place.
			if (rli != null && rli.lastmodified == lastmodified)
			{
				pp = rli.ptn;
			}
			else
			{
				if (rli == null) {
					rli = new PatternListItem();
				}
				rli.lastmodified = lastmodified;
				// CRLF becomes LF, then lines are trimmed and blank ones skipped, so each
				// remaining line is one regular expression.
				String[] patterns = StringUtil.separateToArrayWithTrimAndExcludeEmpty(
						StringUtil.replace(NoteUtils.read(fn), "\r\n", "\n"),
						"\n");
				pp = new Pattern[patterns.length];

				for (int i = 0; i < patterns.length; i++)
				{
					try
					{
						// A line that fails to compile is logged and leaves a null slot, which the
						// matching loop skips, so the other patterns still work.
						pp[i] = Pattern.compile(patterns[i]);
					}
					catch (PatternSyntaxException e)
					{
						Dump.out.error("", e);
					}
				}
				// A new array is stored rather than the old one being rewritten, so a caller still
				// holding the previous array outside the lock sees a consistent list.
				rli.ptn = pp;
				hPatternList.put(fn,rli);
			}
		}

		// Everything after the first comma is the target, used untrimmed and including any further
		// commas.
		String st2 = s.substring(nPos1 + 1);
		
		// Patterns are tried in file order and the first one matching the whole target wins; for
		// example pattern 9(\d+) on target 9123 returns 123, while pattern 9\d+ returns 9123
		// itself because it has no group.
		for (int i = 0; i < pp.length; i++)
		{
			if (pp[i] == null) continue;
			Matcher m = pp[i].matcher(st2);
			if (m.matches())
			{
				if(m.groupCount() >= 1)
					return m.group(1);
				else
					return st2;
			}
		}
		return "";
	}
	
	/**
	 * Search for a string from a 'file'
	 * and check the 'export' value of the match information
	 *
	 * Format)
	 * $plugin:item@contains(filename,<string for serching>)
	 * 
	 * Example)
	 * HP100,bar1\nbar2\n-----\nbar9\nbar10\nbar11
	 * $plugin:item@contains(HP100,bar2)
	 * run:'contains' method
	 * 
	 * HP101,bar1\nbar2\n-----\nbar9\nbar10\nbar11
	 * $plugin:item@contains(HP101,bar8)
	 * run:'contains' method
	 * 
	 */
	public static boolean contains(String s) throws Exception
	{
		initStatic();
		s = s.trim();
		int nPos1 = s.indexOf(',');
		// As in matches, a missing comma or an empty file name gives false.
		if (nPos1 <= 0)
		{
			return false;	//invalid parameter
		}

		String[] ary = null;
		
		String fn = s.substring(0, nPos1);
		synchronized (hSingleLineList)
		{
			SingleLineListItem rli = (SingleLineListItem)hSingleLineList.get(fn);
			long lastmodified = NoteUtils.lastModified(fn);
			// A last-modified time of 0 drops the cache entry and reports no match.
			if (lastmodified == 0)
			{
				if (rli != null) hSingleLineList.remove(fn);
				return false;
			}
			if (rli != null && rli.lastmodified == lastmodified)
			{
				ary = rli.list;
			}
			else
			{
				if (rli == null) rli = new SingleLineListItem();
				rli.lastmodified = lastmodified;
				// Each trimmed, non-empty line, after CRLF is turned into LF, becomes one entry of
				// the list.
				ary = StringUtil.separateToArrayWithTrimAndExcludeEmpty(
						StringUtil.replace(NoteUtils.read(fn), "\r\n", "\n"),
						"\n");
				rli.list = ary;
				hSingleLineList.put(fn,rli);
			}
		}

		String st2 = s.substring(nPos1 + 1);
		
		// The text after the first comma, untrimmed, is looked up among the cached lines with
		// Util.getArrayIndexOf; any non-negative index means found.
		return (Util.getArrayIndexOf(ary, st2) >= 0);
	}

	/**
	 * Match condition in matrix form string search in the file,
	 * Extracts a string to another column in relation
	 * 
	 * Format)
	 * $plugin:$class@lookup(filename,<key word>,<from column index>,<to column index>)
	 * Default)
	 * <from column index>=1
	 * <to column index>=2
	 * 
	 * Example)
	 * in <USERINFO_ROOT>/condition?ruleId=<filename>
	 * -- file start --
	 * 101-9app,filename1
	 * 101-9a,filename2
	 * 101-9,filename3
	 * -- file end --
	 * $plugin:item@lookup(<filename>,<USER>,1,2)
	 * run:lookup method first parameter is 'USER'
	 * 
	 * in <USERINFO_ROOT>/condition?ruleId=0002
	 * -- file start --
	 * f200,.*,user1,user2
	 * f300,100.*,user3,user4
	 * f400,900.*,user5,userB
	 * -- file end --
	 * $plugin:item@lookup(0002,<USER>,2,1)
	 * run:lookup method first parameter is 'USER'
	 *
	 */
	public static String lookup(String s) throws Exception {
		initStatic();
		// The parameter is split into file name, key and up to two optional column numbers; fewer
		// than two values gives an empty string.
		String[] param = StringUtil.separateToArrayWithTrim(s, ',');
		if (param.length < 2)
		{
			return "";	//invalid parameter
		}
		String fn = param[0];
		String search = param[1];
		// Column numbers are 1-based and a missing or unparsable value keeps its default, so by
		// default the key is looked up in column 1 and column 2 is returned.
		int def = 1;
		int rep = 2;
		if (param.length > 2) {
			def = StringUtil.toInt(param[2], def);
			if (param.length > 3) {
				rep = StringUtil.toInt(param[3], rep);
			}
		}

		String[][] ary = null;
		synchronized (hMultiLineList) {
			MultiLineListItem rli = (MultiLineListItem)hMultiLineList.get(fn);
			long lastmodified = NoteUtils.lastModified(fn);
			if (lastmodified == 0) {
				if (rli != null) hMultiLineList.remove(fn);
				return "";
			}
			if (rli != null && rli.lastmodified == lastmodified) {
				ary = rli.list;
			}
			else {
				if (rli == null) rli = new MultiLineListItem();
				rli.lastmodified = lastmodified;
				AryLst lst = new AryLst();
				// Each trimmed, non-empty line becomes one row, and each row is split at commas
				// into trimmed columns.
				StringUtil.separateWithTrimAndExcludeEmpty(lst, NoteUtils.read(fn), '\n');
				ary = new String[lst.size()][];
				for (int i = 0; i < ary.length; i++) {
					ary[i] = StringUtil.separateToArrayWithTrim((String)lst.get(i), ",");
				}
				rli.list = ary;
				hMultiLineList.put(fn, rli);
			}
			// Converts the 1-based column numbers to array indexes for the scan below.
			def --;
			rep --;
		}
		// Rows are scanned in file order and the first row whose key column equals the key decides
		// the result; if that row is too short for the result column, the scan stops with an empty
		// string instead of trying later rows. Example: row f300,100.*,user3,user4 with parameters
		// 0002,f300,1,3 matches f300 at index 0 and returns index 2, user3.
		for (int i = 0; i < ary.length; i++) {
			String[] strs = ary[i];
			if (strs.length > def && search.equals(strs[def])) {
				if (strs.length > rep) {
					return strs[rep];
				}
				break;
			}
		}
		return "";
	}
	
	/**
	 * Determines whether a user information is included in a user group.
	 * 
	 * $plugin:[class]@group(tenant, usr_attribute, group, group, group, ... )
	 * <tenant> is UserInfo ID.
	 * <usr_attribute> is UserInfo name.
	 * <usr_attribute> has to be described by either USER, PHONE_NO, NUMBER_1
	 *                 ,NUMBER_2 or NUMBER_3
	 * <group> is UserInfo ID of the group to determine that it matches or not.
	 *         <group> can have one or more items separated with comma.
	 * 
	 * Example)
	 *  If PHONE_NO of TenantA is 12345,
	 *  then 12345 is included in GroupA but not included in GroupB
	 * 
	 * $plugin:i@group(TenantA,PHONE_NO,GroupA)     	 => true
	 * $plugin:i@group(TenantA,PHONE_NO,GroupB,GroupA)   => true
	 * $plugin:i@group(TenantA,PHONE_NO,GroupB)     	 => false
	 * 
	 * @param s
	 * @return true/false
	 * @throws Exception
	 */
	public static boolean group(String s) throws Exception {
		// The first value names the tenant whose room manager is used, the second is the attribute
		// name to test, and each later value names a group; fewer than three values or an unknown
		// tenant give false.
		String[] p = StringUtil.separateToArrayWithTrim(s, ',');
		if (p.length < 3) return false;
		
		String rtent = p[0];
		String tattr = p[1];
		RoomManager rm = FwService.getInstance().getRoomManager(rtent);
		if (rm == null) return false;
		for (int i = 2; i < p.length; i++) {
			// A fresh map is filled for each group, so a hit from one group cannot carry over to
			// the next; the result is true as soon as a group's map holds a non-null value under
			// the attribute name.
			HMap m = new HMap(8);
			rm.tm.getUserInfoForGroup(m, p[i]);
			if (m.get(tattr) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 経路を無効化します。
	 * RouteDistributor.setDisabledRoute(Route)が呼び出されます。
	 */
	public static boolean disableRoute(String param, RouteDistributor rd, Route rt, RouteRule rl) {
		// Always reports false after marking the route disabled on the distributor.
		rd.setDisabledRoute(rt);
		return false;
	}

	/**
	 * SIPメッセージからisubパラメータの値を得ます。
	 */
	public static String getIsub(String param, RouteDistributor rd, Route rt, RouteRule rl) {
		// The incoming parameter is the fallback: it is returned when there is no SIP packet, no
		// request line, no isub parameter, or an isub that is blank after trimming.
		SIPpacket pk = rd.getSIPpacket();
		if (pk == null) {
			return param;
		}
		String phone = pk.request;
		if (phone == null) return param;
		String isub = SIPprotocol.getParam(SIPprotocol.getSubscriberParam(phone), "isub");
		if (isub == null) return param;
		isub = isub.trim();
		return ((isub.length() == 0) ? param : isub);
	}

	/**
	 * DBから該当する文字列をひとつ取得します。
	 * $plugin:item@query(DB名,SQL文)
	 * 例）DB:DB1,login_id:user, password:pass
	 * SQL:SELECT DESCRIPTION FROM TB_PHONE WHERE PHONE_NO='12345'
	 * $plugin:item@query(DB1,"SELECT DESCRIPTION FROM TB_PHONE WHERE PHONE_NO='12345'")
	 */
	public static String query(String param) throws Exception {
		// Index 0 is the database name and index 1 the SQL text, both passed on to Db.query.
		String[] query = StringUtil.separateToArrayWithEscape(param, ',', true, false);
		try {
			return Db.query(query);
		} catch (Exception e) {
			// Any failure is logged and reported as an empty string, the same value Db.query
			// returns when there is no row.
			Dump.out.error("ARS plugin: query", e);
			return "";
		}
	}
	
	/**
	 * DBから該当する文字列をひとつ取得し、取得できなければ第3パラメータ、取得できた場合は第4パラメータを返却します。
	 * エラー時は第5パラメータ（指定がなければ空文字列）を返却します。
	 * $plugin:item@querySwitch(DB名,SQL文,rvalue1,rvalue2)
	 * 例）DB:DB1,login_id:user, password:pass
	 * rvalue1:OK_RULE_ID, rvalue2:NG_RULE_ID
	 * SQL:SELECT COUNT(*) FROM TB_USER WHERE USER='user1'
	 * $plugin:item@querySwitch(DB1,"SELECT COUNT(*) FROM TB_USER WHERE USER='user1'",OK_RULE_ID,NG_RULE_ID)
	 */
	public static String querySwitch(String param) throws Exception {
		String[] query = StringUtil.separateToArrayWithEscape(param, ',', true, false);
		try {
			String s = Db.query(query);
			// An empty first column or no row picks the third value, and any other value picks the
			// fourth; a COUNT(*) query always returns a row, so a count of 0 comes back as the
			// text 0 and picks the fourth value.
			if (s.length() == 0) return query[2];
			return query[3];
		} catch (Exception e) {
			Dump.out.error("ARS plugin: query", e);
			// Errors reach here, including a parameter list too short for the index chosen above;
			// the fifth value is returned if given, else an empty string.
			if (query.length > 4) {
				return query[4];
			}
			return "";
		}
	}

	/**
	 * 環境変数を取得します。
	 * $plugin:item@env(name)
	 */
	public static String env(String param, RouteDistributor rd, Route rt, RouteRule rl) {
		String[] p = StringUtil.separateToArrayWithEscape(param, ',', true, false);
		// Room parameters take precedence; only when the distributor has no room does the lookup
		// fall back to the server properties.
		Room room = rd.getRoom();
		if (room == null) {
			return rd.rm.sv.getProperties().getProperty(p[0]);
		}
		return room.getParam(p[0]);
	}

	/**
	 * 環境変数が一致するか判定, あるいは取得します。
	 * $plugin:item@prop(name)
	 * $plugin:item@prop(name,text)
	 */
	public static String prop(String param, RouteDistributor rd, Route rt, RouteRule rl) {
		String[] p = StringUtil.separateToArrayWithEscape(param, ',', true, false);
		Room room = rd.getRoom();
		String v = null;
		// With a second value, the result is the text true or false from comparing it to the
		// looked-up value, so a missing property gives false; with one value, the looked-up value
		// itself is returned, possibly null.
		if (p.length > 1) {
			if (room == null) {
				v = String.valueOf(p[1].equals(rd.rm.sv.getProperties().getProperty(p[0])));
			} else {
				v = String.valueOf(p[1].equals(room.getParam(p[0])));
			}
		} else {
			if (room == null) {
				v = rd.rm.sv.getProperties().getProperty(p[0]);
			} else {
				v = room.getParam(p[0]);
			}
		}
		return v;
	}

	/**
	 * ヘッダを取得します。
	 * $plugin:item@sipheader(name)
	 * $plugin:item@sipheader(name,default)
	 */
	public static String sipheader(String param, RouteDistributor rd, Route rt, RouteRule rl) {
		String[] p = StringUtil.separateToArrayWithEscape(param, ',', true, false);
		SIPpacket pk = rd.getSIPpacket();
		if (pk == null) {
			return null;
		}
		// The header is looked up by the exact name given; the optional second value is the
		// default when the header is absent, otherwise null, and no packet at all also gives null.
		String v = (String)pk.header.get(p[0]);
		if (v == null) return ((p.length > 1) ? p[1] : null);
		return v;
	}

	/**
	 * ユーザ情報を取得します。
	 * このメソッドを使用する場合は、処理対象が通信である場合のみ実行可能です。
	 * 通信に関連づかないイベント（通信イベントが発生する前など）で呼び出した場合は問題が発生する可能性があります。
	 * 
	 * $plugin:item@userprop(tenantName.userId,attribute)
	 * 例）テナントABCのuser1のPHONE_NOを取得
	 * $plugin:item@userprop(ABC.user1,PHONE_NO)
	 * $plugin:item@userprop(user1,PHONE_NO)
	 *
	 * $plugin:item@userprop(tenantName.userId,attribute,key)
	 * 例）テナントABCのuser1の属性Atenant.BをKeyにして値を取得
	 * $plugin:item@userprop(ABC.user1,attribute,Atenant.B)
	 * $plugin:item@userprop(user1,attribute,Atenant.B)
	 */
	public static String userprop(String param, RouteDistributor rd, Route rt, RouteRule rl) {
		String[] p = StringUtil.separateToArrayWithEscape(param, ',', true, false);
		if (p.length < 2) return null;
		String usr = p[0];
		// Only the first dot separates tenant from user, so A.b.c means tenant A and user b.c.
		int r = usr.indexOf('.');
		RoomManager rm = null;
		// Without a tenant prefix in multi-tenant mode the current room's manager is used, so a
		// room is needed; single-tenant mode always uses UserManager.SINGLE_TENANT and discards
		// any prefix.
		if (r < 0) {
			if (UserManager.TNT) {
				Room room = rd.getRoom();
				if (room == null) return null;
				rm = room.roomman;
			} else {
				rm = FwService.getInstance().getRoomManager(UserManager.SINGLE_TENANT);
			}
		} else {
			if (UserManager.TNT) {
				String tnt = usr.substring(0, r);
				rm = FwService.getInstance().getRoomManager(tnt);
			} else {
				rm = FwService.getInstance().getRoomManager(UserManager.SINGLE_TENANT);
			}
			usr = usr.substring(r + 1);
		}
		usr = usr.trim();
		// Fewer than two values, no room, an unknown tenant or a blank user name all give null.
		if (rm == null || usr.length() == 0) return null;
		UserInfo ui = rm.tm.getUserInfoRef(usr);
		// A third value is passed to UserInfo.getProperty as a key alongside the attribute name.
		if (p.length > 2) {
			return ui.getProperty(p[1], p[2]);
		} else {
			return ui.getProperty(p[1]);
		}
	}

	/**
	 * PhoneIdentityを取得します。
	 * このメソッドを使用する場合は、Talker取得パターンが「呼び出し先」であることを推奨します。
	 * 「発信元」「着信先」などの場合も動作はしますが、下位装置の特定を行っているかは保証されません。
	 */
	public static String phoneId(String param, RouteDistributor rd, Route rt, RouteRule rl) {
		// The talker is looked up in the room under the call owner key; anything other than a
		// User, or a User with no pnumber, gives an empty string.
		String key = rd.getCallOwner();
		Talker User = rd.getRoom().getTalker(key);
		if (!(User instanceof User)) return "";
		String pid = ((User)User).pnumber;
		if (pid == null) return "";
		return pid;
	}
	
	/**
	 * PhoneTypeプロパティを取得します。
	 * このメソッドを使用する場合は、Talker取得パターンが「呼び出し先」であることを推奨します。
	 * 「発信元」「着信先」などの場合も動作はしますが、下位装置の特定を行っているかは保証されません。
	 */
	public static String phoneTypeProp(String param, RouteDistributor rd, Route rt, RouteRule rl) {
		String[] p = StringUtil.separateToArrayWithEscape(param, ',', true, false);
		if (p.length < 1) return null;
		String key = rd.getCallOwner();
		Talker User = rd.getRoom().getTalker(key);
		// An empty string is returned when the talker is not a User, has no phone type, or the
		// phone type has no properties; a missing property also yields an empty string through the
		// default.
		if (!(User instanceof User)) return "";
		PhoneType pt = ((User)User).getPhoneType();
		if (pt == null) return "";
		if (pt.prop == null) return "";
		return pt.prop.getProperty(p[0], "");
	}
	
	/**
	 * デバッグ用処理です。
	 * $plugin:item@debug(text)
	 * 
	 */
	public static boolean debug(String s, RouteDistributor rd, Route rt, RouteRule rl) {
		// Logs at info level regardless of the DEBUG flag and always returns true.
		Dump.out.info("Route Name=" + rt.name + ", Pattern=" + rl.getName() + ",Param=" + s);
		return true;
	}
	
	/**
	 * 複数パラメータ同士が一致するかどうかを判定します。
	 * $plugin:item@equals(Text1,Text2)
	 * $plugin:item@equals(Text1,Text2,Text3)
	 */
	public static boolean equals(String s) throws Exception {
		String[] p = StringUtil.separateToArrayWithEscape(s, ',', true, false);
		if (p.length < 2) return false;
		// Every later value is compared with the first; for example a,a,b fails on the third value
		// and returns false, and a single value returns false rather than true.
		for (int i = 1; i < p.length; i++) {
			if (!p[0].equals(p[i])) return false;
		}
		return true;
	}
	
	/**
	 * 大文字・小文字を区別しない複数パラメータ同士の一致判定
	 * $plugin:item@equalsIgnoreCase(Text1,Text2)
	 * $plugin:item@equalsIgnoreCase(Text1,Text2,Text3)
	 */
	public static boolean equalsIgnoreCase(String s) throws Exception {
		String[] p = StringUtil.separateToArrayWithEscape(s, ',', true, false);
		// Same rules as equals, but compared without regard to case, so Abc,ABC gives true.
		if (p.length < 2) return false;
		for (int i = 1; i < p.length; i++) {
			if (!p[0].equalsIgnoreCase(p[i])) return false;
		}
		return true;
	}
	
	/**
	 * tenantを取得します。
	 * $plugin:item@tenant()
	 */
	public static String tenant(String s, RouteDistributor rd, Route rt, RouteRule rl) {
		// Without a room there is no tenant to report, so the result is an empty string.
		Room r = rd.getRoom();
		if (r == null) return "";
		return r.roomman.tenant;
	}
	
	/**
	 * スクリプトを呼び出します。<p>
	 * $plugin:item@script(scriptname.functionName,script_param)
	 */
	public static String script(String u, RouteDistributor rd, Route rt, RouteRule rl) {
		String[] p = StringUtil.separateToArrayWithEscape(u, ',', true, false);
		if (p.length < 1) {
			Dump.out.error("Default.script() param is required.");
			return null;
		}
		String fn = p[0];
		// The last dot splits the first value into script name and function name, so
		// lib.util.check gives script lib.util and function check; a value without a dot is
		// rejected with null.
		int end = fn.lastIndexOf('.');
		if (end < 0) {
			Dump.out.error("Default.script(). Could not get script: " + fn);
			return null;
		}
		Invocable invocable = NoteUtils.getInvocable(fn.substring(0, end));
		if (invocable == null) {
			Dump.out.error("Default.script(). Could not get script: " + fn);
			return null;
		}
		try {
			// The function receives the whole unsplit parameter text, including the
			// script.function part, followed by the distributor, route and rule.
			Object[] params = new Object[]{u, rd, rt, rl};
			Object res = invocable.invokeFunction(fn.substring(end + 1), params);
			// A non-null result is turned into a string; failures inside the script are logged and
			// give null.
			return (res == null) ? null : res.toString();
		} catch (Exception e) {
			Dump.out.error("", e);
		}
		return null;
	}
	
	/**
	 * Cache entry for matches: the file's last-modified time when the patterns were compiled, and
	 * the compiled patterns with null for lines that did not compile.
	 */
	public static class PatternListItem {
		public long lastmodified;
		public Pattern[] ptn;
	}

	/**
	 * Cache entry for contains: the last-modified time and the trimmed, non-empty lines.
	 */
	public static class SingleLineListItem {
		public long lastmodified;
		public String[] list;
	}

	/**
	 * Cache entry for lookup: the last-modified time and each line split into trimmed columns.
	 */
	public static class MultiLineListItem {
		public long lastmodified;
		public String[][] list;
	}
}
