/*
 * Places a third-party call from a management request. run reads the "Param" header and getResult
 * parses the tenant, response id, delay, call parameter and call-info entries, builds a talking
 * room and returns its id at once. The first call-info becomes the caller and is dialled
 * immediately. The rest wait in alTks until this object, registered as the room's listener, sees
 * event type 2 from the caller. A later outcome event, or the self-posted event 200, yields one
 * "threepccresponse" to the admin tool, guarded by responded; the call parameter rides on the
 * caller's talker.
 */
package com.galvetix.pbx.plugin.stack;

import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.CallParameter;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;

import java.util.ArrayList;

/**
 * Execute 3pcc Call.
 * <BR>The first call-info is the caller; the others are called once the caller answers.
 */
public class threepcc4 extends ManagementThread
implements PbxEvent.EventListener {

	public static String ENCODE = "UTF8";

	/**
	 * Room built around the caller; stays null when the first call-info yields no talker, which
	 * makes getResult fail.
	 */
	protected Room r = null;
	/**
	 * Talkers from the second call-info onward, dialled only after the caller's type 2 event; null
	 * until getResult passes the usage and tenant checks, and eventAfterExec treats null as
	 * failure.
	 */
	protected ArrayList alTks = null;
	/**
	 * Delay before the self-posted event 200; a third token StringUtil.toLong cannot parse keeps
	 * 1000.
	 */
	protected long timeTalkLength = 1000;
	protected String responseId;
	/**
	 * Set before the admin-tool send so only the first sendResponse call reports, even if that
	 * send throws.
	 */
	protected boolean responded = false;
	protected Talker caller = null;

	public void run() {
		log.println("threepcc4: processing.", loglevel, 1);

		SIPpacket p = null;
		Exception x = null;
		try {
			p = receive();
			String param = p.header.get("Param", "param");
			sendResponseSession(p, null, getResult(param));
		}
		catch (Exception ex) {
			x = ex;
		}
		close(x);
	}

	public String getResult(String p) {
		String[] s = StringUtil.separateToArrayWithTrim(p, " ");
		// Six tokens is the minimum, four fixed ones plus two call-infos, e.g. "t1 r7 30 cp o1,a,b
		// o2,c,d".
		if (s.length < 6) {
			return "Usage: <tenant> <response-id> <sec>" +
				" <callparam> <call-info> <call-info> [call-info] ...\n" +
				"   <call-info>=<calleeowner>,<from-url>,<to-url>";
		}
		RoomManager rm = FwService.getInstance().getRoomManager(
			NetUtil.decodeParam(s[0], ENCODE));
		if (rm == null) return "failed. 1";

		responseId = s[1];
		timeTalkLength = StringUtil.toLong(s[2], timeTalkLength);

		String roomparam = s[3];
		alTks = new ArrayList(s.length - 1);

		int cnt = 0;
		for (int i = 4; i < s.length; ++i) {
			String[] param = StringUtil.separateToArray(s[i], ",");
			// An entry with fewer than three comma fields is skipped uncounted; if it is the first
			// entry no caller is set.
			if (param.length < 3) continue;
			try {
				String calleeURL = NetUtil.decodeParam(param[1], ENCODE);
				if (Setting.DISPLAYNAME) {
					// prefix the callee URL with the user's display name
					String user;
					if (calleeURL.indexOf('@') < 0 && calleeURL.indexOf(' ') <= 0) {
						user = calleeURL;
						calleeURL = "sip:" + user + "@127.0.0.1";
					}
					else {
						calleeURL = SIPprotocol.getUri(calleeURL);
						user = SipUtil.sipurlToUser(calleeURL);
					}
					UserInfo userInfo = rm.tm.getUserInfo(user);
					if (userInfo != null) {
						String displayName = userInfo.getPersonsName().trim();
						if (displayName.length() > 0) {
							String uri = calleeURL;
							calleeURL = new StringBuilder(displayName.length() +
								uri.length() + 8).append('\"').append(
								NetUtil.encodeURLParamExceptSpace(displayName, "UTF8"))
								.append("\" <").append(uri).append('>').toString();
						}
					}
				}

				Talker tk = rm.tm.getTalkerWithAttrib(
					NetUtil.decodeParam(param[2], ENCODE), calleeURL);
				if (tk != null) {
					if (rm.tm.isUserEnabled(param[0])) {
						tk.setOwnerUser(param[0]);
					}

					tk.setRingingCounterOnOff(true);
					// Only index 4 is the caller; an unusable first entry leaves r null while
					// later entries still count, so the final check fails.
					if (i == 4) {
						// get caller
						tk.setJoinStatus((short) 106);
						// set ringertime of the caller
						int ringertime = StringUtil.toInt(rm.tm.prop.getProperty(
							"pbx.threepcc.caller.ringertime", "-1"), -1);
						if (ringertime > 0) {
							UserInfo userinfo = tk.getUserInfo();
							if (userinfo != null) {
								userinfo.setRingerTime(ringertime, false);
							}
						}
						if (r == null) {
							// create a room with a caller
							r = rm.createTalkingRoom((short) 310, tk);
							if (r == null) {
								return "failed";
							}
							r.addEventListener(this);
						}
						// If the caller cannot enter, the loop stops with cnt at 0, so the room is
						// finished and "failed" returned.
						if (r.enterRoom(tk, (tk.isUser() ? tk.getUserInfo()
							.getMaxSessionCount() : -1), false)) {

							// The fourth token, wrapped in a CallParameter, is stored on the
							// caller's talker before its call starts.
							tk.setObject(new CallParameter(roomparam));

							// start call.
							r.postEvent(new PbxEvent(9, tk, null));
							++cnt;
							caller = tk;
						}
						else {
							break;
						}
					}
					else {
						// behind the caller
						tk.setJoinStatus((short) 104);
						++cnt;
						alTks.add(tk);
					}
				}
			}
			catch (Exception ex) {
				// An exception for one entry is logged and parsing goes on with the next entry.
				Dump.out.error("", ex);
			}
		}

		// Fails when nothing was counted or no room exists; a room that was created is finished
		// first.
		if (cnt < 1 || r == null) {
			// no user
			if (r != null) r.finish();
			return "failed";
		}

		return "succeeded:" + r.getRoomID();
	}

	public void eventAfterExec(Object src, PbxEvent ev) {
		// Only event types 2, 3, 4, 5, 6 and 200 matter here; all others pass through.
		if (ev.type != 2 && ev.type != 5 &&
			ev.type != 6 && ev.type != 3 &&
			ev.type != 4 && ev.type != 200) {
			return;
		}
		if (alTks == null) {
			sendResponse(false);
			return;
		}
		// Events for talkers this request did not add are ignored, since the room can carry
		// others.
		if (caller != ev.talker && !alTks.contains(ev.talker)) {
			// not my event
			return;
		}
		try {
			// 200 is the delayed event posted below, so reaching it means the delay ran out before
			// any failure was reported.
			if (ev.type == 200) {
				// talk time elapsed
				sendResponse(true);
				return;
			}
			else if (ev.type == 2) {
				// A type 2 event from a callee instead schedules event 200 after timeTalkLength.
				Talker tk = ev.talker;
				// The caller's type 2 event dials each waiting talker that can enter the room; if
				// none can, the room is finished and failure reported.
				if (tk == caller) {
					int i, s, cnt = 0;
					for (i = 0, s = alTks.size(); i < s; ++i) {
						tk = (Talker) alTks.get(i);
						if (r.enterRoom(tk, (tk.isUser() ?
							tk.getUserInfo().getMaxSessionCount() : -1),
							false)) {
							// start call.
							r.postEvent(new PbxEvent(9, tk, null));
							++cnt;
						}
					}

					if (cnt == 0) {
						r.finish();
						sendResponse(false);
					}
				}
				else {
					// start timer
					r.postEventDelay(new PbxEvent(200, tk, null), timeTalkLength);
				}
				return;
			}

			// Types 3, 4, 5 and 6 from own talkers report failure, a no-op once responded is set.
			synchronized (this) {
				sendResponse(false);
				return;
			}
		}
		catch (Exception x) {
			// Any exception finishes the room and reports failure.
			Dump.out.error("", x);
			r.finish();
			sendResponse(false);
			return;
		}
	}

	public boolean eventBeforeExec(Object src, PbxEvent ev) {
		// Never vetoes an event.
		return true;
	}

	public void eventBegin(Object src) {
	}

	public void eventEnd(Object src) {
		synchronized (this) {
			// When the room's event processing ends, failure is reported unless a result was
			// already sent.
			sendResponse(false);
		}
	}

	private void sendResponse(boolean b) {
		try {
			if (responded) return;
			responded = true;

			AddrPort ap = new AddrPort("127.0.0.1", Setting.MANAGE_PORT);
			String result;
			if (b) {
				// succeeded
				result = "succeeded";
			}
			else {
				// failed
				result = "failed";
			}
			// Builds "succeeded:<responseId>" or "failed:<responseId>", then appends ":<logID>"
			// when the caller holds a ThreepccResult, e.g. "failed:r7:55".
			result = result + ':' + responseId;

			ThreepccResult tr = null;
			if (caller != null) {
				tr = (ThreepccResult) caller.getObjectByInstance(ThreepccResult.class);
			}
			if (tr != null) {
				result = result + ':' + tr.getLogID();
			}

			result = FwService.getInstance().sendCommandToAdminTool(
				"threepccresponse", result, "");
			// A reply not starting with "succeeded" is only logged; responded stays set, so
			// nothing retries.
			if (!result.startsWith("succeeded")) {
				Dump.out.error("threepcc3 could not send response : " + result);
			}
		}
		catch (Exception e) {
			Dump.out.error("threepcc4 could not send response", e);
		}
	}

}
