/* Stand-in for net.sourceforge.jradiusclient (JRadiusClient, not served by Maven Central): a
 * RADIUS accounting client over UDP (RFC 2866). It sends an Accounting-Request with the Request
 * Authenticator made from the shared secret, waits for the Accounting-Response with the same
 * identifier, checks its Response Authenticator and resends on timeout. */
package net.sourceforge.jradiusclient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import net.sourceforge.jradiusclient.exception.RadiusException;

public class RadiusClient {
	public static final int HEADER_LENGTH = 20;
	public static final int MAX_PACKET_LENGTH = 4096;

	private final InetAddress host;
	private final int authPort;
	private final int acctPort;
	private final byte[] secret;
	private final int timeout;
	private final DatagramSocket socket;
	private int identifier = (int) (System.nanoTime() & 0xff);

	/**
	 * @param hostname RADIUS server
	 * @param authPort authentication port (1812)
	 * @param acctPort accounting port (1813)
	 * @param sharedSecret secret shared with the server
	 * @param sockTimeout time to wait for each answer, in milliseconds
	 */
	public RadiusClient(String hostname, int authPort, int acctPort, String sharedSecret, int sockTimeout)
			throws RadiusException {
		if (sharedSecret == null || sharedSecret.length() == 0) {
			throw new RadiusException("RADIUS shared secret is empty");
		}
		try {
			this.host = InetAddress.getByName(hostname);
		} catch (UnknownHostException e) {
			throw new RadiusException("Unknown RADIUS host: " + hostname, e);
		}
		this.authPort = authPort;
		this.acctPort = acctPort;
		this.secret = sharedSecret.getBytes(StandardCharsets.UTF_8);
		this.timeout = sockTimeout > 0 ? sockTimeout : 3000;
		try {
			this.socket = new DatagramSocket();
			this.socket.setSoTimeout(this.timeout);
		} catch (SocketException e) {
			throw new RadiusException("Cannot open a UDP socket: " + e.getMessage(), e);
		}
	}

	public int getLocalPort() {
		return socket.getLocalPort();
	}

	public int getAuthPort() {
		return authPort;
	}

	public int getAcctPort() {
		return acctPort;
	}

	public void closeSocket() {
		socket.close();
	}

	/**
	 * Sends an Accounting-Request and returns the server's Accounting-Response.
	 *
	 * @param request packet of code 4
	 * @param retries number of times the request is sent before giving up (at least once)
	 */
	public synchronized RadiusPacket account(RadiusPacket request, int retries) throws RadiusException {
		if (request.getPacketType() != RadiusPacket.ACCOUNTING_REQUEST) {
			throw new RadiusException("Not an Accounting-Request: code " + request.getPacketType());
		}
		byte[] attrs = request.getAttributeBytes();
		int length = HEADER_LENGTH + attrs.length;
		if (length > MAX_PACKET_LENGTH) {
			throw new RadiusException("RADIUS packet too long: " + length);
		}
		int id = identifier;
		identifier = (identifier + 1) & 0xff;

		byte[] packet = new byte[length];
		packet[0] = (byte) RadiusPacket.ACCOUNTING_REQUEST;
		packet[1] = (byte) id;
		packet[2] = (byte) (length >> 8);
		packet[3] = (byte) length;
		System.arraycopy(attrs, 0, packet, HEADER_LENGTH, attrs.length);
		// Request Authenticator = MD5(Code + Identifier + Length + 16 zero octets + Attributes + Secret)
		byte[] requestAuth = md5(packet, secret);
		System.arraycopy(requestAuth, 0, packet, 4, 16);

		int tries = retries < 1 ? 1 : retries;
		byte[] buf = new byte[MAX_PACKET_LENGTH];
		for (int i = 0; i < tries; i++) {
			try {
				socket.send(new DatagramPacket(packet, length, host, acctPort));
				long end = System.currentTimeMillis() + timeout;
				while (true) {
					long left = end - System.currentTimeMillis();
					if (left <= 0) {
						break;
					}
					socket.setSoTimeout((int) left);
					DatagramPacket dp = new DatagramPacket(buf, buf.length);
					socket.receive(dp);
					RadiusPacket response = checkResponse(dp, id, requestAuth);
					if (response != null) {
						return response;
					}
				}
			} catch (SocketTimeoutException e) {
				// no answer in time: send again
			} catch (IOException e) {
				throw new RadiusException("RADIUS accounting failed: " + e.getMessage(), e);
			}
		}
		throw new RadiusException("No accounting response from " + host.getHostAddress() + ":" + acctPort
				+ " after " + tries + " tries");
	}

	/** The answer as a packet, or null when it is not ours or not valid (silently dropped). */
	private RadiusPacket checkResponse(DatagramPacket dp, int id, byte[] requestAuth) {
		if (!dp.getAddress().equals(host) || dp.getPort() != acctPort) {
			return null;
		}
		byte[] b = dp.getData();
		int n = dp.getLength();
		if (n < HEADER_LENGTH) {
			return null;
		}
		int length = ((b[2] & 0xff) << 8) | (b[3] & 0xff);
		if ((b[1] & 0xff) != id || length < HEADER_LENGTH || length > n) {
			return null;
		}
		byte[] resp = Arrays.copyOf(b, length);
		byte[] respAuth = Arrays.copyOfRange(resp, 4, 20);
		// Response Authenticator = MD5(Code + Identifier + Length + Request Authenticator + Attributes + Secret)
		System.arraycopy(requestAuth, 0, resp, 4, 16);
		if (!MessageDigest.isEqual(respAuth, md5(resp, secret))) {
			return null;
		}
		RadiusPacket response = new RadiusPacket(resp[0] & 0xff);
		int p = HEADER_LENGTH;
		while (p + 2 <= length) {
			int alen = resp[p + 1] & 0xff;
			if (alen < 2 || p + alen > length) {
				return null;
			}
			response.setAttribute(new RadiusAttribute(resp[p] & 0xff, Arrays.copyOfRange(resp, p + 2, p + alen)));
			p += alen;
		}
		if (response.getPacketType() != RadiusPacket.ACCOUNTING_RESPONSE) {
			return null;
		}
		return response;
	}

	private static byte[] md5(byte[] a, byte[] b) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(a);
			md.update(b);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
