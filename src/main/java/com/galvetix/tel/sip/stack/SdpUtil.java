/*
 * Static helpers for SIP offer/answer handling that read and compare SDP bodies. They detect a
 * changed audio address or m line, read direction attributes, media addresses and the audio port,
 * and build payload type lists. Payload lists are plain byte or int arrays in which null or empty
 * means the default pair 0 and 101, so the comparison and merge helpers treat that pair specially.
 * Media description tables are walked by calling get(type, previous) until it returns null; the
 * table comparison, filtering and address-filling methods all share this cursor pattern.
 */
package com.galvetix.tel.sip.stack;

import com.galvetix.lite.IntList;
import com.galvetix.net.content.application.Sdp;
import com.galvetix.net.content.application.sdp.MediaDescription;
import com.galvetix.net.content.application.sdp.SdpDescription;
import com.galvetix.net.content.application.sdp.SdpTableMediaDescription;
import com.galvetix.util.StringUtil;

public class SdpUtil {
	/**
	 * Byte codes named after the SDP direction attributes, with -1 kept for an unset value.
	 */
	public static final byte NOT_INITIALIZED = -1;
	public static final byte SENDRECV = 0;
	public static final byte SENDONLY = 1;
	public static final byte RECVONLY = 2;
	public static final byte INACTIVE = 3;

	public static boolean SEND_RECV_ON = true;
	public static boolean SESSION_C = true;
	public static boolean MEDIA_C = false;
	// PCMU, telephone-event
	public static byte[] defaultPayloadTypeArray = new byte[] {0, 101,
	};
	// G.729, iLBC, PCMU, PCMA
	public static byte[] acceptablePayloadArray = new byte[] {
			18, PayloadInfo.
			PAYLOADTYPE_ILBC, 0,
			8};
	public static boolean USE_RECVONLY_WHEN_INACTIVE = false;

	public static final int[] intEmptyArray = new int[0];
	/**
	 * Single-entry payload arrays that toPayloadArray returns as shared instances, so callers must
	 * not modify them.
	 */
	public static final byte[] ILBC = {PayloadInfo.PAYLOADTYPE_ILBC};
	public static final byte[] PCMU = {0};
	public static final byte[] PCMA = {8};
	public static final byte[] G729 = {18};

	/**
	 * true if the audio connection address or the audio m line differs.
	 * @param sdp lhs
	 * @param sdp1 rhs
	 * @return boolean
	 */

	public static boolean needsChangeSdp(Sdp sdp, Sdp sdp1) {
		// A missing piece on sdp reports a change, while a missing piece on sdp1 reports none, so
		// the two arguments are not interchangeable.
		if (sdp == null)
			return true;
		if (sdp == sdp1)
			return false;

		//take shared session desc
		SdpDescription desc_session = sdp.takeSessionDesc();
		if (desc_session == null)
			return true;
		SdpDescription desc_session1 = sdp1.takeSessionDesc();
		if (desc_session1 == null)
			return false;

		//take shared media desc
		SdpDescription desc_audio = sdp.takeMediaDesc("audio");
		if (desc_audio == null)
			return true;
		SdpDescription desc_audio1 = sdp1.takeMediaDesc("audio");
		if (desc_audio1 == null)
			return false;

		//get c parameter
		String sdp_c = desc_audio.getValue('c');
		if (sdp_c == null)
			sdp_c = desc_session.getValue('c');
		if (sdp_c == null)
			return true;

		//get c1 parameter
		String sdp1_c = desc_audio1.getValue('c');
		if (sdp1_c == null)
			sdp1_c = desc_session1.getValue('c');
		if (sdp1_c == null)
			return false;

		// Whole c lines are compared as strings, so any textual difference counts as a change.
		if (!sdp_c.equals(sdp1_c))
			return true;

		//get m parameter
		String sdp_audio_m = desc_audio.getValue('m');
		String sdp_audio1_m = desc_audio1.getValue("m");

		//old m value is not found.
		if (sdp_audio1_m == null) {
			return false;
		}

		// Example: m=audio 4000 and m=audio 4002 lines with the same codecs differ by port alone
		// and return true; a null new m line against a present old one also returns true.
		if (sdp_audio1_m.equals(sdp_audio_m)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns true when either the named media section or the session section carries a=sendonly
	 * or a=inactive, so an inactive stream also yields true.
	 */
	public static boolean isSendOnly(Sdp sdp, String type) {

		//m=
		SdpDescription desc_media = sdp.takeMediaDesc(type);
		if (desc_media != null && desc_media.getValue("a=sendonly") != null)
			return true;
		if (desc_media != null && desc_media.getValue("a=inactive") != null)
			return true;

		//session
		SdpDescription desc_session = sdp.descSession;

		if (desc_session.getValue("a=sendonly") != null)
			return true;
		if (desc_session.getValue("a=inactive") != null)
			return true;

		return false;
	}

	/**
	 * Null or empty counts as default; otherwise at most two entries, each 0 or 101, are allowed,
	 * e.g. {101, 0} and {0, 0} pass while {0, 8} fails.
	 */
	public static boolean isDefaultPayload(int[] payload) {
		if (payload == null || payload.length == 0) {
			return true;
		}
		if (payload.length > 2) {
			return false;
		}
		for (int i = 0; i < payload.length; i++) {
			if (payload[i] == 0) {
				continue;
			}
			if (payload[i] == 101) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * A null side matches any default list on the other side, and two default lists match
	 * regardless of order; otherwise the arrays must match element by element in order, so {0, 8}
	 * and {8, 0} differ.
	 */
	public static boolean isSamePayloads(int[] lhs, int[] rhs) {
		if (lhs == null) {
			return isDefaultPayload(rhs);
		} else if (rhs == null) {
			return isDefaultPayload(lhs);
		} else if (isDefaultPayload(lhs) && isDefaultPayload(rhs)) {
			return true;
		} else if (lhs.length != rhs.length) {
			return false;
		}

		for (int i = 0; i < lhs.length; i++) {
			if (lhs[i] != rhs[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Zero or negative values map to the shared PCMU array, and codecs without a shared array get
	 * a fresh single-element array.
	 */
	public static byte[] toPayloadArray(byte codec) {
		if (codec <= 0) {
			return PCMU;
		} else if (codec == PayloadInfo.PAYLOADTYPE_ILBC) {
			return ILBC;
		} else if (codec == 8) {
			return PCMA;
		} else {
			byte[] ret = new byte[1];
			ret[0] = codec;
			return ret;
		}
	}

	/**
	 * Returns the first lhs entry that also occurs in rhs, so lhs order sets the preference; null
	 * input yields 0 and no match yields -1. Example: lhs {18, 0} with rhs {0, 18} returns 18.
	 */
	public static byte getCommonPayload(byte[] lhs, byte[] rhs) {

		if (lhs == null || rhs == null) {
			return 0;
		}
		int i, j;
		for (i = 0; i < lhs.length; i++) {
			for (j = 0; j < rhs.length; j++) {
				if (lhs[i] == rhs[j]) {
					return lhs[i];
				}
			}
		}
		return -1;
	}

	/**
	 * Keeps lhs order and lhs duplicates; the break stops at the first match in rhs, so each lhs
	 * entry is added at most once.
	 */
	public static byte[] getCommonPayloads(byte[] lhs, byte[] rhs) {
		if (lhs == null || rhs == null) {
			return null;
		}

		IntList il = new IntList(Math.min(lhs.length, rhs.length));

		for (int i = 0; i < lhs.length; i++) {
			for (int j = 0; j < rhs.length; j++) {
				if (lhs[i] == rhs[j]) {
					il.addInt(lhs[i]);
					break;
				}
			}
		}

		return il.toByteArray();
	}

	/**
	 * Keeps u0 entries that also appear in u1 and u2, in u0 order. Example: u0 {0, 8, 18}, u1 {18,
	 * 0}, u2 {0} gives {0}, because 8 is not in u1 and 18 is not in u2.
	 */
	public static int[] getCommonPayloads(int[] u0, int[] u1, int[] u2) {
		if (u0 == null || u1 == null || u2 == null) {
			return null;
		}

		IntList il = new IntList(Math.min(u0.length, Math.min(u1.length, u2.length)));

		for (int i = 0; i < u0.length; i++) {
			for (int j = 0; j < u1.length; j++) {
				if (u0[i] == u1[j]) {
					for (int k = 0; k < u2.length; k++) {
						if (u1[j] == u2[k]) {
							il.addInt(u1[j]);
							break;
						}
					}
					break;
				}
			}
		}

		return il.toIntArray();
	}

	/**
	 * Returns the shared default array itself for null or empty input.
	 */
	public static byte[] toPayloadTypeTable(byte[] payloads) {
		if (payloads == null || payloads.length == 0) {
			return defaultPayloadTypeArray;
		} else {
			return payloads;
		}
	}

	/**
	 * Entries are compared by index with equals, so the same lines in another order count as
	 * different.
	 */
	private static boolean equalsMediaDesc(SdpDescription media0, SdpDescription media1) {
		if (media0 == null) {
			return media1 == null;
		} else if (media1 == null) {
			return false;
		}
		if (media0.size() != media1.size()) {
			return false;
		} else if (media0 == media1) {
			return true;
		}
		for (int i = media0.size() - 1; i >= 0; i--) {
			if (!(media0.get(i)).equals(media1.get(i))) {
				return false;
			}
		}
		if (Dump.DEBUG)
			Dump.out.debug("SdpUtil.equalsMediaDesc() no update! ");
		return true;
	}

	/**
	 * Steps both tables in lockstep through entries of the given type. The loop ends only when
	 * both cursors reach null together, because equalsMediaDesc fails when just one is null, so
	 * differing counts of that type yield false.
	 */
	public static boolean equalsMediaDescTable(SdpTableMediaDescription table0,
											   SdpTableMediaDescription table1,
											   String type) {
		if (table0 == null) {
			return table1 == null;
		} else if (table1 == null) {
			return false;
		} else if (table0 == table1) {
			return true;
		}

		MediaDescription media0, media1;

		media0 = media1 = null;

		while (true) {
			media0 = table0.get(type, media0);
			media1 = table1.get(type, media1);
			if (!equalsMediaDesc(media0, media1))
				return false;
			if (media0 == null)
				break;
		}
		if (Dump.DEBUG)
			Dump.out.debug("SdpUtil.equalsMediaDesc() no update! ");
		return true;
	}

	/**
	 * Returns null rather than an empty table when no entry of the type exists.
	 */
	public static SdpTableMediaDescription pickupMediaType(SdpTableMediaDescription all, String type) {
		SdpTableMediaDescription table = new SdpTableMediaDescription();
		MediaDescription media = null;
		while (true) {
			media = all.get(type, media);
			if (media == null) {
				if (table.size() == 0)
					return null;
				else
					return table;
			}
			table.add(media);
		}
	}

	/**
	 * Appends 0 and then 101 after the table's own entries when they are absent, e.g. {18} becomes
	 * {18, 0, 101} while {0, 101, 8} keeps its content. Null returns the shared default array.
	 */
	public static byte[] addDefaultPayloadTypeTable(byte[] table) {
		if (table == null) {
			return defaultPayloadTypeArray;
		}
		IntList il = new IntList(table.length + 2);

		int pcmu = 0;
		int tel = 0;

		for (int i = 0; i < table.length; i++) {
			il.addInt(table[i]);
			if (table[i] == 0)
				pcmu = 1;
			if (table[i] == 101)
				tel = 1;
		}

		if (pcmu == 0) {
			il.addInt(0);
		}
		if (tel == 0) {
			il.addInt(101);
		}
		return il.toByteArray();
	}

	/**
	 * Looks in order at the media c line, the media o line, the session c line and the session o
	 * line, and returns the last space-separated token of the first one found.
	 */
	public static String getMediaAddr(Sdp sdp, String type) {
		SdpDescription desc = sdp.takeMediaDesc(type);

		String c = null;
		if (desc != null) {
			c = desc.getValue('c');
			if (c == null) {
				c = desc.getValue('o');
			}
		}

		if (c == null) {
			desc = sdp.takeSessionDesc();
			if (desc == null) {
				return null;
			}

			c = desc.getValue('c');
			if (c == null) {
				c = desc.getValue('o');
				if (c == null)
					return null;
			}
		}

		// lastIndexOf gives -1 when there is no space, so the whole value is kept.
		int pos = c.lastIndexOf(' ');
		c = c.substring(pos + 1);
		return c;
	}

	/**
	 * Strips k and a=encryption: lines, then only when the description has neither c nor o copies
	 * the last token of the session c (or o) line into a new c=IN IP4 line. A description with its
	 * own o line is left without a c line.
	 */
	private static void addMediaAddrAndRemoveK(Sdp sdp, SdpDescription desc) {
		desc.removeValue('k');
		desc.removeValue("a=encryption:");

		String c = desc.getValue('c');
		if (c == null) {
			c = desc.getValue('o');
			if (c == null) {
				SdpDescription sessiondesc = sdp.takeSessionDesc();
				if (sessiondesc == null) {
					return;
				}
				c = sessiondesc.getValue('c');
				if (c == null) {
					c = sessiondesc.getValue('o');
					if (c == null) {
						return;
					}
				}

				int pos = c.lastIndexOf(' ');
				c = c.substring(pos + 1);
				c = "c=IN IP4 " + c;

				desc.addValue('c', c);
			}
		}
	}

	/**
	 * Applies the private overload to every entry of the type, modifying the table's descriptions
	 * in place.
	 */
	public static void addMediaAddrAndRemoveK(Sdp sdp,
											  SdpTableMediaDescription table,
											  String type) {
		MediaDescription media = null;
		while (true) {
			media = table.get(type, media);
			if (media == null)
				return;

			addMediaAddrAndRemoveK(sdp, media);
		}
	}

	/**
	 * Parses the second space-separated field of the first audio m line, e.g. m=audio 49170
	 * RTP/AVP 0 gives 49170. A missing audio section or m line returns -1, and a parse failure is
	 * logged and also returns -1.
	 */
	public static int getAudioMediaPort(Sdp sdp) {
		MediaDescription audio = sdp.takeMediaDesc().
				get("audio", null);
		if (audio == null) {
			return -1;
		}

		String m = audio.getValue('m');
		if (m == null) {
			return -1;
		}

		try {
			int pos = m.indexOf(' ');
			pos++;
			return StringUtil.substrParseInt(m, pos,
					m.indexOf(' ', pos));
		} catch (Exception e) {
			Dump.out.error("", e);
			return -1;
		}
	}
}
