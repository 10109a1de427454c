/* Stand-in for the maker's com.galvetix.sound library (not served by any registry): WAV headers and
 * conversions between WAV files and the raw 8 kHz mono µ-law (.ul) files of the PBX. Reading WAV
 * uses javax.sound.sampled (PCM, µ-law, A-law); other rates and channel counts are mixed down to
 * mono and resampled linearly to 8 kHz. */
package com.galvetix.sound;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class SoundUtil {

	public static final int FORMAT_PCM = 1;
	public static final int FORMAT_ULAW = 7;

	private static void le32(OutputStream out, int v) throws IOException {
		out.write(v);
		out.write(v >> 8);
		out.write(v >> 16);
		out.write(v >> 24);
	}

	private static void le16(OutputStream out, int v) throws IOException {
		out.write(v);
		out.write(v >> 8);
	}

	/** Writes the 44-byte RIFF/WAVE header of a mono sound with dataLength bytes of data. */
	public static void toMonoWavHeader(int dataLength, int format, int sampleRate, int byteRate, int blockAlign,
			int bitsPerSample, OutputStream out) throws IOException {
		out.write(new byte[] { 'R', 'I', 'F', 'F' });
		le32(out, 36 + dataLength);
		out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
		le32(out, 16);
		le16(out, format);
		le16(out, 1);
		le32(out, sampleRate);
		le32(out, byteRate);
		le16(out, blockAlign);
		le16(out, bitsPerSample);
		out.write(new byte[] { 'd', 'a', 't', 'a' });
		le32(out, dataLength);
	}

	/** Writes the .ul file as a µ-law WAV stream (header and data). */
	public static void ulawFileToUlawWavStream(File ul, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(ul);
		try {
			toMonoWavHeader((int) ul.length(), FORMAT_ULAW, 8000, 8000, 1, 8, out);
			in.transferTo(out);
		} finally {
			in.close();
		}
	}

	/** Writes the .ul file as a 16-bit PCM WAV stream (header and data). */
	public static void ulawFileToPcm16WavStream(File ul, OutputStream out) throws IOException {
		InputStream in = new UlawUtil.Pcm16InputStream(new FileInputStream(ul));
		try {
			toMonoWavHeader((int) ul.length() * 2, FORMAT_PCM, 8000, 16000, 2, 16, out);
			in.transferTo(out);
		} finally {
			in.close();
		}
	}

	/** Makes the µ-law WAV file wav from the .ul file. */
	public static void ulawToUlawWav(File ul, File wav) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(wav));
		try {
			ulawFileToUlawWavStream(ul, out);
		} finally {
			out.close();
		}
	}

	/** Makes the .ul file (8 kHz mono µ-law) from a WAV file. */
	public static void wavToUlaw(File wav, File ul) throws IOException, UnsupportedAudioFileException {
		short[] pcm;
		float rate;
		try {
			AudioInputStream src = AudioSystem.getAudioInputStream(wav);
			AudioFormat f = src.getFormat();
			rate = f.getSampleRate();
			int ch = f.getChannels();
			AudioFormat want = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16, ch, 2 * ch, rate, false);
			AudioInputStream pcmIn = AudioSystem.getAudioInputStream(want, src);
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			try {
				pcmIn.transferTo(bo);
			} finally {
				pcmIn.close();
			}
			byte[] b = bo.toByteArray();
			int frames = b.length / (2 * ch);
			pcm = new short[frames];
			for (int i = 0; i < frames; i++) {
				int sum = 0;
				for (int c = 0; c < ch; c++) {
					int at = (i * ch + c) * 2;
					sum += (short) ((b[at] & 0xff) | (b[at + 1] << 8));
				}
				pcm[i] = (short) (sum / ch);
			}
		} catch (javax.sound.sampled.UnsupportedAudioFileException e) {
			throw new UnsupportedAudioFileException("not a readable WAV file: " + wav.getName(), e);
		} catch (IllegalArgumentException e) {
			throw new UnsupportedAudioFileException("cannot convert " + wav.getName() + ": " + e.getMessage(), e);
		}
		int n = rate == 8000f ? pcm.length : (int) ((long) pcm.length * 8000 / (long) rate);
		byte[] u = new byte[n];
		for (int i = 0; i < n; i++) {
			int s;
			if (rate == 8000f) {
				s = pcm[i];
			} else {
				double pos = i * rate / 8000.0;
				int k = (int) pos;
				double frac = pos - k;
				int a = pcm[Math.min(k, pcm.length - 1)], c = pcm[Math.min(k + 1, pcm.length - 1)];
				s = (int) Math.round(a + (c - a) * frac);
			}
			u[i] = UlawUtil.linearToUlaw(s);
		}
		OutputStream out = new FileOutputStream(ul);
		try {
			out.write(u);
		} finally {
			out.close();
		}
	}
}
