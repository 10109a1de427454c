package com.galvetix.cti.logging.type5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galvetix.cti.logging.LoggingCalls;
import com.galvetix.pbx.PbxTestFixture;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The RADIUS accounting call-logging plugin (type5): a start record when a leg starts talking and
 * a stop record when it ends, sent to the accounting server of its settings (here this test's own
 * UDP socket, which checks each request as a RADIUS server does and answers it).
 */
public class LoggingPluginType5Test {

	@ClassRule
	public static PbxTestFixture pbx = new PbxTestFixture();

	static final int ACCT_PORT = 16813;
	static final byte[] SECRET = "testing123".getBytes(StandardCharsets.UTF_8);
	static DatagramSocket server;
	static Thread serverThread;
	/** Checked requests: attribute type -> values (vendor-specific ones as their text). */
	static final LinkedBlockingQueue<Map<Integer, List<String>>> requests = new LinkedBlockingQueue<>();
	static final List<String> errors = new ArrayList<String>();

	@BeforeClass
	public static void start() throws Exception {
		// Bound before the plugin gets its settings, so that the plugin's first request always
		// finds a listening socket.
		server = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), ACCT_PORT));
		serverThread = new Thread(LoggingPluginType5Test::serve, "radius-acct-test");
		// A daemon thread, so a receive that is still blocked cannot keep the JVM alive after the
		// tests.
		serverThread.setDaemon(true);
		serverThread.start();
		LoggingCalls.start(pbx, "com.galvetix.cti.logging.type5.LoggingPluginType5",
				"cti.logging.type5.only_external", "false",
				"cti.logging.type5.radius.radiushost", "127.0.0.1",
				"cti.logging.type5.radius.acctport", String.valueOf(ACCT_PORT),
				"cti.logging.type5.radius.sharedsecret", new String(SECRET, StandardCharsets.UTF_8),
				"cti.logging.type5.radius.timeout.socket", "1000");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null)
			server.close();
		if (serverThread != null)
			serverThread.join(2000);
	}

	/**
	 * MD5 over the parts in order, as if they were one array: md5(a, b) equals the MD5 of a
	 * followed by b.
	 */
	static byte[] md5(byte[]... parts) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		for (byte[] p : parts)
			md.update(p);
		return md.digest();
	}

	/** Receives Accounting-Requests, checks code, length and authenticator, answers each. */
	static void serve() {
		byte[] buf = new byte[4096];
		while (!server.isClosed()) {
			try {
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				server.receive(dp);
				// A copy, because buf is reused by the next receive.
				byte[] p = Arrays.copyOf(dp.getData(), dp.getLength());
				// Octets 2-3 are the RADIUS length, big-endian: 0x00 0x5A gives 90.
				int len = ((p[2] & 0xff) << 8) | (p[3] & 0xff);
				// Code 4 is Accounting-Request, and the length field must cover exactly the
				// datagram.
				if (p[0] != 4 || len != p.length) {
					errors.add("code " + p[0] + " length " + len + "/" + p.length);
					continue;
				}
				byte[] auth = Arrays.copyOfRange(p, 4, 20);
				// The Request Authenticator is MD5 of the packet with its authenticator octets
				// (4-19) zeroed, followed by the shared secret.
				byte[] zeroed = p.clone();
				Arrays.fill(zeroed, 4, 20, (byte) 0);
				if (!Arrays.equals(auth, md5(zeroed, SECRET))) {
					errors.add("bad request authenticator");
					continue;
				}
				Map<Integer, List<String>> attrs = new HashMap<>();
				// Attributes start at octet 20 as type, length, value; the length counts its own
				// two header octets, so it is also the step to the next attribute.
				for (int i = 20; i + 2 <= len; i += p[i + 1] & 0xff) {
					int type = p[i] & 0xff, alen = p[i + 1] & 0xff;
					byte[] v = Arrays.copyOfRange(p, i + 2, i + alen);
					String s;
					// Vendor-Specific: the first 6 value octets are skipped and the rest is kept
					// as text. Types 40 (Acct-Status-Type) and 46 (Acct-Session-Time) are 32-bit
					// big-endian integers.
					if (type == 26) // vendor id (4), vendor type, vendor length, text
						s = new String(v, 6, v.length - 6, StandardCharsets.UTF_8);
					else if (type == 40 || type == 46)
						s = String.valueOf(((v[0] & 0xff) << 24) | ((v[1] & 0xff) << 16) | ((v[2] & 0xff) << 8) | (v[3] & 0xff));
					else
						s = new String(v, StandardCharsets.UTF_8);
					attrs.computeIfAbsent(type, k -> new ArrayList<String>()).add(s);
				}
				// Accounting-Response: same identifier, MD5(code id length request-auth secret)
				byte[] r = { 5, p[1], 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				System.arraycopy(auth, 0, r, 4, 16);
				System.arraycopy(md5(r, SECRET), 0, r, 4, 16);
				// Answered before being queued, so every request the test reads has had its reply.
				server.send(new DatagramPacket(r, r.length, dp.getSocketAddress()));
				requests.add(attrs);
			} catch (Exception e) {
				// close() in stopServer makes receive throw; that exception is expected and is not
				// recorded.
				if (!server.isClosed())
					errors.add(e.toString());
			}
		}
	}

	/** The next checked request, or fails after a bounded wait. */
	static Map<Integer, List<String>> next() throws Exception {
		// Bounded wait, so a plugin that sends nothing fails the test with the collected errors
		// instead of hanging.
		Map<Integer, List<String>> r = requests.poll(5, TimeUnit.SECONDS);
		assertNotNull("no accounting request came; errors: " + errors, r);
		return r;
	}

	/**
	 * Throws NullPointerException when one of attributes 40, 1, 31 or 30 is absent.
	 */
	static String summary(Map<Integer, List<String>> a) {
		// Acct-Status-Type, User-Name, Calling-Station-Id, Called-Station-Id
		return a.get(40).get(0) + "," + a.get(1).get(0) + "," + a.get(31).get(0) + "," + a.get(30).get(0);
	}

	@Test
	public void answeredCallSendsStartAndStopPerLeg() throws Exception {
		LoggingCalls.answeredCall(1200);
		// Sorted and de-duplicated, so the order in which the two legs' records arrive does not
		// matter.
		TreeSet<String> got = new TreeSet<String>();
		String session = null;
		// Four requests: a Start and a Stop for each of the two legs.
		for (int i = 0; i < 4; i++) {
			Map<Integer, List<String>> a = next();
			got.add(summary(a));
			if (session == null)
				session = a.get(44).get(0);
			assertEquals("one Acct-Session-Id for the call", session, a.get(44).get(0));
			// Only Stop records (status 2) carry Acct-Session-Time, in seconds.
			if ("2".equals(a.get(40).get(0)))
				assertEquals("Acct-Session-Time", "2", a.get(46).get(0));
			assertEquals(true, a.get(26).contains("src-number-in=201"));
		}
		// 1 = Start, 2 = Stop
		assertArrayEquals(new String[] { "1,201,201,202", "1,202,201,202", "2,201,201,202", "2,202,201,202" },
				got.toArray(new String[0]));
		// each request was answered with its identifier and a valid authenticator: none is sent again
		assertNull(requests.poll(1500, TimeUnit.MILLISECONDS));
		// Any malformed request, bad authenticator or server exception lands here.
		assertEquals("[]", errors.toString());
	}
}
