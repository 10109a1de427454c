/* Stand-in for the maker's SIP server library (com.galvetix.net.sip.sv, not served by any registry):
 * the SIP server the phones register with and every call passes through: a registrar and a
 * stateless proxy (RFC 3261 §10.3, §16.11) on one UDP socket.
 *  - REGISTER for this server: bindings kept in the RegisteredDB plugin (getRegisteredDB()).
 *  - a request for this server from the PBX (fw) or voicemail/IVR (vm): sent to the registered
 *    contact of the Request-URI's user (404 when there is none).
 *  - a request for this server from anyone else (phones): sent to the PBX (rule plugin pbx).
 *  - INVITE for a user named in sv.session.plugin.<user>: answered by that session plugin.
 *  - a request for another host, or with a Route beyond this server: sent there (in-dialog
 *    requests, which this server keeps on its path with Record-Route).
 *  - responses: top Via removed, sent to the next Via (received/rport first).
 *  - in what it forwards, the tag <$if:...> of a PBX on this machine (SDP) becomes this machine's
 *    address as seen from the receiver.
 * Settings (sv_r.properties): net.sip.port.local (5060), net.sip.address (bind address, all when
 * unset), net.sip.domain (names this server answers to, comma separated), net.registrar.plugins or
 * registered.class (store class), net.registrar.expires.default / .max (3600 / 7200 s),
 * net.registrar.users.max (0: no limit), net.registrar.loglevel.console/file,
 * sv.loglevel.console/file, net.sip.hide.server (true), rule.pbx.port / rule.vm.port (see pbx),
 * sv.session.plugin.<user>=<class>. */
package com.galvetix.net.sip.sv;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.sv.registrar.RegisteredDB;
import com.galvetix.net.sip.sv.registrar.RegisteredRecord;
import com.galvetix.net.sip.sv.rule.matching.plugins.pbx;
import com.galvetix.net.sip.sv.session.plugins.InviteSession;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class SIPsvListener extends Thread {
	public static final String DEFAULT_REGISTERED_DB = "com.galvetix.sipadmin.plugins.RegisteredMiniDB";
	static final int SWEEP_PERIOD = 5000;

	private static SIPsvListener current = null;

	public Envrnmt env;
	public Logging log;
	public LogLevel loglevel;
	public LogLevel loglevelReg;
	public DatagramSocket socket;
	public int portListen;
	public RegisteredDB dbReg;

	private volatile boolean bDie = false;
	private final Set<String> domains = new HashSet<String>();
	private final Map<String, Boolean> cacheLocal = new HashMap<String, Boolean>();
	private final Map<InetAddress, InetAddress> cacheIface = new HashMap<InetAddress, InetAddress>();
	private final Hashtable<String, SIPsvSession> tblSession = new Hashtable<String, SIPsvSession>();
	private final String toTag = Long.toHexString(System.nanoTime());
	private long timeSweep = 0;

	/** The store of the running server (null when none runs): the admin reads bindings here. */
	public static RegisteredDB getRegisteredDB() {
		SIPsvListener sv = current;
		return sv == null ? null : sv.dbReg;
	}

	/** The running server, or null. */
	public static SIPsvListener getListener() {
		return current;
	}

	/** Opens the socket and the registrar store; a port in use throws java.net.BindException. */
	public SIPsvListener(Envrnmt env, Logging log) throws Exception {
		super("SIPsvListener");
		this.env = env;
		this.log = log;
		loglevel = new LogLevel(env.getInt("sv.loglevel.console", 0), env.getInt("sv.loglevel.file", 15));
		loglevelReg = new LogLevel(env.getInt("net.registrar.loglevel.console", 0),
				env.getInt("net.registrar.loglevel.file", 15));
		portListen = env.getInt("net.sip.port.local", 5060);
		String bind = env.getStr("net.sip.address", null);
		domains.add("localhost");
		String d = env.getStr("net.sip.domain", null);
		if (d != null)
			for (String s : d.split(","))
				if (s.trim().length() > 0)
					domains.add(s.trim().toLowerCase());
		try {
			domains.add(InetAddress.getLocalHost().getHostName().toLowerCase());
		} catch (Exception e) {
		}

		socket = (bind == null || bind.length() == 0) ? new DatagramSocket(portListen)
				: new DatagramSocket(new InetSocketAddress(InetAddress.getByName(bind), portListen));
		try {
			socket.setSoTimeout(1000);
			dbReg = loadRegisteredDB();
		} catch (Exception e) {
			socket.close();
			throw e;
		}
		current = this;
		print("sv: listening on udp " + portListen + ", registrar store " + dbReg.getClass().getName(), 1);
	}

	private RegisteredDB loadRegisteredDB() throws Exception {
		String cls = env.getStr("net.registrar.plugins", null);
		if (cls == null || cls.trim().length() == 0)
			cls = env.getStr("registered.class", null);
		if (cls == null || cls.trim().length() == 0)
			cls = DEFAULT_REGISTERED_DB;
		RegisteredDB db = (RegisteredDB) Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
		Properties pr = env.pr;
		db.init(pr == null ? new Properties() : pr, log, loglevelReg);
		return db;
	}

	public void run() {
		byte[] buf = new byte[65536];
		DatagramPacket dp = new DatagramPacket(buf, buf.length);
		while (!bDie) {
			try {
				dp.setLength(buf.length);
				socket.receive(dp);
				handle(buf, dp.getLength(), (InetSocketAddress) dp.getSocketAddress());
			} catch (SocketTimeoutException e) {
			} catch (SocketException e) {
				if (!bDie)
					print("sv: socket error: " + e, 2);
				break;
			} catch (Throwable e) {
				print("sv: error: " + e, 2);
			}
			long now = System.currentTimeMillis();
			if (now - timeSweep >= SWEEP_PERIOD) {
				timeSweep = now;
				sweep(now);
			}
		}
		if (current == this)
			current = null;
		print("sv: stopped", 1);
	}

	/** Stops the loop and closes the socket; join() then waits for the thread. */
	public void toDie() {
		bDie = true;
		socket.close();
	}

	public boolean isRunning() {
		return isAlive() && !bDie;
	}

	/** Ends the plugin sessions still running. */
	public void closeAllSession() {
		synchronized (tblSession) {
			for (SIPsvSession ss : tblSession.values())
				if (ss.thread != null)
					ss.thread.interrupt();
			tblSession.clear();
		}
	}

	/** Stops the server and closes the registrar store. */
	public void close() {
		toDie();
		try {
			if (dbReg != null)
				dbReg.close();
		} catch (Exception e) {
			print("sv: closing the registrar store: " + e, 2);
		}
		if (current == this)
			current = null;
	}

	// ---------------------------------------------------------------- dispatch

	void handle(byte[] buf, int len, InetSocketAddress src) {
		int i = 0;
		while (i < len && (buf[i] == '\r' || buf[i] == '\n' || buf[i] == ' '))
			i++;
		if (i == len)
			return; // keep-alive
		SvMessage m;
		try {
			m = SvMessage.parse(buf, len);
		} catch (Exception e) {
			print("sv: dropped a bad packet from " + src + ": " + e.getMessage(), 2);
			return;
		}
		print("sv: received from " + src + ":\n" + new String(buf, 0, len), 16);
		try {
			if (m.isRequest())
				handleRequest(m, src, buf, len);
			else
				forwardResponse(m);
		} catch (Exception e) {
			print("sv: error on " + (m.isRequest() ? m.method : String.valueOf(m.status)) + " from " + src
					+ ": " + e, 2);
			if (m.isRequest() && !"ACK".equals(m.method))
				respond(m, src, 500, "Server Internal Error");
		}
	}

	private void handleRequest(SvMessage m, InetSocketAddress src, byte[] raw, int len) throws Exception {
		String via = m.get("Via");
		if (via == null || m.get("Call-ID") == null || m.get("CSeq") == null || m.get("From") == null
				|| m.get("To") == null) {
			print("sv: dropped " + m.method + " from " + src + ": mandatory header missing", 2);
			return;
		}
		markReceived(m, src);
		boolean ack = "ACK".equals(m.method);

		int mf = 70;
		String smf = m.get("Max-Forwards");
		if (smf != null) {
			try {
				mf = Integer.parseInt(smf.trim());
			} catch (NumberFormatException e) {
			}
		}
		if (mf <= 0) {
			if (!ack)
				respond(m, src, 483, "Too Many Hops");
			return;
		}

		// loose routing: drop our own entries, then follow the next one
		String route;
		while ((route = m.get("Route")) != null) {
			String[] r = SvMessage.uriParts(SvMessage.uriOf(route));
			if (!isOurs(r[1], r[2]))
				break;
			m.removeFirst("Route");
		}
		if (route != null) {
			String[] r = SvMessage.uriParts(SvMessage.uriOf(route));
			forward(m, src, r[1], r[2], mf, false);
			return;
		}

		String[] ru = SvMessage.uriParts(m.requestUri);
		if (!isOurs(ru[1], ru[2])) {
			forward(m, src, ru[1], ru[2], mf, isDialogCreating(m));
			return;
		}

		// for this server
		if ("REGISTER".equals(m.method)) {
			register(m, src);
			return;
		}
		String user = ru[0];
		if (user == null || user.length() == 0) {
			if ("OPTIONS".equals(m.method))
				respond(m, src, 200, "OK");
			else if (!ack)
				respond(m, src, 404, "Not Found");
			return;
		}
		String plugin = env.getStr("sv.session.plugin." + user, null);
		if (plugin != null && !pbx.isFromPbx(src, env.pr)) {
			if ("INVITE".equals(m.method))
				runPlugin(plugin, m, src, raw, len);
			else if (!ack)
				respond(m, src, 481, "Call/Transaction Does Not Exist");
			return;
		}

		if (pbx.isFromPbx(src, env.pr)) {
			RegisteredRecord r;
			synchronized (dbReg) {
				r = dbReg.lookup("sip:" + user);
			}
			if (r == null || r.getExpireTime() < System.currentTimeMillis()) {
				print("sv: " + m.method + " for sip:" + user + ": not registered", 8);
				if (!ack)
					respond(m, src, 404, "Not Found");
				return;
			}
			m.requestUri = r.urlOriginal;
			String[] c = SvMessage.uriParts(r.urlOriginal);
			forward(m, src, c[1], c[2], mf, isDialogCreating(m));
		} else {
			InetSocketAddress t = pbx.target(env.pr);
			forward(m, src, t.getAddress().getHostAddress(), String.valueOf(t.getPort()), mf,
					isDialogCreating(m));
		}
	}

	private static boolean isDialogCreating(SvMessage m) {
		String to = m.get("To");
		if (SvMessage.param(SvMessage.headerParams(to), "tag") != null)
			return false;
		return "INVITE".equals(m.method) || "SUBSCRIBE".equals(m.method) || "REFER".equals(m.method);
	}

	/** Notes on the top Via where the request really came from (RFC 3261 18.2.1, RFC 3581). */
	private void markReceived(SvMessage m, InetSocketAddress src) {
		for (String[] h : m.headers) {
			if (!h[0].equalsIgnoreCase("Via"))
				continue;
			String[] v = SvMessage.viaParts(h[1]);
			String ip = src.getAddress().getHostAddress();
			StringBuilder sb = new StringBuilder(h[1]);
			if (!ip.equals(v[0]) && SvMessage.param(v[2], "received") == null)
				sb.append(";received=").append(ip);
			if ("".equals(SvMessage.param(v[2], "rport"))) {
				String s = sb.toString().replaceFirst(";\\s*rport(?=;|$)", ";rport=" + src.getPort());
				sb = new StringBuilder(s);
			}
			h[1] = sb.toString();
			return;
		}
	}

	// ---------------------------------------------------------------- proxy

	private void forward(SvMessage m, InetSocketAddress src, String host, String port, int mf,
			boolean recordRoute) throws Exception {
		boolean ack = "ACK".equals(m.method);
		InetSocketAddress dest;
		try {
			dest = new InetSocketAddress(InetAddress.getByName(host), toPort(port));
		} catch (Exception e) {
			print("sv: " + m.method + ": cannot resolve " + host, 2);
			if (!ack)
				respond(m, src, 503, "Service Unavailable");
			return;
		}
		if (isOurs(dest.getAddress().getHostAddress(), String.valueOf(dest.getPort()))) {
			if (!ack)
				respond(m, src, 482, "Loop Detected");
			return;
		}
		String me = hostport(dest.getAddress());
		m.set("Max-Forwards", String.valueOf(mf - 1));
		if (recordRoute) {
			// one entry per side when the two sides see this server at different addresses (RFC 5658)
			String in = hostport(src.getAddress());
			if (!in.equals(me))
				m.addFirst("Record-Route", "<sip:" + in + ";lr>");
			m.addFirst("Record-Route", "<sip:" + me + ";lr>");
		}
		m.addFirst("Via", "SIP/2.0/UDP " + me + ";branch=" + branch(m));
		print("sv: " + m.method + " " + m.requestUri + " from " + src + " -> " + dest, 8);
		fillInterface(m, dest.getAddress());
		send(m.toBytes(), dest);
	}

	/** Stateless branch: the same for retransmissions, and for the CANCEL/ACK of an INVITE. */
	private static String branch(SvMessage m) throws Exception {
		String cseq = m.get("CSeq").trim().split("\\s+")[0];
		String key = m.get("Via") + "|" + m.get("Call-ID") + "|" + cseq;
		byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder("z9hG4bKsv");
		for (int i = 0; i < 8; i++)
			sb.append(String.format("%02x", d[i]));
		return sb.toString();
	}

	private void forwardResponse(SvMessage m) throws Exception {
		String top = m.get("Via");
		if (top == null)
			return;
		String[] v = SvMessage.viaParts(top);
		if (!isOurs(v[0], v[1])) {
			print("sv: dropped a response " + m.status + " whose top Via is not ours: " + top, 2);
			return;
		}
		m.removeFirst("Via");
		String next = m.get("Via");
		if (next == null)
			return;
		InetSocketAddress dest = viaTarget(next);
		print("sv: response " + m.status + " " + m.cseqMethod() + " -> " + dest, 8);
		fillInterface(m, dest.getAddress());
		send(m.toBytes(), dest);
	}

	private static InetSocketAddress viaTarget(String via) throws Exception {
		String[] v = SvMessage.viaParts(via);
		String host = SvMessage.param(v[2], "received");
		if (host == null || host.length() == 0)
			host = v[0];
		String port = SvMessage.param(v[2], "rport");
		if (port == null || port.length() == 0)
			port = v[1];
		return new InetSocketAddress(InetAddress.getByName(host), toPort(port));
	}

	private static int toPort(String port) {
		if (port == null || port.length() == 0)
			return 5060;
		return Integer.parseInt(port.trim());
	}

	/**
	 * The PBX on this machine (IVRService.BSS_ON_SAME_MACHINE) writes its media address into SDP
	 * as the tag <$if:default>: it becomes the address of this machine as seen from dest.
	 */
	private void fillInterface(SvMessage m, InetAddress dest) throws Exception {
		if (m.body.length == 0)
			return;
		String b = new String(m.body, "ISO-8859-1");
		if (b.indexOf("<$if:") < 0)
			return;
		String h = localAddress(dest).getHostAddress();
		m.body = b.replaceAll("<\\$if:[^>]*>", java.util.regex.Matcher.quoteReplacement(h)).getBytes("ISO-8859-1");
	}

	/** This server's host:port as seen from the given peer. */
	private String hostport(InetAddress peer) {
		String h = localAddress(peer).getHostAddress();
		if (h.indexOf(':') >= 0)
			h = "[" + h + "]";
		return h + ":" + portListen;
	}

	/** This machine's address as seen from the given peer. */
	private InetAddress localAddress(InetAddress peer) {
		InetAddress a = socket.getLocalAddress();
		if (a == null || a.isAnyLocalAddress()) {
			synchronized (cacheIface) {
				a = cacheIface.get(peer);
				if (a == null) {
					try (DatagramSocket probe = new DatagramSocket()) {
						probe.connect(peer, 9);
						a = probe.getLocalAddress();
					} catch (Exception e) {
						a = null;
					}
					if (a == null || a.isAnyLocalAddress())
						a = InetAddress.getLoopbackAddress();
					cacheIface.put(peer, a);
				}
			}
		}
		return a;
	}

	/** True when host:port names this server (a host of ours with no port counts too). */
	boolean isOurs(String host, String port) {
		if (host == null)
			return false;
		try {
			if (port != null && port.length() > 0 && toPort(port) != portListen)
				return false;
		} catch (NumberFormatException e) {
			return false;
		}
		String h = host.toLowerCase();
		if (domains.contains(h))
			return true;
		synchronized (cacheLocal) {
			Boolean b = cacheLocal.get(h);
			if (b == null) {
				try {
					InetAddress a = InetAddress.getByName(h);
					b = a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
				} catch (Exception e) {
					b = Boolean.FALSE;
				}
				cacheLocal.put(h, b);
			}
			return b;
		}
	}

	// ---------------------------------------------------------------- registrar

	private void register(SvMessage m, InetSocketAddress src) throws Exception {
		String aorUri = SvMessage.uriOf(m.get("To"));
		String user = SvMessage.uriParts(aorUri)[0];
		if (user == null || user.length() == 0) {
			respond(m, src, 400, "Bad Request");
			return;
		}
		String aor = "sip:" + user;
		int expDefault = env.getInt("net.registrar.expires.default", 3600);
		int expMax = env.getInt("net.registrar.expires.max", 7200);
		String sexp = m.get("Expires");
		if (sexp != null) {
			try {
				expDefault = Integer.parseInt(sexp.trim());
			} catch (NumberFormatException e) {
			}
		}
		long now = System.currentTimeMillis();
		synchronized (dbReg) {
			for (String c : m.getAll("Contact")) {
				if (c.trim().equals("*")) {
					if (expDefault != 0) {
						respond(m, src, 400, "Bad Request");
						return;
					}
					for (RegisteredRecord r : dbReg.lookupArry(aor))
						removeBinding(r, "unregistered");
					continue;
				}
				String uri = SvMessage.uriOf(c);
				String hp = SvMessage.headerParams(c);
				int exp = expDefault;
				String e = SvMessage.param(hp, "expires");
				if (e != null) {
					try {
						exp = Integer.parseInt(e);
					} catch (NumberFormatException ex) {
					}
				}
				exp = Math.max(0, Math.min(exp, expMax));
				if (exp == 0) {
					for (RegisteredRecord r : dbReg.lookupArry(aor))
						if (r.urlOriginal.equals(uri))
							removeBinding(r, "unregistered");
					continue;
				}
				if (isUserLimitReached(aor)) {
					print("sv: refused " + aor + ": net.registrar.users.max reached", 4);
					respond(m, src, 403, "Forbidden");
					return;
				}
				RegisteredRecord r = new RegisteredRecord();
				r.urlAlias = aor;
				r.urlOriginal = uri;
				r.nameAlias = user;
				r.expires = exp;
				r.timeUpdate = now;
				r.useragent = m.get("User-Agent");
				r.param = SvMessage.uriParts(uri)[3];
				r.acceptpattern = hp;
				r.transport = "UDP";
				r.apMapped = new AddrPort(src.getAddress(), src.getPort());
				dbReg.append(r);
				print("sv: registered " + r, 4);
			}
			SvMessage res = m.response(200, "OK", toTag);
			for (RegisteredRecord r : dbReg.lookupArry(aor)) {
				long left = (r.getExpireTime() - now) / 1000;
				if (left > 0)
					res.add("Contact", "<" + r.urlOriginal + ">;expires=" + left);
			}
			sendResponse(res, src);
		}
	}

	/** True when aor holds no binding yet and net.registrar.users.max users are registered. */
	private boolean isUserLimitReached(String aor) throws Exception {
		int max = env.getInt("net.registrar.users.max", 0);
		if (max <= 0 || dbReg.lookup(aor) != null)
			return false;
		Vector v = new Vector();
		dbReg.readAll(v);
		Set<String> users = new HashSet<String>();
		for (Object o : v)
			users.add(((RegisteredRecord) o).urlAlias.toLowerCase());
		return users.size() >= max;
	}

	private void removeBinding(RegisteredRecord r, String why) throws Exception {
		dbReg.remove(r);
		print("sv: " + why + " " + r, 4);
	}

	/** Drops the bindings that ran out. */
	private void sweep(long now) {
		try {
			synchronized (dbReg) {
				Vector v = new Vector();
				dbReg.readAll(v);
				for (Object o : v) {
					RegisteredRecord r = (RegisteredRecord) o;
					if (r.getExpireTime() < now)
						removeBinding(r, "expired");
				}
			}
		} catch (Exception e) {
			print("sv: registrar sweep: " + e, 2);
		}
	}

	// ---------------------------------------------------------------- session plugins

	private void runPlugin(String cls, SvMessage m, InetSocketAddress src, byte[] raw, int len) {
		final SIPsvSession ss = new SIPsvSession(m.get("Call-ID"));
		final ClientStat cs = new ClientStat();
		cs.apRemote = new AddrPort(src.getAddress(), src.getPort());
		cs.username = SvMessage.uriParts(SvMessage.uriOf(m.get("From")))[0];
		try {
			if (cs.username != null) {
				synchronized (dbReg) {
					for (RegisteredRecord r : dbReg.lookupArry("sip:" + cs.username))
						if (cs.apRemote.equals(r.apMapped) && r.getExpireTime() >= System.currentTimeMillis())
							cs.record = r;
				}
			}
			final SIPpacket req = SIPpacket.parse(raw, 0, len, cs.apRemote);
			final InviteSession is = (InviteSession) Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
			is.env = env;
			is.log = log;
			is.loglevel = loglevel;
			is.ss = ss;
			is.sipex = this;
			is.eventStat = cs;
			is.init();
			ss.thread = new Thread("sv-session " + ss.callid) {
				public void run() {
					try {
						is.procINVITE(cs, req, cs.isRegistered());
					} finally {
						tblSession.remove(ss.callid);
					}
				}
			};
			tblSession.put(ss.callid, ss);
			ss.thread.start();
		} catch (Exception e) {
			print("sv: session plugin " + cls + ": " + e, 2);
			respond(m, src, 500, "Server Internal Error");
		}
	}

	/** Sends a message a session plugin made (ap: where to, e.g. the request's apResponsable). */
	public void sendSipPacket(SIPsvSession ss, ClientStat cs, SIPpacket p, AddrPort ap) throws Exception {
		InetAddress a = ap.getInetAddr();
		if (a == null)
			throw new Exception("cannot resolve " + ap);
		if (!p.isRequest() && p.responsecode > 100) {
			String to = p.header.get("To", "to");
			if (to != null && SvMessage.param(SvMessage.headerParams(to), "tag") == null)
				p.header.replace("To", "to", to + ";tag=" + toTag);
		}
		byte[] b = p.toBytes();
		print((ss == null ? "sv" : ss.prefixLog) + ": sent to " + ap, 8);
		send(b, new InetSocketAddress(a, ap.port));
	}

	// ---------------------------------------------------------------- sending

	private void respond(SvMessage req, InetSocketAddress src, int code, String phrase) {
		sendResponse(req.response(code, phrase, toTag), src);
	}

	/** Our own responses go back to where the request came from (RFC 3581 style). */
	private void sendResponse(SvMessage res, InetSocketAddress src) {
		if (!env.getFlag("net.sip.hide.server", true) && SvInfo.getProductName() != null)
			res.add("Server", SvInfo.getProductName());
		try {
			send(res.toBytes(), src);
		} catch (Exception e) {
			print("sv: sending " + res.status + " to " + src + ": " + e, 2);
		}
	}

	private void send(byte[] b, InetSocketAddress dest) throws Exception {
		print("sv: send to " + dest + ":\n" + new String(b, "UTF-8"), 16);
		socket.send(new DatagramPacket(b, b.length, dest));
	}

	private void print(String s, int level) {
		if (log != null)
			log.println(s, loglevel, level);
	}
}
