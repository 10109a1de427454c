package com.galvetix.pbxadmin.misc;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.io.OutputStream;
import java.net.URL;
import java.net.ServerSocket;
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
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbxadmin.AdminTestServer;
import com.galvetix.pbxadmin.AdminTestServer.Browser;
import com.galvetix.pbxadmin.AdminTestServer.Page;

/**
 * Shared fixture of the admin job tests (packages command, gw, management, misc) around
 * {@link AdminTestServer}: licences with option letters, a PBX peer on a UDP socket that answers
 * the admin's management commands, management commands sent to the admin as the PBX sends them.
 * Ports of its own sockets: 19500-19999 on 127.0.0.1.
 */
public class AdminJobs {
	static final int FIRST_PORT = 19500, LAST_PORT = 19999;
	private static int nextPort;

	/** A port of this range free for TCP and UDP on 127.0.0.1, none handed out twice. */
	public static synchronized int freePort() throws IOException {
		int range = LAST_PORT - FIRST_PORT + 1;
		if (nextPort == 0) nextPort = (int) (ProcessHandle.current().pid() % range);
		for (int i = 0; i < range; i++) {
			int p = FIRST_PORT + nextPort++ % range;
			try (ServerSocket s = new ServerSocket(p, 1, InetAddress.getByName("127.0.0.1"));
					DatagramSocket d = new DatagramSocket(p, InetAddress.getByName("127.0.0.1"))) {
				return p;
			} catch (IOException e) {
				// taken
			}
		}
		throw new IOException("no free port in " + FIRST_PORT + "-" + LAST_PORT);
	}

	/**
	 * Hands the deployed PBX a licensed test client with the given option letters (e.g. "h" gateway,
	 * "n" tenants, "j" IVR designer) and recomputes the licence flags as the start does.
	 */
	public static void license(AdminTestServer s, int users, String options) throws Exception {
		s.license(users);
		Object lic = s.get("com.galvetix.pbx.common.UserManager", "lic");
		ClassLoader deploy = lic.getClass().getSuperclass().getClassLoader();
		Class<?> c = new ChildLoader(deploy).loadClass(OptionLicensed.class.getName());
		s.set("com.galvetix.pbx.common.UserManager", "lic", c.getConstructor(int.class, String.class).newInstance(users, options));
		deploy.loadClass("com.galvetix.pbx.common.UserManager").getMethod("initLicense").invoke(null);
	}

	/** Back to the licence the start made (unlicensed), flags recomputed. */
	public static void unlicense(AdminTestServer s) throws Exception {
		s.license(0);
		Object lic = s.get("com.galvetix.pbx.common.UserManager", "lic");
		lic.getClass().getClassLoader().loadClass("com.galvetix.pbx.common.UserManager").getMethod("initLicense").invoke(null);
	}

	/** The licensed client with option letters; loaded below the deploy's class loader. */
	public static class OptionLicensed extends AdminTestServer.Licensed {
		final String options;

		public OptionLicensed(int users, String options) {
			super(users);
			this.options = options;
		}

		@Override
		public String getOptionCode() {
			return options;
		}
	}

	/** Defines OptionLicensed itself; everything else comes from the deploy. */
	static class ChildLoader extends ClassLoader {
		ChildLoader(ClassLoader parent) {
			super(parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.equals(OptionLicensed.class.getName())) return super.loadClass(name, resolve);
			synchronized (getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				if (c != null) return c;
				try (InputStream in = AdminJobs.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
					byte[] b = in.readAllBytes();
					return defineClass(name, b, 0, b.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		}
	}

	/** Logs the system administrator in (window "w1"); the licence must be in force. */
	public static Browser loginSa(AdminTestServer s) throws Exception {
		Browser b = s.new Browser();
		Page p = null;
		// the first licensed visit may show a one-time notice of the start instead
		for (int i = 0; i < 2 && (p == null || p.code != 302); i++)
			p = b.post("gate", "bean", "pbxadmin.web.PbxLogin", "_wn", "w1", "userid", "sa", "passwd",
					UserInfo.SA_DEFAULT_LOGIN_PASSWORD);
		if (p.code != 302) throw new IllegalStateException("login: " + p);
		return b;
	}

	/**
	 * The fields a browser sends with the n-th form of a page (inputs, checked boxes, selected
	 * options, text areas; no buttons) as name, value, name, value ..., with the given values
	 * (name, value ...) put in place of, or after, the page's.
	 */
	public static String[] form(Page p, int n, String... values) {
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
				Matcher o = Pattern.compile("(?is)<option\\b([^>]*)>([^<]*)").matcher(tag);
				value = null;
				while (o.find())
					if (value == null || o.group(1).matches("(?is).*\\bselected\\b.*")) {
						value = attr(o.group(), "value");
						if (value == null) value = unescape(o.group(2).trim());
					}
				if (value == null) continue;
			} else if (tag.regionMatches(true, 0, "<textarea", 0, 9)) {
				value = unescape(tag.substring(tag.indexOf('>') + 1, tag.toLowerCase().lastIndexOf("</textarea")));
			} else {
				String type = String.valueOf(attr(tag, "type")).toLowerCase();
				if (type.matches("submit|button|file|image|reset") || tag.matches("(?is).*\\sdisabled\\b.*")) continue;
				if (type.matches("checkbox|radio") && !tag.matches("(?is).*\\schecked\\b.*")) continue;
				value = attr(tag, "value");
				if (value == null) value = type.matches("checkbox|radio") ? "on" : "";
			}
			f.add(name);
			f.add(value == null ? "" : value);
		}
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
		Matcher m = Pattern.compile("(?is)\\s" + name + "=\"([^\"]*)\"").matcher(tag);
		return m.find() ? unescape(m.group(1)) : null;
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/** A multipart POST of form fields (name, value ...) and one file, in the browser's session. */
	public static Page upload(AdminTestServer s, Browser b, String file, String fileName, byte[] data, String... fields)
			throws Exception {
		Field cookie = Browser.class.getDeclaredField("cookie");
		cookie.setAccessible(true);
		String boundary = "----test" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < fields.length; i += 2)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
					+ fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(s.url("gate")).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		if (cookie.get(b) != null) c.setRequestProperty("Cookie", (String) cookie.get(b));
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		Page p = new Page();
		p.code = c.getResponseCode();
		p.location = c.getHeaderField("Location");
		try (InputStream in = p.code >= 400 ? c.getErrorStream() : c.getInputStream()) {
			p.body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return p;
	}

	/** A static field of the deployed program, also a non-public one. */
	public static Object field(AdminTestServer s, String className, String name) throws Exception {
		Object lic = s.get("com.galvetix.pbx.common.UserManager", "lic");
		Field f = lic.getClass().getClassLoader().loadClass(className).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The deploy's class loader. */
	public static ClassLoader loader(AdminTestServer s) throws Exception {
		return s.get("com.galvetix.pbx.common.UserManager", "lic").getClass().getClassLoader();
	}

	/** A management command to the admin's management port, as the PBX sends it; the answer's text. */
	public static String toAdmin(AdminTestServer s, String command, String option, String body) throws Exception {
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
			socket = new DatagramSocket(freePort(), InetAddress.getByName("127.0.0.1"));
			thread = new Thread(this::serve, "pbx-peer");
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
						if (name.matches("via|v|from|f|to|t|call-id|i|cseq")) res.append(l).append("\r\n");
					}
					received.add(new String[] {command, param, body});
					byte[] a = answer.getBytes(StandardCharsets.UTF_8);
					res.append("Content-Type: text/plain; charset=UTF-8\r\nContent-Length: ").append(a.length).append("\r\n\r\n");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					out.write(res.toString().getBytes(StandardCharsets.UTF_8));
					out.write(a);
					socket.send(new DatagramPacket(out.toByteArray(), out.size(), dp.getSocketAddress()));
				} catch (SocketException e) {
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
				if (info != null) info.getClass().getField("bRunning").setBoolean(info, false);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			socket.close();
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
