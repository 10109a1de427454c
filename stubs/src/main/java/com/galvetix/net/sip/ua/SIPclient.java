/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua, not served by any
 * registry): a SIP user agent on one UDP socket. A receive thread parses each datagram and hands it
 * to the dialog of its Call-ID (tblSIPthread); a new INVITE or SUBSCRIBE gets a handler from
 * loadHandler (started as its own thread), a MANAGEMENT request runs a management plugin
 * (handlerMANAGEMENT), other requests are answered by eventUnknownRequest. The event* methods are
 * the callbacks the handlers call; subclasses override them. Settings: net.sip.port.local[.range],
 * net.proxy (host:port of the SIP server), mng.plugins.pkg (package of management plugins). */
package com.galvetix.net.sip.ua;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.sip.SIPaddrPort;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.common.SIPthreadTable;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;
import com.galvetix.net.sip.ua.handler.plugins.InviteHandler;
import com.galvetix.net.sip.ua.handler.plugins.SubscribeHandler;
import com.galvetix.net.sip.ua.management.ManagementClient;
import com.galvetix.net.sip.ua.register.RegisteredRecordClient;
import com.galvetix.net.sip.ua.register.registerClientThread;
import com.galvetix.secure.keyring.KeyRecord;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

public class SIPclient implements SIPuaListener {
	public Envrnmt env;
	public Logging log;
	public Logging logSession;
	public LogLevel loglevel;
	/** The SIP server requests go through (net.proxy), or null. */
	public AddrPort apProxy;
	public String uriProxy;
	public int portListen;
	public DatagramSocket socket;
	public SIPthreadTable tblSIPthread = new SIPthreadTable();
	public registerClientThread thRegister;
	public ClientUtil util = new ClientUtil();

	protected final List lstRegister = new java.util.ArrayList();
	protected volatile boolean bRunning = false;
	protected Thread thReceive;

	public SIPclient(Envrnmt env, Logging log) throws Exception {
		this.env = env;
		this.log = log;
		loglevel = new LogLevel(env.getInt("net.sip.loglevel.console", 0), env.getInt("net.sip.loglevel.file", 10));
		logSession = newLogging(env.getStr("file.log.session", "session"), "session", true);
		if (logSession == null)
			logSession = log;
		String proxy = env.getStr("net.proxy");
		if (proxy != null && proxy.trim().length() > 0) {
			apProxy = new SIPaddrPort(proxy.trim());
			uriProxy = apProxy.toString();
		}
	}

	/** The log of a part of the client (the base class uses the client's log). */
	public Logging newLogging(String name, String sysName, boolean logWithLF) throws Exception {
		return log;
	}

	public Envrnmt getEnvrnmt() {
		return env;
	}

	// ================================================================== socket and thread

	public void openSocket(int port) throws Exception {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(false);
		socket.bind(new InetSocketAddress(port));
		portListen = socket.getLocalPort();
	}

	/** Opens the first free port of from..to. */
	public void openSocket(int from, int to) throws Exception {
		Exception last = null;
		for (int p = from; p <= to; p++) {
			try {
				openSocket(p);
				return;
			} catch (Exception e) {
				last = e;
			}
		}
		throw last != null ? last : new java.net.BindException("no port in " + from + "-" + to);
	}

	/** Opens the socket (net.sip.port.local) when not open and starts receiving. */
	public void start() throws Exception {
		if (bRunning)
			return;
		if (socket == null)
			openSocket(env.getInt("net.sip.port.local", 5060));
		bRunning = true;
		thReceive = new Thread("SIPclient-" + portListen) {
			public void run() {
				receiveLoop();
			}
		};
		thReceive.setDaemon(true);
		thReceive.start();
	}

	public boolean isRunning() {
		return bRunning;
	}

	/** Stops receiving, ends every dialog and closes the socket. */
	public void toDie() {
		if (!bRunning && socket == null)
			return;
		close();
	}

	public void close() {
		boolean was = bRunning;
		bRunning = false;
		synchronized (lstRegister) {
			for (int i = 0; i < lstRegister.size(); i++)
				((registerClientThread) lstRegister.get(i)).toDie();
		}
		List l = tblSIPthread.list();
		for (int i = 0; i < l.size(); i++)
			((HandlerPlugin) l.get(i)).toDie();
		if (socket != null)
			socket.close();
		if (was)
			eventClose();
	}

	protected void receiveLoop() {
		byte[] buf = new byte[65536];
		while (bRunning) {
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(dp);
			} catch (Exception e) {
				if (!bRunning || socket.isClosed())
					break;
				continue;
			}
			if (dp.getLength() < 4)
				continue;
			SIPpacket p;
			try {
				p = SIPpacket.parse(dp.getData(), dp.getOffset(), dp.getLength(),
						new AddrPort(dp.getAddress(), dp.getPort()));
			} catch (Exception e) {
				logln("bad packet from " + dp.getAddress() + ":" + dp.getPort() + ": " + e, 4);
				continue;
			}
			try {
				dispatchPacket(p);
			} catch (Throwable t) {
				logln("error: " + t, 4);
			}
		}
	}

	/** Sends the bytes of a message to ap. */
	public void send(byte[] data, AddrPort ap) throws Exception {
		InetAddress a = ap.getInetAddr();
		if (a == null)
			throw new java.net.UnknownHostException(ap.szAddr);
		socket.send(new DatagramPacket(data, data.length, a, ap.port));
	}

	public void sendSipPacket(SIPpacket p, AddrPort ap) throws Exception {
		send(p.toBytes(), ap);
	}

	/** Hands a received message to its dialog, or starts one. */
	protected void dispatchPacket(SIPpacket p) throws Exception {
		String callid = p.getCallID();
		HandlerPlugin h = tblSIPthread.get(callid);
		if (h != null && h.isRunning()) {
			h.putObject(p);
			return;
		}
		if (p.sign != 0) {
			registerClientThread r = findRegisterClient(callid);
			if (r != null)
				r.putPacket(p);
			return;
		}
		if (p.hashrequest == SIPheader.REQ_ACK)
			return;
		if (p.hashrequest == SIPheader.REQ_MANAGEMENT) {
			boolean ok = false;
			try {
				ok = handlerMANAGEMENT(p);
			} catch (Exception e) {
				logln("management: " + e, 4);
			}
			if (!ok)
				sendSipPacket(composeResponsePacket(p, 403, null, null), p.apResponsable);
			return;
		}
		String toTag = p.getToTag();
		if (toTag == null && (p.hashrequest == SIPheader.REQ_INVITE || p.hashrequest == SIPheader.REQ_SUBSCRIBE)) {
			HandlerPlugin nh = loadHandler(p);
			if (nh != null) {
				nh.openUAS(this, p);
				tblSIPthread.put(nh.callid, nh);
				nh.putObject(p);
				nh.start();
				return;
			}
		}
		if (p.hashrequest == SIPheader.REQ_OPTIONS && toTag == null) {
			sendSipPacket(composeResponsePacket(p, 200, null, null), p.apResponsable);
			return;
		}
		SIPpacket res = eventUnknownRequest(null, p);
		if (res != null)
			sendSipPacket(res, res.apResponsable != null ? res.apResponsable : p.apRemote);
	}

	/** The address of this client as seen on the way to target. */
	public AddrPort getLocalAddrPort(AddrPort target) {
		InetAddress a = util.getLocalInterface(target == null ? null : target.getInetAddr());
		return new AddrPort(a.getHostAddress(), portListen);
	}

	// ================================================================== factories

	/** The handler for a new dialog started by request p (INVITE, SUBSCRIBE); null = none. */
	protected HandlerPlugin loadHandler(SIPpacket p) {
		if (p.hashrequest == SIPheader.REQ_INVITE)
			return newSIPhandler();
		if (p.hashrequest == SIPheader.REQ_SUBSCRIBE)
			return new SubscribeHandler();
		return null;
	}

	/** A new handler for an outgoing call. */
	public SIPhandler newSIPhandler() {
		return new InviteHandler();
	}

	public SIPhandler doOffHookHandler() throws Exception {
		return doOffHookHandler(env);
	}

	/** A new, started handler for an outgoing call (doDial on it calls). */
	public SIPhandler doOffHookHandler(Envrnmt e) throws Exception {
		SIPhandler h = newSIPhandler();
		if (h == null)
			h = new InviteHandler();
		h.openUAC(this, e);
		tblSIPthread.put(h.callid, h);
		h.start();
		return h;
	}

	/** Hangs up the call of handler id sid. */
	public void doOnHook(long sid) throws Exception {
		HandlerPlugin h = getHandler(sid);
		if (h instanceof InviteHandler)
			((InviteHandler) h).doOnHook(false);
		else if (h != null)
			h.doDisconnect();
	}

	public HandlerPlugin getHandler(long sid) {
		List l = tblSIPthread.list();
		for (int i = 0; i < l.size(); i++) {
			HandlerPlugin h = (HandlerPlugin) l.get(i);
			if (h.sid == sid)
				return h;
		}
		return null;
	}

	public HandlerPlugin getSession(String callid) {
		return tblSIPthread.get(callid);
	}

	/** Called by each registerClientThread made for this client. */
	public void addRegisterClient(registerClientThread th) {
		synchronized (lstRegister) {
			lstRegister.add(th);
		}
	}

	protected registerClientThread findRegisterClient(String callid) {
		synchronized (lstRegister) {
			for (int i = 0; i < lstRegister.size(); i++) {
				registerClientThread th = (registerClientThread) lstRegister.get(i);
				if (th.isMine(callid))
					return th;
			}
		}
		return null;
	}

	public registerClientThread getRegisterClient() {
		if (thRegister == null) {
			thRegister = new registerClientThread(this, apProxy, env, log);
			thRegister.start();
		}
		return thRegister;
	}

	public SIPpacket composeResponsePacket(SIPpacket req, int code, String reason, Content content) {
		SIPpacket res = req.composeResponse(code, reason, null, content);
		String to = res.header.get("To", "to");
		if (code > 100 && to != null && res.getToTag() == null)
			res.header.replace("To", "to", to + ";tag=" + PacketUtil.newTag());
		return res;
	}

	// ================================================================== management

	/**
	 * A MANAGEMENT request: runs plugin class <mng.plugins.pkg>.<command> (the user part of the
	 * Request-URI; dots name sub-packages), else the library's built-in one. False = refused.
	 */
	public boolean handlerMANAGEMENT(SIPpacket p) throws Exception {
		String cmd = PacketUtil.uriUser(p.request);
		String body = p.content == null ? null : p.content.toString();
		if (!eventManagement(null, "MANAGEMENT", p.request, body))
			return false;
		ManagementThread mt = ManagementThread.load(env.getStr("mng.plugins.pkg"), cmd);
		if (mt == null) {
			sendSipPacket(composeResponsePacket(p, 404, null, null), p.apResponsable);
			return true;
		}
		mt.open(this, p);
		mt.start();
		return true;
	}

	/** Sends command cmd with params to the management port of net.proxy's host and waits the reply. */
	public String doManagement(String cmd, String params) throws Exception {
		AddrPort ap = apProxy;
		String t = env.getStr("mng.target");
		if (t != null)
			ap = new SIPaddrPort(t);
		if (ap == null)
			throw new IllegalStateException("no management target (net.proxy)");
		return ManagementClient.invokeManagementPacket(null, ap, cmd, params, null, true);
	}

	// ================================================================== callbacks

	public void eventIncoming(HandlerPlugin h, String from, Sdp sdp, SIPpacket p) {
		if (h instanceof InviteHandler) {
			try {
				((InviteHandler) h).doReject();
			} catch (Exception e) {
				logln("reject: " + e, 4);
			}
		}
	}

	public void eventRecvACK(HandlerPlugin h, int result) {
	}

	public void eventStartRinging(HandlerPlugin h, String from, int code, Sdp sdp) {
	}

	public void eventStartTalking(HandlerPlugin h, Sdp sdp) {
	}

	/** The call of h ended; kind = ssphase.result (0 normal, 1 error, 2 cancelled, 3 failed, 4 time-out). */
	public void eventEndTalking(HandlerPlugin h, int kind) {
	}

	public void eventHold(HandlerPlugin h, boolean held, SIPpacket p) {
	}

	/** A re-INVITE arrived; the default accepts it at once. */
	public void eventReINVITE(HandlerPlugin h, Sdp sdp) {
		if (h instanceof InviteHandler) {
			try {
				((InviteHandler) h).doRespondReInvite();
			} catch (Exception e) {
				logln("re-INVITE: " + e, 4);
			}
		}
	}

	public void eventResReINVITE(HandlerPlugin h, int code, Sdp sdp) {
	}

	public void eventPhoneAction(HandlerPlugin h, PhoneAction pa) {
	}

	public void eventRtpSessionTimeOut(HandlerPlugin h) {
	}

	public void eventPacketSendingTimeOut(HandlerPlugin h, SIPpacket p) {
		eventPacketSendingTimeOut(h);
	}

	public void eventPacketSendingTimeOut(HandlerPlugin h) {
	}

	public void eventPacketReceivingTimeOut(HandlerPlugin h, int phase) {
	}

	public void eventReceiveStrMessage(HandlerPlugin h, String method, String msg, boolean notified) {
	}

	/** May the management request run? */
	public boolean eventManagement(HandlerPlugin h, String method, String uri, String msg) {
		return true;
	}

	public KeyRecord eventAuthRequired(HandlerPlugin h, String realm, String user, String method, String uri,
			String nonce) {
		return null;
	}

	public KeyRecord eventAuthRequiredRegister(String realm, RegisteredRecordClient r) {
		return null;
	}

	public void eventChangeRegisterResult(RegisteredRecordClient r) {
	}

	/** A REFER arrived: rrid, dialog id, Refer-To URI, its ?headers and ;parameters. */
	public boolean eventReferRequired(HandlerPlugin h, int rrid, String dialogId, String referTo, String headers,
			String params) {
		return false;
	}

	public boolean eventSubscribeRequired(HandlerPlugin h, int srid, String id, String publisher, String subscriber,
			Content c) {
		return false;
	}

	public void eventSubscribeRefresh(HandlerPlugin h, int srid, Content c) {
	}

	public void eventUnsubscribe(HandlerPlugin h, int srid, Content c) {
	}

	public boolean eventNotifyReceived(HandlerPlugin h, int srid, Content c) {
		return true;
	}

	public void eventNotifyRejected(HandlerPlugin h, int srid, int status, Content c) {
	}

	public void eventSubRefreshFailure(HandlerPlugin h, int srid) {
	}

	public void eventSubStateTerminate(HandlerPlugin h, int srid, Content c) {
	}

	public void eventExtIPchanged(String before, String now) {
	}

	public void eventClose() {
	}

	/** The response to a request no dialog takes: 481 inside a dialog, 405 otherwise. */
	public SIPpacket eventUnknownRequest(HandlerPlugin h, SIPpacket p) {
		int code = p.getToTag() != null || p.hashrequest == SIPheader.REQ_BYE
				|| p.hashrequest == SIPheader.REQ_CANCEL ? 481 : 405;
		return composeResponsePacket(p, code, null, null);
	}

	protected void logln(String s, int level) {
		try {
			if (log != null && loglevel.Require(level))
				log.println("SIPclient:" + portListen + ": " + s, loglevel, level);
		} catch (Throwable t) {
		}
	}
}
