package com.galvetix.pbxadmin.misc;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.galvetix.net.AddrPort;
import com.galvetix.net.content.text.Plain;
import com.galvetix.net.sip.ua.management.ManagementClient;
import com.galvetix.pbxadmin.AdminTestServer;
import com.galvetix.pbxadmin.AdminTestServer.Page;

/**
 * Shared fixture of the admin job tests (packages command, gw, management, misc) around
 * {@link AdminTestServer}: back to the start's licence, a PBX peer on a UDP socket that answers
 * the admin's management commands, management commands sent to the admin as the PBX sends them.
 * Ports of its own sockets: 19500-19999 on 127.0.0.1.
 */
public class AdminJobs {
	/**
	 * Kept apart from the ports of the server under test.
	 */
	static final int FIRST_PORT = 19500, LAST_PORT = 19999;
	private static final AdminTestServer.PortRange PORTS = new AdminTestServer.PortRange(FIRST_PORT, LAST_PORT);

	/** A port of this range free for TCP and UDP on 127.0.0.1, none handed out twice. */
	public static int freePort() throws IOException {
		return PORTS.free();
	}

	/** Back to the licence the start made (unlicensed), flags recomputed. */
	public static void unlicense(AdminTestServer s) throws Exception {
		s.license(0);
		// The lic object only supplies the deployed class loader. initLicense then runs on the
		// deployed UserManager class, not on a class of the test's loader.
		Object lic = s.get("com.galvetix.pbx.common.UserManager", "lic");
		lic.getClass().getClassLoader().loadClass("com.galvetix.pbx.common.UserManager").getMethod("initLicense").invoke(null);
	}

	/**
	 * The fields a browser sends with the n-th form of a page (inputs, checked boxes, selected
	 * options, text areas; no buttons) as name, value, name, value ..., with the given values
	 * (name, value ...) put in place of, or after, the page's.
	 */
	public static String[] form(Page p, int n, String... values) {
		// find() runs n + 1 times, so n = 0 is the first form.
		Matcher fm = Pattern.compile("(?is)<form\\b.*?</form>").matcher(p.body);
		for (int i = 0; i <= n; i++)
			if (!fm.find()) throw new IllegalStateException("no form " + n + ": " + p);
		String form = fm.group();
		List<String> f = new ArrayList<>();
		Matcher m = Pattern.compile("(?is)<input\\b[^>]*>|<select\\b.*?</select>|<textarea\\b.*?</textarea>").matcher(form);
		while (m.find()) {
			String tag = m.group();
			String name = attr(tag, "name");
			if (name == null) continue;
			String value;
			if (tag.regionMatches(true, 0, "<select", 0, 7)) {
				// The first option is the default, and every later option marked selected replaces
				// it, so the last selected one wins. A value attribute wins over the option's
				// text.
				Matcher o = Pattern.compile("(?is)<option\\b([^>]*)>([^<]*)").matcher(tag);
				value = null;
				while (o.find())
					if (value == null || o.group(1).matches("(?is).*\\bselected\\b.*")) {
						value = attr(o.group(), "value");
						if (value == null) value = unescape(o.group(2).trim());
					}
				// A select without options sends nothing.
				if (value == null) continue;
			} else if (tag.regionMatches(true, 0, "<textarea", 0, 9)) {
				// The text between the tag's first '>' and its last closing tag.
				value = unescape(tag.substring(tag.indexOf('>') + 1, tag.toLowerCase().lastIndexOf("</textarea")));
			} else {
				// String.valueOf(null) is "null", so an input without a type is sent like a text
				// field.
				String type = String.valueOf(attr(tag, "type")).toLowerCase();
				if (type.matches("submit|button|file|image|reset") || tag.matches("(?is).*\\sdisabled\\b.*")) continue;
				if (type.matches("checkbox|radio") && !tag.matches("(?is).*\\schecked\\b.*")) continue;
				value = attr(tag, "value");
				// A checked box or radio without a value sends "on", as browsers do.
				if (value == null) value = type.matches("checkbox|radio") ? "on" : "";
			}
			f.add(name);
			f.add(value == null ? "" : value);
		}
		// An odd trailing name without a value is ignored.
		for (int i = 0; i + 1 < values.length; i += 2) {
			int at = 0;
			while (at < f.size() && !f.get(at).equals(values[i])) at += 2;
			if (at < f.size()) f.set(at + 1, values[i + 1]);
			else {
				f.add(values[i]);
				f.add(values[i + 1]);
			}
		}
		return f.toArray(new String[0]);
	}

	static String attr(String tag, String name) {
		// Matches only double-quoted attributes. name is used as part of the regex.
		Matcher m = Pattern.compile("(?is)\\s" + name + "=\"([^\"]*)\"").matcher(tag);
		return m.find() ? unescape(m.group(1)) : null;
	}

	static String unescape(String s) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** A static field of the deployed program, also a non-public one. */
	public static Object field(AdminTestServer s, String className, String name) throws Exception {
		Field f = s.loader().loadClass(className).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** A management command to the admin's management port, as the PBX sends it; the answer's text. */
	public static String toAdmin(AdminTestServer s, String command, String option, String body) throws Exception {
		// The port as the deployed program holds it.
		int port = (Integer) s.get("com.galvetix.sipadmin.SipAdminBase", "MANAGE_PORT");
		Plain content = null;
		if (body != null) {
			content = new Plain();
			content.setData(body, "UTF-8");
		}
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			socket.setSoTimeout(5000);
			return ManagementClient.invokeManagementPacket(socket, new AddrPort("127.0.0.1", port), command, option,
					content, true);
		}
	}

	/**
	 * A PBX (or media server) process as the admin sees it: its management port is a UDP socket of
	 * the test that keeps each MANAGEMENT request (command, Param, body) and answers 200 with
	 * {@link #answer}. attach() marks the process running at that port in the deployed admin.
	 */
	public static class PbxPeer implements Closeable {
		public final DatagramSocket socket;
		public final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
		public volatile String answer = "succeeded";
		private final Thread thread;
		private Object info;

		public PbxPeer() throws IOException {
			// freePort never hands out a port twice, so peers of one run do not collide.
			socket = new DatagramSocket(freePort(), InetAddress.getByName("127.0.0.1"));
			thread = new Thread(this::serve, "pbx-peer");
			// A daemon thread, so a peer left unclosed does not keep the JVM alive.
			thread.setDaemon(true);
			thread.start();
		}

		/** Marks process (field "piPbx" or "piVm" of PbxAdminBase) running at this peer's port. */
		public PbxPeer attach(AdminTestServer s, String process) throws Exception {
			info = field(s, "com.galvetix.pbxadmin.PbxAdminBase", process);
			info.getClass().getField("accessport").setInt(info, socket.getLocalPort());
			info.getClass().getField("bRunning").setBoolean(info, true);
			return this;
		}

		/** The next request received within 10 s: {command, param, body}; null when none came. */
		public String[] next() throws InterruptedException {
			return received.poll(10, TimeUnit.SECONDS);
		}

		void serve() {
			byte[] buf = new byte[65536];
			while (!socket.isClosed()) {
				try {
					DatagramPacket dp = new DatagramPacket(buf, buf.length);
					socket.receive(dp);
					String text = new String(dp.getData(), 0, dp.getLength(), StandardCharsets.UTF_8);
					int end = text.indexOf("\r\n\r\n");
					String head = end < 0 ? text : text.substring(0, end);
					String body = end < 0 ? "" : text.substring(end + 4);
					String[] lines = head.split("\r\n");
					String uri = lines[0].split(" ")[1];
					String command = uri.substring(4, uri.indexOf('@'));
					String param = "";
					StringBuilder res = new StringBuilder("SIP/2.0 200 OK\r\n");
					for (String l : lines) {
						int i = l.indexOf(':');
						if (i < 0) continue;
						String name = l.substring(0, i).trim().toLowerCase();
						if (name.equals("param")) param = l.substring(i + 1).trim();
						// Copies the dialog headers, long and short forms, so the client can match
						// the answer to its request.
						if (name.matches("via|v|from|f|to|t|call-id|i|cseq")) res.append(l).append("\r\n");
					}
					// The request is queued before the answer is sent. Once the sender has its
					// answer, next() already finds the request.
					received.add(new String[] {command, param, body});
					byte[] a = answer.getBytes(StandardCharsets.UTF_8);
					res.append("Content-Type: text/plain; charset=UTF-8\r\nContent-Length: ").append(a.length).append("\r\n\r\n");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(res.toString().getBytes(StandardCharsets.UTF_8));
					out.write(a);
					socket.send(new DatagramPacket(out.toByteArray(), out.size(), dp.getSocketAddress()));
				} catch (SocketException e) {
					// close() makes receive() throw SocketException, which ends this thread.
					return;
				} catch (Exception e) {
					// not a request: ignored
				}
			}
		}

		/** Marks the process stopped again and closes the socket. */
		@Override
		public void close() {
			try {
				// Marked stopped before the socket closes.
				if (info != null) info.getClass().getField("bRunning").setBoolean(info, false);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			socket.close();
			try {
				// Waits at most 2 s for the thread.
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
