/*
 * Plugin for type1 logging. On init it reads flags and regex settings from properties prefixed
 * with the logger name, then creates the database update thread kept in dbthread. LogObjectType1
 * reads the patterns to decide which unanswered calls get logged.
 * isUserForGetSameLogIdWhenAttendedTransfer also uses ptnActualUser, and reinit passes through to
 * dbthread.
 */
package com.galvetix.cti.logging.type1;

import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.UpdateThread;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.util.StringUtil;

import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LoggingPluginType1 extends LoggingPlugin {
	/*
	 * concrete UpdateThread
	 */
	public UpdateThread dbthread;

	public boolean bInit = false;

	/**
	 * arsが一致する場合に着信・転送で必ずログをとる
	 */
	public Pattern ptnMissedLogARS;

	/**
	 * 発信ユーザのマッチング
	 */
	public Pattern ptnMissedOutUser;

	/**
	 * 着信ユーザのマッチング
	 */
	public Pattern ptnMissedInUser;

	/**
	 * アテンド転送時に同じログIDを取得するユーザを限定する
	 */
	public Pattern ptnActualUser;

	/**
	 * 必ず着信・転送のログを取得する
	 */
	public boolean dumpAllMissed;

	public LoggingPluginType1(){
	}

	@Override
	public String getLoggerName(){
		return "cti.logging.type1";
	}

	@Override
	public void init(RoomManager roomman, Properties p){
		super.init(roomman, p);
		this.roomman.needsCheckCallParameter = 2;
		initType1();
	}
	private void initType1(){
		// bInit is per instance, so this guard stops a second init of the same plugin from
		// re-reading settings and creating a second dbthread.
		synchronized(LoggingPluginType1.class){
			if(bInit){
				return;
			}
			bInit = true;
			//着信・転送のログを必ずdumpするか(デフォルトtrue)
			dumpAllMissed=StringUtil.toBoolean(
					prop.getProperty(getLoggerName()+".missedlog.all", "true"), true);
			// missedlog.all defaults to true. While it is true, the three missed-call patterns are
			// never read and stay null.
			if(!dumpAllMissed){
				//arsがマッチするトークのログを必ず着信・転送でdumpするか
				String tmp;
				Pattern p;
				// With logger name cti.logging.type1, this key is cti.logging.type1.missedlog.ars.
				tmp=prop.getProperty(getLoggerName()+".missedlog.ars");
				p=null;
				try {
					// A missing or empty property leaves the pattern null. A bad regex is logged
					// and also leaves it null, so every check that reads the field treats it as
					// absent.
					if(tmp != null && tmp.length() > 0) {
						p=Pattern.compile(tmp);
					}
				} catch (PatternSyntaxException e){
					Dump.out.error(e);
				}
				ptnMissedLogARS=p;
				//発信・着信ユーザ
				tmp=prop.getProperty(getLoggerName()+".missedlog.user.out");
				p=null;
				try {
					if(tmp != null && tmp.length() > 0) {
						p=Pattern.compile(tmp);
					}
				} catch (PatternSyntaxException e){
					Dump.out.error(e);
				}
				ptnMissedOutUser=p;
				tmp=prop.getProperty(getLoggerName()+".missedlog.user.in");
				p=null;
				try {
					if(tmp != null && tmp.length() > 0) {
						p=Pattern.compile(tmp);
					}
				} catch (PatternSyntaxException e){
					Dump.out.error(e);
				}
				ptnMissedInUser=p;
			}
			// The default ^$ matches only an empty user value.
			String tmp = prop.getProperty(getLoggerName()+".join-attendedtransfer.user","^$");
			Pattern p=null;;
			try {
				if(tmp != null & tmp.length() > 0) {
					p=Pattern.compile(tmp);
				}
			} catch(PatternSyntaxException e) {
				Dump.out.error(e);
			}
			ptnActualUser=p;
			dbthread=newUpdateThread();
		}
	}
	/**
	 * Builds an UpdateDbThread and applies the queue limits through initializeDb. It is protected
	 * so a subclass can return another UpdateThread.
	 */
	protected UpdateThread newUpdateThread(){
		UpdateDbThread ut=new UpdateDbThread(this);
		ut.initializeDb();
		return ut;
	}
	@Override
	public boolean isUserForGetSameLogIdWhenAttendedTransfer(String user){
		// A null pattern means no user qualifies.
		if(ptnActualUser == null){
			return false;
		}
		return ptnActualUser.matcher(user).matches();
	}
	@Override
	public void reinit(){
		super.reinit();
		dbthread.reinit();
	}
}
