/*
 * Tracks a phone's seize subscription for line keys. Each live instance sits in the static
 * alSeized list, where lookupSeized finds it by pbxuser so the key-control subscription can reuse
 * its notify handler. parseContent reads lines such as "L01=1", keeping the first three characters
 * and recording in bOnOff whether the line ends in "=1". trySeize and tryUnseize test those flags.
 * makeContent_X_TTHD_MULTILINE builds a full state listing; makeContent and makeUpdatesContent
 * return null. subscribeInit registers the instance and release unregisters it, so the two calls
 * pair.
 */
package com.galvetix.pbx.fw.resource.linestatus;

import com.galvetix.net.content.Content;
import com.galvetix.net.content.application.Text;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.ResourceMap;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.resource.EventManager;
import com.galvetix.pbx.fw.stack.mediarelay.jni.SubscribeHandler;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.stack.NotifyHandler;
import com.galvetix.tel.sip.stack.SIPclientEx;
import com.galvetix.util.StringUtil;
import com.galvetix.util.event.EventObj;

import java.util.ArrayList;
import java.util.List;

public class NakayoLineSeizeSubscribeData extends LineSeizeSubscribeData
	implements SlaInterface {
	// ResourcePublisherInfo.state ごとの通知値
	private final static String[] STR_STATE = {
		"0",    "0",        "0",    "0",
		"0",    "7",        "3",    "7",
		"5",    "2",        "1",
	};

	/**
	 * The same event name as EVENT_CONTROL in the key-control subscription, and the same header
	 * name follows.
	 */
	public final static String  EVENT = "line-key-control";
    public final static String HEADER_INVITE = "X-Nyc-Linekey-ctl";


	protected String[] resourcefullname;
	public short[] resourceindex;
	public short[] vresourceindex;
	public String[] vresourcename;
	public boolean[] bOnOff;

	/**
	 * Shared by all instances; every access in this class synchronizes on the list itself.
	 */
	public static ArrayList alSeized = new ArrayList();
	protected final String addrport;
	protected final NotifyHandler nh;

	public boolean initialize(Content content) { return super.initialize(content); }
	public void subscribeInit() {
		// Each call adds one entry, and release removes one entry.
		synchronized (alSeized) { alSeized.add(this); }
	}

	/**
	 * True when at least one key is flagged on; an empty array gives false.
	 */
	public boolean trySeize() {
		boolean seize = false;
		for (int i = 0; i < bOnOff.length; i ++) {
			if (bOnOff[i]) { seize = true; break; }
		}
		return seize;
	}
	/**
	 * True when at least one key is off. With mixed flags, both this and trySeize return true.
	 */
	public boolean tryUnseize() {
		boolean unseize = false;
		for (int i = 0; i < bOnOff.length; i ++) {
			if (bOnOff[i] == false) { unseize = true; break; }
		}
		return unseize;
	}
	public NakayoLineSeizeSubscribeData(SubscribeHandler handler, SIPpacket invoke) {
		super(handler, invoke);
		
        String to   = invoke.header.get("To",        "to");
        String from = invoke.header.get("From",      "from");
        String callid = invoke.header.get("Call-ID", "call-id");
        addrport = invoke.apRemote.toString();
        NotifyHandler nh_;
		try {
			// Uses the unsuffixed Call-ID, From and To, unlike the key-control subscription.
			nh_ = EventManager.makeNotifySession(this, (SIPclientEx) handler.client, callid, from, to,
					EVENT, null);
        } catch (Exception e) {
            Dump.out.error("", e);
			nh_ = null;
        }
		nh = nh_;
	}
	/**
	 * A no-op, because this class keeps no per-key update flags.
	 */
	public void setUpdate(int i, boolean val) {}
	public int resourceCount() {
		return resourcefullname.length;
	}
	public String getNotifyEventType() {
		return EVENT;
	}
	public String getVResourceName(int i)	  { return vresourcename[i]; }
	public int	  getVResourceIndex(int i){ return vresourceindex[i]; }

	public String getExHeaderName() {
		return HEADER_INVITE;
	}

	public void parseContent() {
		if (content == null) {
			resourcefullname = EMPTY_STR_ARRAY;
			vresourcename = EMPTY_STR_ARRAY;
			vresourceindex = EMPTY_SHORT_ARRAY;
			bOnOff = EMPTY_BOOLEAN_ARRAY;
			return;
		}
		resourcefullname = StringUtil.separateToArrayWithTrimAndExcludeEmpty(content.toString(), "\n");
		bOnOff = new boolean[resourcefullname.length];
		vresourcename = new String[resourcefullname.length];
		vresourceindex = new short[resourcefullname.length];
		for (int i = 0; i < resourcefullname.length; i ++) {
			// A line of three characters or fewer becomes "" with bOnOff false. "L01=1" gives
			// bOnOff true and the name "L01".
			resourcefullname[i] = resourcefullname[i].trim();
			if (resourcefullname[i].length() > 3) {
				bOnOff[i] = resourcefullname[i].endsWith("=1");
				resourcefullname[i] = resourcefullname[i].substring(0, 3);
			} else {
				resourcefullname[i] = "";
			}
		}
		// Maps each key, including "" names, into vresourcename and vresourceindex.
		makeVirtualResourceName();
	}

	public void makeVirtualResourceName() {
		final FwService fw = FwService.getInstance();
		String user;
		TenantAndUser tu = fw.numbering.getUser(pbxuser);
		if (tu != null) {
			roomman = tu.roomman;
			user = tu.user;
		} else {
			roomman = null;
			user = null;
		}
		UserInfo ui = null;
		if (roomman != null) {
			ui = roomman.tm.getUserInfo(user);
		}

		if (ui == null) {
			roomman = null;
			vPbxUser = null;
			for (int i = 0; i < resourcefullname.length; i++) {
				vresourcename[i] = "";
				vresourceindex[i] = -1;
			}
		} else {
			vPbxUser = user;
			for (int i = 0; i < resourcefullname.length; i++) {
				String rfn = resourcefullname[i];
				final String rn = ResourceMap.
					toResource(ui.getUserName(), pbxuser, ui.getVirtualResourceMap(), rfn);
				// The same split as in the key-control subscription: "grp/3" gives "grp" and index
				// 2, and no slash gives -1.
				int slash = rn.lastIndexOf('/');
				if (slash < 0) {
					vresourcename [i] = "";
					vresourceindex[i] = -1;
				} else {
					vresourcename [i] = rn.substring(0, slash);
					vresourceindex[i] = (short) (StringUtil.toShort(rn.substring(slash+1), (short) 0) - 1);
				}
			}
		}
	}

	public String toExHeader(User caller, ResourcePublisherInfo linekey, boolean broadcast, boolean fanswer, SipCallParam forRinging) {
		final UserInfo callerui = caller.getUserInfo();
		// Non-route keys yield null. Route keys are not checked against the subscribed names here.
		if (linekey.route == false) return null;
		String sl = ResourceMap.fromResource(callerui.getUserName(), caller.getPnumber(),
				   callerui.getVirtualResourceMap(),
				new StringBuffer(linekey.name.length() + "/".length() + 2).append(linekey.name).append('/')
					.append(linekey.index+1).toString());

		boolean iparaqueue = false;
		if (forRinging != null && linekey.route) {
			if (broadcast) {
				iparaqueue = true;
			} else {
				final String tp = caller.getRoom().getParam("caller.alertinfo.type");
				if (tp != null && tp.length() == 1 && tp.charAt(0) == '2') iparaqueue = true;
			}
			if (iparaqueue) {
				String ai = caller.getRoom().getParam("caller.alertinfo");
				if (ai != null && ai.length() > 0) ai = ResourceMap.fromResource(callerui.getUserName(), callerui.getPnumber(), callerui.getVirtualResourceMap(), ai);

				if (ai != null && ai.length() > 0 && !ai.startsWith("!")) forRinging.setExHeader("Alert-Info", ai);
			} else {
				//無指定で標準音.
			}
		}

		StringBuffer lb = new StringBuffer(40);
		lb.append(sl);
		if (forRinging == null)
			lb.append("=outgoing");
		else
			lb.append("=incoming");
		return lb.toString();
	}

	/**
	 * Both content builders return null; only makeContent_X_TTHD_MULTILINE produces a state body
	 * here.
	 */
	public Object makeUpdatesContent(boolean noUpdate) {
		return null;
	}

	public Object makeContent() {
		return null;
    }

	public final static char[] CR = "\r\n".toCharArray();
	public final static char[] H_STATE_EQ = "-state=".toCharArray();
	/**
	 * Writes one line for every key on each call, with no change tracking, using the same state
	 * rules as the key-control subscription.
	 */
	public Object makeContent_X_TTHD_MULTILINE(boolean sendRegard) {
		Text text = new Text();
		text.init();
		final StringBuffer sb = text.data;
		sb.ensureCapacity(vresourcename.length * (4 + 8 + 4) + 6);
		for (int i = 0; i < vresourcename.length; i ++) {
			String s = null;
			String other = null;
			if (roomman != null) {
                String key = new StringBuffer(vresourcename[i].length() + ("/").length() + 2).append(vresourcename[i]).append('/').append(vresourceindex[i]+1).toString();
				other = FwService.rscman.getParkingUser(roomman, key);
			}
			if (other != null) {
				if (other.equals(vPbxUser)) {
					other = pbxuser;
				}
                s = new StringBuffer(STR_STATE[9].length() + other.length() + "/".length()).append(STR_STATE[9]).append('/').append(other).toString();
			} else {
				List srpal = null;	// メンバー全員をリスト.
				if (roomman != null) {
					srpal = (List) roomman.targetRouteResourcePublisher.get(vresourcename[i]);
				}
				if (vresourceindex[i] >= 0 && srpal != null && srpal.size() > vresourceindex[i]) {
					Object o = srpal.get(vresourceindex[i]);
					if (o != ResourceManager.empty) {
						ResourcePublisherInfo rpi = (ResourcePublisherInfo) o;
						String rname = STR_STATE[rpi.state];
						if ("0".equals(rname) || "3".equals(rname)) {
							// 使用中ではない.
							s = rname;
						} else {
							Talker owner = rpi.owner;
							// Only the value "5" switches to the talker. An owner that is null or
							// not a User reports "000000".
							if ("5".equals(rname)) owner = rpi.talker;
							String target = "000000";
							if (owner instanceof User) {
								User u = (User) owner;
								target = 
									( (pbxuser.equals(u.pnumber)) ?
									pbxuser : u.getUser() );
							}
                            s = new StringBuffer(rname.length() + target.length() + "/".length()).append(rname).append('/').append(target).toString();
						}
					}
				}
			}
			if (s == null) s = STR_STATE[1];
            sb.append(resourcefullname[i]);
            sb.append(H_STATE_EQ);
            sb.append(s);
            sb.append(CR);
		}
		// Null only when there are no keys, since every key writes a line.
		if (sb.length() == 0) return null;
		return text;
	}

	public boolean isManualSubscribe() { return true; }
	/**
	 * May be null when the notify session could not be created.
	 */
	public NotifyHandler notifyHandler() { return nh; }

	public String getErrorResponseCode() { return "200"; }


	public void release() {
		// The entry is removed first, so lookupSeized stops returning this subscription before its
		// handler is stopped.
		synchronized (alSeized) { alSeized.remove(this); }
		if (nh != null) {
			nh.toDie();
		}
	}
	/**
	 * A linear scan that returns the first registered instance whose pbxuser equals the argument,
	 * or null if none matches.
	 */
	public static NakayoLineSeizeSubscribeData lookupSeized(String pbxuser) {
		synchronized (alSeized) {
			for (int i = 0; i < alSeized.size(); i ++) {
				NakayoLineSeizeSubscribeData seized = (NakayoLineSeizeSubscribeData) alSeized.get(i);
				if (seized.pbxuser.equals(pbxuser)) return seized;
			}
		}
		return null;
	}
	public void handlerClosed() {
		// Posts the same event 6002 as the key-control subscription.
		FwService.rscman.postEvent(new EventObj(6002, this));
	}
	public String getPhoneAddrPort() { return addrport; }

}
