/*
 * Builds and queues the SQL for the UA-log and call-log tables. Statements are assembled as
 * strings: text goes through addDbString, and timestamps go through the formatter chosen in
 * initializeDb, so initializeDb must run before any insert or update. getNewCId seeds a counter
 * from the largest c_id the tables hold for the tenant and then counts up in memory. reinit marks
 * that counter for reseeding. A statement whose c_id is not positive is logged instead of
 * executed.
 */
package com.galvetix.cti.logging.type3;

import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.type1.UpdateDbThread;
import com.galvetix.jdbc.sql.OracleSqlFormatter;
import com.galvetix.jdbc.sql.SqlFormatter;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.talker.Talker;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

public class UpdateDbThreadType3Base extends UpdateDbThread
{
	/**
	 * Length limit passed to addDbString for tag values.
	 */
	public static int MAXLENGTH_TAG=20;

	protected boolean pbxUaLog = true;
	protected boolean pbxCallLog = true;
	protected boolean bRescode = false;
	protected boolean bQ850code = false;
	protected boolean usePhoneId = false;
	/**
	 * When true, call ids and talker sequences come from the PBX rather than the database counter.
	 */
	protected boolean usePbxId = true;
	
	protected boolean useRealNumber = false;
	
	protected boolean bOriginalSeq = false;
	protected boolean bInstanceId=false;

	protected boolean bTag=false;
	
	/**
	 * Last call id handed out; a negative value means the counter must be seeded from the
	 * database.
	 */
	protected long maxid = -1;
	/**
	 * Set by reinit under the lock and consumed by getNewCId to reset maxid.
	 */
	protected boolean bMaxIdReInit = false;
	protected String tntId = "-1";

	protected String table_ua_log = "t_pbx_ua_log";
	protected String table_call_log = "t_pbx_call_log";
	protected SqlFormatter fmt=null;

	public UpdateDbThreadType3Base(LoggingPlugin lg)
	{
		super(lg);
	}
	protected boolean initializeDb()
	{
		if (!super.initializeDb()) { return false; }
		
		String driver=logp.getProp("driver");
		if(driver==null){
			Dump.out.error("UpdateDbThreadType3Base.initializeDb() driver=null");
			fmt=new SqlFormatter();
		}else if(driver.toLowerCase().indexOf("oracle")>=0){
			fmt=new OracleSqlFormatter();
		}else{
			fmt=new SqlFormatter();
		}

		return true;
	}
	public void reinit()
	{
		synchronized (this)
		{
			// Only a flag is set here; the counter is reseeded on the next getNewCId call.
			bMaxIdReInit = true;
			tntId=logp.roomman.tm.tenantid;
		}
	}

	protected long getLong(String sql)
	{
		Statement st = null;
		ResultSet rs = null;
		try
		{
			connect();
			st = con.createStatement();
			rs = st.executeQuery(sql);
			// Only the first column of the first row is read, and no rows gives 0. JDBC's getLong
			// also reads a NULL max, as on an empty table, as 0. Any error is logged and gives -1.
			while (rs.next())
			{
				return rs.getLong(1);
			}
			return 0;
		}
		catch (Exception e)
		{
			Dump.out.error(e.getMessage() + " sql:" + sql, e);
		}
		finally
		{
			closeStAndRs(st, rs);
		}
		return -1;
	}

	protected long getNewCId(String id)
	{
		synchronized(this){
			// A pending reinit discards the counter so that it is reseeded below.
			if(bMaxIdReInit){maxid=-1;bMaxIdReInit=false;}
		}
		
		if (maxid < 0)
		{
			long m,m2;
			// Seeding takes the larger max over both tables. For example, 120 and 118 give 120, so
			// the first id issued is 121. With empty tables both read 0, and the first id is 1.
			m=getLong("select max(c_id) from " + table_ua_log + " where c_tenant_id='" + id + "'");
			m2=getLong("select max(c_id) from " + table_call_log + " where c_tenant_id='" + id + "'");
			maxid=Math.max(m,m2);
			// If both queries fail, 0 is returned and maxid stays negative, so the next call tries
			// again. A c_id of 0 makes the insert methods log the SQL instead of running it.
			if (maxid < 0) return 0;
		}
		maxid++;
		return maxid;
	}

	protected short getCallResult(Talker t,
								  boolean onlyFailed,
								  boolean disconnectTalker)
	{
		// Result codes: 0 by default and 1 for a completed disconnect. For failures, response code
		// -2 gives 5, -1 gives 3, 404 gives 4, and any other code gives 2.
		short res = 0;
		if (onlyFailed)
		{
			// With a calling side set, the response code is consulted only when sEndTalking is -1;
			// without one, only when it is 1. Otherwise the failure result is 3, for example with
			// no calling side and sEndTalking 0.
			if (t.tscp != null)
			{
				if (t.sEndTalking == -1)
				{
					switch (t.responsecode)
					{
					case -2:
						res = 5;
						break;
					case -1:
						res = 3;
						break;
					case 404:
						res = 4;
						break;
					default:
						res = 2;
						break;
					}
				}
				else
				{
					res = 3;
				}
			}
			else
			{
				if (t.sEndTalking == 1)
				{
					switch (t.responsecode)
					{
					case -2:
						res = 5;
						break;
					case -1:
						res = 3;
						break;
					case 404:
						res = 4;
						break;
					default:
						res = 2;
						break;
					}
				}
				else
				{
					res = 3;
				}
			}
		}
		else
		{
			if (disconnectTalker)
			{
				res = 1;
			}
		}

		return res;
	}

	protected void insertPbxUaLog(String tenantId,
								  long cid,
								  int seq,
								  short direction,
								  short callType,
								  short userType,
								  short result,
								  String route,
								  String phoneId,
								  String number,
								  String realNumber,
								  String vNumber,
								  String realPbxNumber,
								  String pbxuser,
								  long startTime,
								  long startTalkingTime,
								  long endTime,
								  short rescode,
								  short q850code,
								  String tag)
	{
		// The column list and the values are built in the same order, and each optional column is
		// guarded by the same flag or test on both sides, so the two halves must change together.
		if (!pbxUaLog) return;
		StringBuilder sb = new StringBuilder(250);
		sb.append("insert into ");
		sb.append(table_ua_log);
		sb.append("(c_tenant_id,c_id,");
		if(bInstanceId) sb.append("c_instanceid,");
		sb.append("c_seq,c_direction,c_type,c_pbxuser,c_result,");
		if (bRescode) sb.append("c_rescode,");
		if (bQ850code) sb.append("c_q850code,");
		sb.append("c_ars,");
		if (usePhoneId) sb.append("c_phoneid,");
		
		if(useRealNumber){
			sb.append("c_number,c_real_number,c_pbx_number,c_real_pbx_number,c_user,c_start");
		}else{
			sb.append("c_number,c_pbx_number,c_user,c_start");
		}
		
		// A zero start-talking or end time leaves that column out of the insert entirely.
		if(startTalkingTime!=0){
			sb.append(",c_start_talking");
		}

		if (endTime != 0)
		{
			sb.append(",c_end");
		}
		if(tag!=null){
			sb.append(",c_tag");
		}
		sb.append(")values('");
		sb.append(tenantId);
		sb.append("',"); // tenant
		sb.append(cid);
		sb.append(',');
		if(bInstanceId)
		{
			// The instance id is the integer quotient of cid divided by
			// FwService.INSTANCEID_MULTIPLIER.
			int instance=(int)(cid/FwService.INSTANCEID_MULTIPLIER);
			sb.append(instance).append(',');
		}
		sb.append(seq);
		sb.append(','); // c_seq
		sb.append(direction);
		sb.append(','); // c_direction
		// Negative call types are stored as 0.
		sb.append(callType<0?0:callType);
		sb.append(",'"); // c_type
		sb.append(userType);
		sb.append("',"); // c_pbxuser
		sb.append(result);// callres
		if (bRescode)
		{
			sb.append(',');
			sb.append(rescode);
		}
		if (bQ850code)
		{
			sb.append(',');
			sb.append(q850code);
		}
		sb.append(",'");
		addDbString(sb,route);

		if (usePhoneId)
		{
			sb.append("','");
			addDbString(sb,phoneId);
		}
		sb.append("','");
		addDbString(sb,number);
		
		if(useRealNumber){
			sb.append("','");
			addDbString(sb,realNumber);
		}
		
		sb.append("','");
		addDbString(sb,vNumber);
		
		if(useRealNumber){
			sb.append("','");
			addDbString(sb,realPbxNumber);
		}

		sb.append("','");
		addDbString(sb,pbxuser);
		sb.append("',"); // c_user
		Timestamp ts = new Timestamp(startTime);
		fmt.toTimestampSql(sb,ts);
		if (startTalkingTime != 0)
		{
			sb.append(',');
			Timestamp ts2 = new Timestamp(startTalkingTime);
			fmt.toTimestampSql(sb,ts2);
		}
		if (endTime != 0)
		{
			sb.append(',');
			Timestamp ts2 = new Timestamp(endTime);
			fmt.toTimestampSql(sb,ts2);
		}
		if(tag!=null){
			sb.append(",'");
			addDbString(sb,tag,MAXLENGTH_TAG);
			sb.append('\'');
		}
		sb.append(")");
		// A non-positive id, such as the 0 from a failed getNewCId, leads to a logged statement
		// instead of a database write.
		if (cid <= 0)
		{
			logSql.error(sb.toString() + ";");
			Dump.out.error("Could not get c_id:" + sb.toString());
		}
		else
		{
			postExecUpdate(sb.toString());
		}
	}
	protected void updatePbxUaLog(String tenantId,
								  long endTime,
								  long cid,
								  int seq,
								  short callType,
								  short result,
								  short progress,
								  int stat,
								  short rescode,
								  short q850code)
	{
		if (!pbxUaLog) return;
		StringBuilder sb = new StringBuilder(220);
		sb.append("UPDATE ");
		sb.append(table_ua_log);
		sb.append(" SET ");
		sb.append("c_type=");
		sb.append(callType<0?0:callType);
		sb.append(',');

		// c_type and c_result are always set, so a trailing comma always exists for the trim below
		// to drop.
		sb.append("c_result=");
		sb.append(result);
		sb.append(',');

		// c_end is set only for a non-zero end time.
		if (endTime != 0)
		{
			sb.append("c_end=");
			Timestamp ts = new Timestamp(endTime);
			fmt.toTimestampSql(sb,ts);
			sb.append(',');
		}

		if (bRescode)
		{
			sb.append("c_rescode=");
			sb.append(rescode);
			sb.append(',');
		}

		if (bQ850code)
		{
			sb.append("c_q850code=");
			sb.append(q850code);
			sb.append(',');
		}

		// drop the trailing comma
		sb.setLength(sb.length() - 1);

		// The row is matched by tenant, call id and talker sequence, the same key that
		// insertPbxUaLog wrote.
		sb.append(" WHERE c_tenant_id='");
		sb.append(tenantId);
		sb.append("' AND c_id=");
		sb.append(cid);
		sb.append(" AND c_seq=");
		sb.append(seq);

		if (cid <= 0)
		{
			logSql.error(sb.toString() + ";");
			Dump.out.error("Could not get c_id:" + sb.toString());
		}
		else
		{
			postExecUpdate(sb.toString());
		}
	}
	protected void insertPbxCallLog(String tenantId,
									long cid,
									int mainSeq,
									String param1,
									int iparam1,
									int iparam2,
									long roomId)
	{
		// With .calllog set to false, the call-log row is skipped entirely.
		if (!pbxCallLog) return;
		StringBuilder sb = new StringBuilder(200);
		sb.append("insert into ");
		sb.append(table_call_log);
		sb
				.append("(c_tenant_id,c_id,c_main_seq,c_sparam1,c_iparam1,c_iparam2)values('");
		sb.append(tenantId);
		sb.append("',");
		sb.append(cid);
		sb.append(',');
		sb.append(mainSeq);
		sb.append(",'");
		addDbString(sb,param1);
		sb.append("',");
		sb.append(iparam1);
		sb.append(',');
		sb.append(iparam2);
		sb.append(")");

		// Same non-positive id guard as in the UA-log methods.
		if (cid <= 0)
		{
			logSql.error(sb.toString() + ";");
			Dump.out.error("Could not get c_id:" + sb.toString());
		}
		else
		{
			postExecUpdate(sb.toString());
		}
	}
}
