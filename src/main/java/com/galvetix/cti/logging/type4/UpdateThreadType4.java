package com.galvetix.cti.logging.type4;

import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.type1.LogEventObj;
import com.galvetix.cti.logging.type1.TalkerLogInfoType1;
import com.galvetix.cti.logging.type1.UpdateThread1;
import com.galvetix.net.soap.SoapClient;
import com.galvetix.net.soap.SoapResult;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.pbx.fw.util.PinCode;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;
import com.galvetix.web.ParamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Call logger that sends one record per call, either as a SOAP request
 * or as an HTTP POST.
 */
public class UpdateThreadType4 extends UpdateThread1 {
	
	/**
	 *  log objects with soap
	 */
	public static final short TYPE_SOAP = 1;
	/**
	 * log objects with http post
	 */
	public static final short TYPE_HTTP_POST = 2;
	
	// default TYPE_SOAP
	public static short TYPE = TYPE_SOAP;
	
	public static String URL;
	public static String NAMESPACE;
	public static String METHOD;
	public static String SOAPACTION;
	public static URL urlObj;
	public static int TIMEOUT_CONNECT = 2000;
	public static int TIMEOUT_READ = 2000;

	public static String ENCODE = "UTF8";

	protected boolean onlyExternal = true;
	protected boolean failedCall = false;
	
	public static String KEY_PARAM_ROOT = null;

	public static String KEY_DIRECTION = null;// call direction
	public static String VAL_DIRECTION_OUT = "2"; // outbound
	public static String VAL_DIRECTION_IN = "1"; // inbound
	public static String KEY_CALLTYPE = null;// call type
	public static String VAL_CALLTYPE_NONE = "0"; // call type: none
	public static String VAL_CALLTYPE_IN = "1"; // call type: incoming
	public static String VAL_CALLTYPE_OUT = "2"; // call type: outgoing
	public static String VAL_CALLTYPE_TRANSFER = "3"; // call type: transfer
	public static String VAL_CALLTYPE_CALLPICKUP = "4"; // call type: call
	// pick-up
	public static String VAL_CALLTYPE_PARKPICKUP = "5"; // call type: park
	// pick-up
	public static String VAL_CALLTYPE_HOLDPICKUP = "6"; // call type: hold
	// pick-up
	public static String VAL_CALLTYPE_JOINCONFERENCE = "7"; // call type: join
	// conference
	public static String VAL_CALLTYPE_SUPERVISE = "8"; // call type: supervise
	public static String VAL_CALLTYPE_RETRIEVE = "9"; // call type: retrieve
	public static String VAL_CALLTYPE_MISSED_OUT = "10"; // call type: missed
														 // outgoing
	public static String KEY_ISUSER = null;// is user?
	public static String VAL_ISUSER_TRUE = "1"; // is user:true
	public static String VAL_ISUSER_FALSE = "2"; // is user:false
	public static String KEY_RESULT = null;// call result
	public static String VAL_RESULT_NONE = "0"; // call result: unknown
	public static String VAL_RESULT_CONNECTED = "1"; // call result: connected
	public static String VAL_RESULT_BUSY = "2"; // call result: busy
	public static String VAL_RESULT_CANCEL = "3"; // call result: cancel
	public static String VAL_RESULT_NOT_FOUND = "4"; // call result: not found
	public static String VAL_RESULT_NO_TONE = "5"; // call result: no tone	
	
	public static String KEY_ROUTE = null;// route name
	public static String KEY_USER = null;// user number
	public static String KEY_PHONEID = null;// phone id
	public static String KEY_REALNUMBER = null;// real number
	public static String KEY_CALLOWNER = null;// call owner
	public static String KEY_PBX_NUMBER = null;// pbx number
	public static String KEY_PBX_REALNUMBER = null;// pbx real number
	public static String KEY_RESPONSE = null;// response code
	public static String KEY_Q850 = null;// q850 code(release)
	public static String KEY_TIME_INVITE = null;// invite time
	public static String KEY_TIME_START_TALKING = null;// start talking time
	public static String KEY_TIME_END = null;// end time
	public static String KEY_DURATION = null;// duration ( seconds: end time -
	// start talking time )
	public static String KEY_ID = null;
	public static String KEY_TENANT = null;
	
	public static String TIME_FORMAT = null;
	private static SimpleDateFormat SD_TIME_FORMAT = null;

	// Key and values that you can add
	// key1:value1;key2:...
	public static String KEY_VAL_EX = null;
	private static HashMap HM_KEY_VAL_EX = null;
	public static String KEY_PINCODE = null;	
	
	public static boolean ADD_M=true;
	
	public static String SEPARATOR_ID="-";


	public UpdateThreadType4(LoggingPlugin lp) {
		super(lp);
	}

	public boolean initializeDb() {
		// Both options are read before super.initializeDb() and default to the current field
		// values.
		this.onlyExternal = StringUtil.toBoolean(logp.getProperties()
				.getProperty(logp.getLoggerName() + ".only_external"),
				onlyExternal);
		this.failedCall = StringUtil.toBoolean(logp.getProperties()
				.getProperty(logp.getLoggerName() + ".failed_call"), failedCall);		
		if (!super.initializeDb()) {
			return false;
		}
		return true;
	}

	/**
	 *  Post data to the task queue
	 *
	 * @param h parameter map
	 */
	public void postExecUpdate(HashMap h) {
		postEvent(new LogEventObj(2, h, this));
	}

	/**
	 *  send data to server with soap or http post
	 *
	 * @param obj EventObj with a type and a parameter map
	 * @see com.galvetix.cti.logging.type1.UpdateThread1#execUpdate(com.galvetix.util.event.EventObj)
	 * @see com.galvetix.util.event.EventObj
	 */
	public void execUpdate(EventObj obj) {
		if (obj.type != 2) {
			Dump.out.error("Unknown Event:" + obj.type);
			return;
		}
		// Once the logger is stuck, records are written to the error log instead of being sent.
		if (this.bStuck) {
			// logger is stuck
			logSql.error(obj.obj);
			return;
		}
		boolean result = false;
		switch (TYPE) {
		case TYPE_SOAP:
			result = execSoap((HashMap)obj.obj);
			break;
		case TYPE_HTTP_POST:
			result = execHttpPost((HashMap)obj.obj);
			break;
		default:
			Dump.out.error("Unknown Method:" + TYPE);
			return;
		}
		if (result) {
			if (logSql.isDebugEnabled()) {
				logSql.debug(obj.obj);
			}
		} else {
			// A failed send is kept only in the log; nothing is retried.
			logSql.error(obj.obj);
		}
	}

	protected boolean execSoap(HashMap map) {
		try {
			initURL();
			SoapClient soapcli = new SoapClient(urlObj, TIMEOUT_CONNECT,
					TIMEOUT_READ);
			// With KEY_PARAM_ROOT set, every entry is wrapped as <key>value</key> and the
			// concatenation is sent as one parameter under that root name. Keys are appended as
			// they are, and values are XML-escaped.
			if(KEY_PARAM_ROOT!=null){
				// This is only an initial capacity estimate of about 20 characters per entry plus
				// 100.
				StringBuilder sb = new StringBuilder((map.size() * 20) + 100);
				Map.Entry me;
				String key;
				String value;
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					me = (Map.Entry) it.next();
					key = (String) me.getKey();
					value = (String) me.getValue();
					sb.append('<').append(key).append('>').append(escapeXml(value))
							.append("</").append(key).append('>');
				}
				HashMap h = new HashMap();
				h.put(KEY_PARAM_ROOT,sb.toString());
				SoapResult sr = soapcli.invoke(SOAPACTION, NAMESPACE, METHOD,
						h, ADD_M);
				// Only HTTP status 200 is treated as delivered; checkResult can still reject the
				// body.
				if (sr.rescode != 200) {
					// error
					Dump.out.error("SoapResult:"+sr.rescode);
					return false;
				}
				// else: success or error
				String error = checkResult(sr);
				if (error == null) {
					// success
					return true;
				}
				// else: error
				Dump.out.error("SoapResult:"+error);
				return false;
			}
			HashMap h = new HashMap();
			for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry me = (Map.Entry) it.next();
				h.put(me.getKey(), escapeXml((String) me.getValue()));
			}
			SoapResult sr = soapcli.invoke(SOAPACTION, NAMESPACE, METHOD, h, ADD_M);
			if (sr.rescode != 200) {
				// error
				Dump.out.error("SoapResult:"+sr.rescode);
				return false;
			}
			// else: success or error
			String error = checkResult(sr);
			if (error == null) {
				// success
				return true;
			}
			// else: error
			Dump.out.error("SoapResult:"+error);
			return false;
		} catch (Exception e) {
			Dump.out.error("", e);
			return false;
		}
	}

	/**
	 * Checks a soap result; subclasses may override
	 * @param sr a soap result
	 * @return null if succeeded or an error message on error
	 */
	protected String checkResult(SoapResult sr) {
		return null;
	}

	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (int j = 0; j < s.length(); j++) {
			char c = s.charAt(j);
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default: b.append(c); break;
			}
		}
		return b.toString();
	}

	protected void initURL() throws Exception {
		// The URL and default SOAP action are built once per class under a class lock. Later
		// changes to URL, NAMESPACE or METHOD are ignored while urlObj is non-null.
		synchronized (UpdateThreadType4.class) {
			if (urlObj != null) {
				return;
			}
			urlObj = new URL(URL);
			if (SOAPACTION == null) {
				// The default action is the quoted string "NAMESPACE#METHOD", e.g. "\"urn:x#log\""
				// for namespace urn:x and method log.
				SOAPACTION = "\"" + NAMESPACE + "#" + METHOD + "\"";
			}
		}
	}

	/**
	 * Implementation of HttpPost (not soap)
	 *
	 * @param map parameter map
	 * @return true if the process was succeeded
	 *         or false if some error happened
	 */
	protected boolean execHttpPost(HashMap map) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			initURL();
			conn = (HttpURLConnection) urlObj.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(TIMEOUT_CONNECT);
			conn.setReadTimeout(TIMEOUT_READ);
			conn.setRequestProperty("User-Agent", PbxAdminBase.PN);
			String paramString = ParamUtil.hashParamToString(map, ENCODE);
			os = conn.getOutputStream();
			// getBytes() uses the platform default charset, while the parameters were encoded with
			// ENCODE.
			os.write(paramString.getBytes());
			is = conn.getInputStream();
			String s = IOUtil.readFromInputStreamUntilEOF(is, ENCODE);
			Dump.out.debug(s);
		} catch (Exception e) {
			Dump.out.error("", e);
			return false;
		} finally {
			IOUtil.flushAndClose(os);
			IOUtil.close(is);
			if(conn!=null){
				conn.disconnect();
			}
		}
		// Success means only that the response was read to EOF without an exception. Neither the
		// HTTP status nor the body is checked.
		return true;
	}

	/*
	 * a call start talking; nothing is logged
	 *
	 * @see
	 * com.galvetix.cti.logging.type1.UpdateThread1#eventStartTalking(com. galvetix
	 * .cti.logging.type1.TalkerLogInfoType1)
	 */
	public void eventStartTalking(TalkerLogInfoType1 i) {
	}

	/*
	 * a call has finished
	 *
	 * @see
	 * com.galvetix.cti.logging.type1.UpdateThread1#eventComplete(com.galvetix
	 * .cti.logging.type1.TalkerLogInfoType1)
	 */
	public void eventComplete(TalkerLogInfoType1 i) {
		HashMap h = makeParamHash(i);
		if(h!=null){
			postExecUpdate(h);	
		}
	}

	public void eventCallFailed(TalkerLogInfoType1 i) {
		// Failed calls are reported only when the failed_call option is on.
		if(!this.failedCall) return;
		HashMap h = makeParamHash(i);
		if(h!=null){
			postExecUpdate(h);	
		}
	}

	protected HashMap makeParamHash(TalkerLogInfoType1 i) {
		LogObjectType4 l = (LogObjectType4) i.lo;
		Talker t = i.talker;
		RouteDistributor rd = t.getRouteDistributor();
		// When onlyExternal is set, calls without a route distributor, or whose route is not
		// external, produce no record. Returning null makes both event handlers skip posting.
		if (this.onlyExternal) {
			if ((rd == null) || !rd.isExternal()) {
				return null;
			}
		}
		long timeInvite = t.getPhaseTime(2);
		long timeTalking = t.getPhaseTime(4);
		long timeEnd = t.getPhaseTime(5);
		HashMap h = new HashMap();
		if(KEY_ID !=null && KEY_ID.length()>0){
			// The id is rid followed by SEPARATOR_ID and the event sequence, e.g. rid 12 and seq 3
			// give "12-3".
			h.put(KEY_ID,String.valueOf(l.rid)+SEPARATOR_ID+i.seq);
		}
		if(KEY_TENANT !=null && KEY_TENANT.length()>0){
			h.put(KEY_TENANT,l.tenantid);
		}
		if (KEY_DIRECTION != null && KEY_DIRECTION.length() > 0) {
			// Direction is judged only by whether tscp is set: null is reported as inbound,
			// anything else as outbound.
			if (t.tscp == null) {
				h.put(KEY_DIRECTION, VAL_DIRECTION_IN); // "inbound"
				
			} else {
				h.put(KEY_DIRECTION, VAL_DIRECTION_OUT); // "outbound"
			}
		}
		if (KEY_CALLTYPE != null && KEY_CALLTYPE.length() > 0) {
			switch (t.calltype) {
			case 1:
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_IN);
				break;
			case 2:
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_OUT);
				break;
			case 3:
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_TRANSFER);
				break;
			case 4:
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_CALLPICKUP);
				break;
			case 5:
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_PARKPICKUP);
				break;
			case 6:
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_HOLDPICKUP);
				break;
			case 7:
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_JOINCONFERENCE);
				break;
			case 8:
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_SUPERVISE);
				break;
			case 9:
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_RETRIEVE);
				break;
			case 10:
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_MISSED_OUT);
				break;
			default:
				// Any calltype outside 1 to 10 is reported as VAL_CALLTYPE_NONE.
				h.put(KEY_CALLTYPE, VAL_CALLTYPE_NONE);
				break;
			}
		}
		if (KEY_ISUSER != null && KEY_ISUSER.length() > 0) {
			if(t.isUser()){
				h.put(KEY_ISUSER, VAL_ISUSER_TRUE);
			}else{
				h.put(KEY_ISUSER, VAL_ISUSER_FALSE);				
			}
		}
		if (KEY_RESULT != null && KEY_RESULT.length() > 0) {
			// getCallResult is called with useResult false and connected false, so it always
			// returns 0 here and KEY_RESULT is always VAL_RESULT_NONE; the branches for 1 to 4 are
			// never reached from this call.
			switch (this.getCallResult(t, false, false)) {
			case 1:
				h.put(KEY_RESULT, VAL_RESULT_CONNECTED);
				break;
			case 2:
				h.put(KEY_RESULT, VAL_RESULT_BUSY);
				break;
			case 3:
				h.put(KEY_RESULT, VAL_RESULT_CANCEL);
				break;
			case 4:
				h.put(KEY_RESULT, VAL_RESULT_NOT_FOUND);
				break;
			default:
				h.put(KEY_RESULT, VAL_RESULT_NONE);
				break;
			}
		}
		if (KEY_ROUTE != null && KEY_ROUTE.length() > 0) {
			h.put(KEY_ROUTE,((t.matchRoute==null)?"":t.matchRoute));
		}
		String phoneId=t.getUriUser();
		if (KEY_USER != null && KEY_USER.length() > 0) {
			h.put(KEY_USER,phoneId);
		}
		if (KEY_PHONEID != null && KEY_PHONEID.length() > 0) {
			String pn="";
			if(t.isUser()){
				User u = (User)t;
				pn=u.pnumber;
			}			
			// A user's pnumber is preferred. Non-users, or users with an empty pnumber, fall back
			// to the URI user.
			if(pn == null || pn.length()==0){
				pn = phoneId;
			}
			h.put(KEY_PHONEID, pn);
		}
		if (KEY_REALNUMBER != null && KEY_REALNUMBER.length() > 0) {
			h.put(KEY_REALNUMBER, i.getRealNumber());
		}
		if (KEY_CALLOWNER != null && KEY_CALLOWNER.length() > 0) {
			String val = t.getOwnerUser();
			// The owner user is preferred, and an empty or null owner falls back to the talker's
			// user.
			if (val == null || val.length() == 0) {
				val = t.getUser();
			}
			h.put(KEY_CALLOWNER, val);
		}
		if (KEY_PBX_NUMBER != null && KEY_PBX_NUMBER.length() > 0) {
			String vpn = t.getVUriUser();
			h.put(KEY_PBX_NUMBER, vpn);
		}
		if (KEY_PBX_REALNUMBER != null && KEY_PBX_REALNUMBER.length() > 0) {
			h.put(KEY_PBX_REALNUMBER, i.getRealPbxNumber());
		}
		if (KEY_RESPONSE != null && KEY_RESPONSE.length() > 0) {
			h.put(KEY_RESPONSE, String.valueOf(t.responsecode));
		}
		if (KEY_Q850 != null && KEY_Q850.length() > 0) {
			h.put(KEY_Q850, String.valueOf(t.q850code));
		}
		if (KEY_PINCODE != null && KEY_PINCODE.length() > 0) {
			PinCode pin = (PinCode)t.getObject(PinCode.class);
			if(pin!=null){
				h.put(KEY_PINCODE, String.valueOf(pin.pin));	
			}else{
				// The key is always present when configured; an empty string means no PIN code
				// object is attached to the talker.
				h.put(KEY_PINCODE, "");
			}
		}
		if (KEY_TIME_INVITE != null && KEY_TIME_INVITE.length() > 0) {
			if(TIME_FORMAT !=null && TIME_FORMAT.length()>0){
				// The formatter is created lazily from TIME_FORMAT and kept in a static field.
				// After that it is reused even if TIME_FORMAT changes, and the same instance
				// serves all three time fields.
				if(SD_TIME_FORMAT ==null){
					SD_TIME_FORMAT = new SimpleDateFormat(TIME_FORMAT);
				}
			}
			if(SD_TIME_FORMAT!=null){
				String v = SD_TIME_FORMAT.format(new java.util.Date(timeInvite));
				h.put(KEY_TIME_INVITE, v);
			}else{
				// With no TIME_FORMAT the raw millisecond value from getPhaseTime is sent as a
				// decimal string.
				h.put(KEY_TIME_INVITE, String.valueOf(timeInvite));
			}
		}
		if (KEY_TIME_START_TALKING != null
				&& KEY_TIME_START_TALKING.length() > 0) {
			if(TIME_FORMAT !=null && TIME_FORMAT.length()>0){
				if(SD_TIME_FORMAT ==null){
					SD_TIME_FORMAT = new SimpleDateFormat(TIME_FORMAT);
				}
			}
			if(SD_TIME_FORMAT!=null){
				String v = SD_TIME_FORMAT.format(new java.util.Date(timeTalking));
				h.put(KEY_TIME_START_TALKING, v);
			}else{
				h.put(KEY_TIME_START_TALKING, String.valueOf(timeTalking));
			}
		}
		if (KEY_TIME_END != null && KEY_TIME_END.length() > 0) {
			if(TIME_FORMAT !=null && TIME_FORMAT.length()>0){
				if(SD_TIME_FORMAT ==null){
					SD_TIME_FORMAT = new SimpleDateFormat(TIME_FORMAT);
				}
			}
			if(SD_TIME_FORMAT!=null){
				String v = SD_TIME_FORMAT.format(new java.util.Date(timeEnd));
				h.put(KEY_TIME_END, v);
			}else{
				h.put(KEY_TIME_END, String.valueOf(timeEnd));
			}
		}
		if (KEY_DURATION != null && KEY_DURATION.length() > 0) {
			long duration=0;
			// A call that never reached talking has timeTalking 0 and reports duration 0.
			// Otherwise the span is truncated to whole seconds, e.g. timeEnd 125900 and
			// timeTalking 120000 give 5900 ms, sent as "5". A negative span is clamped to 0.
			if(timeTalking>0){
				duration=timeEnd-timeTalking;	
				if(duration<0){
					duration=0;
				}
			}
			h.put(KEY_DURATION, String.valueOf(duration/1000));
		}
		if (KEY_VAL_EX != null && KEY_VAL_EX.length() > 0) {
			// The extra pairs are parsed from KEY_VAL_EX once and cached in a static map, so a
			// later change to KEY_VAL_EX has no effect until HM_KEY_VAL_EX is reset. For "a:1;b:2"
			// the map holds a=1 and b=2. Entries with no ':' or with ':' first are dropped, and
			// only the first ':' splits, so "k:x:y" gives k="x:y".
			if(HM_KEY_VAL_EX==null){
				HM_KEY_VAL_EX = new HashMap();
				String[] v = StringUtil.separateToArrayWithTrim(KEY_VAL_EX,';');
				int ind;
				for(int j=0;j<v.length;j++){
					ind = v[j].indexOf(':');
					if(ind>0){
						HM_KEY_VAL_EX.put(v[j].substring(0,ind),v[j].substring(ind+1));
					}
				}
			}
			if(HM_KEY_VAL_EX!=null){
				// This is applied last, so an extra pair whose key matches a configured key
				// overwrites the value computed above.
				h.putAll(HM_KEY_VAL_EX);
			}
		}

		return h;
	}

	/**
	 * return current result
	 * @param t the target talker
	 * @param useResult if true, the result is judged from the talker's end state and response code
	 * @param connected if useResult is false, whether the call is reported as connected
	 * @return 0: unknown, 1: connected, 2: busy, 3: cancel, 4: not found, 5: no tone
	 */
	protected short getCallResult(Talker t, boolean useResult,
			boolean connected) {
		// The useResult branch judges by tscp and sEndTalking. Response code -2 maps to no tone,
		// -1 to cancel, 404 to not found, and any other code to busy. Calls that do not match the
		// checked end state count as cancel.
		if(useResult){
			if (t.tscp != null) {
				if (t.sEndTalking == -1) {
					// judged from the response code
					switch (t.responsecode) {
					case -2:
						return 5;
					case -1:
						return 3;
					case 404:
						return 4;
					default:
						return 2;
					}
				}
				return 3;
			}
			if (t.sEndTalking == 1) {
				// judged from the response code
				switch (t.responsecode) {
				case -2:
					return 5;
				case -1:
					return 3;
				case 404:
					return 4;
				default:
					return 2;
				}
			}
			return 3;
		}
		if(connected){
			return 1;
		}
		return 0;
	}

	/**
	 * This prints the current time in an ISO-like format; it is not used by the logger.
	 */
	public static void main(String[] args) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String v = sdf.format(new java.util.Date());
		System.out.println(v);
	}	

}
