/*
 * Turns PBX room, park and queue events into space-separated text lines and sends each line to
 * several sinks: the pws admin-tool queue, the main PAL socket connection, one RPC/CTI subscriber
 * that may want every event, and SIP subscribers grouped by alias in SubscriptionManager. With
 * bSaveData set, talker and park rows are first stored in two TalkerTables and lines are rebuilt
 * from them; otherwise generatePublishMsg builds lines directly. It also accepts PAL TCP clients,
 * ranks them by priority to choose mainCon, and relays remote procedure calls in both directions.
 * init must run first, because it sets roomman, passEvents and the rpc object that the subscribe
 * callbacks lock on.
 */
package com.galvetix.pbxconsole;

import com.galvetix.lite.Lst;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.X_monitor_status_board;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.ua.handler.SubscribeFrame;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.callcenter.AgentManager;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.CTIAgentManager;
import com.galvetix.pbx.fw.CallParameter;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.PbxEventPlugin;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.phase.CallingPhase;
import com.galvetix.pbx.fw.resource.SubscribeData;
import com.galvetix.pbx.fw.resource.SubscribeEvenInterface;
import com.galvetix.pbx.fw.stack.CPDInfo;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbx.fw.stack.SubscribeHandler;
import com.galvetix.pbx.fw.talker.CallInfoParameter;
import com.galvetix.pbx.fw.talker.Recorder;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.plugin.stack.dump_obj;
import com.galvetix.pbxconsole.palstatus.StatusBoardData;
import com.galvetix.pbxconsole.rpc.Rpc;
import com.galvetix.pbxconsole.rpc.RpcException;
import com.galvetix.pbxconsole.socket.PALSocketConnection;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.ArrayUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventThreadManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class StatusBoard implements PbxEventPlugin, SubscribeEvenInterface
{
	/**
	 * Set by init; supplies the tenant name, the properties and the event thread manager used
	 * throughout.
	 */
	public RoomManager roomman;
	/**
	 * Talker rows, written only when bSaveData is true; showStatus, publish('U') and subscription
	 * refresh read from it.
	 */
	private TalkerTable switchBoard;
	/**
	 * Park rows, written by beginPark/endPark when bSaveData is true; publish reads from it for
	 * every action other than 'U' and 0.
	 */
	private TalkerTable switchBoard2;
	/**
	 * From property statusboard.savedata.switch; true routes events through the tables and
	 * publish, false builds lines directly for justpublish.
	 */
	private boolean bSaveData;	
	/**
	 * Event types that roomEvent still forwards from its default branch; parsed in init.
	 */
	private int[] passEvents;
	/**
	 * When true, roomEvent drops type 65 events entirely.
	 */
	private boolean blockRinging;
	/**
	 * Maps an alias to the list of SIP subscribers that asked for it.
	 */
	private SubscriptionManager sManager;
	public static boolean ONLY_USERINFO = true;
	/**
	 * Default comma-separated list for statusboard.passthrough.events, used when the property is
	 * absent.
	 */
	public static String PASS_THROUGH_EVENTS = "35,36,205";
	private AgentManager agentManager;
	
	public AgentManager getAgentManager()
	{
		return agentManager;
	}
	
	/**
	 * Reads only switchBoard, so it shows data only when bSaveData is on.
	 */
	public String showStatus(String caller)
	{
		return switchBoard.getStatus(caller); 
	}	
	
	/**
	 * Escapes '%' before ' ' so the '%' in the inserted "%20" is not escaped again; for example "a
	 * b%" becomes "a%20b%25". An empty input returns "%", the placeholder used for empty fields in
	 * every line. The argument must not be null.
	 */
	public static String encodeString(String strIn)
	{
		if (strIn.length()==0) return "%";
		return StringUtil.replace(StringUtil.replace(strIn, "%", "%25"), " ", "%20");
	}

	
	/**
	 * rpc stays null until init, because StatusBoardRpc needs roomman's event thread manager.
	 */
	public StatusBoard() {
		switchBoard = new TalkerTable();
		switchBoard2 = new TalkerTable(); //for park
		bSaveData = false;

		passEvents = new int[0];
		blockRinging = false;
		sManager = new SubscriptionManager();

		rpcSubscribeData = null;
		rpcSubscribeAll = false;
		rpc = null;	// initialize after RoomManager is set
		hmRemoteProc = null;
	}
	
	/**
	 * Passes null content, so it suits only actions whose lines come from the tables; 'P' and 0
	 * read strContent.
	 */
	protected void publish(String strRemoteUser, char action)
	{
		publish(strRemoteUser, action,  null);
	}
	
	/**
	 * Shared by all instances; created and started on the first pws call.
	 */
	public static PwsThread pwtThread;
	/**
	 * Most queued lines joined into one admin-tool command.
	 */
	public static int PWT_MAX_COMMAND_LINE = 5;
	/**
	 * Queue cap; post drops and logs anything beyond it.
	 */
	public static int PWT_MAX_QUEUE_SIZE = 3000;

	/**
	 * Builds "tenant C user logid" when b is true and "tenant B user logid" otherwise; for example
	 * tenant "t1", user "200", logid 7, b true gives "t1 C 200 7".
	 */
	public void pswRecording(String tenant, String u, int logid, boolean b) {
		StringBuffer sb = new StringBuffer(tenant.length() + u.length() + 3);
		sb.append(tenant).append(' ');
		if(b)
			sb.append('C');
		else
			sb.append('B');
		sb.append(' ').append(u).append(' ').append(logid);	
		pws(sb.toString());
	}
	
	/**
	 * Does nothing unless Setting.PWS is set. The second null check inside the lock keeps
	 * concurrent first callers from starting two threads.
	 */
	public static void pws(String cmd) {
		if(!Setting.PWS)
			return;

		if(pwtThread==null) {
			synchronized(PwsThread.class) {
				if(pwtThread==null) {
					pwtThread = new PwsThread();
					pwtThread.start();
				}
			}
		}
		pwtThread.post(cmd);
	}
	
	
	/**
	 * Single consumer of a line queue fed by post; each pass sends one batch to the admin tool.
	 */
	public static class PwsThread extends Thread {
		protected Lst lst;
		public PwsThread() {
			lst = new Lst();
		}

		public void post(String s) {
			// notify wakes run when it is waiting on an empty queue.
			synchronized(this) {
				if(lst.size() >= StatusBoard.PWT_MAX_QUEUE_SIZE) {
					Dump.out.error("Pws event can not be processed. queue size=" + lst.size());
					return;
				}
				lst.add(s);
				notify();
			}
		}
		
		public void run() {
			String s;
			FwService sv;
			StringBuffer sb;
			int i, j;

		__loop:
			while(true) {
				s = null;
				try {
					synchronized(this) {
						while(lst.size()==0) wait();
						// A lone line is sent as is; with more queued, up to PWT_MAX_COMMAND_LINE
						// are joined by '\n'.
						if(lst.size()==1) {
							s = (String)lst.removeFirst();
						}
						else {
							// send up to PWT_MAX_COMMAND_LINE queued lines at once
							j = lst.size();
							// For example 8 queued with a limit of 5: 5 lines go now and 3 stay
							// for the next pass.
							if(StatusBoard.PWT_MAX_COMMAND_LINE < j) j = StatusBoard.PWT_MAX_COMMAND_LINE;
							sb = new StringBuffer(60*j);
							for(i=0; i<j; i++) {
								if(i!=0) sb.append('\n');
								sb.append((String)lst.removeFirst());
							}
							s = sb.toString();
						}
					}

					// Sent outside the lock, so post can keep adding while the command is in
					// flight.
					sv = FwService.getInstance();
					sv.sendCommandToAdminTool("pws", "", s);
					// Cleared after a successful send, so the catch below logs the batch only when
					// the send itself failed.
					s=null;
				}
				catch(InterruptedException ex) {
					Dump.out.error("PwsThread.run() exit");
					break __loop;
				}
				catch(Throwable ex) {
					Dump.out.error("", ex);
					if(s!=null)
						Dump.out.error(s);
					try {
						sleep(2000);
					} catch(Exception ignore) {
					}
				}
			}
		}
	}		

	/**
	 * Lines come from switchBoard for 'U', from strContent unchanged for action 0, and from
	 * switchBoard2 for any other action. For 'P', pws and mainCon get "P strContent" directly
	 * instead of the table lines, while RPC and alias subscribers still receive only the table
	 * lines. Each line becomes its own X_monitor_status_board NOTIFY.
	 */
	protected void publish(String strUser, char action, String strContent)
	{
// Checked on each publish, so sending stops at once if PAL is not enabled.
if(!UserManager.isPALEnabled()) {
	Dump.out.debug("Use of PAL is prohibited by license.");
	return;
}
		ArrayList alContent = new ArrayList();
		if(action=='U') 
			switchBoard.getContentEx(strUser, action, alContent);
		else if(action==0) 
			alContent.add(strContent);
		else
			switchBoard2.getContentEx(strUser, action, alContent);
		
		if(Setting.PWS)	{
			if(action=='P') 
				pws( new StringBuilder(roomman.tenant.length() + strContent.length() + 3)
						.append(roomman.tenant).append(' ')
						.append(action).append(' ')
						.append(strContent).toString());
			else {
				for(int i=0; i<alContent.size(); i++)
					pws( roomman.tenant + ' '  +  (String)alContent.get(i));
				}
		}
		
		// mainCon is read once into a local, because closeImpl on another thread may replace or
		// clear it.
		StatusBoardPALSocketConnection con = mainCon;
		if(con!=null)
		{
			if(action=='P') 
				con.send(new StringBuilder(2 + strContent.length())
					.append(action).append(' ').append(strContent).toString());
			else
				for(int i=0; i<alContent.size(); i++)
					con.send((String) alContent.get(i));
		} 
		else
		{
			if(PALSocketConnection.DEBUG)
			{
				if(action=='P') 
					Dump.out.debug(new StringBuilder().append("StatusBoard.publish() action(1)=").append(action).append(' ').append(strContent).toString());
				else
					for(int i=0; i<alContent.size(); i++)
						Dump.out.debug(new StringBuilder().append("StatusBoard.publish() action(2)=").append((String)alContent.get(i)).toString());
			}
		}
		
		ArrayList alSubscriber;
		// Only an "x-cti" subscriber (rpcSubscribeAll) gets event lines; an "x-rpc" subscriber
		// does not.
		StatusBoardData sd = 
			rpcSubscribeAll ? rpcSubscribeData : null;
		// SIP and RPC delivery happens only when at least one line was produced.
		if(alContent.size()>0)
		{
			alSubscriber = sManager.getSubscribers(strUser);
			if(alSubscriber != null || sd != null) {
				int i;
				for(i=0; i<alContent.size(); i++)
				{
					X_monitor_status_board outputContent = new X_monitor_status_board();
					outputContent.init();
					outputContent.add((String)alContent.get(i));
					if(sd!=null) {
						Dump.out.debug("Sending notification for event to x-cti: " + strUser + ";" + outputContent);
						((SubscribeHandler)(sd.frame)).putSendRequest(
								new SendRequestEvent(1, sd, outputContent));
					} 
					for( int j=0; alSubscriber!=null && j<alSubscriber.size(); j++)
					{
						StatusBoardData subscriber = (StatusBoardData)alSubscriber.get(j);
						try
						{
							// Expired subscribers are not removed from the list while it is being
							// walked; removal for both the alias and the "all" key is posted to
							// the event thread manager instead.
							if(!sManager.isExpired(subscriber)){
								Dump.out.debug("Sending notification for event on extension: " + strUser);
								((SubscribeHandler)(subscriber.frame)).putSendRequest(
										new SendRequestEvent(1, subscriber, outputContent));
							}
							else {
								roomman.sv.etm.postRunner(sManager.newRemoveSubscriptionEvent(strUser, subscriber));
								roomman.sv.etm.postRunner(sManager.newRemoveSubscriptionEvent("all", subscriber));
							}
						}
						catch(Throwable t)
						{
							Dump.out.debug("Error sending Notification.");
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sends one prebuilt line to pws, the x-cti subscriber and mainCon only, never to alias
	 * subscribers; the queue events use it.
	 */
	protected void justpublishOnlyForAllSubscriber(String strContent)
	{
if(!UserManager.isPALEnabled()) {
	Dump.out.debug("Use of PAL is prohibited by license.");
	return;
}
			StatusBoardData sd;
			X_monitor_status_board outputContent = new X_monitor_status_board();
			outputContent.init();
			outputContent.add(strContent);
	
			if(Setting.PWS)	
				pws( roomman.tenant + ' ' + strContent);
			if(rpcSubscribeAll) {
				sd = rpcSubscribeData;
				if(sd!=null) {
					Dump.out.debug("Sending notification for event to x-cti: " + outputContent);
					((SubscribeHandler)(sd.frame)).putSendRequest(
						new SendRequestEvent(1, sd, outputContent));
				}
			}
			StatusBoardPALSocketConnection con = mainCon;
			if(con!=null) con.send(strContent);
	}

	/**
	 * Same sinks as publish, but takes one prebuilt line and sends it unchanged to every sink.
	 */
	protected void justpublish(String strUser, String strContent)
	{
if(!UserManager.isPALEnabled()) {
	Dump.out.debug("Use of PAL is prohibited by license.");
	return;
}
			ArrayList alSubscriber = sManager.getSubscribers(strUser);
			StatusBoardData sd;
	
			X_monitor_status_board outputContent = new X_monitor_status_board();
			outputContent.init();
			outputContent.add(strContent);

			if(Setting.PWS)	
				pws( roomman.tenant + ' ' + strContent);

			if(rpcSubscribeAll) {
				sd = rpcSubscribeData;
				if(sd!=null) {
					Dump.out.debug("Sending notification for event to x-cti: " + outputContent);
					((SubscribeHandler)(sd.frame)).putSendRequest(
						new SendRequestEvent(1, sd, outputContent));
				}
			}
			StatusBoardPALSocketConnection con = mainCon;
			if(con!=null) 
				con.send(strContent);
			else
			{
				if(PALSocketConnection.DEBUG)
					Dump.out.debug(new StringBuilder().append("StatusBoard.justpublish() mainCon=null, caller=").append(strUser).append(", strContent=").append(strContent).toString());
			}
				
	
			// The alias list is walked under its own lock.
			if(alSubscriber != null) {						
				synchronized(alSubscriber){
					for( int i=0; i<alSubscriber.size(); i++ )
					{
						sd = (StatusBoardData) alSubscriber.get(i);
						try
						{
							if(!sManager.isExpired(sd)){
								Dump.out.debug("Sending notification for event on extension: " + strContent);
								((SubscribeHandler)(sd.frame)).putSendRequest(
										new SendRequestEvent(1, sd, outputContent));
							}
							else {
								roomman.sv.etm.postRunner(sManager.newRemoveSubscriptionEvent(strUser, sd));
								roomman.sv.etm.postRunner(sManager.newRemoveSubscriptionEvent("all", sd));
							}
						}
						catch(Throwable t)
						{
							Dump.out.debug("Error sending Notification.");
						}
					}
				}
			}
	}
	
	/**
	 * Builds "action user tid time roomid response endTalking q850". For 'Z', pws and mainCon get
	 * "Z parkNumber" instead, while RPC and alias subscribers still get the full line.
	 * strParkNumber is read only for 'Z'.
	 */
	protected void publish_remove(String strUser,  
		int tid, char action, long dwTime, long dwRoomId, short responsecode, short sEndTalking, short q850code,
		String strParkNumber)
	{
if(!UserManager.isPALEnabled()) {
	Dump.out.debug("Use of PAL is prohibited by license.");
	return;
}
		Dump.out.debug("In publish_remove for: " + strUser + ", " + tid);
		ArrayList alSubscriber = sManager.getSubscribers(strUser);
		// When there are no alias subscribers, PWS is off, mainCon is absent and no x-cti
		// subscriber exists, it only logs.
		if(alSubscriber == null && !Setting.PWS && mainCon == null && !rpcSubscribeAll) {
			Dump.out.debug("In p_r for : " + strUser+ ", " + tid + ": did not find any subscribers");
		}
		else {
			Dump.out.debug("In p_r for : " + strUser+ ", " + tid + ": found subscribers. Sending Notify.");

			X_monitor_status_board outputContent = new X_monitor_status_board();
			
			StringBuffer buff = outputContent.data;

			// For example 'R', user "200", tid 3, time 1000, room 42 and codes 0, 0, 16 give "R
			// 200 3 1000 42 0 0 16\n".
			buff.append(action).append(' ').append(strUser).append(' ').append(tid).append(' ').append(dwTime).
				append(' ').append(dwRoomId).append(' ').append(responsecode).
				append(' ').append(sEndTalking).append(' ').append(q850code).append('\n');

			if(Setting.PWS) {
				if(action=='Z')
					pws( new StringBuilder(roomman.tenant.length() + strParkNumber.length() + 3)
							.append(roomman.tenant).append(' ')
							.append(action).append(' ')
							.append(strParkNumber).toString());
				else
					pws( roomman.tenant + ' ' + buff.toString());
			}
			StatusBoardData sd;
			
			if(rpcSubscribeAll) {
				sd = rpcSubscribeData;
				if(sd!=null) {
					Dump.out.debug("Sending notification for event to x-cti: " + strUser + ";" + outputContent);
					((SubscribeHandler)(sd.frame)).putSendRequest(
						new SendRequestEvent(1, sd, outputContent));
				}
			}
			
			StatusBoardPALSocketConnection con = mainCon;
			if(con!=null) {
				if(action=='Z')
					con.send(new StringBuilder(2 + strParkNumber.length()) 
						.append(action).append(' ').append(strParkNumber).toString());
				else
					con.send(buff.toString());
			}			

			if(alSubscriber==null)
				return;

			synchronized(alSubscriber){	
				for( int i=0; i<alSubscriber.size(); i++ )
				{
					sd = (StatusBoardData)alSubscriber.get(i);
					try
					{
						// Expired subscribers are skipped here; no removal is posted from this
						// method.
						if(!sManager.isExpired(sd)){
							Dump.out.debug("Sending notification for event on extension: " + strUser);
							((SubscribeHandler)(sd.frame)).putSendRequest(
									new SendRequestEvent(1, sd, outputContent));
						}
					}
					catch(Throwable t)
					{
						Dump.out.debug("Error sending Notification.");
					}
				}
			}
		}
	}

	public void reinit()
	{

	}

	/**
	@see	PbxEventPlugin
	*/	
	public void init(RoomManager roomman, Properties props)
	{
		this.roomman = roomman;
		// Lets getSubscribeEventInterface and PAL connections that look up this tenant find this
		// instance.
		roomman.statusboard = this;

		// Keeps the constructor's false when the property is missing or unparsable.
		this.bSaveData = StringUtil.toBoolean(roomman.tm.prop.getProperty("statusboard.savedata.switch"),bSaveData);
		this.passEvents = StringUtil.separateToIntArray(roomman.tm.prop.getProperty("statusboard.passthrough.events",PASS_THROUGH_EVENTS),",");

		// With the call-center option, 205, 35 and 36 are added if missing even when the property
		// overrides the default; for example a property of "40" becomes [40, 205, 35, 36].
		if(UserManager.hasCallCenterOption()) {
			if(Util.getArrayIndexOf(passEvents, 205) < 0)
				passEvents = ArrayUtil.addLast(passEvents, 205);
			if(Util.getArrayIndexOf(passEvents, 35) < 0)
				passEvents = ArrayUtil.addLast(passEvents, 35);
			if(Util.getArrayIndexOf(passEvents, 36) < 0)
				passEvents = ArrayUtil.addLast(passEvents, 36);
		}

		// Only the exact string "true" enables the block.
		if("true".equals(roomman.tm.prop.getProperty("statusboard.block.event.ringing")))
			this.blockRinging = true;

		rpc = new StatusBoardRpc();
		// Registers the "rpctest" command with TestRemoteProc.
		addRemoteProc("rpctest", new TestRemoteProc());

		try {
			// Any failure, including a missing property that makes Class.forName throw, falls back
			// to the plain AgentManager.
			agentManager = (AgentManager) Class.forName(roomman.tm.prop.getProperty("agentmanager.class")).newInstance();
		} catch (Exception e) {
			agentManager = new AgentManager();
		}
		
		agentManager.init(roomman.tm.prop,this);
		Dump.out.debug("Console StatusBoard Initiated.");
		// When TNT is set, the debug key includes the tenant so several tenants can register side
		// by side.
		if(UserManager.TNT)
			dump_obj.addDebugObject("stb."+roomman.tenant, this);
		else
			dump_obj.addDebugObject("stb", this);
	}

	/**
	@see	PbxEventPlugin
	*/	
	public String toString()
	{
		// The header lists the column order used by the table lines.
		String switchboardData = switchBoard.toString();
		String parkboardData = switchBoard2.toString();
		return ("\nColumn Names:\ntalker other-talker status-code " +
			"room-Id talker-id park-no talker-display other-display timestamp log-id\n\n" +
			"talkers:\n" + switchboardData + "\n\nparkers:\n" + parkboardData);
	}
	
	public SubscribeEvenInterface getSubscribeEventInterface(RoomManager roomman)
	{
		// Returns the board that init registered on the given roomman, which may not be this
		// instance.
		return (SubscribeEvenInterface)roomman.statusboard;
	}

	/**
	@see	PbxEventPlugin
	*/
	public void beginTalker(Talker talker)
	{
		Dump.out.debug("Console Begin Talker. " + talker.getUser());
	}

	/**
	@see	PbxEventPlugin
	*/
	public void beginRoom(Room room)
	{
		Dump.out.debug("Console Begin Room. " + room.getRoomID());
	}

	/**
	@see	PbxEventPlugin
	*/
	public void endTalker(Talker talker)
	{
		Dump.out.debug("Console End Talker. " + talker.getUser());
	}

	/**
	@see	PbxEventPlugin
	*/
	public void endRoom(Room room)
	{
		Dump.out.debug("Console End Room. " + room.getRoomID());
	}

	/**
	@see	PbxEventPlugin
	*/
	public boolean talkerEvent(Talker talker, PbxEvent pe)
	{
		// Talker events are not used; always returns true so processing continues.
		return true;
	}

	/**
	@see	PbxEventPlugin
	*/
	public boolean roomEvent(Room room, PbxEvent pe)
	{
		// Ignored when tm is not co-active, when there is no talker, or when the talker is a
		// Recorder; every path returns true.
		if(!room.roomman.tm.isCoActive())
			return true;
		if(pe.talker == null) return true;
		if (pe.talker instanceof Recorder) return true;

		// Starts as "" so a failed URI lookup still lets the event be published.
		String strCaller = "";
		String strCallee = "";
		
		try{
			strCaller = pe.talker.getUriUser();
		} catch(Exception e){
			Dump.out.debug("Error finding caller");
		}
		try{
			strCallee = pe.talker.getVUriUser();
		} catch(Exception e){
			Dump.out.debug("Error finding callee");
		}					
		if(Dump.DEBUG) Dump.out.debug("Console Room Event (" + strCaller + "," + strCallee + "): "+ pe.getEventString(pe.type));
		try {
			long dwTime;
			switch (pe.type)
			{
				case 0:
				case 1:
					// Types 0 and 1 use phase 2 time, or the current time when that phase time is
					// not positive.
					dwTime = pe.talker.getPhaseTime(2);
					if ( dwTime <= 0 )
						dwTime = System.currentTimeMillis();					
					CallParameter paramObj = (CallParameter)room.getObjectByInstance(CallParameter.class);  //null if not found.
					String params = "";

					// CallInfoParameter is used only when needsCheckCallParameter is positive; it
					// is joined with the room's CallParameter by '*'. For example "a" and "b" give
					// "a*b", and nothing at all gives "%".
					if(roomman.needsCheckCallParameter>0) {
						CallInfoParameter infoparamObj = (CallInfoParameter)pe.talker.getObjectByInstance(CallInfoParameter.class);
						if (infoparamObj!=null) 
							params = infoparamObj.toString();

					}
					if(paramObj != null) {
						if (params.length() > 0) 
							params = params + "*" +paramObj.getParam();
						else
							params = paramObj.getParam();
					}

					if (params.length() == 0) 
						params = "%";	
					if ( bSaveData ) {
						switchBoard.update(pe.talker, pe.type, dwTime, params);
						publish(strCaller, 'U');
					} else
						justpublish(strCaller, generatePublishMsg(pe.talker, 'U', pe.type, dwTime, params));
					break;

				case 7:
					// Uses phase 4 time; the event type is replaced by state code 2 for outbound
					// phones and 14 otherwise.
					dwTime = pe.talker.getPhaseTime(4);
					if ( dwTime <= 0 )
						dwTime = System.currentTimeMillis();

					int stateCode = (pe.talker.phone.isOutbound()) ? 2 : 14;	


					if ( bSaveData ) {
						switchBoard.update(pe.talker, stateCode, dwTime);
						publish(strCaller, 'U');
					} else {
						// Only the direct path sends the CPDInfo id as params; a null or blank id
						// becomes "%".
						String talkerDisplay = "%";
						CPDInfo cpdInfo = (CPDInfo)pe.talker.getObject(CPDInfo.class);					
						if(cpdInfo != null) {
							talkerDisplay = cpdInfo.id;
							if(talkerDisplay == null)
								talkerDisplay = "%";
							else {
								talkerDisplay = talkerDisplay.trim();
								if(talkerDisplay.length() == 0)
									talkerDisplay = "%";
							}
						}
						justpublish(strCaller, generatePublishMsg(pe.talker, 'U', stateCode, dwTime, talkerDisplay));
					}						
					break;

				case 12:
					// Uses phase 5 time; in table mode the row is removed before the removal line
					// goes out.
					dwTime = pe.talker.getPhaseTime(5);
					if ( dwTime <= 0 )
						dwTime = System.currentTimeMillis();
					short resCode= pe.talker.responsecode;
					short endTalkCode= pe.talker.sEndTalking;
					if ( bSaveData ) {
						switchBoard.removeTalker(pe.talker);
						Dump.out.debug("Removing Talker (" + strCaller + "," + strCallee + "): "+ strCaller);
						publish_remove(strCaller, pe.talker.tid, 'R', dwTime, room.roomid, resCode, endTalkCode, pe.talker.q850code,null);
					} else {
						justpublish(strCaller, generatePublishMsg(strCaller, pe.talker.tid, 'R', dwTime, room.roomid, 
							resCode,endTalkCode,pe.talker.q850code));
					}
					break;

				case 65:
					// Uses phase 3 time, and publishes only while phase 4 time is still 0.
					if (!this.blockRinging) {				// EVENT block
						dwTime = pe.talker.getPhaseTime(3);
					
						if ( dwTime <= 0 )
							dwTime = System.currentTimeMillis();
						// only while the talker has not started talking
						if(pe.talker.getPhaseTime(4) == 0){

							if ( bSaveData ) {
								switchBoard.update(pe.talker, pe.type, dwTime);
								publish(strCaller, 'U');
							} else {
								justpublish(strCaller, generatePublishMsg(pe.talker,'U', pe.type, dwTime, "%"));
							}
						}
					}					
					break;

				default:
					// Finished talkers are skipped. Other types are forwarded with the current
					// time only when listed in passEvents.
					if ( pe.talker.isFinished() )
						break;
					if ( (passEvents.length > 0) && (Util.getArrayIndexOf(passEvents, pe.type) >= 0) ) {					
						long dwCurTime = System.currentTimeMillis();
						if( dwCurTime <= 0 )
							dwCurTime = System.currentTimeMillis();			
						if ( bSaveData ) {
							switchBoard.update(pe.talker, pe.type, dwCurTime);
							publish(strCaller, 'U');
						} else {
							justpublish(strCaller, generatePublishMsg(pe.talker, 'U', pe.type, dwCurTime, "%"));
						}
					}
					else {
						Dump.out.debug("Ignored Room Event (" + strCaller + "," + strCallee + "): "+ pe.type);
					}
			}
		} catch (Exception e) {
			// Exceptions are logged and the method still returns true.
			Dump.out.error("", e);
		}
		return true;
	}
	
	/**
	 * Produces the same layout as publish_remove's buffer, so both modes emit identical removal
	 * lines.
	 */
	private String generatePublishMsg(String strUser, int tid,	char action, long dwTime, long dwRoomId, short responsecode, short sEndTalking, short q850code) {
		StringBuffer sb =  new StringBuffer(70);
		sb.append(action);
		sb.append(' ');
		sb.append(strUser);
		sb.append(' ');
		sb.append(tid);
		sb.append(' ');
		sb.append(dwTime);
		sb.append(' ');
		sb.append(dwRoomId);
		sb.append(' ');
		sb.append(responsecode);
		sb.append(' ');
		sb.append(sEndTalking);
		sb.append(' ');
		sb.append(q850code);
		sb.append('\n');
		return sb.toString();
	}
	
	/**
	 * Produces "U user vuser state roomid tid % talkerDisplay otherDisplay time params\n". The
	 * literal "%" fills the park-no column named in toString's header. The displays are encoded so
	 * embedded spaces cannot split fields.
	 */
	private String generatePublishMsg(Talker talker, char action, int stateCode, long dwTime, String params) {
		StringBuffer sb =  new StringBuffer(70);
		sb.append(action);
		sb.append(' ');
		sb.append(TalkerTable.getUser(talker));
		sb.append(' ');
		sb.append(TalkerTable.getVUser(talker));
		sb.append(' ');
		sb.append(stateCode);
		sb.append(' ');
		sb.append(TalkerTable.getRoomId(talker));
		sb.append(' ');
		sb.append(talker.tid);
		sb.append(" % ");
		sb.append(encodeString(TalkerTable.getTalkerDisplay(talker)));
		sb.append(' ');
		sb.append(encodeString(TalkerTable.getOtherDisplay(talker)));
		sb.append(' ');
		sb.append(dwTime);
		sb.append(' ');
		sb.append(params);
		sb.append('\n');	
		return sb.toString();
	}
	
	/**
	 * Linear search using equals, so the array entries must be non-null; returns -1 when the
	 * string is absent.
	 */
	public static int nameSearch(String[] ss, String s) {
		for(int i=0; i<ss.length; i++) {
			if(ss[i].equals(s)) return i;
		}
		return -1;
	}	
	
	/**
	@see	PbxEventPlugin
	*/
	public void beginQueuing(Room room, long tick) {
		Dump.out.debug("Console Begin Queue.");	
		Talker talker;		
		String quser=null;
		String callerdisplay=null;
		String calleedisplay=null;

		CallingPhase cp = (CallingPhase)room.getCurrentPhase();	
		callerdisplay=cp.callFrom;
		quser=cp.quser;
		calleedisplay=cp.callTo;
		
		talker = cp.callee;
		long roomid = room.roomid;
				
		String encodedCaller = (quser == null) ? "%" : encodeString(quser);
		String encodedCallerDisplay = (callerdisplay == null) ? "%" : encodeString(callerdisplay);
		String encodedCalleeDisplay = (calleedisplay == null) ? "%" : encodeString(calleedisplay);
		
		StringBuffer sb = new StringBuffer(encodedCaller.length() + encodedCalleeDisplay.length() + encodedCallerDisplay.length() + 17); 

		sb.append('Q').append(' ').append(encodedCaller).append(' ').append(encodedCalleeDisplay).append(
			' ').append(encodedCallerDisplay).append(' ').append(roomid); 
		
		justpublishOnlyForAllSubscriber(sb.toString());
	}
	
	/**
	@see	PbxEventPlugin
	*/
	public void endQueuing(Room room, long tick) {
		Dump.out.debug("Console End Queue.");		
		Talker talker;
		String quser=null;
		String callerdisplay=null;
		String calleedisplay=null;

		CallingPhase cp = (CallingPhase)room.getCurrentPhase();	
		callerdisplay=cp.callFrom;
		quser=cp.quser;
		calleedisplay=cp.callTo;
		talker = cp.callee;
		long roomid = room.roomid;
		
		String encodedCaller = (quser == null) ? "%" : encodeString(quser);
		String encodedCallerDisplay = (callerdisplay == null) ? "%" : encodeString(callerdisplay);
		String encodedCalleeDisplay = (calleedisplay == null) ? "%" : encodeString(calleedisplay);
		
		StringBuffer sb = new StringBuffer(encodedCaller.length() + encodedCalleeDisplay.length() + encodedCallerDisplay.length() + 17); 

		sb.append('D').append(' ').append(encodedCaller).append(' ').append(encodedCalleeDisplay).append(
			' ').append(encodedCallerDisplay).append(' ').append(roomid); 
		justpublishOnlyForAllSubscriber(sb.toString());		
	}
	
	/**
	@see	PbxEventPlugin
	*/
	public void beginPark(Talker talker, String parkNo) {
		if(!talker.getRoom().roomman.tm.isCoActive())
			return;
		String strUser= SipUtil.sipurlToUser(SIPprotocol.getUri(talker.getUri()));
		Dump.out.debug("Console Begin Park.");
		if(bSaveData) {
			switchBoard2.update_parknumber(talker, parkNo);			
			publish(strUser, 'P', parkNo+' '+ talker.getRoom().roomid +' '+talker.tid);			
		} else {
			justpublish(strUser, new StringBuilder(25)
				.append('P').append(' ').append(parkNo)
				.append(' ').append(talker.getRoom().roomid)
				.append(' ').append(talker.tid)
				.toString());
		}

	}
	
	/**
	@see	PbxEventPlugin
	*/
	public void endPark(String sParkNo, Talker talker) {
		if(!talker.getRoom().roomman.tm.isCoActive())
			return;
		String strUser= SipUtil.sipurlToUser(SIPprotocol.getUri(talker.getUri()));
		Dump.out.debug("Console End Park.");
		if(bSaveData) {
			switchBoard2.removeTalker(talker);
			publish_remove(strUser, talker.tid, 'Z', -1L, -1L, (short)0, (short)0, (short)0, sParkNo);
		}
			else{		
				justpublish(strUser, new StringBuilder(2+sParkNo.length())
					.append('Z').append(' ').append(sParkNo).toString());		
		}
	}
	
//////////////////////////////////////////////////////////////////////////////
// SubscribeEventInterface
//////////////////////////////////////////////////////////////////////////////
	private boolean isValidClient(String ip)
	{
		return regex.matcher(ip).matches();
	}
	
	/**
	 * After the first successful refresh, bSent makes every later refresh send only a NOTIFY with
	 * no content. On the first refresh, "all" sends a snapshot of every switchBoard row; otherwise
	 * each alias token contributes its rows. If nothing is found, an empty NOTIFY is still sent.
	 */
	public void eventSubscribeRefresh(SubscribeData sd){
		try{
			// When the room manager has finished, the subscription is terminated through its
			// frame.
			if(roomman.isFinished())
			{
				SubscribeFrame sf = sd.frame;
				if(sf!=null)
				{
					sf.doTerminateSubscribe(sd, null);
					sf.toDie();
				}
			} 

			StatusBoardData stBoard = ((StatusBoardData)sd);
			if(stBoard.bSent)
			{
				((SubscribeHandler)stBoard.frame).putSendRequest(new SendRequestEvent(1, sd, null));
				return;
			}

			Content content = stBoard.content;

			StringTokenizer st = new StringTokenizer(content.toString());
			ArrayList altemp = new ArrayList();
			boolean bAllRequest = false;
			while(st.hasMoreTokens())
			{
				String strTemp = st.nextToken();
				// "all" is recognised only while no lines have been collected yet, for example as
				// the first token or after aliases that had no rows.
				if(altemp.size()==0 && strTemp.equals("all")){
					bAllRequest = true;
					break;
				}
				switchBoard.getContentEx(strTemp, 'U', altemp);
			}

			if(bAllRequest){
				ArrayList al = switchBoard.getContentEx('U');
					
				for(int i=0; i<al.size(); i++){
					X_monitor_status_board outputContent = new X_monitor_status_board();
					outputContent.add((String)al.get(i));
					((SubscribeHandler)(stBoard.frame)).putSendRequest(
							new SendRequestEvent(1, sd, outputContent));
					stBoard.bSent = true;
				}

			}
			else{
				for(int i=0; i<altemp.size(); i++){
					X_monitor_status_board outputContent = new X_monitor_status_board();									
					outputContent.add((String)altemp.get(i));
					((SubscribeHandler)(stBoard.frame)).putSendRequest(
							new SendRequestEvent(1, sd, outputContent));
					stBoard.bSent = true;
				}
			}

			if(!stBoard.bSent){
				((SubscribeHandler)(stBoard.frame)).putSendRequest(
						new SendRequestEvent(1, sd, null));
				stBoard.bSent = true;
			}
		} catch (Exception e){
			Dump.out.debug("Error:  Exception in eventSubscribeRefresh: " + e.toString());		
		}
	}
	
	/**
	 * Compiled once from Setting.CLIENT_IP_REGEX when the object is built.
	 */
	private Pattern regex = Pattern.compile(Setting.CLIENT_IP_REGEX);
	/**
	 * "x-cti" or "x-rpc" subscribers need the call-center option. Such a subscriber replaces any
	 * earlier one as the single RPC subscriber, and only "x-cti" also receives all events. Other
	 * requests must be "x-monitor-status-board" from an allowed IP with PAL enabled, and each
	 * space-separated content token becomes an alias. Null content is accepted with no aliases.
	 */
	public boolean eventSubscribeRequired(SubscribeData sd)
	{
		StatusBoardData stBoard = (StatusBoardData)sd;
		if ( "x-cti".equals(stBoard.paluser) || "x-rpc".equals(stBoard.paluser) ) {
			CTIAgentManager cti = roomman.tm;
			if(!CTIAgentManager.hasCallCenterOption()) {
				Dump.out.error("CTI Server is not allowed to connect. No agent option.");
				return false;
			}
			
			// Set up front so that refreshes for this subscriber send only empty NOTIFYs.
			stBoard.bSent = true;
			((SubscribeHandler)sd.frame).setPhoneActionEventListener( rpc );
			synchronized(rpc) {
				rpcSubscribeData = (StatusBoardData)sd;
				rpcSubscribeAll = "x-cti".equals(stBoard.paluser);
			}
			return true;
		}

		try
		{
			if(sd.event.equals("x-monitor-status-board"))
			{
				if(!isValidClient(sd.getSubscriberIP()))
				{
					Dump.out.debug("Debug: Invalid Status Subscriber IP: " + sd.toString());
					return false;
				}
				if(!UserManager.isPALEnabled()) {
					Dump.out.debug("Use of PAL is prohibited by license.");
					return false;
				}				
				if ( sd.content != null ) {
				
					StringTokenizer st = new StringTokenizer(sd.content.toString()); //multiple users are space delim in content.
					while (st.hasMoreTokens()) 
					{
						String alias = st.nextToken();
						Dump.out.debug("Adding Subscription for event: " + alias);					
						sManager.addSubscription(alias, sd);
					}
				}
				return true;
			}
			return false;
		}
		catch(Exception e) { 
			Dump.out.error("", e);
			Dump.out.debug("Error: Subscribe Record: " + sd.toString()); 

			Dump.out.debug("Error: Content: " + (sd.content==null ? null : sd.content.toString())); 
			Dump.out.debug("Error:  Exception in eventSubscribeRequired: " + e.toString());
			return false;
		}
	}

	/**
	 * The RPC subscriber is cleared and nothing else happens; otherwise each alias token in the
	 * content is removed for this subscriber.
	 */
	public void eventUnsubscribe(SubscribeData sd)
	{
		try
		{			
			synchronized(rpc) {
				if(rpcSubscribeData==sd) {
					rpcSubscribeData=null;
					rpcSubscribeAll=false;
					return;
				}
			}

			if(sd.event.equals("x-monitor-status-board")){
				Content c = ((StatusBoardData)sd).content;
				if(c!=null) {
					StringTokenizer st = new StringTokenizer(c.toString());
					while (st.hasMoreTokens()) {
						String alias = st.nextToken();
						sManager.removeSubscription(alias, sd);
					}
				}
			}
		}
		catch(Exception e)
		{
			Dump.out.error("Error: UnSubscribe Record: " + sd.toString(), e); 
		}
	}
	

////////////////////////////////////////////
//  added section for bi-directional  RPC
////////////////////////////////////////////

	protected StatusBoardData rpcSubscribeData;
	/**
	 * True only while the RPC subscriber is "x-cti".
	 */
	protected boolean rpcSubscribeAll = false;
	protected StatusBoardRpc rpc;
	protected HashMap hmRemoteProc;
	protected long lastRpcConnectError = 0L;

	/**
	 * Handles calls coming in from the RPC subscriber by looking up registered commands.
	 */
	class StatusBoardRpc extends Rpc {
		public StatusBoardRpc() {
			super(roomman.sv.etm);
		}

		public boolean isHandlerAvailable(SubscribeHandler sh) {
			SubscribeData sd = rpcSubscribeData;
			// Only the frame of the current RPC subscriber counts as available.
			return (sd!=null && sd.frame==sh);
		}

		/**
		 * Unknown commands, or no registry at all, raise an Exception that names the command and
		 * its parameter.
		 */
		public String eventRpc(String cmd, String param) throws Exception {
			if(hmRemoteProc==null) 
				throw new Exception("Error. No remote proc found in status board."+ cmd+' '+param);

			// find a command
			RemoteProcInterface proc = null;
			synchronized(hmRemoteProc) {
				proc = (RemoteProcInterface)hmRemoteProc.get(cmd);
			}

			if(proc==null) 
				throw new Exception("Error. No remote proc found in status board."+ cmd+' '+param);

			// execute a command
			if(Dump.DEBUG)
				Dump.out.debug("event rpc#" + cmd + '#' + param);
			return proc.proc(param);
		}
	}

	/**
	 * Registered as "rpctest": logs its parameter, makes a round-trip call to "test.method" with a
	 * 60 ms timeout, and returns a fixed reply.
	 */
	class TestRemoteProc implements RemoteProcInterface {
		public String proc(String param) throws Exception {
			Dump.out.info("OK " + param);
			Dump.out.info(callRemoteProc("test.method", param, 60));
			return "TextRemoteProc: OK";
		}	
	}
	
	/**
	Invokes a remote procedure on the main PAL socket connection, or else on the RPC subscriber.
	*/
	public String callRemoteProc(String method, String param, long msecTimeout)
	throws RpcException
	{
		// mainCon is preferred. A local RpcException or any other throwable closes the connection,
		// while a remote error is rethrown and the connection stays open.
		StatusBoardPALSocketConnection con = mainCon;
		if(con!=null) {
			try {
				return con.invoke(method, param, msecTimeout);
			}
			catch(Throwable e) {
				if(e instanceof RpcException) {
					RpcException e2 = (RpcException)e;
					if(!e2.isRemoteError())
						con.close();
					throw e2;
				}
				else {
					con.close();
					Dump.out.error("", e);
					throw new RpcException(false, e.getMessage());
				}
			}
		}

		SubscribeData sd = rpcSubscribeData;
		if(sd!=null) {
			try
			{
				return rpc.invoke((SubscribeHandler)(sd.frame), method, param, msecTimeout);

			} catch(RpcException e) {
				SubscribeFrame sf = sd.frame;
				Dump.out.error("StatusBoard.callRemoteProc. " + method+'#'+param + "; sd.frame:"+sf, e);


				// Remote errors other than HANDLER_NOT_AVAILABLE are rethrown and keep the
				// subscription; all other failures terminate it.
				if(e.isRemoteError() && !"HANDLER_NOT_AVAILABLE".equals(e.getMessage()))
					throw e;

				// terminate subscription
				if(sf!=null)
				{
					sf.doTerminateSubscribe(sd, null);
					sf.toDie();
				}

				synchronized(rpc) {
					// Cleared only if still the same subscriber, so a newer one set meanwhile is
					// kept.
					if(sd==rpcSubscribeData) {
						rpcSubscribeData = null;
						rpcSubscribeAll = false;
						Dump.out.error("Close RPC " + sd);
					}
				}

				throw e;
			}
		}

		// Reached when neither a PAL connection nor an RPC subscriber exists.
		throw new RpcException(false, "Error: no rpc client found");
	}

	/**
	registers a remote function.
	*/
	public void addRemoteProc(String cmd, RemoteProcInterface rpProc)
	{
		// The map is created lazily under the class lock; a command name added again replaces the
		// earlier handler.
		synchronized(StatusBoard.class) {
			if(hmRemoteProc==null) 
				hmRemoteProc = new HashMap();
		}
		synchronized(hmRemoteProc) {
			hmRemoteProc.put(cmd, rpProc);
		}
	}


	/**
	removes a function.
	*/
	public void removeRemoteProc(String cmd)
	{
		// Does nothing before any command has been added.
		if(hmRemoteProc==null) return;
		synchronized(hmRemoteProc) {
			hmRemoteProc.remove(cmd);
		}
	}

	/**
	Pal client connecting (StatusBoardPALSocketConnection.mainCon!=null) does not check whether a subscription is present.
	*/
	public boolean enabledRpc() {
		return (mainCon!=null || rpcSubscribeData!=null);
	}

	/**
	drops the RPC subscriber (called when the RoomManager finishes).
	*/
	public void releaseRpcSubscribeData() {
		if(rpc==null) return;
		synchronized(rpc) {
			rpcSubscribeData = null;
			rpcSubscribeAll = false;
		}
	}

// <pal connector>
//
    public static int DELAY_DISCONNECT = 10000;
	/**
	 * Number of descending ports tried when no port is configured.
	 */
	public static int PORT_TRY = 30;
	/**
	 * This tenant's connections in ascending priority order; index 0 is the main one. Guarded by
	 * the StatusBoardPALSocketConnection class lock.
	 */
	public ArrayList<StatusBoardPALSocketConnection> alCon = new ArrayList<StatusBoardPALSocketConnection>(6);
	/**
	 * Read without the lock by publishers and callRemoteProc, which copy it to a local first.
	 */
	public StatusBoardPALSocketConnection mainCon = null;
	public static class StatusBoardPALSocketConnection extends PALSocketConnection {
		/**
		 * Null until a successful 'I' handshake binds the connection to a tenant's board.
		 */
		private StatusBoard sb = null;
		protected int priority = 0;
		private final PALSocketListener pl; 
		
		public StatusBoardPALSocketConnection(PALSocketListener pl, EventThreadManager etm, AsynchronousSocketChannel _channel) throws IOException {
			super(etm, _channel);
			this.pl = pl;
		}
		protected boolean recvPacket(byte[] buf, int bufSize) throws UnsupportedEncodingException, IOException
		{
			if(DEBUG) 
			{
				String strTemp = new String(buf, 0, bufSize, CHARSET);
				Dump.out.debug("StatusBoardPALSocketConnection.recvPacket() packet=" + strTemp);
			}
			
			if(!pl.socketRunning) {
				Dump.out.info("StatusBoardPALSocketConnection already closed.:remoteip=" + remoteip + ". " + new String(buf, 0, bufSize, CHARSET));
				close(); 
				return false;
			}
			
			// A second 'I' on a bound connection is refused.
			if(buf[0]=='I') 
			{
				if(sb!=null) {
					Dump.out.error("StatusBoardPALSocketConnectionn connection already subscribed. 1,remoteip=" + remoteip + ":" + new String(buf, 0, bufSize, CHARSET));
		 			send(new Object[]{new byte[]{'E', ' ', 'I', ' '}, "Already%20Subscribed"});
					return true;
				}

				int idx1=Util.getArrayIndexOf(buf, (byte)' ', 2, bufSize);
				if(idx1<=0) {
		 			send(new Object[]{new byte[]{'E', ' ', 'I', ' '}, "Format%20Error%201"});
					Dump.out.error("StatusBoardPALSocketConnection packet format error. 1,remoteip=" + remoteip + ":" + new String(buf, 0, bufSize, CHARSET));
					return true;
				}
				String strTenant = new String(buf, 2, idx1-2, CHARSET);
				String strPrio = new String(buf, idx1+1, bufSize-(idx1+1));
				priority= StringUtil.toInt(strPrio, 0);
				// A priority of zero or a non-numeric value is rejected.
				if(priority==0) {
		 			send(new Object[]{new byte[]{'E', ' ', 'I', ' '}, "Format%20Error%202"});
					Dump.out.error("StatusBoardPALSocketConnection packet format error. 2,remoteip=" + remoteip + ",pri="+strPrio+":" + new String(buf, 0, bufSize, CHARSET));
					return true;
				}

				RoomManager roomman = FwService.getInstance().getRoomManager(strTenant);
		 
				if(roomman==null) {
		 			send(new Object[]{new byte[]{'E', ' ', 'I', ' '}, "Unknown Tenant"});
					Dump.out.error("StatusBoardPALSocketConnection unknown tenant. 2,remoteip=" + remoteip + ",pri="+strPrio+":" + new String(buf, 0, bufSize, CHARSET));
					return true;
				}
					
				CTIAgentManager cti = roomman.tm;
				
				if(!CTIAgentManager.isPALEnabled())  {
		 			send(new Object[]{new byte[]{'E', ' ', 'I', ' '}, "PAL%20is%20not%20enabled%201"});
					Dump.out.error("StatusBoardPALSocketConnection PAL is not enabled 1. remoteip=" + remoteip + ",pri="+strPrio+":" + new String(buf, 0, bufSize, CHARSET));
					return true;
				}
				
				sb = roomman.statusboard;
				if(sb==null) {
		 			send(new Object[]{new byte[]{'E', ' ', 'I', ' '}, "PAL%20is%20not%20enabled%202"});
					Dump.out.error("StatusBoardPALSocketConnection PAL is not enabled 2. remoteip=" + remoteip + ",pri="+strPrio+":" + new String(buf, 0, bufSize, CHARSET));
					return true;
				}

				boolean bMain=false;
				synchronized(StatusBoardPALSocketConnection.class) {
					StatusBoardPALSocketConnection oldCon=null;
					int idx=-1;
				// For example, with priorities [1,3] a new 2 is inserted to give [1,2,3]. A new 3
				// instead takes the old one's slot; that connection gets "i -" and is closed after
				// DELAY_DISCONNECT.
				_idx:
					// keep alCon sorted by priority; a connection with the same priority replaces the old one
					for(int i=0; i<sb.alCon.size(); i++)
					{
						StatusBoardPALSocketConnection t = sb.alCon.get(i);
						if(t.priority == priority) {
							oldCon=t;
							idx=i;
							sb.alCon.set(i, this);
							break _idx;
						}
						else if(t.priority > priority) {
							idx=i;
							sb.alCon.add(i, this);
							break _idx;
						}
					}
					if(idx<0) {
						idx=sb.alCon.size();
						sb.alCon.add(this);
					}

					if(oldCon!=null) {
						Dump.out.info("StatusBoardPALSocketConnection. existing connection will be disconnected. " + oldCon.remoteip);

						oldCon.send(new Object[]{new byte[]{'i', ' ', '-'}});
						final StatusBoardPALSocketConnection _oldCon = oldCon;

						TimerTask task = new TimerTask() {
							public void run() {
								_oldCon.close();
							}
						};
						etm.getTimer().schedule(task, DELAY_DISCONNECT);
					}

					// At the front or alone, this connection becomes main; a previous main that
					// was not just replaced is told "i 0".
					if(idx==0 || sb.alCon.size()==1) {
						if(sb.mainCon!=null && sb.mainCon!=oldCon) {
							Object[] data=new Object[]{new byte[]{'i', ' ', '0'}}; 
							sb.mainCon.send(data);
							Dump.out.info("StatusBoardPALSocketConnection mainCon was replaced. ");
							Dump.out.info("tenant="+roomman.tenant+". old remoteip=" + sb.mainCon.remoteip + ",new remoteip="+remoteip);
						}
						Dump.out.info("StatusBoardPALSocketConnection mainCon is set. : " + remoteip);
						sb.mainCon = this;
						bMain=true;
					}
				}
				send(new Object[]{new byte[]{'i', ' ', (byte)(bMain ? '1' : '0')}});
				return true;
			}

			// Packets before the handshake close the connection.
			if(sb==null) {
				Dump.out.info("StatusBoardPALSocketConnection this is not assigned to a tenant.:remoteip=" + remoteip + ". " + new String(buf, 0, bufSize, CHARSET));
				close(); 
				return false;
			}

			// Packets from connections that are not main are logged and ignored.
			if(sb.mainCon!=this) {
				Dump.out.info("StatusBoardPALSocketConnection this is not mainCon:" + new String(buf, 0, bufSize, CHARSET));
				return true;
			}
			
			int idx1, idx2;
			String s1, s2, s3;
			switch(buf[0]) {
				case 'M':
					// 'M' carries three space-separated fields, and only the last is decoded
					// before recvFunc.
					idx1=Util.getArrayIndexOf(buf, (byte)' ', 2, bufSize);
					if(idx1<=0) {
						Dump.out.error("StatusBoardPALSocketConnection packet format error. 10,remoteip=" + remoteip + ":" + new String(buf, 0, bufSize, CHARSET));
						return true;
					}
					s1 = new String(buf, 2, idx1-2, CHARSET);
				
					idx2=Util.getArrayIndexOf(buf, (byte)' ', idx1+1, bufSize);
					if(idx2<=0) {
						Dump.out.error("StatusBoardPALSocketConnection packet format error. 11,remoteip=" + remoteip + ":" + new String(buf, 0, bufSize, CHARSET));
						return true;
					}
				
					s2 = new String(buf, idx1+1, idx2-(idx1+1));					
					s3 = new String(buf, idx2+1, bufSize-(idx2+1));

					recvFunc(s1, s2, decodeString(s3));
					break;
					
				case 'S':
					// 'S' carries two fields, and the second is decoded before recvReturn.
					idx1=Util.getArrayIndexOf(buf, (byte)' ', 2, bufSize);
					if(idx1<=0) {
						Dump.out.error("StatusBoardPALSocketConnection packet format error. 10,remoteip=" + remoteip + ":" + new String(buf, 0, bufSize, CHARSET));
						return true;
					}
					s1 = new String(buf, 2, idx1-2, CHARSET);
					s2 = new String(buf, idx1+1, bufSize-(idx1+1));
					recvReturn(s1, decodeString(s2));
					break;

				case 'W':
					// 'W' has the same layout as 'S' and goes to recvError.
					idx1=Util.getArrayIndexOf(buf, (byte)' ', 2, bufSize);
					if(idx1<=0) {
						Dump.out.error("StatusBoardPALSocketConnection packet format error. 10,remoteip=" + remoteip + ":" + new String(buf, 0, bufSize, CHARSET));
						return true;
					}
					s1 = new String(buf, 2, idx1-2, CHARSET);
					s2 = new String(buf, idx1+1, bufSize-(idx1+1));
					recvError(s1, decodeString(s2));
					break;

				default:
					Dump.out.info("StatusBoardPALSocketConnection unknown action:" + new String(buf, 0, bufSize, CHARSET));
					break;
			}
			return true;
		}
		/**
		 * If this was main, the next connection in priority order is promoted and told "i 1", or
		 * mainCon is cleared when none remain. super.closeImpl runs even if that step fails.
		 */
		public void closeImpl() throws Exception {
			try {
				synchronized(StatusBoardPALSocketConnection.class) {
					if(sb!=null) {
						sb.alCon.remove(this);
						if(sb!=null && sb.mainCon==this) {
							if(sb.alCon.size()==0) {
								sb.mainCon = null;
							}
							else {
								sb.mainCon = sb.alCon.get(0);
								Object[] data=new Object[]{new byte[]{'i', ' ', '1'}}; 
								sb.mainCon.send(data);
							}
						}
					}
				}
			}
			catch(Throwable t) {
				Dump.out.error("", t);
			}
			super.closeImpl();			
		}
		/**
		 * Null until the handshake binds a board.
		 */
		protected HashMap<String, RemoteProcInterface> getRemoteProcMap() {
			return (sb==null ? null : sb.hmRemoteProc);
		}
	}
	
	/**
	 * Accepts PAL TCP clients asynchronously and wraps each one in a
	 * StatusBoardPALSocketConnection.
	 */
	static class PALSocketListener implements CompletionHandler<AsynchronousSocketChannel,Void> {
		private final FwService sv;
		public boolean socketRunning = true;
		public final int port;
		private final AsynchronousServerSocketChannel serverchannel;

		public PALSocketListener(FwService sv) throws IOException {
			int i;
			this.sv = sv;
			AsynchronousServerSocketChannel _serverchannel=null;
			int port2open = StringUtil.toInt(sv.getProperties().getProperty("statusboard.socket.port"), -1);

			if(port2open<0) {
				// default: below the SIP listening port, trying lower ports on failure
				port2open = sv.getProvider().sc.portListen - 1;

				i=0;
				while(i<StatusBoard.PORT_TRY) {
					try {
						_serverchannel = AsynchronousServerSocketChannel.open().bind(new InetSocketAddress(port2open));
						break;
					}
					catch(Exception e) { Dump.out.error("", e); port2open--; }
					i++;
				}
			}
			else {
				// configuration
				try {
					// A configured port is tried once, with no fallback.
					_serverchannel = AsynchronousServerSocketChannel.open().bind(new InetSocketAddress(port2open));
				}
				catch(Exception e) { Dump.out.error("", e); }
			}

			serverchannel = _serverchannel;       
			
			if(serverchannel==null) {
				Dump.out.error("Failed to open the port for PALSocket");
				// 0 means no port is bound.
				port = 0;
			}
			else {
				port = port2open;
				serverchannel.accept(null,this);
			}
		}

		public void completed(AsynchronousSocketChannel tmpchannel, Void nouse) {
			if(PALSocketConnection.DEBUG)
				Dump.out.debug("PALSocketListener.completed() accepted!.");	
			// accept is re-armed first, so the next client can connect while this one is set up.
			serverchannel.accept(null,this); 
			try {
				StatusBoardPALSocketConnection con = new StatusBoardPALSocketConnection(this, sv.etm, tmpchannel);
				con.startReading();
			}
			catch(Exception e) { Dump.out.error("", e); }	
		}
		
		public void failed(Throwable e, Void nouse) { 
			Dump.out.error("", e); 
		}
		
		public void close() {
			// Existing connections see socketRunning as false and close on their next packet.
			socketRunning = false;
			try{ serverchannel.close(); } catch(Throwable t) { }
		}
	} 
	
	/**
	 * A single listener for the whole process.
	 */
	private static PALSocketListener psl = null;
	
	public static int getPslListeningPort() { 
		if(psl != null) 
			return psl.port; 
		else 
			return 0; 
	}
	
	public static void open(FwService sv) {		
		// Without the call-center option no listener is opened; failures are only logged.
		if(false==UserManager.hasCallCenterOption()) return;

		try {
			psl = new PALSocketListener(sv);
		}
		catch(Throwable t) {
			Dump.out.error("", t);
		}
	}
	
	public static void close() {
		// Safe to call repeatedly; after the first call psl is null.
		if(psl==null) return;
		psl.close();		
		psl = null;
	}

	public static void main(String[] args) throws Exception {
	}
}
