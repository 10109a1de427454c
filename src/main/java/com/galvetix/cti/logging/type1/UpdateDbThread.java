/*
 * Database writer for type1 logging. Callers queue SQL with postExecUpdate, and the shared event
 * thread later runs it in execUpdate on one static JDBC connection shared by all instances. That
 * connection is opened on demand and dropped after a failure. Other event types go to otherEvent.
 * The string helpers escape text for SQL literals by doubling quotes and backslashes, optionally
 * truncating first.
 */
package com.galvetix.cti.logging.type1;

import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.jdbc.DbUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class UpdateDbThread extends UpdateThread1 {
	/**
	 * DBエラー文字列
	 */
	protected static String strError=null;
	/**
	 * DB接続
	 */
	protected static Connection con = null;
	public UpdateDbThread(LoggingPlugin cti) {
		super(cti);
	}
	@Override
	public void execUpdate(EventObj ev){
		switch (ev.type) {
		case LogEventObj.EVENTTYPE_EXECDB:
			execUpdate((String)ev.obj);
			break;
		default:
			otherEvent(ev);
			break;
		}
	}
	/**
	 * 未知のイベントを取り扱う
	 * サブクラスでオーバライドするとよい
	 * @param ev
	 */
	protected void otherEvent(EventObj ev) {
		Dump.out.error("Unknown event (CtiPluginType1.UpdateDbThread) "+ev);
	}
	/**
	 * A failure on the first try reconnects and retries once. A second failure closes the
	 * connection, logs the SQL as an error and records the message.
	 */
	protected void execUpdate(String sql) {
		Statement st=null;
		try {
			//キュー詰まり状態ではDBに書かず、SQLをログに出力するだけ
			if(bStuck) {
				logSql.error(sql + ";");
				return;
			}
			try {
				if(con == null) {
					connect();
				}
				st=con.createStatement();
				st.executeUpdate(sql);
			}catch(Exception ignore) {
				// connect() closes the current connection and opens a new one before the retry.
				connect();
				st=con.createStatement();
				st.executeUpdate(sql);
			}
			closeStAndRs(st, null);
			logSql.debug(sql + ";");
			if(Dump.out.isDebugEnabled()) {
				Dump.out.debug("execUpdate() sql: " + sql);
			}
		}catch(Exception e) {
			closeStAndRs(st, null); // for safe
			logSql.error(sql+";");
			Dump.out.error(e.getMessage()+ "\n<cti-sql>:" +sql, e);
			// strError keeps the last failure message; a later success does not clear it.
			strError =".LoggingPlugin - update log failed. "+e.getMessage();
			closeConnection();
		}
	}
	/**
	 * execUpdate()をイベントキュー経由で実行する
	 * @param sql
	 */
	public void postExecUpdate(String sql) {
		// Goes through postEvent, so SQL posted before the event thread starts running is dropped.
		postEvent(new LogEventObj(LogEventObj.EVENTTYPE_EXECDB, sql, this));
	}
	/**
	 * DBの文字列として妥当な文字列に変換する
	 * @param s 文字列
	 * @return DB文字列
	 */
	public String toDbString(String s) {
		if (s == null) {
			return "";
		} else {
			// Quotes are doubled, then backslashes, e.g. O'Brien becomes O''Brien and a\b becomes
			// a\\b.
			StringBuilder sb = new StringBuilder(s);
			StringUtil.replace(sb, "'", "''");
			StringUtil.replace(sb, "\\", "\\\\");
			return sb.toString();
		}
	}
	/**
	 * DBの文字列として妥当な文字列をStringBuilderに追加する。
	 * Replaceされた時点のStringBuilderの長さに影響するので、あまり汎用的ではない点
	 * に注意。
	 * @param sb 文字列をappend
	 * @param s 文字列
	 */
	public void addDbString(StringBuilder sb, String s) {
		if (s == null) {
			return;
		}
		// The old length is passed as the start, so the replacements cover the appended text.
		int start = sb.length();
		sb.append(s);
		StringUtil.replace(sb, "'", "''", start);
		StringUtil.replace(sb, "\\", "\\\\", start);
	}
	/**
	 * DBの文字列として妥当な文字列に変換する
	 * @param s 文字列
	 * @param len 最大長
	 * @return DB文字列
	 */
	public String toDbString(String s, int len) {
		if (s == null)
			return "";
		// Truncation comes before escaping, so the result can exceed len. For example, with len 3,
		// "a'b'c" becomes "a'b" and then "a''b".
		if (s.length() > len)
			s = s.substring(0, len);
		StringBuilder sb = new StringBuilder(s);
		StringUtil.replace(sb, "'", "''");
		StringUtil.replace(sb, "\\", "\\\\");
		return sb.toString();
	}
	/**
	 * DBの文字列として妥当な文字列をStringBuilderに追加する。
	 * Replaceされた時点のStringBuilderの長さに影響するので、あまり汎用的ではない点
	 * に注意。
	 * @param sb 文字列をappend
	 * @param s 文字列
	 * @param len 最大長
	 */
	public void addDbString(StringBuilder sb, String s, int len) {
		if (s == null) {
			return;
		}
		if (s.length() > len) {
			s = s.substring(0, len);
		}
		int start = sb.length();
		sb.append(s);
		StringUtil.replace(sb, "'", "''", start);
		StringUtil.replace(sb, "\\", "\\\\", start);
	}
	/**
	 * connect
	 * プロパティから読み込むのでオーバライドすれば変更可能
	 */
	protected void connect() throws Exception {
		// The new connection is built from the properties, using the plugin's logger name.
		closeConnection();
		con=DbUtil.getConnection(logp.getLoggerName(), logp.getProperties());
	}
	/**
	 * Each close is tried on its own and its errors are swallowed, so a failing ResultSet close
	 * still lets the statement close.
	 */
	protected void closeStAndRs(Statement st, ResultSet rs) {
		// Close ResultSet & statement
		try {
			if(rs!=null) {
				rs.close();
			}
		} catch (Throwable e1) {
		}
		try {
			if(st!=null) {
				st.close();
			}
		} catch (Throwable e1) {
		}
	}
	protected void closeConnection() {
		if(con==null) {
			return;
		}
		try {
			con.close();
		}catch(Throwable e) {
		}finally {
			// con is cleared in finally, so the next update reconnects even if close threw.
			con=null;
		}
	}
}
