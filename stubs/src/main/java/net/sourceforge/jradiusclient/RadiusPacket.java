/* Stand-in for net.sourceforge.jradiusclient (JRadiusClient, not served by Maven Central): a
 * RADIUS packet, its code (4 = Accounting-Request, 5 = Accounting-Response, RFC 2866) and its
 * attributes in the order they were set. */
package net.sourceforge.jradiusclient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class RadiusPacket {
	public static final int ACCOUNTING_REQUEST = 4;
	public static final int ACCOUNTING_RESPONSE = 5;

	private final int packetType;
	private final List<RadiusAttribute> attributes = new ArrayList<RadiusAttribute>();

	public RadiusPacket(int packetType) {
		if (packetType < 1 || packetType > 255) {
			throw new IllegalArgumentException("RADIUS code out of range: " + packetType);
		}
		this.packetType = packetType;
	}

	public int getPacketType() {
		return packetType;
	}

	/** Adds an attribute; attributes of the same type may repeat (e.g. Vendor-Specific). */
	public synchronized void setAttribute(RadiusAttribute attribute) {
		if (attribute == null) {
			throw new IllegalArgumentException("null attribute");
		}
		attributes.add(attribute);
	}

	public synchronized List<RadiusAttribute> getAttributes() {
		return new ArrayList<RadiusAttribute>(attributes);
	}

	/** First attribute of the given type, or null. */
	public synchronized RadiusAttribute getAttribute(int type) {
		for (RadiusAttribute a : attributes) {
			if (a.getType() == type) {
				return a;
			}
		}
		return null;
	}

	/** The attributes as sent, one after the other. */
	public synchronized byte[] getAttributeBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (RadiusAttribute a : attributes) {
			byte[] b = a.getBytes();
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}
}
