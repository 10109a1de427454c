/*
 * Turns call events into RADIUS Accounting-Request packets and sends them asynchronously.
 * eventStartTalking, eventComplete and eventCallFailed build a packet with makeParam: a start for
 * talking, a stop for the other two. Each then posts an EventRunner to the server's event runner.
 * The runner borrows a client from the shared pool, sends the packet with the configured retry
 * count and returns the client. All instances share one static RadiusSettings built by the first
 * initializeDb call, so that call must happen before any event is handled.
 */
package com.galvetix.cti.logging.type5;

import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.UpdateThread;
import com.galvetix.cti.logging.type1.TalkerLogInfoType1;
import com.galvetix.net.AddressCommon;
import com.galvetix.net.radius.RadiusUtil;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.route.RouteDistributor;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;
import com.galvetix.util.event.EventRunnerBase;

import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sourceforge.jradiusclient.RadiusAttribute;
import net.sourceforge.jradiusclient.RadiusPacket;

public class UpdateThreadType5 implements UpdateThread
{

	/**
	 * Configuration shared by every instance; the field defaults apply when StringUtil falls back
	 * to the given default.
	 */
	public static class RadiusSettings
	{
		public boolean onlyExternal = false;
		public boolean failedCall = true;

		public boolean flagAcctSessionTimeInMS = false;
		/**
		 * Remainder in ms above which the whole-second session time rounds up; with 0, any
		 * remainder rounds up.
		 */
		public int nAcctSessionTimeRoundUpperThreshold = 0;
		
		/**
		 * initializeDb sets the cache limit to 10 unless configured, overriding the table's own
		 * field default.
		 */
		public RadiusClientCacheTable rcct = new RadiusClientCacheTable();

		/**
		 * 0 uses the room id as Acct-Session-Id, anything else the talker's getRtId; initializeDb
		 * never sets it.
		 */
		public short sessionIdType = 0;

		/**
		 * Local interface address facing the RADIUS host; stays null if the lookup fails, and
		 * NAS-IP-Address is then omitted.
		 */
		public InetAddress iaNAS = null;
		public String idNAS  = null;
		/**
		 * Vendor id passed to composeVSA for every vendor attribute.
		 */
		public int idVendor = 9;
		public int serviceType = 1;
		public int retry = 3;
		/**
		 * SimpleDateFormat is not thread-safe, so makeParam locks on this instance around every
		 * format call.
		 */
		public DateFormat df;
	}
	
	public static class EventRunner extends EventRunnerBase
	{
		/**
		 * Each runner carries exactly one prebuilt packet.
		 */
		private final RadiusPacket packetAcctRequest;
		
		public EventRunner(RadiusPacket p)
		{
			packetAcctRequest = p;
		}
		
		/**
		 * Failures to borrow a client, such as reaching the open-port limit, and failures to send
		 * are logged and swallowed, so the event runner keeps going.
		 */
		public void processEvent() throws Exception
		{
			try
			{
				RadiusClientCache rcc = rad.rcct.get();
				try
				{
					rcc.rc.account(packetAcctRequest, rad.retry);
				}
				finally
				{
					// Runs even when account throws, so the client always goes back to the pool,
					// where put may close it if too many are open.
					rad.rcct.put(rcc);
				}
			}
			catch (Exception ex)
			{
				Dump.out.error("", ex);
			}
		}
	}
	
	public final LoggingPlugin logp;
	public static String ENCODE = "UTF8";

	/**
	 * Null until the first initializeDb, and the same object for all instances afterwards.
	 */
	protected static RadiusSettings rad = null;

	public UpdateThreadType5(LoggingPlugin logp1)
	{
		logp = logp1;
	}
	
	public RadiusSettings getSettings()
	{
		return rad;
	}

	public void reinit()
	{
	}
	
	public static String SEPARATOR_ID = "-";
	/**
	 * When true, the talker's owner user is sent as User-Name, falling back to the talker's user
	 * if the owner is null or empty.
	 */
	public static boolean USER_OWNER = true;
	
	/**
	 * Does nothing; in this class, accounting is sent only through the event methods.
	 */
	public void execUpdate(EventObj eo)
	{
	}
	
	public boolean initializeDb()
	{
		// A class-level lock ensures that concurrent initializations from several plugins build
		// the settings only once; later calls return true without rereading properties.
		synchronized (UpdateThreadType5.class)
		{
			if (rad != null)
			{
				return true;
			}
			
			rad = new RadiusSettings();
			String prop = null;

			prop = logp.getProp("only_external");
			rad.onlyExternal = StringUtil.toBoolean(prop, rad.onlyExternal);
			
			prop = logp.getProp("failed_call");
			rad.failedCall = StringUtil.toBoolean(prop, rad.failedCall);

			prop = logp.getProp("radius.acct.acct-session-time.ms");
			rad.flagAcctSessionTimeInMS = StringUtil.toBoolean(prop, rad.flagAcctSessionTimeInMS);
			prop = logp.getProp("radius.acct.acct-session-time.round-upper.threshold");
			rad.nAcctSessionTimeRoundUpperThreshold = StringUtil.toInt(prop, rad.nAcctSessionTimeRoundUpperThreshold);
			
			// Without properties, the client targets localhost on ports 1812 and 1813 with a 3000
			// ms socket timeout.
			String hostRadius = logp.getProp("radius.radiushost", "localhost");
			int portAuth = StringUtil.toInt(logp.getProp("radius.authport"), 1812);
			int portAcct = StringUtil.toInt(logp.getProp("radius.acctport"), 1813);
			String sharedSecret = logp.getProp("radius.sharedsecret", "");
			int timeoutSocket = StringUtil.toInt(logp.getProp("radius.timeout.socket"), 3000);
			rad.rcct.init(hostRadius, portAuth, portAcct, sharedSecret, timeoutSocket);
			rad.rcct.setMaxCachedPort(StringUtil.toInt(logp.getProp("radius.max.port.cached"), 10));
			rad.rcct.setMaxOpenedPort(StringUtil.toInt(logp.getProp("radius.max.port.opened"), 1024));

			try
			{
				// Any lookup failure is ignored and leaves iaNAS null.
				rad.iaNAS = logp.roomman.sv.getProvider().sc.util.getLocalInterface(AddressCommon.getByName(hostRadius));
			}
			catch (Exception ex) { }
			rad.idNAS = logp.getProp("radius.nas.id");
			rad.idVendor = StringUtil.toInt(logp.getProp("radius.vendorid"), rad.idVendor);

			rad.serviceType = StringUtil.toInt(logp.getProp("radius.acct.servicetype"), rad.serviceType);
			rad.retry = StringUtil.toInt(logp.getProp("radius.acct.max.retry"), rad.retry);
			
			// Timestamps render as hour:minute:second.millis, zone, weekday, month, day and year.
			rad.df = new SimpleDateFormat("HH:mm:ss.SSS zzz EEE MMM dd yyyy");
			
			return true;
		}
	}
	

	/**
	 * Fixed attribute payloads are encoded once, with the platform default charset, and reused for
	 * every packet.
	 */
	public static byte[] H323_CALL_ORIGIN_ORIGINATE = "h323-call-origin=originate".getBytes();
	public static byte[] H323_CALL_ORIGIN_ANSWER = "h323-call-origin=answer".getBytes();
	
	public static byte[] H323_CALLTYPE = "h323-call-type=VoIP".getBytes();

	public static byte[] SIP_V2 = "session-protocol=sipv2".getBytes();
	public static byte[] METHOD_INVITE = "method=INVITE".getBytes();

	public void eventStartTalking(TalkerLogInfoType1 t)
	{
		// 3 requests an accounting start; null means the call was filtered out or the packet could
		// not be built, so nothing is posted.
		RadiusPacket packetAcctRequest = makeParam(t, 3);
		if (packetAcctRequest == null)
		{
			return;
		}

		EventRunner ev = new EventRunner(packetAcctRequest);
		logp.roomman.sv.etm.postRunner(ev);
	}
	
	public void eventComplete(TalkerLogInfoType1 t)
	{
		// A completed call sends an accounting stop.
		RadiusPacket packetAcctRequest = makeParam(t, 4);
		if (packetAcctRequest == null)
		{
			return;
		}

		EventRunner ev = new EventRunner(packetAcctRequest);
		logp.roomman.sv.etm.postRunner(ev);
	}

	public void eventCallFailed(TalkerLogInfoType1 t)
	{
		// Failed calls are reported, as a stop, only when failed_call is enabled.
		if (!getSettings().failedCall)
		{
			return;
		}
		
		RadiusPacket packetAcctRequest = makeParam(t, 4);
		if (packetAcctRequest == null)
		{
			return;
		}

		EventRunner ev = new EventRunner(packetAcctRequest);
		logp.roomman.sv.etm.postRunner(ev);
	}
	
	// acctStatusType 3 builds an accounting start, anything else an accounting stop
	protected RadiusPacket makeParam(TalkerLogInfoType1 li, int acctStatusType)
	{
		RadiusSettings loc_rad = getSettings();
		
		Talker t = li.talker;
		Room r = t.getRoom();

		RouteDistributor rdis = t.getRouteDistributor();
		// With only_external set, calls with no route distributor or an internal route produce no
		// packet.
		if (loc_rad.onlyExternal)
		{
			if (rdis == null || !rdis.isExternal())
			{
				return null;
			}
		}
		
		String calling_station_id = null;
		String called_station_id = null;
		String src_number_in = null;
		String src_number_out = null;
		String dst_number_in = null;
		String dst_number_out = null;

		boolean out = t.isOut();
		InviteHandlerBase ihb = t.phone.getSIPhandler();
		// For outgoing calls, the talker's view gives the inbound numbers and the SIP handler's
		// headerUrlMine and headerUrlYou give the outbound ones; incoming calls mirror this.
		if (out)
		{
			calling_station_id = t.getVUriUser();
			called_station_id = t.getUriUser();
			src_number_in = calling_station_id;
			dst_number_in = called_station_id;
			// Without a SIP handler, the in and out numbers are the same.
			if (ihb == null)
			{
				src_number_out = src_number_in;
				dst_number_out = dst_number_in;
			}
			else
			{
				src_number_out = SipUtil.getUserInUri(ihb.headerUrlMine);
				dst_number_out = SipUtil.getUserInUri(ihb.headerUrlYou);
			}
		}
		else
		{
			calling_station_id = t.getUriUser();
			called_station_id = t.getVUriUser();
			src_number_out = calling_station_id;
			dst_number_out = called_station_id;
			if (ihb == null)
			{
				src_number_in = src_number_out;
				dst_number_in = dst_number_out;
			}
			else
			{
				src_number_in = SipUtil.getUserInUri(ihb.headerUrlYou);
				dst_number_in = SipUtil.getUserInUri(ihb.headerUrlMine);
			}
		}
		
		if (UserManager.TNT)
		{
			// In tenant mode, only the station ids get the tenant appended, for example "1001"
			// becomes "1001@t1"; the src and dst numbers stay bare.
			calling_station_id += '@' + li.getTenant();
			called_station_id += '@' + li.getTenant();
		}
		
		// Any exception while building is logged, and null is returned, so no packet is sent.
		try
		{
			// Accounting-Request
			RadiusPacket packetAcctRequest = new RadiusPacket(4);
			byte[] b;
			
			// Acct-Status-Type: 1 = Start, 2 = Stop
			int acctStatus = ((acctStatusType == 3) ? 1 : 2);

			String user = null;
			if (USER_OWNER)
			{
				user = t.getOwnerUser();
				if (user == null || user.length() == 0)
				{
					user = t.getUser();
				}
			}
			else
			{
				user = t.getUser();
			}
			// If both owner and user are null, this throws and the catch returns null.
			b = user.getBytes();
			packetAcctRequest.setAttribute(new RadiusAttribute(1, b)); // User-Name

			if (loc_rad.iaNAS != null)
			{
				packetAcctRequest.setAttribute(new RadiusAttribute(4, loc_rad.iaNAS.getAddress())); // NAS-IP-Address
			}
			
			// NAS-Port is the outbound stack's listen port for outgoing calls and the main stack's
			// for incoming ones.
			b = RadiusUtil.intToBytes(out?logp.roomman.sv.getProvider().scOutbound.portListen:logp.roomman.sv.getProvider().sc.portListen);
			packetAcctRequest.setAttribute(new RadiusAttribute(5, b)); // NAS-Port
			
			b = RadiusUtil.intToBytes(loc_rad.serviceType);
			packetAcctRequest.setAttribute(new RadiusAttribute(6, b)); // Service-Type

			b = calling_station_id.getBytes();
			packetAcctRequest.setAttribute(new RadiusAttribute(31, b)); // Calling-Station-Id
			
			if (loc_rad.idNAS != null)
			{
				b = loc_rad.idNAS.getBytes();
				packetAcctRequest.setAttribute(new RadiusAttribute(32, b)); // NAS-Identifier
			}
			
			b = called_station_id.getBytes();
			packetAcctRequest.setAttribute(new RadiusAttribute(30, b)); // Called-Station-Id
			
			b = RadiusUtil.intToBytes(acctStatus);
			packetAcctRequest.setAttribute(new RadiusAttribute(40, b)); // Acct-Status-Type
			
			b = null;
			// The session id must match between start and stop, and both come from the same source
			// selected by sessionIdType.
			if (loc_rad.sessionIdType == 0)
			{
				b = String.valueOf(r.getRoomID()).getBytes();
			}
			else
			{
				b = t.getRtId().getBytes();
			}
			packetAcctRequest.setAttribute(new RadiusAttribute(44, b)); // Acct-Session-Id
			
			// Phase times are in ms; 0 is treated below as the phase not being reached.
			long ms_started = t.getPhaseTime(2);
			long ms_talk = t.getPhaseTime(4);
			long ms_ended = t.getPhaseTime(5);

			// Example: talk at 10000 and end at 13600 gives 3600 ms, so 3 s with a 600 ms
			// remainder. That becomes 4 with threshold 0 but stays 3 with threshold 600. An
			// unanswered call sends 0.
			if (acctStatus == 2)
			{
				long ms_talktime = 0;
				if (ms_talk > 0)
				{
					ms_talktime = ms_ended - ms_talk;
				}
				long talktime = 0;
				if (ms_talktime > 0)
				{
					if (loc_rad.flagAcctSessionTimeInMS)
					{
						talktime = ms_talktime;
					}
					else
					{
						talktime = ms_talktime / 1000;
						if ((ms_talktime % 1000) > loc_rad.nAcctSessionTimeRoundUpperThreshold)
						{
							talktime++;
						}
					}
				}
				b = RadiusUtil.longToBytes(talktime);
				packetAcctRequest.setAttribute(new RadiusAttribute(46, b)); // Acct-Session-Time
			}
			
			if (acctStatus == 2)
			{
				// Only response codes -1 and -2 map to a terminate cause; any other code omits the
				// attribute.
				int termCause = 0;
				if (t.responsecode == -1)
				{
					termCause = 1;
				}
				else if (t.responsecode == -2)
				{
					termCause = 5;
				}
				
				if (termCause != 0)
				{
					// The cause is written big-endian in 4 bytes with only the low byte set, so 5
					// becomes 00 00 00 05.
					byte[] termCauseB4 = new byte[4];
					int termCauseB1 = 0;
					termCauseB1 = new Integer(termCause).byteValue();
					termCauseB4[3] = (byte)termCauseB1;
					packetAcctRequest.setAttribute(new RadiusAttribute(49, termCauseB4)); // Acct-Terminate-Cause
				}
			}
			
			// A stop is stamped with the end time and a start with the answer time, in whole
			// seconds.
			long ms_time = 0;
			if (acctStatus == 2)
			{
				ms_time = ms_ended;
			}
			else
			{
				ms_time = ms_talk;
			}
			b = RadiusUtil.longToBytes(ms_time / 1000);
			packetAcctRequest.setAttribute(new RadiusAttribute(55, b)); // Event-Timestamp
			
			// vendor specific attributes (type 26)
			b = ("src-number-in=" + src_number_in).getBytes();
			// Each name=value pair goes out as vendor attribute 1; a null number is sent as the
			// text "null".
			packetAcctRequest.setAttribute(new RadiusAttribute(26,
					RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 1, b)));
			
			b = ("src-number-out=" + src_number_out).getBytes();
			packetAcctRequest.setAttribute(new RadiusAttribute(26,
					RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 1, b)));
			
			b = ("dst-number-in=" + dst_number_in).getBytes();
			packetAcctRequest.setAttribute(new RadiusAttribute(26,
					RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 1, b)));
			
			b = ("dst-number-out=" + dst_number_out).getBytes();
			packetAcctRequest.setAttribute(new RadiusAttribute(26,
					RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 1, b)));
			
			// Only positive codes are real SIP statuses; the negative ones are left out here.
			if (t.responsecode > 0)
			{
				b = ("sip-status-code=" + t.responsecode).getBytes();
				packetAcctRequest.setAttribute(new RadiusAttribute(26,
						RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 1, b)));
			}
			
			// Example: 2345 ms gives sec 2 and fra 3, so "pdd-time=2.3"; tenths are truncated. A
			// negative difference, such as an end time of 0 after setup has started, omits the
			// attribute.
			long ms_pdd = (ms_ended - ms_started);
			if (ms_pdd == 0)
			{
				b = "pdd-time=0".getBytes();
				packetAcctRequest.setAttribute(new RadiusAttribute(26,
						RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 1, b)));
			}
			else if (ms_pdd > 0)
			{
				int sec = (int)(ms_pdd / 1000);
				int fra = (int)((ms_pdd - (sec * 1000)) / 100);
				StringBuilder sbuf = new StringBuilder();
				sbuf.append("pdd-time=").append(sec).append('.').append(fra);
				b = sbuf.toString().getBytes();
				packetAcctRequest.setAttribute(new RadiusAttribute(26,
						RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 1, b)));
			}

			if (t.matchRoute != null)
			{
				String routeName;
				// The matched route names the destination gateway for outgoing calls and the
				// source gateway for incoming ones.
				if (out)
				{
					routeName = "dst-gw-name=" + t.matchRoute;
				}
				else
				{
					routeName = "src-gw-name=" + t.matchRoute;
				}
				b = routeName.getBytes();
				packetAcctRequest.setAttribute(new RadiusAttribute(26,
						RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 1, b)));
			}
				
			if (ms_started > 0)
			{
				// The shared format is locked so concurrent packet builds do not corrupt each
				// other's output.
				synchronized (loc_rad.df)
				{
					b = ("h323-setup-time=" + loc_rad.df.format(Long.valueOf(ms_started))).getBytes();
				}
				packetAcctRequest.setAttribute(new RadiusAttribute(26,
						RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 25, b)));
			}
			
			b = out ? H323_CALL_ORIGIN_ORIGINATE : H323_CALL_ORIGIN_ANSWER;
			packetAcctRequest.setAttribute(new RadiusAttribute(26,
					RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 26, b)));

			b = H323_CALLTYPE;
			packetAcctRequest.setAttribute(new RadiusAttribute(26,
					RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 27, b)));

			if (ms_talk > 0)
			{
				String str;
				synchronized (loc_rad.df)
				{
					str = loc_rad.df.format(Long.valueOf(ms_talk));
				}
				b = ("h323-connect-time=" + str).getBytes();
				packetAcctRequest.setAttribute(new RadiusAttribute(26,
						RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 28, b)));
			}
			
			if (ms_ended > 0)
			{
				String str;
				synchronized (loc_rad.df)
				{
					str = loc_rad.df.format(Long.valueOf(ms_ended));
				}
				b = ("h323-disconnect-time=" + str).getBytes();
				packetAcctRequest.setAttribute(new RadiusAttribute(26,
						RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 29, b)));
			}
			
			if (t.responsecode > 0)
			{
				int q931Cause = RadiusUtil.transSIP2Q931(t.responsecode);
				if (q931Cause > 0)
				{
					// The cause is sent in hexadecimal, so 16 becomes "10".
					b = ("h323-disconnect-cause=" + Integer.toString(q931Cause, 16)).getBytes();
					packetAcctRequest.setAttribute(new RadiusAttribute(26,
							RadiusUtil.composeVSA(loc_rad.idVendor, (byte) 30, b)));
				}
			}
			
			if (ihb != null)
			{
				b = ("call-id=" + ihb.callid).getBytes();
				// As unsigned bytes, the attribute types -115, -114 and -113 are 141, 142 and 143.
				packetAcctRequest.setAttribute(new RadiusAttribute(26,
						RadiusUtil.composeVSA(loc_rad.idVendor, (byte) -115, b)));
			}
				
			b = SIP_V2;
			packetAcctRequest.setAttribute(new RadiusAttribute(26,
					RadiusUtil.composeVSA(loc_rad.idVendor, (byte) -114, b)));

			b = METHOD_INVITE;
			packetAcctRequest.setAttribute(new RadiusAttribute(26,
					RadiusUtil.composeVSA(loc_rad.idVendor, (byte) -113, b)));
				
			// additional vendor specific attributes from the properties
			RadiusUtil.setVSA(logp.getProperties(), logp.getLoggerName()+".radius.acct.vsa", packetAcctRequest);
			
			// The packet is returned unsent; the caller posts it to an EventRunner.
			return packetAcctRequest;
		}
		catch (Exception ex)
		{
			Dump.out.error("", ex);
			return null;
		}
	}
	

	/**
	 * Maps a talker's end state to codes 0 to 5. For a started call, the end code depends on the
	 * response code when sEndTalking is -1 with tscp set, or 1 without it; otherwise it is 3. A
	 * call that never started gives 1 if canceled, else 0.
	 */
	protected short getCallResult(Talker t, boolean isstarted, boolean iscanceled)
	{
		if (isstarted)
		{
			if (t.tscp != null)
			{
				if (t.sEndTalking == -1)
				{
					switch (t.responsecode)
					{
					case -2:
						return 5;
					case -1:
						return 3;
					case 404:
						return 4;
					}
					return 2;
				}
				
				return 3;
			}
			
			if (t.sEndTalking == 1)
			{
				switch (t.responsecode)
				{
				case -2:
					return 5;
				case -1:
					return 3;
				case 404:
					return 4;
				}
				return 2;
			}
			
			return 3;
		}

		if (iscanceled)
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Prints the current local time in the pattern yyyy-MM-dd'T'HH:mm:ss.
	 */
	public static void main(String[] args) throws Exception
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		System.out.println(f.format(new Date()));
	}

}
