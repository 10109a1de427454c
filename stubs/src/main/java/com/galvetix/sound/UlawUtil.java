/* Stand-in for the maker's com.galvetix.sound library (not served by any registry): G.711 µ-law
 * coding (ITU-T G.711, bias 0x84, clip 32635) between 8-bit µ-law and 16-bit linear PCM. */
package com.galvetix.sound;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UlawUtil {

	private static final int BIAS = 0x84;
	private static final int CLIP = 32635;

	/** The µ-law byte of a 16-bit sample. */
	public static byte linearToUlaw(int sample) {
		int sign = (sample >> 8) & 0x80;
		if (sign != 0) sample = -sample;
		if (sample > CLIP) sample = CLIP;
		sample += BIAS;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
		int mantissa = (sample >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	/** The 16-bit sample of a µ-law byte. */
	public static short ulawToLinear(byte u) {
		int x = ~u & 0xff;
		int sign = x & 0x80, exponent = (x >> 4) & 7, mantissa = x & 0x0f;
		int sample = (((mantissa << 3) + BIAS) << exponent) - BIAS;
		return (short) (sign != 0 ? -sample : sample);
	}

	/** Reads µ-law bytes from the stream it wraps and gives 16-bit little-endian PCM. */
	public static class Pcm16InputStream extends FilterInputStream {

		private int pending = -1;

		public Pcm16InputStream(InputStream in) {
			super(in);
		}

		public int read() throws IOException {
			if (pending >= 0) {
				int b = pending;
				pending = -1;
				return b;
			}
			int u = in.read();
			if (u < 0) return -1;
			short s = ulawToLinear((byte) u);
			pending = (s >> 8) & 0xff;
			return s & 0xff;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) return 0;
			int n = 0;
			if (pending >= 0) {
				b[off + n++] = (byte) pending;
				pending = -1;
			}
			int want = (len - n) / 2;
			if (want == 0) {
				if (n > 0) return n;
				int c = read();
				if (c < 0) return -1;
				b[off] = (byte) c;
				return 1;
			}
			byte[] u = new byte[want];
			int got = in.read(u, 0, want);
			if (got < 0) return n > 0 ? n : -1;
			for (int i = 0; i < got; i++) {
				short s = ulawToLinear(u[i]);
				b[off + n++] = (byte) s;
				b[off + n++] = (byte) (s >> 8);
			}
			return n;
		}

		public long skip(long n) throws IOException {
			long k = 0;
			while (k < n && read() >= 0) k++;
			return k;
		}

		public int available() throws IOException {
			return in.available() * 2 + (pending >= 0 ? 1 : 0);
		}

		public boolean markSupported() {
			return false;
		}
	}
}
