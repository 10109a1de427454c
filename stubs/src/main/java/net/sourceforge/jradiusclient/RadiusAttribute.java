/* Stand-in for net.sourceforge.jradiusclient (JRadiusClient, not served by Maven Central): one
 * RADIUS attribute (RFC 2865 section 5: type, length, value of at most 253 octets). */
package net.sourceforge.jradiusclient;

public class RadiusAttribute {
	private final int type;
	private final byte[] value;

	public RadiusAttribute(int type, byte[] value) {
		if (type < 1 || type > 255) {
			throw new IllegalArgumentException("RADIUS attribute type out of range: " + type);
		}
		if (value == null || value.length > 253) {
			throw new IllegalArgumentException("RADIUS attribute value must be 0 to 253 octets");
		}
		this.type = type;
		this.value = value.clone();
	}

	public int getType() {
		return type;
	}

	public byte[] getValue() {
		return value.clone();
	}

	/** The attribute as sent: type, length, value. */
	public byte[] getBytes() {
		byte[] b = new byte[value.length + 2];
		b[0] = (byte) type;
		b[1] = (byte) b.length;
		System.arraycopy(value, 0, b, 2, value.length);
		return b;
	}
}
