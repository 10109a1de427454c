/* Stand-in for the maker's SIP user-agent library (com.galvetix.net.sip.management, not served by
 * any registry): a management command received as a MANAGEMENT request (see
 * ua.management.ManagementClient), run in its own thread. A plugin either overrides run()
 * (receive() the request, sendResponseSession() the answer, close()) or pluginMain(argv) whose
 * result is sent back. argv (param) is the Param header split at spaces; the body is getContent().
 * The class of command "a.b" is <package>.a.b, package = mng.plugins.pkg, else the built-ins here
 * (management.plugins, ua.management.plugins). */
package com.galvetix.net.sip.management;

import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;
import com.galvetix.net.content.Content;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.ua.SIPclient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ManagementThread extends Thread {
	public static final String[] DEFAULT_PACKAGES = { "com.galvetix.net.sip.management.plugins",
			"com.galvetix.net.sip.ua.management.plugins" };

	public Logging log;
	public LogLevel loglevel = new LogLevel(0, 0);
	/** The arguments (the Param header split at spaces). */
	public String[] param = new String[0];
	/** The body of the request, or null. */
	public Content contentRequest;
	/** The client that received the command. */
	public Object listener;
	public SIPclient client;
	protected SIPpacket packet;
	protected boolean bReceived = false;
	protected boolean bResponded = false;

	public ManagementThread() {
		setDaemon(true);
	}

	/** The plugin for command cmd, or null when there is none. */
	public static ManagementThread load(String pkg, String cmd) {
		if (cmd == null || cmd.length() == 0 || cmd.indexOf('/') >= 0 || cmd.indexOf("..") >= 0)
			return null;
		ArrayList pkgs = new ArrayList();
		if (pkg != null && pkg.trim().length() > 0)
			pkgs.add(pkg.trim());
		for (int i = 0; i < DEFAULT_PACKAGES.length; i++)
			pkgs.add(DEFAULT_PACKAGES[i]);
		for (int i = 0; i < pkgs.size(); i++) {
			try {
				Class c = Class.forName(pkgs.get(i) + "." + cmd);
				if (ManagementThread.class.isAssignableFrom(c))
					return (ManagementThread) c.getDeclaredConstructor().newInstance();
			} catch (Throwable t) {
			}
		}
		return null;
	}

	/** Gives the plugin its request. */
	public void open(SIPclient c, SIPpacket p) {
		client = c;
		listener = c;
		packet = p;
		log = c.log;
		loglevel = c.loglevel;
		contentRequest = p.content;
		param = split(p.header.get("Param", "param"));
		setName("management-" + getClass().getName());
	}

	public static String[] split(String s) {
		if (s == null)
			return new String[0];
		StringTokenizer st = new StringTokenizer(s, " \t");
		String[] a = new String[st.countTokens()];
		for (int i = 0; i < a.length; i++)
			a[i] = st.nextToken();
		return a;
	}

	/** The command's request (once; null afterwards). */
	public SIPpacket receive() {
		if (bReceived)
			return null;
		bReceived = true;
		return packet;
	}

	public Content getContent() {
		return contentRequest;
	}

	/** The command itself (style B); the returned text is the answer. */
	public String pluginMain(String[] argv) throws Exception {
		return null;
	}

	public void run() {
		Exception x = null;
		try {
			SIPpacket p = receive();
			String r = pluginMain(param);
			sendResponseSession(p, null, r == null ? "" : r);
		} catch (Exception e) {
			x = e;
		}
		close(x);
	}

	/** Answers request p with 200 and the text result (text/plain; charset=UTF-8). */
	public void sendResponseSession(SIPpacket p, Object reason, String result) throws Exception {
		sendResponse(p, 200, result);
	}

	protected void sendResponse(SIPpacket p, int code, String text) throws Exception {
		if (p == null || bResponded)
			return;
		bResponded = true;
		Content c = text == null ? null
				: new Content("text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		SIPpacket res = client.composeResponsePacket(p, code, null, c);
		client.sendSipPacket(res, res.apResponsable != null ? res.apResponsable : p.apRemote);
	}

	/** Ends the command; an unanswered request gets 500 with the error (or an empty 200). */
	public void close(Exception e) {
		try {
			if (!bResponded && packet != null) {
				if (e != null)
					sendResponse(packet, 500, "failed. " + e);
				else
					sendResponse(packet, 200, "");
			}
		} catch (Exception e2) {
		}
		if (e != null && log != null) {
			try {
				log.println(e, loglevel, 4);
			} catch (Throwable t) {
			}
		}
	}
}
