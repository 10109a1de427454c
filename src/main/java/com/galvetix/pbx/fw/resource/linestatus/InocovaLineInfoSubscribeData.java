/*
 * Builds the body of line-info NOTIFY messages: LINE_COUNT text lines, each shaped like
 * Lnn=user;s=status;c=color;m=name. makeVirtualResourceName, also reached through parseContent,
 * resolves the subscriber and passes its virtual resource map to toResourceStringArrayFrom. That
 * method fills the parallel resource arrays and the watcher-user arrays. makeContent and
 * makeUpdatesContent then walk those arrays, query route publishers, parked talkers, forwarding
 * settings and voicemail counts, and format one line per entry; keys with no entry get an
 * unavailable line. lastSentContent keeps the last body, suppresses unchanged output and backs
 * getCachedContent, while toExHeader separately builds the Alert-Info value for a ringing user.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.IntList;
import com.galvetix.net.content.application.Text;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.VoiceInfoManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.resource.PtnWatcher;
import com.galvetix.pbx.fw.resource.VmWatcher;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipTelephone;

import java.util.List;
import java.util.StringTokenizer;

public class InocovaLineInfoSubscribeData extends ResourceStatusSubscribeData
		implements SlaInterface, VmWatcher, PtnWatcher {

	public static String HEADER_VALUE_PAGE = "<inside/IRGV>";

	// sound file resource
	public static String SOUND_OUT_BROADCAST = "IR06";
	public static String SOUND_OUT_DIRECT = "IR04";
	public static String SOUND_IN_BROADCAST = "IR02";
	public static String SOUND_IN_DIRECT = "IR01";

	// delay passed to postSendNotifyCached
	public static int DELAY_CLEANUP = 300;

	// head for outside or inside
	public static String IRG_INSIDE = "IRG2";
	public static String IRG_OUTSIDE = "IRG1";

	/**
	 * resourceindex, resourcetype, vresourceindex and vresourcename are parallel arrays that
	 * toResourceStringArrayFrom sizes together; entry i maps key resourceindex[i] to part
	 * vresourceindex[i] of the resource named vresourcename[i].
	 */
	public byte[] resourceindex; // index of resource (from 0 to LINE_COUNT - 1)
	public byte[] resourcetype; // line, park, forward, sk or voicemail

	/**
	 * Zero-based part within the named resource; non-line entries are parsed with part 0, so they
	 * store -1 here.
	 */
	public short[] vresourceindex; // resource index for virtual resource group
	public String[] vresourcename; // virtual resource name

	/**
	 * Indexed like the resource arrays and set to null when no vm entry exists; an empty slot
	 * passes a null user name to the voicemail lookup.
	 */
	public String[] vmWatcherUser; // user name which get notified by voicemail
									// status

	public String[] fwWatcherUser; // user name which get notified by forwarding
									// status

	public static final int RESNUM_LEN = 2; // fixed length of resource index in
											// NOTIFY message

	public static final byte RTYPE_LINE = (byte) 0x0;
	public static final byte RTYPE_PARK = (byte) 0x1;
	public static final byte RTYPE_FW = (byte) 0x2;
	public static final byte RTYPE_SK = (byte) 0x3;
	public static final byte RTYPE_VM = (byte) 0x4;

	/**
	 * Number of leading characters stripped from a talker's user name when it starts with the
	 * reserve prefix followed by "line".
	 */
	public static int RLINE_PREFIX_LENGTH = 9;
	public static final String[] RPREFIX = { "line", "park", "fw", "sk", "vm" };

	public static String EVENT = "line-info";

	/**
	 * Body of the last built or cached NOTIFY; each new body is compared against it so unchanged
	 * content is not returned twice.
	 */
	private String lastSentContent = null;

	public boolean update; // if update, we need to call makeVirtualResourceName
							// again

	protected final String addrport;

	public static int LINE_COUNT = 24;

	public static char COLOR_NEW = 'r'; // RED
	public static char COLOR_SAVED = 'n'; // YELLOW

	/**
	 * targetuser and pbxuser are superclass fields; the subscriber is set as its own target.
	 */
	public InocovaLineInfoSubscribeData(String pbxUserName, String addrport) {
		super(pbxUserName);
		targetuser = pbxuser;
		this.addrport = addrport;
	}

	public String[] getVmWatcherUsers() {
		return vmWatcherUser;
	}

	public String[] getPtnWatcherUsers() {
		return fwWatcherUser;
	}

	public String getNotifyEventType() {
		return EVENT;
	}

	/**
	 * The index argument is ignored; one flag covers all resources.
	 */
	public void setUpdate(int index, boolean flag) {
		this.update = flag;
	}

	// /////////////////////////////////////////////////////////
	// **** implement resource info manager interfaces
	// /////////////////////////////////////////////////////////

	public int resourceCount() {
		// Requires makeVirtualResourceName to have run, since vresourcename is only assigned on
		// that path.
		return vresourcename.length;
	}

	public String getExHeaderName() {
		return "Alert-Info";
	}

	public String getVResourceName(int index) {
		return vresourcename[index];
	}

	public int getVResourceIndex(int index) {
		return vresourceindex[index];
	}

	public void parseContent() {
		this.makeVirtualResourceName();
	}

	/**
	 * Resolves pbxuser through the numbering plan to a room manager and user; if either lookup
	 * fails, every resource array is emptied and roomman is cleared, so makeContent_CallInfo emits
	 * only unavailable lines. update is set true on both paths.
	 */
	public void makeVirtualResourceName() {
		// virtual resource mapping
		TenantAndUser uu = FwService.getInstance().numbering.getUser(pbxuser);
		String usi;
		if (uu != null) {
			roomman = uu.roomman;
			usi = uu.user;
		} else {
			roomman = null;
			usi = null;
		}
		UserInfo ui = null;
		if (roomman != null) {
			ui = roomman.tm.getUserInfo(usi);
		}

		if (ui == null) {
			roomman = null;
			vPbxUser = null;

			vresourcename = EMPTY_STR_ARRAY;
			vresourceindex = EMPTY_SHORT_ARRAY;
			resourceindex = EMPTY_BYTE_ARRAY;
			resourcetype = EMPTY_BYTE_ARRAY;

			update = true;
		} else {
			// vPbxUser is the resolved user name that the line, park and forwarding formatters
			// compare against when choosing colors.
			vPbxUser = usi;
			InocovaLineInfoSubscribeData.toResourceStringArrayFrom(
					ui.getUserName(), this.pbxuser, ui.getVirtualResourceMap(),
					this);

			update = true;
		}
	}

	/**
	 * convert static configurated resource name to absolute resource
	 * name(without virtual group name) resolve configuration for every resource
	 * subscribe
	 */
	public String toExHeader(User user, ResourcePublisherInfo rpi,
			boolean sip_edlu, boolean isEnableRedirect, SipCallParam rscparam) {

		UserInfo ui = user.getUserInfo();
		String vres;
		// For route publishers the lookup key is the resource name plus the one-based part; for
		// example, index 0 of trunk gives trunk/1.
		if (rpi.route) {
			// convert resource name to resource index
			vres = ResourceMap.fromResource(ui.getUserName(), user.getPnumber(),
					ui.getVirtualResourceMap(), rpi.name + '/'
							+ (rpi.index + 1));
		} else {
			String us = user.getUser();
			if (rpi.name.equals(us)) {

				// When the publisher is the user itself and a pnumber is set, that number is used
				// directly, without a map lookup.
				if (user.pnumber != null) {
					vres = user.pnumber;
				} else {
					vres = ResourceMap.fromResource(ui.getUserName(),
							user.getPnumber(), ui.getVirtualResourceMap(),
							rpi.name);
				}
			} else {
				vres = ResourceMap.fromResource(ui.getUserName(),
						user.getPnumber(), ui.getVirtualResourceMap(),
						rpi.name);
			}
		}

		String soundfile;
		if (rscparam != null && rpi.route) { // outside call

			// check if call is broadcast or not
			String alert_type = user.getRoom().getParam("caller.alertinfo.type");
			// A room parameter equal to exactly "2" forces the broadcast branch even when sip_edlu
			// arrived false.
			if (alert_type != null && alert_type.length() == 1
					&& alert_type.charAt(0) == '2') {
				sip_edlu = true;
			}

			if (sip_edlu) { // broadcast

				String edluid = user.getRoom()
						.getParam("caller.alertinfo");
				if (edluid != null && edluid.length() != 0) {
					// The caller-supplied alert id is mapped first; a result starting with "!"
					// falls back to mapping SOUND_OUT_BROADCAST instead.
					soundfile = ResourceMap.fromResource(ui.getUserName(),
							user.getPnumber(), ui.getVirtualResourceMap(),
							edluid);

					// if not found (could start with "!")
					// use default edlu
					if (soundfile.startsWith("!")) {
						soundfile = SOUND_OUT_BROADCAST;

						soundfile = ResourceMap.fromResource(ui.getUserName(),
								ui.getPnumber(), ui.getVirtualResourceMap(),
								soundfile);
					}
				} else {
					soundfile = SOUND_OUT_BROADCAST;

					soundfile = ResourceMap.fromResource(ui.getUserName(),
							user.getPnumber(), ui.getVirtualResourceMap(),
							soundfile);
				}

			} else { // direct
				// Each branch maps a sound constant through the same virtual resource map, so the
				// emitted sound is whatever the map assigns to that constant.
				soundfile = SOUND_OUT_DIRECT;

				soundfile = ResourceMap.fromResource(ui.getUserName(),
						user.getPnumber(), ui.getVirtualResourceMap(),
						soundfile);
			}
		} else { // inside call
			if (sip_edlu) {
				soundfile = SOUND_IN_BROADCAST;

				soundfile = ResourceMap.fromResource(ui.getUserName(),
						user.getPnumber(), ui.getVirtualResourceMap(),
						soundfile);
			} else {
				soundfile = SOUND_IN_DIRECT;

				soundfile = ResourceMap.fromResource(ui.getUserName(),
						ui.getPnumber(), ui.getVirtualResourceMap(), soundfile);
			}
		}

		// Inside calls carry only the sound, as <inside/X>, where X is the mapped sound name.
		if (!rpi.route) {
			StringBuffer buf = new StringBuffer(14);
			buf.append("<inside/").append(soundfile).append('>');

			return buf.toString();
		}
		// Drops as many leading characters as "line" has (four); for example, a mapped value line3
		// becomes 3.
		vres = vres.substring(RPREFIX[RTYPE_LINE].length());

		StringBuffer buf = new StringBuffer(40);
		buf.append("<outside_");
		// Pads one-digit keys to RESNUM_LEN: 3 yields <outside_03/sound>, while 12 stays
		// <outside_12/sound>.
		if (vres.length() < RESNUM_LEN) {
			buf.append("0");
		}
		buf.append(vres);
		buf.append('/').append(soundfile);
		buf.append('>');

		return buf.toString();
	}

	/**
	 * The flag selects the cache path of makeContent_CallInfo, which stores the body and schedules
	 * a cached send instead of returning it.
	 */
	public Object makeUpdatesContent(boolean usParm) {
		return makeContent_CallInfo(true, usParm);
	}

	/**
	 * Direct path: returns null when the body equals the one built last time.
	 */
	public Object makeContent() {
		return makeContent_CallInfo(false, false);
	}

	// /////////////////////////////////////////////////////////
	// **** implementation
	// /////////////////////////////////////////////////////////

	public Object makeContent_CallInfo(boolean macro, boolean cachceorrceupdate) {

		// One slot per key; slots left null become unavailable lines below. If two entries share a
		// key, the later entry overwrites the earlier one.
		String[] lines = new String[LINE_COUNT];

		if (roomman != null) {
			for (int i = 0; i < vresourcename.length; i++) {
				List lst = (List) roomman.targetRouteResourcePublisher
						.get(vresourcename[i]);
				// Keys are stored as bytes and can wrap negative: line200 gives 199, which is the
				// byte -57. That key is skipped here, as is any key at or above LINE_COUNT.
				if (resourceindex[i] < 0 || resourceindex[i] >= LINE_COUNT) {
					continue;
				}
				switch (resourcetype[i]) {
				case RTYPE_LINE:
					if (true) {
						ResourcePublisherInfo rpi = null;
						// Default state 2 falls to status 'n' in notifyResourceForLine; a parked
						// talker on this part forces state 9, which maps to 'h'.
						short state = 2;
						String vri = vresourcename[i] + '/'
								+ (vresourceindex[i] + 1);
						Talker ptk = FwService.rscman.getParkingTalker(
								roomman, vri);
						if (ptk != null) {
							state = 9;
						} else {
							// The publisher list is indexed by zero-based part; a short list or
							// the ResourceManager.empty marker keeps the default state.
							if (lst != null && lst.size() > vresourceindex[i]) {
								Object o = lst.get(vresourceindex[i]);
								if (o == ResourceManager.empty) {
									// skip: empty record
								} else {
									rpi = (ResourcePublisherInfo) o;
									state = rpi.state;
								}
							}
						}
						// The parked talker takes precedence; otherwise the publisher's talker is
						// passed only for route publishers.
						lines[resourceindex[i]] = notifyResourceForLine(
								resourceindex[i] + 1,
								state,
								(ptk != null ? ptk : (rpi != null && rpi.route) ? rpi.talker
										: null));
					}
					break;

				case RTYPE_PARK:
					if (true) {
						String vri = vresourcename[i];
						Talker ptk = FwService.rscman.getParkingTalker(
								roomman, vri);
						// Unparked slots stay null and become unavailable lines.
						if (ptk != null) {
							lines[resourceindex[i]] = notifyResourceForPark(
									resourceindex[i] + 1, ptk);
						}
					}
					break;

				case RTYPE_FW:
					if (true) {
						// make context object
						String usi = null;
						// The watcher falls back to the subscriber's resolved user when no
						// per-entry watcher is set.
						if (fwWatcherUser != null
								&& fwWatcherUser.length > i) {
							usi = fwWatcherUser[i];
						}
						if (usi == null || usi.length() == 0) {
							usi = vPbxUser;
						}
						// sw is the watcher whose setting index is compared; sf is the forwarded
						// resource's user, whose pattern index is compared.
						UserInfo sw = roomman.tm.getUserInfo(usi);

						String rn = vresourcename[i];
						UserInfo sf = roomman.tm.getUserInfo(rn);

						lines[resourceindex[i]] = notifyResourceForFw(
								resourceindex[i] + 1, sw, sf);
					}
					break;

				case RTYPE_VM:
					if (true) {
						String usi = null;
						if (vmWatcherUser != null && vmWatcherUser.length > i) {
							usi = vmWatcherUser[i];
						}
						lines[resourceindex[i]] = notifyResourceForVoicemail(
								resourceindex[i] + 1, usi);
					}
					break;

				default:
					break;
				}

			}
		}

		// make content
		Text txt = new Text();
		txt.init();

		for (int i = 0; i < LINE_COUNT; i++) {
			if (lines[i] == null) {
				txt.add(getUnavailableLine(i + 1));
				txt.add(LFCR);
			} else {
				txt.add(lines[i]);
				txt.add(LFCR);
			}
		}

		// Cache path: the body is recorded, a delayed cached send is posted, and null is returned,
		// so the caller gets no content now.
		if (cachceorrceupdate) {
			this.lastSentContent = txt.data.toString();

			FwService.rscman.postSendNotifyCached(this, DELAY_CLEANUP);

			return null;
		}

		// if same, do not return
		if (lastSentContent != null) {
			// Returns null when the body is unchanged, so repeated calls with the same state yield
			// no content.
			String cs = txt.data.toString();
			if (lastSentContent.equals(cs)) {
				return null;
			}
		}
		lastSentContent = txt.data.toString();

		return txt;
	}

	/**
	 * Rewraps the stored body as a new Text; returns null until a body has been built.
	 */
	public Object getCachedContent() {
		if (lastSentContent == null) {
			return null;
		}

		Text txt = new Text();
		txt.init();
		txt.add(lastSentContent);
		return txt;
	}

	/**
	 * make 'unavailable' line status content.
	 * 
	 * @param num
	 *            line number
	 */
	private String getUnavailableLine(int num) {
		// For example, num 3 with pbxuser 100 gives L03=100;s=n;c=n;m= (status and color 'n',
		// empty name).
		StringBuffer buf = new StringBuffer(30);
		buf.append("L");
		if (num < 10) {
			buf.append('0');
		}
		buf.append(num);
		buf.append('=').append(pbxuser);
		buf.append(";s=n;c=n;m=");

		return buf.toString();
	}

	/**
	 * if user has forwarding setting, returns fowarding status of line.
	 */
	// ***************************************
	// **** notify status for forwarding ****
	// ***************************************
	private String notifyResourceForFw(int num, UserInfo wi, UserInfo ww) {
		// Forwarding is shown only when the watcher's setting index equals the forwarded user's
		// pattern index minus one, such as setting 0 with pattern 1; otherwise null leaves the key
		// unavailable.
		if (wi == null || ww == null
				|| wi.getSettingIndex() != ww.getPtnIndex() - 1) {
			return null;
		}

		StringBuffer buf = new StringBuffer(30);
		buf.append("L");
		if (num < 10) {
			buf.append('0');
		}
		buf.append(num);
		buf.append('=').append(pbxuser);
		buf.append(";s=a;c=r;m=forwarding"); // red: forwarding

		return buf.toString();
	}

	/**
	 * returns parking status of line.
	 */
	// ***************************************
	// **** notify status for park retrieve ****
	// ***************************************
	private String notifyResourceForPark(int num, Talker ptk) {
		StringBuffer buf = new StringBuffer(30);
		// sn is the zero-padded key number, reused in the default name.
		String sn = "";
		if (num < 10) {
			sn = "0";
		}
		sn += String.valueOf(num);
		buf.append("L").append(sn);
		buf.append('=').append(pbxuser);
		buf.append(";s=");

		char status = 'h';
		char color = 'r';

		String name = Setting.PREFIX_PARK_PICKUP_RESOURCE + RPREFIX[RTYPE_PARK]
				+ sn;
		// The name is the talker's virtual URI user, shortened by RLINE_PREFIX_LENGTH when it
		// carries the reserve prefix plus "line"; the color turns green when the parked talker's
		// URI user is the subscriber.
		if (ptk != null) {
			name = ptk.getVUriUser();
			if (name.length() > RLINE_PREFIX_LENGTH
					&& name.startsWith(Setting.PREFIX_RESERVE_RESOURCE_INOCOVA
							+ RPREFIX[RTYPE_LINE])) {
				name = name.substring(RLINE_PREFIX_LENGTH);
			}

			if (vPbxUser.equals(ptk.getUriUser())) {
				color = 'g';
			}
		}

		buf.append(status);
		buf.append(";c=").append(color);
		buf.append(";m=");
		if (name != null) {
			buf.append(name);
		}
		return buf.toString();
	}

	/**
	 * returns line status for voicemail status.
	 */
	// ***************************************
	// **** notify status for voice mail ****
	// ***************************************
	private String notifyResourceForVoicemail(int num, String usi) {
		StringBuffer buf = new StringBuffer(30);
		String sn = "";
		if (num < 10) {
			sn = "0";
		}
		sn += String.valueOf(num);

		UserInfo vui = roomman.tm.getUserInfo(usi);
		if (vui == null) {
			return null;
		}
		// VoiceInfoManager splits the packed counts into unread-unsaved, read-unsaved and saved.
		long vms = vui.getMessageCountsOfTwoStatus();

		short vmnew = VoiceInfoManager.getUnreadUnsavedCount(vms);
		short vmproc = VoiceInfoManager.getReadUnsavedCount(vms);
		short vmsv = VoiceInfoManager.getSavedCount(vms);

		char c = 'n'; // normal

		// In per-message mode a line is always emitted, with color 'n' when there are no messages;
		// in the other mode, no messages returns null, which leaves the unavailable line.
		if (Setting.MWI_FLAG_TYPE == 1) { // mwi per msg
			if (vmnew > 0) { // Red
				c = COLOR_NEW;
			} else if (vmproc > 0 || vmsv > 0) { // Yellow
				c = COLOR_SAVED;
			}
		} else { // normal
			// For example, 0 new, 2 read and 0 saved gives COLOR_NEW here but COLOR_SAVED in
			// per-message mode.
			if (vmnew + vmproc > 0) {
				c = COLOR_NEW;
			} else if (vmsv > 0) {
				c = COLOR_SAVED;
			} else {
				return null;
			}
		}

		buf.append("L").append(sn);
		buf.append('=').append(pbxuser);
		buf.append(";s=a");
		buf.append(";c=").append(c);
		buf.append(";m=");

		return buf.toString();
	}

	private String notifyResourceForLine(int num, short state, Talker tk) {
		StringBuffer buf = new StringBuffer(30);
		buf.append("L");
		if (num < 10) {
			buf.append('0');
		}
		buf.append(num);
		buf.append('=').append(pbxuser);
		buf.append(";s=");

		// status
		char status;
		// color
		char color;
		String name = null;

		// Maps states 3, 4, 5, 7 and 8 to 'a', 6 to 'p', 9 and 10 to 'h', and every other state to
		// 'n'.
		switch (state) {
		case 3:
		case 4:
		case 5:
		case 7:
		case 8:
			status = 'a';
			break;
		case 6:
			status = 'p';
			break;
		case 9:
		case 10:
			status = 'h';
			break;
		default:
			status = 'n';
			break;
		}

		// With status 'n' no talker is inspected and the name stays empty.
		if ('n' == status) {
			color = 'n';
		} else {
			// Without a talker, or without a room, the line is red and 'p' is reported as 'a'.
			if (tk == null) {
				color = 'r';
				if (status == 'p') { // p -> a
					status = 'a';
				}
			} else {
				Room room = tk.getRoom();
				if (room == null) {
					color = 'r';
					if (status == 'p') { // p -> a
						status = 'a';
					}
				} else {
					User my = room.getUser(vPbxUser);
					// The subscriber is absent from the talker's room or has join status 16: the
					// line is red and 'p' is shown as 'a', except that a held line whose talker is
					// the subscriber turns green.
					if (my == null || my.getJoinStatus() == 16) {
						color = 'r';
						if (status == 'p') { // p -> a
							status = 'a';
						} else if (status == 'h'
								&& vPbxUser.equals(tk.getUriUser())) {
							color = 'g';
						}
					} else if ('p' == status) {
						color = 'r';
					} else {
						// Green only when the subscriber's own route publisher is the same object
						// as the talker's.
						ResourcePublisherInfo rpi = my.getRouteRPI();
						if (rpi != null && rpi.route
								&& rpi == tk.getRouteRPI()) {
							color = 'g';
						} else {
							color = 'r';
						}

						// An 'a' line is turned into a red 'p' when the subscriber's phone reports
						// status 3.
						if (status == 'a') {
							SipTelephone sipt = my.phone;
							if (sipt != null
									&& sipt.getStatus() == 3) {
								color = 'r';
								status = 'p'; // p means incoming
							}
						}
					}
				}

				// The talker's URI user becomes the name; when it is longer than
				// RLINE_PREFIX_LENGTH and starts with the reserve prefix plus "line", that many
				// characters are cut off.
				if (name == null) {
					name = tk.getUriUser();
					if (name.length() > RLINE_PREFIX_LENGTH
							&& name
									.startsWith(Setting.PREFIX_RESERVE_RESOURCE_INOCOVA
											+ RPREFIX[RTYPE_LINE])) {
						name = name.substring(RLINE_PREFIX_LENGTH);
					}
				}
			}
		}

		buf.append(status);
		buf.append(";c=").append(color);
		buf.append(";m=");

		if (name != null) {
			buf.append(name);
		}

		return buf.toString();
	}

	/**
	 * Parses vmap, one name=resource entry per CR/LF-separated line, into the arrays of rsds. name
	 * is a prefix from RPREFIX (first match in array order) followed by a positive key. Line
	 * entries need resource/part with a positive part; other types take a bare resource,
	 * optionally written resource&watcher. Malformed lines, unknown prefixes and non-numeric
	 * numbers are skipped.
	 */
	public static void toResourceStringArrayFrom(String usi, String pbxuser,
			String vmap, InocovaLineInfoSubscribeData rsds) {

		StringTokenizer tk = new StringTokenizer(vmap, "\r\n");

		AryLst rns = new AryLst(6);
		IntList resourceOrder = new IntList(6);

		IntList rtypes = new IntList(6);
		IntList parts = new IntList(6);
		AryLst tes = new AryLst(6);

		while (tk.hasMoreTokens()) {
			String line = tk.nextToken().trim();

			int p = line.indexOf('=');
			if (p <= 0) {
				continue;
			}

			String name = line.substring(0, p);

			try {
				int rtype = -1;
				for (int i = 0; i < RPREFIX.length; i++) {
					if (name.startsWith(RPREFIX[i])) {
						rtype = i;
						break;
					}
				}

				if (rtype < 0) {
					continue;
				}

				// For example, line3=trunk/2 gives type RTYPE_LINE, key 3 and, below, resource
				// trunk with part 2; line0 or linex is dropped.
				int ri = Integer.parseInt(name.substring(RPREFIX[rtype]
						.length()));
				if (ri <= 0) {
					continue;
				}

				String resource = line.substring(p + 1).trim();
				int q = resource.indexOf('/');
				// A q of 0 (a leading '/') counts as no part, so such a line entry is dropped.
				if (q <= 0) {
					if (rtype != RTYPE_LINE) { // line requires a part index
						// For example, fw5=200&300 stores resource 200 with watcher 300; part 0 is
						// recorded, so vresourceindex becomes -1.
						int sq = resource.indexOf('&');
						if (sq < 0) {
							rns.add(resource);
							tes.add(null);
						} else {
							rns.add(resource.substring(0, sq));
							tes.add(resource.substring(sq + 1));
						}

						resourceOrder.addInt(0); // part
					} else {
						continue;
					}
				} else {
					if (rtype == RTYPE_LINE) {
						// Parsed before anything is added, so a non-numeric part leaves the lists
						// aligned.
						int prt = Integer.parseInt(resource.substring(q + 1));
						if (prt <= 0) { // part index must be from 1
							continue;
						}
						rns.add(resource.substring(0, q));
						resourceOrder.addInt(prt);
						tes.add(null);
					} else {
						continue;
					}
				}

				// Added only after the name, part and watcher lists have grown, which keeps all
				// five lists the same length.
				rtypes.addInt(rtype);
				parts.addInt(ri);
			} catch (NumberFormatException x) {
			}
		}

		// *** create arrays
		int n = rns.size();
		// With no usable entries the arrays are set to the EMPTY_ arrays; the watcher arrays keep
		// their previous values.
		if (n == 0) {
			rsds.resourcetype = EMPTY_BYTE_ARRAY;
			rsds.resourceindex = EMPTY_BYTE_ARRAY;
			rsds.vresourcename = EMPTY_STR_ARRAY;
			rsds.vresourceindex = EMPTY_SHORT_ARRAY;
		} else {
			rsds.resourcetype = new byte[n];
			rsds.resourceindex = new byte[n];
			rsds.vresourcename = new String[n];
			rsds.vresourceindex = new short[n];

			boolean isSubscriber = false;
			boolean isWatcher = false;

			rsds.vmWatcherUser = new String[n];
			rsds.fwWatcherUser = new String[n];

			for (int i = 0; i < parts.size(); i++) {
				rsds.resourcetype[i] = (byte) rtypes.getInt(i);
				// Converted to zero-based key and part: key 3 with part 2 becomes resourceindex 2
				// and vresourceindex 1.
				rsds.resourceindex[i] = (byte) (parts.getInt(i) - 1); // make it
																		// start
																		// from
																		// 0
				rsds.vresourceindex[i] = (short) (resourceOrder.getInt(i) - 1);
				rsds.vresourcename[i] = (String) rns.get(i);
				switch (rsds.resourcetype[i]) {
				case RTYPE_FW:
					String usii = (String) tes.get(i);
					rsds.fwWatcherUser[i] = usii;
					// Forwarding entries without &watcher are watched by usi, the resolved user
					// name.
					if (rsds.fwWatcherUser[i] == null) {
						rsds.fwWatcherUser[i] = usi;
					}
					isWatcher = true;

					break;
				case RTYPE_VM:
					// A vm resource starting with MC_PREFIX watches the user named by the rest of
					// the string; the CHECK_MY_MSG_NUMBER resource watches usi; any other resource
					// leaves the slot null.
					if (rsds.vresourcename[i].startsWith(Setting.MC_PREFIX)) {
						rsds.vmWatcherUser[i] = rsds.vresourcename[i]
								.substring(Setting.MC_PREFIX.length());
					} else if (Setting.CHECK_MY_MSG_NUMBER
							.equals(rsds.vresourcename[i])) {
						rsds.vmWatcherUser[i] = usi;
					}
					isSubscriber = true;

					break;
				}
			}

			// Watcher arrays are dropped when no entry of their type exists, so getVmWatcherUsers
			// and getPtnWatcherUsers then return null.
			if (!isWatcher) {
				rsds.fwWatcherUser = null;
			}

			if (!isSubscriber) {
				rsds.vmWatcherUser = null;
			}

		}
	}

	public boolean isManualSubscribe() {
		return true;
	}

	public String getPhoneAddrPort() {
		return addrport;
	}
}
