/*
 * Handles one third-party call request received as a management packet. run() reads the Param
 * header and getResult() parses it, rings the first talker in a new talking room and replies at
 * once. The object then stays registered as the room's event listener. When the first talker
 * answers it brings in the second, and when the second answers it schedules a delayed type 200
 * event. sendResponse() reports the final outcome once through the admin tool.
 */
package com.galvetix.pbx.plugin.stack.callcontroll;

import com.galvetix.net.AddrPort;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.management.ManagementThread;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.CallParameter;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.plugin.stack.ThreepccResult;
import com.galvetix.util.StringUtil;

public class checker extends ManagementThread
		implements PbxEvent.EventListener {
	/**
	 * Created by getResult and shared with the event callbacks; created only while still null, so
	 * a repeated getResult on the same object reuses it.
	 */
	protected Room r = null;
	protected Talker tFirst = null;
	protected Talker tSecond = null;
	/**
	 * Delay passed to postEventDelay after the second talker answers; the request's third token
	 * replaces it, with the current value passed as the fallback.
	 */
	protected long timeTalkLength = 1000l;
	protected String responseId;
	/**
	 * Set by the first sendResponse call, so later events cannot report a second result.
	 */
	protected boolean responded = false;

	public checker() {
		super();
	}

	public void run() {
		log.println("threepcc5: processing.", loglevel, 1);

		Exception ex = null;
		try {
			SIPpacket packet = receive();

			String param = packet.header.get("Param", "param");
			String res = getResult(param);
			sendResponseSession(packet, null, res);

		} catch (Exception e) {
			ex = e;
		}

		// close runs on both paths, with null when nothing was thrown.
		close(ex);
	}

	public String getResult(String param) {
		String res = "failed. 0";
		String[] arr = StringUtil
				.separateToArrayWithTrim(param, ' ');

		// Needs at least six space-separated tokens; index 5 describes the first talker and index
		// 4 the second, and only those two call-info entries are read.
		if (arr.length < 6) {
			res = "Usage: <tenant> <response-id> <sec> <callparam> <call-info> <call-info> [call-info] ..."
					+ "\n"
					+ "   <call-info>=<calleeowner>,<from-url>,<to-url>";

		} else {
			int ndxTenant = 0;
			int ndxResponseID = 1;
			int ndxSec = 2;
			int ndxCallParam = 3;
			int ndxFirst = 5;

			FwService serv = FwService.getInstance();
			String tenant = arr[ndxTenant];
			// In single-tenant mode this tenant name maps to the pbx.tenant.default property,
			// keeping the given name if the property is unset.
			if (UserManager.TNT
					&& UserManager.SINGLE_TENANT
							.equals(tenant)) {
				tenant = FwService.getInstance()
						.getProperties()
						.getProperty("pbx.tenant.default",
								tenant);
			}
			RoomManager festSvr = serv.getRoomManager(tenant);
			if (festSvr == null) {
				res = "failed. 1";

			} else {
				responseId = arr[ndxResponseID];
				timeTalkLength = StringUtil.toLong(
						arr[ndxSec], timeTalkLength);

				String callParam = arr[ndxCallParam];

				// talker called first.
				String[] arr2 = StringUtil
						.separateToArray(arr[ndxFirst], ',');
				// A call-info splits on commas into owner, from-url and to-url; e.g. o,f,t sets
				// owner o on the talker looked up with (t, f).
				if (arr2.length < 3) {
					res = "failed. 2";
				} else {
					tFirst = festSvr.tm.getTalkerWithAttrib(
							arr2[2], arr2[1]);
					tFirst.setOwnerUser(arr2[0]);
					tFirst.setRingingCounterOnOff(true);
					tFirst.setJoinStatus((short) 104);

					// create the talking room unless it is already there.
					if (r == null) {
						r = festSvr.createTalkingRoom(
								(short) 310,
								tFirst);
						if (r != null) {
							r.addEventListener(this);
							r.setObject(new CallParameter(callParam));
						}
					}
					if (r == null) {
						res = "failed";
					} else {
						// talker called after the first one answers.
						arr2 = StringUtil.separateToArray(
								arr[ndxFirst - 1], ",");
						if (arr2.length < 3) {
							res = "failed. 3";
							r.finish();
						} else {
							tSecond = festSvr.tm
									.getTalkerWithAttrib(
											arr2[2], arr2[1]);
							tSecond.setOwnerUser(arr2[0]);
							tSecond.setRingingCounterOnOff(
									true);
							tSecond.setJoinStatus((short) 106);

							// Users enter with their maximum session count; other talkers pass -1.
							int cnt = tFirst.isUser() ? tFirst
									.getUserInfo()
									.getMaxSessionCount() : -1;
							if (r.enterRoom(tFirst, cnt,
									false)) {
								r.postEvent(new PbxEvent(
										9,
										tFirst, null));
								// This reply only means the first talker was entered; the final
								// outcome comes later through sendResponse.
								res = "succeeded:" + r
										.getRoomID();
							} else {
								r.finish();
								res = "failed. 4";
							}
						}
					}
				}
			}
		}
		return res;
	}

	public boolean eventBeforeExec(Object userEventId,
			PbxEvent pe) {
		return true;
	}

	public void eventAfterExec(Object userEventId,
			PbxEvent pe) {
		// Other event types are ignored, as are these types when they concern a talker other than
		// tFirst or tSecond.
		if (pe.type == 2
				|| pe.type == 5
				|| pe.type == 6
				|| pe.type == 3
				|| pe.type == 4
				|| pe.type == 200) {
			// check status.
			if (tFirst == null) {
				sendResponse(false);
				return;
			}
			if (tSecond == pe.talker || tFirst == pe.talker) {
				// one of our own talkers.
			} else {
				return;
			}

			try {
				if (pe.type == 200) {
					sendResponse(true);

				} else if (pe.type == 2) {
					if (pe.talker == tFirst) { // first talker answered?
						if (tSecond != null) {
							Talker t = tSecond;
							int cnt = t.isUser() ? t
									.getUserInfo()
									.getMaxSessionCount() : -1;
							// A refusal to enter the second talker finishes the room and reports
							// failure.
							if (r.enterRoom(t, cnt,
									false)) {
								r.postEvent(new PbxEvent(
										9,
										t, null));

							} else {
								r.finish();
								sendResponse(false);
							}
						} else {
							r.finish();
							sendResponse(false);
						}
					} else {
						// second talker answered: respond after the talk length.
						r.postEventDelay(
								new PbxEvent(
										200,
										pe.talker, null),
								timeTalkLength);
					}

				} else {
					// if no response yet:
					// "failed:{responseId}"
					synchronized (this) {
						// Types 3 to 6 for our talkers report failure; if a result was already
						// sent, the responded flag makes this a no-op.
						sendResponse(false);
					}
				}

			} catch (Exception e) {
				Dump.out.error("", e);
				r.finish();
				sendResponse(false);
			}
		}
	}

	public void eventBegin(Object userEventId) {
		// n/a
	}

	public void eventEnd(Object userEventId) {
		synchronized (this) {
			// Reports failure when events end, unless a result was already sent.
			sendResponse(false);
		}
	}

	private void sendResponse(boolean res_ok) {
		try {
			if (responded) {
				return;
			}
			responded = true;

			AddrPort addrPort = new AddrPort(
					"127.0.0.1",
					Setting.MANAGE_PORT);
			// Format is result:responseId:logID:responsecode, e.g. responseId r7 with no
			// ThreepccResult on tSecond gives failed:r7:: followed by tFirst's response code.
			String str = (res_ok ? "succeeded"
					: "failed")
					+ ':' + responseId + ':';

			if (tSecond != null) {
				ThreepccResult tpr = (ThreepccResult) tSecond
						.getObjectByInstance(
								ThreepccResult.class);
				if (tpr != null) {
					str += tpr.getLogID();
				}
			}
			str += ":" + tFirst.responsecode;

			str = FwService.getInstance().sendCommandToAdminTool(
					"threepccresponse",
					str, "");
			// A reply not starting with succeeded is only logged; responded stays set, so nothing
			// is resent.
			if (!str.startsWith("succeeded")) {
				Dump.out.error("threepcc3 could not send response : "
						+ str);
			}
		} catch (Exception e1) {
			Dump.out.error(
					"threepcc3 could not send response",
					e1);
		}
	}
}// end class
