/*
 * Tracks a phone's subscription to a set of line keys and builds the plain-text bodies that report
 * each key's state. parseContent reads the key names from the subscribe body and sizes the per-key
 * arrays. makeVirtualResourceName then maps each key through the user's virtual resource map to a
 * resource name and a zero-based index. makeContentSub uses those to find a parking user or a
 * publisher for each key and writes "key-state=value" lines. toExHeader builds the INVITE header
 * value and may set Alert-Info on the ringing parameters. Notifications use a seize subscription's
 * handler when one exists for the same user.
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
import com.galvetix.util.Util;
import com.galvetix.util.event.EventObj;

import java.util.List;

public class NakayoLineKeyControlSubscribeData extends ResourceStatusSubscribeData
	implements SlaInterface {
	// ResourcePublisherInfo.state ごとの通知値
	private final static String[] STR_STATE = {
		"0",    "0",        "0",    "0",
		"0",    "7",        "3",    "7",
		"5",    "2",        "1",
	};


    public final static String EVENT_SUBSCRIBE = "line-key-set";

	public final static String EVENT_CONTROL = "line-key-control";
    public final static String HEADER_INVITE = "X-Nyc-Linekey-ctl";
    public final static String HEADERKEY_INVITE = "x-nyc-linekey-ctl";


	/**
	 * resourcefullname, vresourcename, vresourceindex, sentState and update share one index per
	 * subscribed key, and parseContent sizes them together.
	 */
	public String[] resourcefullname;
	public short[] resourceindex;
	public short[] vresourceindex;	// virtualビュ、先頭は0
	public String[] vresourcename;	// virtualビュ、未定義では""
	/**
	 * The last value written for each key in an update. Null forces the next update to send that
	 * key.
	 */
	public String[] sentState;
    public boolean[] update;

	protected final NotifyHandler nh;
	protected final String addrport;

	//
	// 電話機の音設定
	//
	public static String SOUND_EXTERNAL_BROADCAST	= "A";
	public static String SOUND_EXTERNAL_DIRECT		= "C";
	public static String SOUND_INTERNAL_BROADCAST	= "B";
	public static String SOUND_INTERNAL_DIRECT		= "D";


	public NakayoLineKeyControlSubscribeData(SubscribeHandler handler, SIPpacket invoke) {
        super(handler, invoke);
		
		// create handler
        String to   = invoke.header.get("To",      "to");
        String from = invoke.header.get("From",    "from");
        String callid = invoke.header.get("Call-ID", "call-id");
        addrport = invoke.apRemote.toString();
        NotifyHandler nh_;
		// Appending 'b' to Call-ID, From and To keeps this notify dialog's identifiers apart from
		// the seize subscription's, which uses the same headers unsuffixed. If creation fails, nh
		// stays null and release skips it.
		try {
			nh_ = EventManager.makeNotifySession(this,
						(SIPclientEx) handler.client, callid+'b', from+'b', to+'b', EVENT_CONTROL, null);
        } catch (Exception e) {
            Dump.out.error("", e);
			nh_ = null;
        }
		nh = nh_;
	}


    public void setUpdate(int i, boolean val) {
        update[i] = val;
    }

	public int resourceCount() {
		return resourcefullname.length;
	}
	public String getNotifyEventType() {
		return EVENT_CONTROL;
	}
	public String getVResourceName(int i)	  { return vresourcename[i]; }
	public int	  getVResourceIndex(int i){ return vresourceindex[i]; }


	public String getExHeaderName() {
		return HEADER_INVITE;
	}

	/**
	 * With no body the arrays, update and sentState are emptied, resourcefullname included.
	 */
	public void parseContent() {
		if (content == null) {
			resourcefullname = EMPTY_STR_ARRAY;
			vresourcename = EMPTY_STR_ARRAY;
			vresourceindex = EMPTY_SHORT_ARRAY;
			update = EMPTY_BOOLEAN_ARRAY;
			sentState = EMPTY_STR_ARRAY;
			return;
		}
		// Body lines are split on newline, trimmed, and empty lines are dropped. Each name is then
		// cut to its first three characters, so "L01=1" becomes "L01".
		resourcefullname = StringUtil.separateToArrayWithTrimAndExcludeEmpty(content.toString(), "\n");
		for (int i = 0; i < resourcefullname.length; i++) {
			resourcefullname[i] = resourcefullname[i].trim();
			if (resourcefullname[i].length() > 3) {
				resourcefullname[i] = resourcefullname[i].substring(0, 3);
			}
		}
		vresourcename = new String[resourcefullname.length];
		vresourceindex = new short[resourcefullname.length];

        update = new boolean[resourcefullname.length];
		sentState = new String[resourcefullname.length];
		// Must run after the arrays above are allocated, because it fills all four of them.
		makeVirtualResourceName();
	}

	public void makeVirtualResourceName() {
		final FwService fw = FwService.getInstance();
		String user;
		// If the tenant, room manager or UserInfo lookup fails, roomman and vPbxUser are cleared.
		// makeContentSub then skips parking and publisher lookups, and every key reports
		// STR_STATE[1].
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
				sentState[i] = null;
                update[i] = true;
			}
		} else {
			vPbxUser = user;
			for (int i = 0; i < resourcefullname.length; i++) {
				String rfn = resourcefullname[i];
				final String rn = ResourceMap.
					toResource(ui.getUserName(), pbxuser, ui.getVirtualResourceMap(), rfn);
				// The mapped name is split at its last slash, so "grp/3" gives name "grp" and
				// index 2. A suffix that toShort turns into 0 gives index -1, which makeContentSub
				// treats as having no publisher.
				final int slash = rn.lastIndexOf('/');
				if (slash < 0) {
					vresourcename [i] = "";
					vresourceindex[i] = -1;
				} else {
					vresourcename [i] = rn.substring(0, slash);
					vresourceindex[i] = (short) (StringUtil.toShort(rn.substring(slash+1), (short) 0) - 1);
				}
                // Flagging every key and clearing sentState makes the next update send the whole
                // set.
                update[i] = true;
				sentState[i] = null;
			}
		}
	}

	/**
	 * Returns "key=outgoing" or "key=incoming" only when linekey is a route and its mapped key
	 * name was subscribed; otherwise it returns null. When forRinging is non-null, Alert-Info may
	 * be set either way.
	 */
	public String toExHeader(User caller, ResourcePublisherInfo linekey, boolean broadcast, boolean fanswer, SipCallParam forRinging) {
		final UserInfo callerui = caller.getUserInfo();
		String sl = null;
		if (linekey.route) {
			// Builds "name/index+1" from the publisher and maps it back to the phone's own key
			// name.
			sl = ResourceMap.fromResource(callerui.getUserName(), caller.getPnumber(),
				callerui.getVirtualResourceMap(),
				new StringBuffer(linekey.name.length() + 3).append(linekey.name).append('/')
					.append(linekey.index+1).toString());
			// 購読されたキーに無ければNG.
			if (Util.getArrayIndexOf(resourcefullname, sl) < 0) {
				sl = null;
			}
		}

		int bcastFlag = 0;
		if (forRinging != null) {
			String an = null;
			if (linekey.route) {
				final String tp = caller.getRoom().getParam("caller.alertinfo.type");
				// A room parameter "caller.alertinfo.type" of exactly "2" forces broadcast
				// treatment.
				if (tp != null && tp.length() == 1 && tp.charAt(0) == '2') broadcast = true;
				if (broadcast) {
					String ai = caller.getRoom().getParam("caller.alertinfo");
					if (ai != null && ai.length() != 0) {
						ai = ResourceMap.fromResource(callerui.getUserName(), caller.getPnumber(), callerui.getVirtualResourceMap(), ai);
						// A mapped sound starting with "!" is replaced by SOUND_EXTERNAL_BROADCAST
						// and mapped again. A value still starting with "!" never reaches
						// Alert-Info.
						if (ai.startsWith("!")) {
							// ファイル音指定を電話機音にみなおす.
							ai = SOUND_EXTERNAL_BROADCAST;
							ai = ResourceMap.fromResource(callerui.getUserName(), callerui.getPnumber(), callerui.getVirtualResourceMap(), ai);
						}
						an = ai;
					} else {
						an = SOUND_EXTERNAL_BROADCAST;
						an = ResourceMap.fromResource(callerui.getUserName(), caller.getPnumber(), callerui.getVirtualResourceMap(), an);
					}
				} else {
					final String ai = SOUND_EXTERNAL_DIRECT;
					an = ResourceMap.fromResource(callerui.getUserName(), caller.getPnumber(), callerui.getVirtualResourceMap(), ai);
				}
				if (an != null && an.length() > 0 && !an.startsWith("!")) forRinging.setExHeader("Alert-Info", 
					new StringBuffer(14).append("<file://Outside/").append(an).append('>').toString());
			} else {
				if (!broadcast) {
					an = SOUND_INTERNAL_DIRECT;
					an = ResourceMap.fromResource(callerui.getUserName(), callerui.getPnumber(), callerui.getVirtualResourceMap(), an);
				} else {
					an = SOUND_INTERNAL_BROADCAST;
					an = ResourceMap.fromResource(callerui.getUserName(), caller.getPnumber(), callerui.getVirtualResourceMap(), an);
				}
				if (an != null && an.length() > 0 && !an.startsWith("!")) forRinging.setExHeader("Alert-Info", 
					new StringBuffer(14).append("<file://Inside/").append(an).append('>').toString());
			}
		}

		// This check comes after the Alert-Info step, so the ringing parameters are updated even
		// when no header value is returned.
		if (sl == null) return null;
		StringBuffer lb = new StringBuffer(40);
		lb.append(sl);
		if (forRinging == null)
			lb.append("=outgoing");
		else
			lb.append("=incoming");
		return lb.toString();
	}

	public Object makeUpdatesContent(boolean noUpdate) {
		return makeContentSub(true);
	}

	public Object makeContent() {
		return makeContentSub(false);
    }

	/**
	 * With upd true, only keys whose update flag is set are considered. The flag is cleared even
	 * when the value turns out unchanged. Returns null when no line was appended.
	 */
	public Object makeContentSub(final boolean upd) {
		Text text = new Text();
		text.init();
		StringBuffer sb = text.data;
		sb.ensureCapacity(vresourcename.length * (4 + 8 + 8) + 6);
		for (int i = 0; i < vresourcename.length; i++) {
			if (upd) {
                if (!update[i]) continue;
                update[i] = false;
            }
			String s = null;
			String other = null;
			if (roomman != null) {
                // The parking key has the form "name/index+1": "grp" with index 2 gives "grp/3".
                String key = new StringBuffer(vresourcename[i].length() + ("/").length() + 2).append(vresourcename[i]).append('/').append(vresourceindex[i]+1).toString();
				other = FwService.rscman.getParkingUser(roomman, key);
			}
			if (other != null) {
				// A key parked by the virtual user is reported under this subscription's own
				// pbxuser.
				if (other.equals(vPbxUser)) {
					other = pbxuser;
				}
                s = new StringBuffer(STR_STATE[9].length() + other.length() + "/".length()).append(STR_STATE[9]).append('/').append(other).toString();
			} else {
				List srpal = null;	// メンバー全員をリスト.
				if (roomman != null) {
					srpal = (List) roomman.targetRouteResourcePublisher.get(vresourcename[i]);
				}
				// The index must fall inside the publisher list, and ResourceManager.empty marks a
				// slot with no publisher.
				if (vresourceindex[i] >= 0 && srpal != null && srpal.size() > vresourceindex[i]) {
					Object o = srpal.get(vresourceindex[i]);
					if (o != ResourceManager.empty) {
						ResourcePublisherInfo rpi = (ResourcePublisherInfo) o;
						String rname = STR_STATE[rpi.state];
						// The values "0" and "3" are sent bare; every other value gets "/number"
						// of the owner appended.
						if ("0".equals(rname) || "3".equals(rname)) {
							// 使用中ではない.
							s = rname;
						} else {
							Talker owner = rpi.owner;
							// For value "5", or when there is no owner, the talker is reported. A
							// non-User owner yields DEFAULT_NUMBER.
							if ("5".equals(rname) || owner == null) owner = rpi.talker;
							String target = DEFAULT_NUMBER;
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
            // In full mode every key is written; in either mode, a written value is stored in
            // sentState.
            if (!upd || false == s.equals(sentState[i])) {
               sb.append(resourcefullname[i]);
               sb.append(H_STATE_EQ);
               sb.append(s);
               sb.append(CR);
               sentState[i] = s;
            }
		}
		if (sb.length() == 0) return null;
		return text;
	}

	public boolean isManualSubscribe() { return true; }
	public NotifyHandler notifyHandler() { 
		// Reuses the handler of a seize subscription registered for the same pbxuser. Otherwise it
		// falls back to this subscription's own nh, which may be null.
		NakayoLineSeizeSubscribeData seized = NakayoLineSeizeSubscribeData.lookupSeized(pbxuser);
		return (seized != null ? seized.nh : nh); 
	}

	public String getErrorResponseCode() { return "200"; }


	public final static char[] CR = "\r\n".toCharArray();
	public final static char[] H_STATE_EQ   = "-state=".toCharArray();
	public static String DEFAULT_NUMBER = "000000";
	public final static char[] _SET_EQ_ACTIVE  = "-set=active\r\n".toCharArray();
	/**
	 * Acknowledges each subscribed key with a line such as "L01-set=active\r\n".
	 */
	public Content getSubscribeResponseContent() {
		final Text c = new Text();
		StringBuffer sb = c.data;
		sb.ensureCapacity(resourcefullname.length * (4 + 12) + 6);
		for (int i = 0; i < resourcefullname.length; i ++) {
			sb.append(resourcefullname[i]).append
				(_SET_EQ_ACTIVE);
		}
		return c;
	}

	public void release() {
		if ( nh != null ) {
			nh.toDie();
		}
	}

	public void handlerClosed() {
		// Posts event 6002 with this subscription to the resource manager.
		FwService.rscman.postEvent(new EventObj(6002, this));
	}
	public String getPhoneAddrPort() { return addrport; }

}
