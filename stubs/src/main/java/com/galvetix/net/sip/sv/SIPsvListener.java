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
import com.galvetix.net.sip.SIPprotocol;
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
		SIPpacket m;
		try {
			m = SIPpacket.parseRaw(buf, 0, len, new AddrPort(src.getAddress(), src.getPort()));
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
			print("sv: error on " + (m.isRequest() ? m.method : String.valueOf(m.responsecode)) + " from " + src
					+ ": " + e, 2);
			if (m.isRequest() && !"ACK".equals(m.method))
				respond(m, src, 500, "Server Internal Error");
		}
	}

	private void handleRequest(SIPpacket m, InetSocketAddress src, byte[] raw, int len) throws Exception {
		String via = m.header.getTop("Via", "via");
		if (via == null || m.getCallID() == null || m.header.get("CSeq", "cseq") == null
				|| m.header.get("From", "from") == null || m.header.get("To", "to") == null) {
			print("sv: dropped " + m.method + " from " + src + ": mandatory header missing", 2);
			return;
		}
		markReceived(m, src);
		boolean ack = "ACK".equals(m.method);

		int mf = 70;
		String smf = m.header.get("Max-Forwards", "max-forwards");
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
		while ((route = m.header.getTop("Route", "route")) != null) {
			String[] r = uriParts(uriOf(route));
			if (!isOurs(r[1], r[2]))
				break;
			m.header.removeTop("Route", "route");
		}
		if (route != null) {
			String[] r = uriParts(uriOf(route));
			forward(m, src, r[1], r[2], mf, false);
			return;
		}

		String[] ru = uriParts(m.request);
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
			m.request = r.urlOriginal;
			String[] c = uriParts(r.urlOriginal);
			forward(m, src, c[1], c[2], mf, isDialogCreating(m));
		} else {
			InetSocketAddress t = pbx.target(env.pr);
			forward(m, src, t.getAddress().getHostAddress(), String.valueOf(t.getPort()), mf,
					isDialogCreating(m));
		}
	}

	private static boolean isDialogCreating(SIPpacket m) {
		if (m.getToTag() != null)
			return false;
		return "INVITE".equals(m.method) || "SUBSCRIBE".equals(m.method) || "REFER".equals(m.method);
	}

	/** Notes on the top Via where the request really came from (RFC 3261 18.2.1, RFC 3581). */
	private void markReceived(SIPpacket m, InetSocketAddress src) {
		String via = m.header.getTop("Via", "via");
		String[] v = viaParts(via);
		String ip = src.getAddress().getHostAddress();
		StringBuilder sb = new StringBuilder(via);
		if (!ip.equals(v[0]) && SIPprotocol.getParam(v[2], "received") == null)
			sb.append(";received=").append(ip);
		if ("".equals(SIPprotocol.getParam(v[2], "rport"))) {
			String s = sb.toString().replaceFirst(";\\s*rport(?=;|$)", ";rport=" + src.getPort());
			sb = new StringBuilder(s);
		}
		m.header.replaceTop("Via", "via", sb.toString());
	}

	// ---------------------------------------------------------------- proxy

	private void forward(SIPpacket m, InetSocketAddress src, String host, String port, int mf,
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
		m.header.replace("Max-Forwards", "max-forwards", String.valueOf(mf - 1));
		if (recordRoute) {
			// one entry per side when the two sides see this server at different addresses (RFC 5658)
			String in = hostport(src.getAddress());
			if (!in.equals(me))
				m.header.add(0, "Record-Route", "record-route", "<sip:" + in + ";lr>");
			m.header.add(0, "Record-Route", "record-route", "<sip:" + me + ";lr>");
		}
		m.header.add(0, "Via", "via", "SIP/2.0/UDP " + me + ";branch=" + branch(m));
		print("sv: " + m.method + " " + m.request + " from " + src + " -> " + dest, 8);
		fillInterface(m, dest.getAddress());
		send(m.toBytes(), dest);
	}

	/** Stateless branch: the same for retransmissions, and for the CANCEL/ACK of an INVITE. */
	private static String branch(SIPpacket m) throws Exception {
		String cseq = m.header.get("CSeq", "cseq").trim().split("\\s+")[0];
		String key = m.header.getTop("Via", "via") + "|" + m.getCallID() + "|" + cseq;
		byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder("z9hG4bKsv");
		for (int i = 0; i < 8; i++)
			sb.append(String.format("%02x", d[i]));
		return sb.toString();
	}

	private void forwardResponse(SIPpacket m) throws Exception {
		String top = m.header.getTop("Via", "via");
		if (top == null)
			return;
		String[] v = viaParts(top);
		if (!isOurs(v[0], v[1])) {
			print("sv: dropped a response " + m.responsecode + " whose top Via is not ours: " + top, 2);
			return;
		}
		m.header.removeTop("Via", "via");
		String next = m.header.getTop("Via", "via");
		if (next == null)
			return;
		InetSocketAddress dest = viaTarget(next);
		print("sv: response " + m.responsecode + " " + m.method + " -> " + dest, 8);
		fillInterface(m, dest.getAddress());
		send(m.toBytes(), dest);
	}

	private static InetSocketAddress viaTarget(String via) throws Exception {
		String[] v = viaParts(via);
		String host = SIPprotocol.getParam(v[2], "received");
		if (host == null || host.length() == 0)
			host = v[0];
		String port = SIPprotocol.getParam(v[2], "rport");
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
	private void fillInterface(SIPpacket m, InetAddress dest) throws Exception {
		if (m.content == null)
			return;
		String b = new String(m.content.getBytes(), "ISO-8859-1");
		if (b.indexOf("<$if:") < 0)
			return;
		String h = localAddress(dest).getHostAddress();
		m.content.setData(b.replaceAll("<\\$if:[^>]*>", java.util.regex.Matcher.quoteReplacement(h))
				.getBytes("ISO-8859-1"));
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

	// ---------------------------------------------------------------- addresses

	/** The URI inside a name-addr ("Bob <sip:1@h>;tag=x" gives "sip:1@h") or an addr-spec. */
	private static String uriOf(String v) {
		if (v == null)
			return null;
		int lt = v.indexOf('<');
		if (lt >= 0) {
			int gt = v.indexOf('>', lt);
			return gt > lt ? v.substring(lt + 1, gt).trim() : v.substring(lt + 1).trim();
		}
		int sc = v.indexOf(';');
		return (sc >= 0 ? v.substring(0, sc) : v).trim();
	}

	/** The header-field parameters after the URI (";tag=x;expires=60"), "" when none. */
	private static String headerParams(String v) {
		if (v == null)
			return "";
		int gt = v.indexOf('>');
		String rest;
		if (v.indexOf('<') >= 0)
			rest = gt >= 0 ? v.substring(gt + 1) : "";
		else {
			int sc = v.indexOf(';');
			rest = sc >= 0 ? v.substring(sc) : "";
		}
		return rest.trim();
	}

	/** Parts of a SIP URI: {user or null, host, port or null, uri-params ("" or ";...")}. */
	private static String[] uriParts(String uri) {
		String s = uri;
		int colon = s.indexOf(':');
		if (colon >= 0 && s.regionMatches(true, 0, "sip", 0, 3))
			s = s.substring(colon + 1);
		int q = s.indexOf('?');
		if (q >= 0)
			s = s.substring(0, q);
		String user = null;
		int at = s.lastIndexOf('@');
		if (at >= 0) {
			user = s.substring(0, at);
			int sc = user.indexOf(';'); // user parameters such as ;isub=
			if (sc >= 0)
				user = user.substring(0, sc);
			s = s.substring(at + 1);
		}
		String params = "";
		int sc = s.indexOf(';');
		if (sc >= 0) {
			params = s.substring(sc);
			s = s.substring(0, sc);
		}
		String host = s, port = null;
		if (s.startsWith("[")) {
			int e = s.indexOf(']');
			host = s.substring(1, e);
			if (e + 1 < s.length() && s.charAt(e + 1) == ':')
				port = s.substring(e + 2);
		} else {
			int c = s.lastIndexOf(':');
			if (c >= 0) {
				host = s.substring(0, c);
				port = s.substring(c + 1);
			}
		}
		return new String[] { user, host, port, params };
	}

	/** Host and port of a Via value ("SIP/2.0/UDP h:p;branch=..."): {host, port or null, params}. */
	private static String[] viaParts(String via) {
		String v = via.trim();
		int sp = v.indexOf(' ');
		String rest = sp >= 0 ? v.substring(sp + 1).trim() : v;
		String[] p = uriParts("sip:" + rest);
		return new String[] { p[1], p[2], p[3] };
	}

	// ---------------------------------------------------------------- registrar

	private void register(SIPpacket m, InetSocketAddress src) throws Exception {
		String aorUri = uriOf(m.header.get("To", "to"));
		String user = uriParts(aorUri)[0];
		if (user == null || user.length() == 0) {
			respond(m, src, 400, "Bad Request");
			return;
		}
		String aor = "sip:" + user;
		int expDefault = env.getInt("net.registrar.expires.default", 3600);
		int expMax = env.getInt("net.registrar.expires.max", 7200);
		String sexp = m.header.get("Expires", "expires");
		if (sexp != null) {
			try {
				expDefault = Integer.parseInt(sexp.trim());
			} catch (NumberFormatException e) {
			}
		}
		long now = System.currentTimeMillis();
		synchronized (dbReg) {
			String[] contacts = m.header.getArray("Contact", "contact");
			for (String c : contacts == null ? new String[0] : contacts) {
				if (c.trim().equals("*")) {
					if (expDefault != 0) {
						respond(m, src, 400, "Bad Request");
						return;
					}
					for (RegisteredRecord r : dbReg.lookupArry(aor))
						removeBinding(r, "unregistered");
					continue;
				}
				String uri = uriOf(c);
				String hp = headerParams(c);
				int exp = expDefault;
				String e = SIPprotocol.getParam(hp, "expires");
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
				r.useragent = m.header.get("User-Agent", "user-agent");
				r.param = uriParts(uri)[3];
				r.acceptpattern = hp;
				r.transport = "UDP";
				r.apMapped = new AddrPort(src.getAddress(), src.getPort());
				dbReg.append(r);
				print("sv: registered " + r, 4);
			}
			SIPpacket res = response(m, 200, "OK");
			for (RegisteredRecord r : dbReg.lookupArry(aor)) {
				long left = (r.getExpireTime() - now) / 1000;
				if (left > 0)
					res.header.add("Contact", "<" + r.urlOriginal + ">;expires=" + left);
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

	private void runPlugin(String cls, SIPpacket m, InetSocketAddress src, byte[] raw, int len) {
		final SIPsvSession ss = new SIPsvSession(m.getCallID());
		final ClientStat cs = new ClientStat();
		cs.apRemote = new AddrPort(src.getAddress(), src.getPort());
		cs.username = uriParts(uriOf(m.header.get("From", "from")))[0];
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
		tagTo(p);
		byte[] b = p.toBytes();
		print((ss == null ? "sv" : ss.prefixLog) + ": sent to " + ap, 8);
		send(b, new InetSocketAddress(a, ap.port));
	}

	// ---------------------------------------------------------------- sending

	/** A final or provisional response beyond 100 carries this server's To tag (RFC 3261 8.2.6.2). */
	private void tagTo(SIPpacket p) {
		if (!p.isRequest() && p.responsecode > 100) {
			String to = p.header.get("To", "to");
			if (to != null && p.getToTag() == null)
				p.header.replace("To", "to", to + ";tag=" + toTag);
		}
	}

	/** This server's response to req: Via, From, To, Call-ID and CSeq carried over (RFC 3261 8.2.6). */
	private SIPpacket response(SIPpacket req, int code, String phrase) {
		SIPpacket res = req.composeResponse(code, phrase, null, null);
		res.header.remove("Record-Route", "record-route");
		tagTo(res);
		return res;
	}

	private void respond(SIPpacket req, InetSocketAddress src, int code, String phrase) {
		sendResponse(response(req, code, phrase), src);
	}

	/** Our own responses go back to where the request came from (RFC 3581 style). */
	private void sendResponse(SIPpacket res, InetSocketAddress src) {
		if (!env.getFlag("net.sip.hide.server", true) && SvInfo.getProductName() != null)
			res.header.add("Server", SvInfo.getProductName());
		try {
			send(res.toBytes(), src);
		} catch (Exception e) {
			print("sv: sending " + res.responsecode + " to " + src + ": " + e, 2);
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
