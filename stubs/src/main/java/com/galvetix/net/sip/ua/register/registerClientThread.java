/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.ua.register, not served by
 * any registry): keeps registrations (RFC 3261 §10.2) through the client's socket: REGISTER sent,
 * 401/407 answered with digest credentials (eventAuthRequiredRegister), refreshed after resend% of
 * the granted expiry, removed with Expires 0; each result goes to the record's hook and to
 * eventChangeRegisterResult. registering() takes the accounts ua.regist.N.{alias,name} of the
 * environment (expiry ua.regist.expires, refresh rate net.register.time.resend.rate). */
package com.galvetix.net.sip.ua.register;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.Logging;
import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.SIPaddrPort;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.auth.AuthParam;
import com.galvetix.net.sip.ua.PacketUtil;
import com.galvetix.net.sip.ua.SIPclient;
import com.galvetix.secure.keyring.KeyRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class registerClientThread extends Thread {
	protected final SIPclient client;
	protected final AddrPort apProxy;
	protected final Envrnmt env;
	protected final Logging log;
	protected final List records = new ArrayList();
	protected final LinkedList packets = new LinkedList();
	protected volatile boolean bDie = false;
	/** Records being removed: they get one REGISTER with Expires 0. */
	protected final List removing = new ArrayList();
	/** Sent and not answered: record -> time sent. */
	protected final java.util.Map pending = new java.util.HashMap();
	public long T1 = 500;

	public registerClientThread(SIPclient client, AddrPort apProxy, Envrnmt env, Logging log) {
		super("registerClientThread");
		setDaemon(true);
		this.client = client;
		this.apProxy = apProxy;
		this.env = env;
		this.log = log;
		client.addRegisterClient(this);
	}

	/** Registers the accounts ua.regist.N of the environment (N = 1, 2, ... until a gap). */
	public void registering() {
		if (!env.getFlag("net.register.allow", true))
			return;
		int expires = env.getInt("ua.regist.expires", 3600);
		int rate = env.getInt("net.register.time.resend.rate", 90);
		for (int i = 1;; i++) {
			String pre = "ua.regist." + i + ".";
			String alias = env.getStr(pre + "alias");
			if (alias == null)
				break;
			String proxy = env.getStr(pre + "registrar", client.uriProxy != null ? client.uriProxy
					: SIPprotocol.getDomainFromUri(SIPprotocol.getUri(alias)));
			RegisteredRecordClient r = new RegisteredRecordClient(env.getStr(pre + "name", ""), alias, alias,
					env.getInt(pre + "expires", expires), rate, proxy, apProxy);
			append(r);
		}
	}

	public void append(RegisteredRecordClient r) {
		r.bActive = true;
		r.timeNextSent = 0;
		synchronized (records) {
			if (!records.contains(r))
				records.add(r);
			records.notifyAll();
		}
	}

	/** Unregisters r (REGISTER with Expires 0) and forgets it. */
	public void remove(RegisteredRecordClient r) {
		r.bActive = false;
		synchronized (records) {
			if (records.remove(r) && r.result == 1)
				removing.add(r);
			records.notifyAll();
		}
	}

	/** Sends the REGISTER of r now. */
	public void sendRegisterPacket(RegisteredRecordClient r) {
		try {
			send(r, r.bActive ? r.expires : 0);
		} catch (Exception e) {
			logln("REGISTER " + r.urlAlias + ": " + e);
		}
	}

	/** The record whose Contact (or address of record) is uri, or null. */
	public RegisteredRecordClient getRecordContact(String uri) {
		String u = SIPprotocol.getUri(uri);
		synchronized (records) {
			for (int i = 0; i < records.size(); i++) {
				RegisteredRecordClient r = (RegisteredRecordClient) records.get(i);
				if (r.urlOriginal != null && sameUri(u, SIPprotocol.getUri(r.urlOriginal)))
					return r;
			}
			for (int i = 0; i < records.size(); i++) {
				RegisteredRecordClient r = (RegisteredRecordClient) records.get(i);
				if (r.urlAlias != null && sameUri(u, SIPprotocol.getUri(r.urlAlias)))
					return r;
			}
		}
		return null;
	}

	private static boolean sameUri(String a, String b) {
		if (a == null || b == null)
			return false;
		String x = a.indexOf(';') >= 0 ? a.substring(0, a.indexOf(';')) : a;
		String y = b.indexOf(';') >= 0 ? b.substring(0, b.indexOf(';')) : b;
		return x.equalsIgnoreCase(y);
	}

	/** True when callid is the Call-ID of one of this thread's registrations. */
	public boolean isMine(String callid) {
		if (callid == null)
			return false;
		synchronized (records) {
			for (int i = 0; i < records.size(); i++)
				if (callid.equals(((RegisteredRecordClient) records.get(i)).callid))
					return true;
			for (int i = 0; i < removing.size(); i++)
				if (callid.equals(((RegisteredRecordClient) removing.get(i)).callid))
					return true;
			for (java.util.Iterator it = pending.keySet().iterator(); it.hasNext();)
				if (callid.equals(((RegisteredRecordClient) it.next()).callid))
					return true;
		}
		return false;
	}

	public void putPacket(SIPpacket p) {
		synchronized (records) {
			packets.add(p);
			records.notifyAll();
		}
	}

	public void toDie() {
		bDie = true;
		synchronized (records) {
			records.notifyAll();
		}
	}

	public void run() {
		while (!bDie && client.isRunning()) {
			SIPpacket p = null;
			List due = new ArrayList();
			long now = System.currentTimeMillis();
			synchronized (records) {
				if (packets.isEmpty()) {
					try {
						records.wait(200);
					} catch (InterruptedException e) {
						break;
					}
				}
				if (!packets.isEmpty())
					p = (SIPpacket) packets.removeFirst();
				now = System.currentTimeMillis();
				for (int i = 0; i < records.size(); i++) {
					RegisteredRecordClient r = (RegisteredRecordClient) records.get(i);
					if (now >= r.timeNextSent && !pending.containsKey(r))
						due.add(r);
				}
				for (int i = 0; i < removing.size(); i++)
					due.add(removing.get(i));
				removing.clear();
			}
			if (p != null)
				answer(p);
			for (int i = 0; i < due.size(); i++)
				sendRegisterPacket((RegisteredRecordClient) due.get(i));
			checkTimeOut(now);
		}
	}

	protected void send(RegisteredRecordClient r, int expires) throws Exception {
		AddrPort dest = r.szDestination != null && r.szDestination.length() > 0 ? new SIPaddrPort(r.szDestination)
				: r.apServer != null ? r.apServer : SIPaddrPort.toAddrPort(r.urlServer);
		r.apServer = dest;
		r.apInterface = client.getLocalAddrPort(dest);
		if (r.callid == null)
			r.callid = PacketUtil.newCallID(client);
		if (r.fromtag == null)
			r.fromtag = PacketUtil.newTag();
		if (r.bActive)
			r.eventBeforeRegister(this);
		String contact = r.urlOriginal;
		if (contact == null) {
			String user = PacketUtil.uriUser(SIPprotocol.getUri(r.urlAlias));
			contact = "sip:" + (user != null && user.length() > 0 ? user + "@" : "") + r.apInterface.toString();
		}
		SIPpacket p = PacketUtil.newRequest("REGISTER", r.urlServer);
		p.header.add("Via", "via", SIPpacket.composeVia(r.apInterface, PacketUtil.newBranch()));
		p.header.add("Max-Forwards", "max-forwards", Integer.toString(r.maxForwards));
		String aor = r.urlAlias.indexOf('<') >= 0 ? r.urlAlias : "<" + SIPprotocol.getUri(r.urlAlias) + ">";
		p.header.add("From", "from", aor + ";tag=" + r.fromtag);
		String to = r.szTo != null ? r.szTo : r.urlAlias;
		String toUri = SIPprotocol.getUri(to), from = SIPprotocol.getUri(r.urlAlias);
		if (toUri != null && toUri.indexOf(':') < 0 && from != null && from.indexOf('@') > 0)
			to = "<sip:" + toUri + from.substring(from.indexOf('@')) + ">"; // a user part alone: the To takes the alias's host
		p.header.add("To", "to", to.indexOf('<') >= 0 ? to : "<" + SIPprotocol.getUri(to) + ">");
		p.header.add("Call-ID", "call-id", r.callid);
		p.putCSeq(++r.cseq, "REGISTER");
		String c = "<" + contact + ">";
		if (r.param != null)
			c += r.param.startsWith(";") ? r.param : ";" + r.param;
		if (r.bExpiresParam)
			c += ";expires=" + expires;
		if (r.bQparam)
			c += ";q=1.0";
		p.header.add("Contact", "contact", expires == 0 && r.bUseWildCardUnReg ? "*" : c);
		p.header.add("Expires", "expires", Integer.toString(expires));
		if (r.strAllowHeader != null)
			p.header.add("Allow", "allow", r.strAllowHeader);
		if (r.strSupportedHeader != null)
			p.header.add("Supported", "supported", r.strSupportedHeader);
		if (r.authName != null)
			p.header.add(r.authName, r.authName.toLowerCase(), r.authValue);
		if (r.tblHeaders != null) {
			for (int i = 0; i < r.tblHeaders.size(); i++) {
				com.galvetix.net.sip.SIPheaderTable.Field f = r.tblHeaders.getField(i);
				p.header.replace(f.name, f.key, f.value);
			}
		}
		r.lastExpiresSent = expires;
		synchronized (records) {
			pending.put(r, Long.valueOf(System.currentTimeMillis()));
		}
		r.lastRegister = p;
		client.sendSipPacket(p, dest);
	}

	/** The answer to a REGISTER. */
	protected void answer(SIPpacket p) {
		if (p.responsecode < 200)
			return;
		RegisteredRecordClient r = null;
		String callid = p.getCallID();
		synchronized (records) {
			for (java.util.Iterator it = pending.keySet().iterator(); it.hasNext();) {
				RegisteredRecordClient x = (RegisteredRecordClient) it.next();
				if (callid.equals(x.callid) && p.seqnum == x.cseq) {
					r = x;
					it.remove();
					break;
				}
			}
		}
		if (r == null)
			return;
		long now = System.currentTimeMillis();
		int code = p.responsecode;
		r.response = code;
		if ((code == 401 || code == 407) && r.cntAuth < 2) {
			AuthParam chal = AuthParam.fromChallenge(p);
			KeyRecord kr = chal == null ? null : client.eventAuthRequiredRegister(chal.realm, r);
			if (kr != null) {
				r.cntAuth++;
				r.authName = chal.getHeaderName();
				r.authValue = chal.composeAuthorization("REGISTER", r.urlServer, kr);
				try {
					send(r, r.lastExpiresSent);
				} catch (Exception e) {
					logln("REGISTER " + r.urlAlias + ": " + e);
				}
				return;
			}
		}
		r.cntAuth = 0;
		r.authName = null;
		int result;
		if (code < 300) {
			if (r.lastExpiresSent == 0) {
				result = 0;
			} else {
				int granted = r.lastExpiresSent;
				String ex = p.header.get("Expires", "expires");
				String[] contacts = p.header.getArray("Contact", "contact");
				if (contacts != null && contacts.length > 0 && SIPprotocol.getParam(contacts[0], "expires") != null)
					ex = SIPprotocol.getParam(contacts[0], "expires");
				if (ex != null && !r.bUseDefExpires) {
					try {
						granted = Integer.parseInt(ex.trim());
					} catch (NumberFormatException e) {
					}
				}
				if (granted > 0)
					r.expires = granted;
				result = 1;
				r.timeNextSent = now + Math.max(1000L, r.expires * 10L * r.resend);
			}
		} else if (code == 401 || code == 407) {
			result = 4;
			r.timeNextSent = now + r.periodAuthFailResend;
		} else {
			result = 3;
			r.timeNextSent = now + (code >= 500 || code == 423 ? r.periodCongestion : r.periodErrorResend);
		}
		report(r, result);
	}

	protected void checkTimeOut(long now) {
		List late = new ArrayList();
		synchronized (records) {
			for (java.util.Iterator it = pending.entrySet().iterator(); it.hasNext();) {
				java.util.Map.Entry e = (java.util.Map.Entry) it.next();
				long sent = ((Long) e.getValue()).longValue();
				RegisteredRecordClient r = (RegisteredRecordClient) e.getKey();
				long age = now - sent;
				if (age >= 64 * T1) {
					it.remove();
					late.add(r);
				} else if (age >= T1 && r.lastRegister != null && (age / T1) != ((age - 200) / T1)) {
					try {
						client.sendSipPacket(r.lastRegister, r.apServer);
					} catch (Exception ex) {
					}
				}
			}
		}
		for (int i = 0; i < late.size(); i++) {
			RegisteredRecordClient r = (RegisteredRecordClient) late.get(i);
			r.response = 408;
			r.timeNextSent = now + r.periodErrorResend;
			report(r, 2);
		}
	}

	protected void report(RegisteredRecordClient r, int result) {
		r.result = result;
		try {
			r.eventRegisterResult(this, result);
		} catch (Throwable t) {
			logln("eventRegisterResult: " + t);
		}
		try {
			client.eventChangeRegisterResult(r);
		} catch (Throwable t) {
			logln("eventChangeRegisterResult: " + t);
		}
	}

	protected void logln(String s) {
		try {
			if (log != null)
				log.println("register: " + s);
		} catch (Throwable t) {
		}
	}
}
