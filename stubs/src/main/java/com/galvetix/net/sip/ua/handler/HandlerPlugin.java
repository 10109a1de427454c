/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua.handler, not served by any
 * registry): one SIP dialog run by its own thread. The client queues the dialog's packets here
 * (by Call-ID); the thread takes them with receive() and hands them to dispatch(), which calls
 * proc<METHOD>(received, packet). Requests sent are kept in tblSentMethod ("CSeq" -> method) until
 * their final response and are resent on timer T1 (RFC 3261 §17) until then. */
package com.galvetix.net.sip.ua.handler;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.net.AddrPort;
import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPheader;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.common.SIPsession;
import com.galvetix.net.sip.common.SIPthread;
import com.galvetix.net.sip.common.SIPthreadTable;
import com.galvetix.net.sip.common.SessionPhase;
import com.galvetix.net.sip.ua.PacketUtil;
import com.galvetix.net.sip.ua.SIPclient;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class HandlerPlugin extends SIPthread implements SIPsession {
	public SIPclient client;
	public Envrnmt env;
	public Logging log;
	public Logging logSession;
	public LogLevel loglevel = new LogLevel(0, 0);
	public String strLogPrefix = "";
	public DatagramSocket socket;
	public SIPthreadTable tblSIPthread;

	public String callid;
	public String tagMine = PacketUtil.newTag();
	public String tagYou;
	public String urlMine;
	public String urlYou;
	public String headerUrlMine;
	public String headerUrlYou;
	public String urlContactMine;
	public String urlContactYou;
	public String urlParamYou;
	/** Route set of the dialog (from Record-Route), in the order to put in Route headers. */
	public String[] routeSet;
	public AddrPort apMine;
	public AddrPort apTarget;

	public SessionPhase ssphase = new SessionPhase(null);
	/** 0 = this side sent the first request (UAC), 1 = it received it (UAS). */
	public int statSide = 0;
	/** Requests sent and not yet answered finally: CSeq header value -> method name. */
	public Hashtable tblSentMethod = new Hashtable();
	public int seqLocal = 0;
	public int seqRemoteLast = -1;
	public int maxForwards = 70;
	public long T1 = 500;
	public boolean bAllowReceivingTimeout = false;
	/** Remove a request from tblSentMethod when its final response arrives (else the thread does). */
	protected boolean bAutoClearSent = true;

	/** Authorization header to put on the next request composed (after a 401/407). */
	protected String authHeaderName;
	protected String authHeaderValue;

	protected volatile boolean bDie = false;
	protected volatile boolean bRunning = false;
	protected boolean bInterrupted = false;
	protected boolean bClosed = false;

	/** Packets resent on T1 until answered (requests) or acknowledged (INVITE 2xx). */
	protected final List lstResend = new ArrayList();

	protected static final Object INTERRUPT = new Object();
	/** Time a terminated dialog lingers to absorb retransmissions. */
	public static long LINGER_TERMINATED = 1000;

	protected static class Resend {
		SIPpacket p;
		byte[] data;
		AddrPort ap;
		String key;
		long start, next, interval;
		boolean invite, response;
	}

	public HandlerPlugin() {
	}

	// ------------------------------------------------------------------ set-up

	/** Attaches the handler to its client (its socket, table, environment and logs). */
	public void attach(SIPclient c, Envrnmt e) {
		client = c;
		env = e != null ? e : c.env.duplicate(); // per dialog: the project writes per-call values into it
		log = c.log;
		logSession = c.logSession;
		loglevel = c.loglevel;
		socket = c.socket;
		tblSIPthread = c.tblSIPthread;
		strLogPrefix = "session." + sid + ": ";
		T1 = env.getLong("net.sip.timer.t1", T1);
		maxForwards = env.getInt("net.sip.max-forwards", maxForwards);
		if (maxForwards <= 0)
			maxForwards = 70;
	}

	/** Sets this side up as the sender of the first request of a new dialog. */
	public void openUAC(SIPclient c, Envrnmt e) {
		attach(c, e);
		statSide = 0;
		callid = PacketUtil.newCallID(c);
		tagMine = PacketUtil.newTag();
		init();
	}

	/** Sets this side up as the receiver of the first request p of a new dialog. */
	public void openUAS(SIPclient c, SIPpacket p) {
		attach(c, null);
		statSide = 1;
		callid = p.header.get("Call-ID", "call-id");
		tagMine = PacketUtil.newTag();
		String from = p.header.get("From", "from");
		String to = p.header.get("To", "to");
		headerUrlYou = from;
		tagYou = SIPprotocol.getParam(from, "tag");
		urlYou = SIPprotocol.getUri(from);
		urlMine = SIPprotocol.getUri(to);
		headerUrlMine = SIPprotocol.getParam(to, "tag") == null ? to + ";tag=" + tagMine : to;
		String contact = p.header.get("Contact", "contact");
		if (contact != null)
			urlContactYou = SIPprotocol.getUri(contact);
		String[] rr = p.header.getArray("Record-Route", "record-route");
		if (rr != null && rr.length > 0)
			routeSet = rr;
		apTarget = p.apRemote;
		apMine = c.getLocalAddrPort(apTarget);
		urlContactMine = "sip:" + apMine.toString();
		init();
	}

	/** Resets the dialog state; subclasses set their phase time-outs here. */
	public void init() {
		if (ssphase == null)
			ssphase = new SessionPhase(null);
	}

	public void openSocket(DatagramSocket s) {
		socket = s;
	}

	public void setT1(long t1) {
		if (t1 > 0)
			T1 = t1;
	}

	public SessionPhase getSessionPhase() {
		return ssphase;
	}

	// ------------------------------------------------------------------ thread

	public void run() {
		bRunning = true;
		try {
			runImple();
		} catch (Throwable t) {
			logException(t);
		} finally {
			if (!bClosed)
				close();
		}
	}

	/** Body of the dialog thread: receive and dispatch until the dialog ends. */
	public void runImple() {
		while (isExistence()) {
			SIPpacket p = receive();
			if (p == null) {
				if (isInterruptedReceive())
					continue;
				if (!isExistence())
					break;
				eventPhaseTimeOut();
				continue;
			}
			try {
				dispatch(p);
			} catch (Exception e) {
				logException(e);
			}
		}
	}

	/** Called when the current phase's time-out passed without a packet. */
	protected void eventPhaseTimeOut() {
		if (client != null && ssphase.phase < 5)
			client.eventPacketReceivingTimeOut(this, ssphase.phase);
		doDisconnect();
	}

	public boolean isRunning() {
		return !bDie && !bClosed;
	}

	public boolean isExistence() {
		return !bDie && !bClosed;
	}

	public boolean isInterruptedReceive() {
		boolean b = bInterrupted;
		bInterrupted = false;
		return b;
	}

	/** Makes a waiting receive() return null once (isInterruptedReceive() then says so). */
	public void cancel() {
		putObject(INTERRUPT);
	}

	public void toDie() {
		bDie = true;
		synchronized (queue) {
			queue.notifyAll();
		}
		if (!bRunning)
			close();
	}

	public void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Ends the dialog at once. */
	public void doDisconnect() {
		if (ssphase.phase < 5)
			changePhaseTerminated(5, ssphase.result);
		toDie();
	}

	public synchronized void close() {
		if (bClosed)
			return;
		bClosed = true;
		bDie = true;
		synchronized (lstResend) {
			lstResend.clear();
		}
		if (tblSIPthread != null)
			tblSIPthread.remove(callid, this);
	}

	public void changePhase(int phase) {
		ssphase.change(phase);
	}

	public void changePhaseTerminated(int phase, int result) {
		ssphase.result = result;
		changePhase(phase);
	}

	// ------------------------------------------------------------------ receiving

	public SIPpacket receive() {
		return receive(0);
	}

	/**
	 * The next packet of this dialog; null when wait ms (0 = no limit) passed, when the current
	 * phase timed out, when the dialog ended, or after cancel(). Objects given to putObject are
	 * handed to eventGetObject meanwhile, and eventStartWait runs whenever the queue is empty.
	 */
	public SIPpacket receive(long wait) {
		final long end = wait > 0 ? System.currentTimeMillis() + wait : Long.MAX_VALUE;
		while (!bDie && !bClosed) {
			Object o = takeObject(0);
			if (o == null) {
				long now = System.currentTimeMillis();
				try {
					checkTimers(now);
					eventStartWait();
				} catch (Throwable t) {
					logException(t);
				}
				long tick = Math.min(Math.max(1, end - now), nextResendDelay(now));
				o = takeObject(tick);
			}
			long now = System.currentTimeMillis();
			if (o == null) {
				doResend(now);
				if (now >= end)
					return null;
				if (ssphase.isTimeOut(now))
					return null;
				if (ssphase.phase == 5 && now - ssphase.timePhase[5] >= LINGER_TERMINATED
						&& tblSentMethod.isEmpty() && sizeResend() == 0)
					return null;
				continue;
			}
			if (o == TICK)
				continue;
			if (o == INTERRUPT) {
				bInterrupted = true;
				return null;
			}
			if (o instanceof SIPpacket) {
				SIPpacket p = (SIPpacket) o;
				if (absorb(p))
					continue;
				return p;
			}
			try {
				eventGetObject(o);
			} catch (Throwable t) {
				logException(t);
			}
		}
		return null;
	}

	/**
	 * Transaction layer: a response ends the resending of its request and a final one removes it
	 * from tblSentMethod; a repeated request is answered again from the stored response.
	 * Returns true when the packet needs no more handling.
	 */
	protected boolean absorb(SIPpacket p) {
		if (p.sign != 0) {
			String cseq = PacketUtil.normCSeq(p.header.get("CSeq", "cseq"));
			stopResend(cseq, false);
			if (p.responsecode >= 200 && bAutoClearSent)
				tblSentMethod.remove(cseq);
			return false;
		}
		if (p.hashrequest == SIPheader.REQ_ACK) {
			String cseq = PacketUtil.normCSeq(p.header.get("CSeq", "cseq"));
			if (cseq != null)
				stopResend(cseq.substring(0, cseq.indexOf(' ') + 1) + "INVITE", true);
		}
		return false;
	}

	/** Hook: an object given to putObject, delivered in this thread. */
	public void eventGetObject(Object o) {
	}

	/** Timers of the dialog (checked whenever the queue is empty). */
	protected void checkTimers(long now) {
	}

	/** Hook: the queue is empty and the thread is about to wait. */
	public void eventStartWait() {
	}

	/** Hands a packet to proc<METHOD>. */
	public void dispatch(SIPpacket p) throws Exception {
		boolean received = true;
		int h = p.hashrequest;
		if (p.sign != 0) {
			received = false;
			String m = PacketUtil.cseqMethod(p.header.get("CSeq", "cseq"));
			h = m == null ? 0 : m.hashCode();
		}
		procRequest(h, received, p);
	}

	/** Calls the proc method of the request code h; unknown requests get 501/481. */
	protected void procRequest(int h, boolean received, SIPpacket p) throws Exception {
		if (received && p.hashrequest != SIPheader.REQ_ACK) {
			sendResponse(p, 501, null, null, false);
		}
	}

	// ------------------------------------------------------------------ composing and sending

	/** A new request of this dialog (Via, From, To, Call-ID, CSeq, Max-Forwards, Contact, Route). */
	public SIPpacket composeRequestPacket(String method) {
		String target = urlContactYou != null ? urlContactYou : urlYou;
		SIPpacket p = PacketUtil.newRequest(method, target);
		int seq;
		synchronized (tblSentMethod) {
			if ("ACK".equals(method) || "CANCEL".equals(method))
				seq = seqLocal;
			else
				seq = ++seqLocal;
		}
		if (apMine == null && client != null)
			apMine = client.getLocalAddrPort(apTarget);
		p.header.add("Via", "via", SIPpacket.composeVia(apMine, PacketUtil.newBranch()));
		p.header.add("Max-Forwards", "max-forwards", Integer.toString(maxForwards));
		p.header.add("From", "from", headerUrlMine);
		String to = headerUrlYou;
		if (tagYou != null && SIPprotocol.getParam(to, "tag") == null)
			to = to + ";tag=" + tagYou;
		p.header.add("To", "to", to);
		p.header.add("Call-ID", "call-id", callid);
		p.putCSeq(seq, method);
		if (urlContactMine != null)
			p.header.add("Contact", "contact", "<" + urlContactMine + ">");
		if (routeSet != null) {
			String[] r = routeSet;
			if (statSide == 1) {
				r = new String[routeSet.length];
				for (int i = 0; i < r.length; i++)
					r[i] = routeSet[i];
			} else {
				r = new String[routeSet.length];
				for (int i = 0; i < r.length; i++)
					r[i] = routeSet[routeSet.length - 1 - i];
			}
			p.header.add("Route", "route", r);
		}
		if (authHeaderName != null) {
			p.header.add(authHeaderName, authHeaderName.toLowerCase(), authHeaderValue);
		}
		return p;
	}

	/** A response to req with this dialog's To tag (reason null = the standard phrase). */
	public SIPpacket composeResponsePacket(SIPpacket req, int code, String reason, Content content)
			throws Exception {
		SIPpacket res = PacketUtil.composeResponse(req, code, reason);
		String to = res.header.get("To", "to");
		if (code > 100 && to != null && SIPprotocol.getParam(to, "tag") == null && tagMine != null)
			res.header.replace("To", "to", to + ";tag=" + tagMine);
		if (content != null)
			res.content = content;
		return res;
	}

	/**
	 * Sends a response to req; contact (a URI) goes into Contact for 2xx/18x, the body with it.
	 * resend = resend the response on T1 until ACKed (a 2xx to INVITE).
	 */
	public void sendResponse(SIPpacket req, int code, String contact, Content content, boolean resend)
			throws Exception {
		SIPpacket res = composeResponsePacket(req, code, null, content);
		if (res == null)
			return;
		if (contact != null && code > 100 && code < 300 && res.header.get("Contact", "contact") == null)
			res.header.add("Contact", "contact", contact.startsWith("<") ? contact : "<" + contact + ">");
		sendSipPacket(res, res.apResponsable != null ? res.apResponsable : req.apRemote, resend);
	}

	/** Sends p to ap; resend = keep resending on T1 (requests until answered, responses until ACK). */
	public void sendSipPacket(SIPpacket p, AddrPort ap, boolean resend) throws Exception {
		if (ap == null)
			ap = apTarget;
		byte[] data = PacketUtil.toBytes(p);
		String cseq = PacketUtil.normCSeq(p.header.get("CSeq", "cseq"));
		if (p.sign == 0 && p.hashrequest != SIPheader.REQ_ACK && cseq != null) {
			tblSentMethod.put(cseq, PacketUtil.cseqMethod(cseq));
		}
		client.send(data, ap);
		if (resend && !(p.sign == 0 && p.hashrequest == SIPheader.REQ_ACK)) {
			Resend r = new Resend();
			r.p = p;
			r.data = data;
			r.ap = ap;
			r.key = cseq;
			r.start = System.currentTimeMillis();
			r.interval = T1;
			r.next = r.start + T1;
			r.response = p.sign != 0;
			r.invite = cseq != null && cseq.endsWith(" INVITE");
			synchronized (lstResend) {
				lstResend.add(r);
			}
			putObject(TICK);
		}
	}

	protected static final Object TICK = new Object() {
		public String toString() {
			return "tick";
		}
	};

	/** Sends p to ap; the numbers (resend counts/periods of the original API) only turn resending on. */
	public void sendSipPacket(SIPpacket p, Object ap, int max, int period, int flag) throws Exception {
		sendSipPacket(p, (AddrPort) ap, max > 0);
	}

	protected int sizeResend() {
		synchronized (lstResend) {
			return lstResend.size();
		}
	}

	protected void stopResend(String cseq, boolean responses) {
		if (cseq == null)
			return;
		synchronized (lstResend) {
			for (Iterator it = lstResend.iterator(); it.hasNext();) {
				Resend r = (Resend) it.next();
				if (r.response == responses && cseq.equals(r.key))
					it.remove();
			}
		}
	}

	protected long nextResendDelay(long now) {
		long d = 100;
		synchronized (lstResend) {
			for (int i = 0; i < lstResend.size(); i++) {
				Resend r = (Resend) lstResend.get(i);
				d = Math.min(d, Math.max(1, r.next - now));
			}
		}
		return d;
	}

	/** Resends what is due; gives up after 64*T1 (Timer B/F/H) and reports the time-out. */
	protected void doResend(long now) {
		List failed = null;
		synchronized (lstResend) {
			for (Iterator it = lstResend.iterator(); it.hasNext();) {
				Resend r = (Resend) it.next();
				if (now < r.next)
					continue;
				if (now - r.start >= 64 * T1) {
					it.remove();
					if (failed == null)
						failed = new ArrayList();
					failed.add(r);
					continue;
				}
				try {
					client.send(r.data, r.ap);
				} catch (Exception e) {
					logException(e);
				}
				r.interval = (r.invite && !r.response) ? r.interval * 2 : Math.min(r.interval * 2, 4000);
				r.next = now + r.interval;
			}
		}
		if (failed != null) {
			for (int i = 0; i < failed.size(); i++) {
				Resend r = (Resend) failed.get(i);
				if (!r.response)
					tblSentMethod.remove(r.key);
				eventSendingTimeOut(r.p, r.response);
			}
		}
	}

	/** A request got no response, or a 2xx no ACK, within 64*T1. */
	protected void eventSendingTimeOut(SIPpacket p, boolean response) {
		if (client != null)
			client.eventPacketSendingTimeOut(this, p);
	}

	protected void logException(Throwable t) {
		try {
			if (log != null)
				log.println(t instanceof Exception ? (Exception) t : new Exception(t), loglevel, 4);
		} catch (Throwable t2) {
		}
	}

	protected void logln(String s, int level) {
		try {
			if (log != null && loglevel.Require(level))
				log.println(strLogPrefix + s, loglevel, level);
		} catch (Throwable t) {
		}
	}
}
