/*
 * Answers SIP calls routed to the voicemail service and runs the IVR behind the dialed number.
 * eventRinging calls initNumber, which parses the dialed user part of the To URI into a tenant, a
 * user number and an optional parameter in the shared IVRSessionInfo, checks license flags and
 * picks an action code in lastaction. execInbound then rings and answers where needed and loops,
 * passing control to each handler in turn; each handler returns the next action, until an
 * unhandled code ends the call. The static helpers decide whether enough disk space is free for
 * recording, using an external command and an optional reserve file.
 */
package com.galvetix.pbx.vm;

import com.galvetix.net.content.application.sdp.SdpInvalidException;
import com.galvetix.net.sip.SIPpacket;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.IVRThread;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.PbxCallInfo;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.CallInfo;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.SdpUtil;
import com.galvetix.util.IOUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VmIVRService 用のスレッドクラス
 *
 */
public class VmIVRThread extends IVRThread implements VoiceMailStaticValues {
	// 電話でのキャンセルまでの回数
	public static int GENERAL_REPEAT = 6;

	// 電話で入力タイムアウト
	public static int GENERAL_DTMF_TIMEOUT = 8000;

	// メッセージ等で使う短いタイムアウト
	public static int SHORT_MESSAGE_TIMEOUT = 10000;

	// 応答を待つ最大の時間
	public static int WAIT_ANSWER_CALL = 18000;

	// 内線ごとに必要な情報を持つ
	private final IVRSessionInfo ivrinfo = new IVRSessionInfo();

	/**
	 * Built lazily by voicemail() and messagecenter() with the current ivrinfo, and set to null by
	 * releaseResource, so each call gets a fresh instance.
	 */
	private Voicemail voicemail;
	private MessageCenter messagecenter;

	/**
	 * Action code chosen by initNumber and replaced by the return value of each handler in
	 * execInbound; ACTION_UNKNOWN or ACTION_BYE after initNumber makes eventRinging decline the
	 * call.
	 */
	public int lastaction = 0;

	public VmIVRThread() {
		ivrinfo.inThd = this;
	}

	/**
	 * Runs before parsing a new call, on every failure path and after the call ends, so no state
	 * from one call carries into the next.
	 */
	private void releaseResource() {
		messagecenter = null;
		voicemail = null;
		ivrinfo.reinit();
	}

	/**
	 * Requires a VmIVRService, because initNumber and the handlers cast service to that type; any
	 * other service is rejected before the base class is set up.
	 */
	public void init(SipTelephoneProvider pvd, int type, Properties prop, IVRService sv) {
		if (false == (sv instanceof VmIVRService)) {
			throw new IllegalArgumentException("sv must be instanceof VmIVRService.");
		}
		super.init(pvd, type, prop, sv);

		ivrinfo.init(pvd, phone, prop, sv);

		// 自動的にRINGING応答しない
		phone.setAutoOffHookRinging(false);
	}

	/**
	 * Call recording always sets up PCMU media. Every other action takes its payload from Setting
	 * and lets Setting decide whether the remote payload is used.
	 */
	public void changeCodec(SipTelephone phone1) {
		switch (lastaction) {
			case ACTION_RECORDING:
				phone1.initMediaInfo(SdpUtil.PCMU, (byte)0);
				break;
			default:
				phone1.setUseRemotePayload(Setting.MS_USE_REMOTE_PAYLOAD);
				phone1.initMediaInfo(Setting.getPayload(service), (byte)0);
		}
	}

	/**
	 * Returns true only when the dialed number maps to a usable action and the base class accepts
	 * the ring. Every false result, including one caused by an exception, releases the session
	 * state first.
	 */
	public boolean eventRinging(SipTelephone phone1, CallInfo info) {
		boolean bret = false;
		try {
			releaseResource();

			String sipuri_mine = SipUtil.getUri(info.getTo());
			initNumber(phone1, sipuri_mine, info.getFrom());

			if (ACTION_BYE == lastaction || lastaction == ACTION_UNKNOWN) {
				releaseResource();
				return bret;
			}

 			bret = super.eventRinging(phone1, info);
 			if (false == bret) {
 				// 処理しなかった場合は資源を解放する。
 				releaseResource();
 			}
			return bret;
		} catch (Exception e) {
			try {
				Dump.out.error("eventRinging ..", e);
				releaseResource();
			} catch (Throwable ex) {}
			return bret;
		}
	}

	/**
	 * Parses the dialed number. For example, with tenants enabled, "acme*media-record*200*x" gives
	 * tenant "acme" and then "media-record*200*x". The recording prefix leaves "200*x", and the
	 * final '*' split gives usernumber "200" and parameter "x". Any license or lookup failure sets
	 * lastaction to ACTION_UNKNOWN and returns early.
	 */
	private void initNumber(SipTelephone phone1, String sipuri_mine, String from) {
		// parameter is expected to be null here because reinit has just run; a leftover value is
		// only logged, and parsing continues.
		if (null != ivrinfo.parameter) {
			Dump.out.error("InitNumber() Channel is not available.:" + ivrinfo.parameter
					 + ";" + this);
		}

		ivrinfo.timeStart = System.currentTimeMillis();

		String numbergroup = SipUtil.getUserInUri(sipuri_mine);
		ivrinfo.sipuri_other = SipUtil.getUri(from);
		ivrinfo.displayname_other = SIPprotocol.getUserName(from);
		ivrinfo.sipuri_mine = sipuri_mine;
		ivrinfo.usernumber = "";

		// Starts as unknown, so a number that matches no prefix stays unknown and the call is
		// declined.
		lastaction = ACTION_UNKNOWN;

		int pos;
		// In tenant mode the text before the first '*' names the tenant, and a number without '*'
		// is rejected. In single-tenant mode the whole user part is the number group.
		if (UserManager.TNT) {
 			pos = numbergroup.indexOf('*');
 			if (pos < 0) {
				Dump.out.debug("no-tenant");
			 	lastaction = ACTION_UNKNOWN;
			 	return;
			}
			String tenant = numbergroup.substring(0, pos);
			numbergroup = numbergroup.substring(pos + 1);
			ivrinfo.um = ((VmIVRService)service).getUserManager(tenant);
		} else {
			ivrinfo.um = ((VmIVRService)service).getUserManager(
				UserManager.SINGLE_TENANT);
		}

		if (numbergroup.startsWith("media-record*")) {
			if (!ivrinfo.um.tnt_CALL_RECORDING) {
				Dump.out.debug("Use of call recording is prohibited by license.");
			 	lastaction = ACTION_UNKNOWN;
			 	return;
			}

			ivrinfo.userinfo = null;
			ivrinfo.usernumber = numbergroup.substring("media-record*".length());
			lastaction = ACTION_RECORDING;
			// Recording receives DTMF with type 2, unlike the other actions, which keep the
			// phone's setting.
			phone1.setRecvDtmfType((short)2);
		} else if (numbergroup.startsWith(Setting.VM_PREFIX)) {
			ivrinfo.usernumber = numbergroup.substring(Setting.VM_PREFIX.length());

			if (!ivrinfo.um.tnt_VOICEMAIL_DOWNLOAD) {
				Dump.out.debug("Use of voicemail is prohibited by license.");
			 	lastaction = ACTION_UNKNOWN;
			 	return;
			}

			lastaction = ACTION_VOICEMAIL;
		} else if (numbergroup.startsWith(Setting.MC_PREFIX)) {
			if (!ivrinfo.um.tnt_VOICEMAIL_DOWNLOAD) {
				Dump.out.debug("Use of voicemail is prohibited by license.");
			 	lastaction = ACTION_UNKNOWN;
			 	return;
			}
			ivrinfo.usernumber = numbergroup.substring(Setting.MC_PREFIX.length());
			lastaction = ACTION_MESSAGECENTER;
		} else if (numbergroup.startsWith(Setting.EX_PREFIX)) {
			ivrinfo.usernumber = numbergroup.substring(Setting.EX_PREFIX.length());
			// The search starts at index 1, so a leading '*' stays part of the number: "*pin*7"
			// gives usernumber "*pin" and parameter "7".
			int pos2 = ivrinfo.usernumber.indexOf('*', 1);
			if (pos2 >= 0) {
				ivrinfo.parameter = ivrinfo.usernumber.substring(pos2 + 1);
				ivrinfo.usernumber = ivrinfo.usernumber.substring(0, pos2);
			}
			ivrinfo.userinfo = ivrinfo.um.getUserInfo(ivrinfo.usernumber);
			if (ivrinfo.userinfo != null) {
				String type = ivrinfo.userinfo.getStype();
				// Auto-attendant ("aa") and script ("scr", "fl") types each need their own tenant
				// license flag; other stypes pass.
				if (false == ivrinfo.um.tnt_AUTOATTENDANT && "aa".equals(type)) {
					Dump.out.debug("Use of autoattendant is prohibited by license.");
				 	lastaction = ACTION_UNKNOWN;
				 	return;
				} else if (false == ivrinfo.um.tnt_JSCRIPT
						&& ("scr".equals(type) || "fl".equals(type))) {
					Dump.out.debug("Use of script is prohibited by license.");
				 	lastaction = ACTION_UNKNOWN;
				 	return;
				}
			}
			lastaction = ACTION_PERSONALIVR;
		} else if (numbergroup.startsWith(Setting.QUEUE_PREFIX)) {
			try {
				if (!UserManager.hasCallCenterOption()) {
					Dump.out.debug("Use of queue is prohibited by license. tenant="
							+ ivrinfo.um.tenant + ";number=" + numbergroup);
				 	lastaction = ACTION_UNKNOWN;
				 	return;
				}
				ivrinfo.usernumber = numbergroup.substring(Setting.QUEUE_PREFIX.length());
				pos = ivrinfo.usernumber.indexOf('*');
				if (pos >= 0) {
					ivrinfo.parameter = ivrinfo.usernumber.substring(pos + 1);
					ivrinfo.usernumber = ivrinfo.usernumber.substring(0, pos);
				}
				// Queue calls run under the system user info rather than a looked-up user, which
				// is why the later user lookup skips ACTION_QUEUE.
				ivrinfo.userinfo = UserManager.getSAInfo();

				lastaction = ACTION_QUEUE;
			} catch (Exception e) {
				lastaction = ACTION_UNKNOWN;
				Dump.out.error("", e);
			}
		} else if (numbergroup.startsWith(Setting.HOLD_PREFIX)) {
			try {
				ivrinfo.usernumber = numbergroup.substring(Setting.HOLD_PREFIX.length());

				String holdNumber = "";
				// The hold format is "user*holdNumber*parameter". For example, "10*20*abc" gives
				// usernumber "10", hold number "20" and parameter "abc". User info comes from the
				// hold number, and falls back to the system user when no user matches it.
				pos = ivrinfo.usernumber.indexOf('*');
				if (pos >= 0) {
					holdNumber = ivrinfo.usernumber.substring(pos + 1);
					ivrinfo.usernumber = ivrinfo.usernumber.substring(0, pos);
					pos = holdNumber.indexOf('*');
					if (pos >= 0) {
						ivrinfo.parameter = holdNumber.substring(pos + 1);
						holdNumber = holdNumber.substring(0, pos);
					}
				}

				ivrinfo.userinfo = ivrinfo.um.getUserInfo(holdNumber);
				if (ivrinfo.userinfo == null) {
					ivrinfo.userinfo = UserManager.getSAInfo();
				}

				lastaction = ACTION_HOLD;
			} catch (Exception e) {
				lastaction = ACTION_UNKNOWN;
				Dump.out.error("", e);
			}
		} else {
			ivrinfo.usernumber = numbergroup;
		}

		// Generic split for branches that did not set a parameter themselves; only the first '*'
		// separates number from parameter.
		pos = ivrinfo.usernumber.indexOf('*');
		if (null == ivrinfo.parameter && pos >= 0) {
			ivrinfo.parameter = ivrinfo.usernumber.substring(pos + 1);
			ivrinfo.usernumber = ivrinfo.usernumber.substring(0, pos);
		}

		// An empty number for voicemail, message center or personal IVR means the caller's own
		// mailbox, taken from the From URI.
		if (ivrinfo.usernumber.length() == 0 &&
				(lastaction == ACTION_VOICEMAIL || lastaction == ACTION_MESSAGECENTER || lastaction == ACTION_PERSONALIVR)) {
			ivrinfo.usernumber = SipUtil.sipurlToUser(SIPprotocol.getUri(ivrinfo.sipuri_other));
		}

		// Unknown, queue and hold skip the user lookup below, so the userinfo set in their
		// branches is kept.
		if (ACTION_UNKNOWN == lastaction || ACTION_QUEUE == lastaction
				|| ACTION_HOLD == lastaction) {
			if (Dump.DEBUG) Dump.out.debug("lastaction=ACTION_BYE: usernumber="
				 + ivrinfo.usernumber);
		} else {
			ivrinfo.userinfo = ivrinfo.um.getUserInfo(ivrinfo.usernumber);
			// A missing user is allowed only for the NwcIvr number or a personal IVR number
			// starting with '*', which getExPersonalIvr serves without user settings.
			if (null == ivrinfo.userinfo
					&& false == NwcIvr.NUMBER.equals(ivrinfo.usernumber)
						&& (lastaction != ACTION_PERSONALIVR || false == ivrinfo.usernumber.startsWith("*"))
				) {
				if (Dump.DEBUG) Dump.out.debug("usernumber=" + ivrinfo.usernumber
					 + "; userinfo: " + ivrinfo.userinfo);
				lastaction = ACTION_UNKNOWN;
			}
		}

		// The codec must be chosen before the SIP handler is initialized, because initialization
		// processes the offer with the media just set up.
		changeCodec(phone1);

		InviteHandlerBase sipHandler = phone1.getSIPhandler();
		if (sipHandler != null) {
			try {
				sipHandler.initialize(false, false, false, false);
			} catch (SdpInvalidException e) {
				Dump.out.error("", e);
				// An SDP the handler rejects ends the call with 415 Unsupported Media Type and
				// marks the action unknown.
				phone1.setTerminateCode(SIPprotocol.SIP_UNSUPPORTED_MEDIA_TYPE);
				lastaction = ACTION_UNKNOWN;
			}
		}

		if (Dump.DEBUG) Dump.out.debug("lastaction " + lastaction + ": " + numbergroup + ";" + sipuri_mine + ";" + ivrinfo.sipuri_other);
	}

	/**
	 * bFirstAction is true only during the first handler run, so handlers can tell an entry from
	 * the dialed number apart from a hand-off by another handler. The finally block always clears
	 * state and calls finishAndNext, even after an exception.
	 */
	public void execInbound() {
		ivrinfo.bFirstAction = true;
		try {
			SIPpacket packet = ((PbxCallInfo)phone.getCallInfo()).getPacket();
			String exparam = packet.header.get("X-PBX-WAIT-TALK",
				"x-pbx-wait-talk");

			if (exparam != null) {
				// X-PBX-WAIT-TALK is an extra delay in milliseconds after answering; a missing
				// header or one that does not parse gives 0.
				ivrinfo.waitTalk = StringUtil.toInt(exparam, 0);
			} else {
				ivrinfo.waitTalk = 0;
			}

			ivrinfo.exparam = packet.header.get("X-PBX-MSINFO",
				"x-pbx-msinfo");

			boolean talking1 = true;

			// Personal IVR and call actions do their own ringing and answering, and recording
			// waits for the answer in execRecord, so only the other actions ring and answer here.
			if (ACTION_CALL == lastaction || lastaction == ACTION_PERSONALIVR) {
				talking1 = false;
			}
			if (false == talking1) {

			} else {
				try {
					if (lastaction == ACTION_RECORDING) {
	 				} else {
						phone.getSIPhandler().doRinging();
						if (ivrinfo.userinfo != null) {
							// 着信から応答までの時間を長くする。
							int timepickup = ivrinfo.userinfo.getTimePickup();
							if (timepickup > 0) {
								Thread.sleep(timepickup);
							}
						}
						// Waits up to WAIT_ANSWER_CALL (18000 ms) for the call to be answered,
						// after the optional per-user pickup delay.
						phone.waitAnswerCall(WAIT_ANSWER_CALL);
						phone.waitSpeak();
					}
				} catch (Exception e) {
					Dump.out.error("", e);
				}
				if (ivrinfo.waitTalk > 0) {
					try {
						Thread.sleep(ivrinfo.waitTalk);
					} catch (Exception e) {}
				}
			}

			// Each handler returns the next action, so one call can move from one handler to
			// another. Any code not listed here breaks the loop and ends the call.
			while (true) {
 				if (lastaction == ACTION_VOICEMAIL) {
 					// 途中でlastactionを変えるのでwhileでループ
	 				lastaction = execVoicemail();
 				} else if (lastaction == ACTION_MESSAGECENTER) {
					// A per-user lock file keeps two calls out of the same mailbox at once. A call
					// that cannot get the lock within MAXTIME_USERLOCK hears the busy flow. unlock
					// runs in finally even when the lock was not acquired.
					SimpleFileLock lock = new SimpleFileLock(
						new File(ivrinfo.userinfo.getLockFileName()));
					boolean bLockSuc = false;
					try {
						bLockSuc = lock.tryLock(UserManager.MAXTIME_USERLOCK);
						if (Dump.DEBUG) Dump.out.debug("" + bLockSuc);
						if (bLockSuc) {
							lastaction = execMessagecenter();
						} else {
							// ロックを取得できない。ビジーで待たせる。
							lastaction = execMessagecenterBusy();
						}
					} finally {
						if (Dump.DEBUG) Dump.out.debug("" + bLockSuc);
						lock.unlock();
					}
 				} else if (lastaction == ACTION_PERSONALIVR) {
	 				lastaction = personalivr();
 				} else if (lastaction == ACTION_CALL) {
	 				lastaction = execMedia();
 				} else if (lastaction == ACTION_RECORDING) {
	 				lastaction = execRecord();
 				} else if (lastaction == ACTION_QUEUE) {
	 				lastaction = execQueue();
 				} else if (lastaction == ACTION_HOLD) {
	 				lastaction = execHold();
 				} else {
 					break;
 				}
				ivrinfo.bFirstAction = false;
			}
		} finally {
			try {
				releaseResource();
			} catch (Throwable ex) {}
			finishAndNext();
		}
	}

	/**
	 * Created on first use and reused within one call, so repeated voicemail actions share the
	 * same object.
	 */
	protected Voicemail voicemail() {
		if (voicemail == null) {
			voicemail = new Voicemail(ivrinfo, pvd, phone, prop, service);
		}
		return voicemail;
	}

	protected MessageCenter messagecenter() {
		if (messagecenter == null) {
			messagecenter = new MessageCenter(ivrinfo, pvd, phone, prop, service);
		}
		return messagecenter;
	}

	/**
	 * Installs the handler's own DTMF event manager only while it runs and restores the phone's
	 * default in finally, so later handlers start from the default.
	 */
	protected int execVoicemail() {
		Voicemail obj = voicemail();
		TelephoneEventManager teventman = obj.getTelephoneEventManager();
		try {
			if (teventman != null) {
				phone.setTelephoneEventManager(teventman);
			}
			return obj.execute();
		} finally {
			if (teventman != null) {
				phone.setTelephoneEventManager(phone.defaultEventManager);
			}
		}
	}

	protected int execMessagecenter() {
		MessageCenter obj = messagecenter();
		TelephoneEventManager teventman = obj.getTelephoneEventManager();
		try {
			if (teventman != null) {
				phone.setTelephoneEventManager(teventman);
			}
			return obj.execute();
		} finally {
			if (teventman != null) {
				phone.setTelephoneEventManager(phone.defaultEventManager);
			}
		}
	}

	/**
	 * Same event-manager swap as execMessagecenter, but runs the busy flow used when the mailbox
	 * lock is held elsewhere.
	 */
	protected int execMessagecenterBusy() {
		MessageCenter obj = messagecenter();
		TelephoneEventManager teventman = obj.getTelephoneEventManager();
		try {
			if (teventman != null) {
				phone.setTelephoneEventManager(teventman);
			}
			return obj.executebusy();
		} finally {
			if (teventman != null) {
				phone.setTelephoneEventManager(phone.defaultEventManager);
			}
		}
	}

	/**
	 * Has no media handling here and returns -1.
	 */
	public int execMedia() {
		return -1;
	}

	/**
	 * A new RecordIvr is made per run. Answering is awaited here because execInbound skips ringing
	 * and answering for recording.
	 */
	protected int execRecord() {
		try {
			RecordIvr obj = new RecordIvr();
			obj.init(ivrinfo, pvd, phone, prop, service);
			phone.waitAnswerCall(WAIT_ANSWER_CALL);
			phone.waitSpeak();
			return obj.execute();
		} catch (Exception ex) {
			Dump.out.error("", ex);
			return ACTION_UNKNOWN;
		}
	}

	/**
	 * The default event manager is restored in finally even when no custom manager was installed
	 * or init failed; any exception yields ACTION_UNKNOWN.
	 */
	protected int execQueue() {
		try {
			QueueIvr obj = new QueueIvr();
			obj.init(ivrinfo, pvd, phone, prop, service);
			TelephoneEventManager teventman = obj.getTelephoneEventManager();
			if (teventman != null) {
				phone.setTelephoneEventManager(teventman);
			}
			return obj.execute();
		} catch (Exception ex) {
			Dump.out.error("", ex);
			return ACTION_UNKNOWN;
		} finally {
			phone.setTelephoneEventManager(phone.defaultEventManager);
		}
	}

	/**
	 * Unlike execQueue, this waits for the answer and for speech before running the hold IVR.
	 */
	protected int execHold() {
		try {
			HoldIvr obj = new HoldIvr();
			obj.init(ivrinfo, pvd, phone, prop, service);
			TelephoneEventManager teventman = obj.getTelephoneEventManager();
			if (teventman != null) {
				phone.setTelephoneEventManager(teventman);
			}

			phone.waitAnswerCall(WAIT_ANSWER_CALL);
			phone.waitSpeak();

			return obj.execute();
		} catch (Exception ex) {
			Dump.out.error("", ex);
			return ACTION_UNKNOWN;
		} finally {
			phone.setTelephoneEventManager(phone.defaultEventManager);
		}
	}

	/**
	 * Serves numbers that need no user settings: "*pin" gives PinConnectIvr and the NwcIvr number
	 * gives NwcIvr. An empty number or any other number gives null.
	 */
	protected static PersonalIvr getExPersonalIvr(String usernumber) {
		if (usernumber.length() == 0) return null;
		if (usernumber.charAt(0) == '*') {
			if ("*pin".equals(usernumber)) return new PinConnectIvr();
		}
		if (NwcIvr.NUMBER.equals(usernumber)) return new NwcIvr();

		return null;
	}

	/**
	 * Picks an IVR class from the user's stype, or from the number when there is no user. An
	 * unrecognized stype leaves obj null; the exception raised at obj.init is caught and yields
	 * ACTION_UNKNOWN.
	 */
	protected int personalivr() {
		PersonalIvr obj = null;
		String type = null;
		if (ivrinfo.userinfo == null) {
			obj = getExPersonalIvr(ivrinfo.usernumber);
			if (obj == null) {
				if (Dump.DEBUG) Dump.out.debug("ivr setting not found");
				return ACTION_UNKNOWN;
			}
		} else {
			type = ivrinfo.userinfo.getStype();
			// An empty stype is accepted only for the NwcIvr number; otherwise the call has no IVR
			// configured.
			if (type == null || type.length() == 0) {
				if (false == NwcIvr.NUMBER.equals(ivrinfo.usernumber)) {
					if (Dump.DEBUG) Dump.out.debug("ivr setting not found");
					return ACTION_UNKNOWN;
				} else {
					obj = new NwcIvr();
				}
			}
		}

		try {
			if (obj == null) {
				if ("scr".equals(type)) {
					obj = new JavaScriptIvr();
				} else if ("aa".equals(type)) {
					obj = new ExIvr();
				} else if ("fl".equals(type)) {
					obj = new FlowIvr();
				} else if ("fm".equals(type)) {
					obj = new CallForwardingManagerIvr();
				} else if ("ptn".equals(type)) {
					obj = new SwapPatternsIvr();
				} else if ("setup".equals(type)) {
					obj = new MailboxSetup();
				}
			}

			// Script and flow IVRs handle ringing and answering themselves; every other type
			// rings, applies the pickup delay, answers and waits for the X-PBX-WAIT-TALK delay
			// here first.
			if (false == (obj instanceof JavaScriptIvr)
					&& false == (obj instanceof FlowIvr)) {
				try {
					phone.getSIPhandler().doRinging();
					if (ivrinfo.userinfo != null) {
						// 着信から応答までの時間を長くする。
						int timepickup = ivrinfo.userinfo.getTimePickup();
						if (timepickup > 0) {
							Thread.sleep(timepickup);
						}
					}
				} catch (Exception ex) {}

				phone.waitAnswerCall(WAIT_ANSWER_CALL);
	 			phone.waitSpeak();
				if (ivrinfo.waitTalk > 0) {
					try {
						Thread.sleep(ivrinfo.waitTalk);
					} catch (Exception ex) {}
				}
			}

			obj.init(ivrinfo, pvd, phone, prop, service);

 			TelephoneEventManager teventman = obj.getTelephoneEventManager();
			if (teventman != null) {
				phone.setTelephoneEventManager(teventman);
			}
			return obj.execute();
		} catch (Exception ex) {
			Dump.out.error("", ex);
			return ACTION_UNKNOWN;
		} finally {
			obj = null;
			phone.setTelephoneEventManager(phone.defaultEventManager);
		}
	}

	public static long enoughSpaceVoicemail = 0;
	/**
	 * Minimum converted free space for call recording: 1000 * 60 * 8 = 480000, in the same units
	 * as available * DISKSPACE_MULTIPLIER.
	 */
	public static long ENOUGH_SPACE_CALLRECORDING = 1000 * 60 * 8;
	/**
	 * Selects how the voicemail minimum is derived: 1 sizes it for one message, any other value
	 * multiplies by MAX_CONCURRENT_RECORDING.
	 */
	public static int DISKSPACECHECK_TYPE = 1;
	// hasEnoughDiskSpace types: 1 voicemail (Voicemail), 2 call recording (RecordIvr), 3 message center
	public static final int DISKSPACECHECK_VOICEMAIL = 1;
	public static int countConcurrentRecording = 0;

	public static String COMMAND_CHECK_SIZE = null;
	public static Pattern ptnCmdResult = null;
	public static String PTN_COMMAND_RESULT = null;

	// コマンド結果の空き容量に掛ける係数
	public static int DISKSPACE_MULTIPLIER = 8000;

	// 換算後の空き容量から減算する値
	public static int DISKSPACE_PLUS = 0;

	// 確保しておくディスク容量
	public static long RESERVE_DISKSPACE = 0;
	/**
	 * Added to RESERVE_DISKSPACE only in the free-space check before the reserve file is created;
	 * only RESERVE_DISKSPACE bytes are written.
	 */
	public static long RESERVE_DISKSPACE2 = 0;
	public static String RESERVE_FILENAME = "reserve.file";
 	public static int SLEEP_DELETE_RESERVE_FILE = 1000 * 10;

	/**
	 * Path of the reserve file in the record temp directory, resolved on first use.
	 */
	public static File reserveFile = null;

	/**
	 * Returns true without checking when no command is set or the concurrent-recording setting is
	 * off. Free space is the command's number with commas removed, times DISKSPACE_MULTIPLIER,
	 * minus DISKSPACE_PLUS. For example, output "100" gives 800000, which passes the 480000
	 * recording minimum. Output that does not parse gives -1 and fails.
	 */
	public static synchronized boolean hasEnoughDiskSpace(int type) {
		if (COMMAND_CHECK_SIZE == null
				|| !Setting.CONCURRENT_RECORDING_COUNT_VOICEMAIL
		) return true;

		if (RESERVE_DISKSPACE > 0) {
			if (reserveFile == null) {
				reserveFile = new File(UserManager.getRecordTempDir()
					+ "/" + RESERVE_FILENAME);
			}
			// The reserve file is written only when it is absent. It is written only if converted
			// free space exceeds the reserve plus RESERVE_DISKSPACE2; otherwise recording is
			// refused.
			if (false == reserveFile.isFile()) {
				String stat = getDiskSpaceString();
				long available = StringUtil.toLong(
					StringUtil.replace(stat, ",", ""), -1);
				if ((available * DISKSPACE_MULTIPLIER - DISKSPACE_PLUS)
					 <= RESERVE_DISKSPACE + RESERVE_DISKSPACE2) {
					Dump.out.error("No enough disk space: free:" + available
						 );
					return false;
				} else {
					if (!createDummyFile(reserveFile, (int)RESERVE_DISKSPACE)) {
						Dump.out.error("Could not create a dummy file: free:" + available
						 );
						return false;
					}
				}
			}
		}

		String stat = getDiskSpaceString();
		if (stat == null) {
			return false;
		}
		long available = StringUtil.toLong(StringUtil.replace(stat, ",", ""),
			-1);
		if (available <= 0) {
			 Dump.out.error("No enough disk space: free:" + available
				 );
			 return false;
		}

		long enoughSpace = 0;
		if (type == DISKSPACECHECK_VOICEMAIL) {
			// Cached after the first call. With type 1 and MESSAGE_MAXTIME 60 it becomes 8 * 1000
			// * 60 = 480000; TALK_RECORD_MAXTIME is used when the message limit is 0 or below.
			if (enoughSpaceVoicemail == 0) {
				if (DISKSPACECHECK_TYPE == 1) {
					if (UserInfo.MESSAGE_MAXTIME > 0) {
						enoughSpaceVoicemail = 8 * 1000 * UserInfo.MESSAGE_MAXTIME;
					} else {
						enoughSpaceVoicemail = 8 * 1000 * UserInfo.TALK_RECORD_MAXTIME;
					}
				} else {
					enoughSpaceVoicemail = 8 * 1000 * Setting.MAX_CONCURRENT_RECORDING
						* Math.max(UserInfo.MESSAGE_MAXTIME, UserInfo.TALK_RECORD_MAXTIME);
				}
			}
			enoughSpace = enoughSpaceVoicemail;
		} else {
			enoughSpace = ENOUGH_SPACE_CALLRECORDING;
		}

		if ((available * DISKSPACE_MULTIPLIER - DISKSPACE_PLUS) < enoughSpace) {
			Dump.out.error("No enough disk space: free:" + available
				 + "; minimum:" + enoughSpace);
			return false;
		} else {
			if (Dump.DEBUG) {
				Dump.out.debug("Check disk space: free:"
					 + (available * DISKSPACE_MULTIPLIER - DISKSPACE_PLUS)
					 + "; minimum:" + enoughSpace);
			}
			return true;
		}
	}

	/**
	 * Fills the file in 1024-byte chunks of random bytes. It reads back the on-disk length and
	 * deletes the file when the length differs or any error occurs, so a false result leaves no
	 * partial file.
	 */
	public static boolean createDummyFile(File file, long length) {
		FileOutputStream fos = null;
		byte []byt = new byte[1024];
		long remain = length;
		try {
			fos = new FileOutputStream(file);
			while (remain > 0) {
				int len = (int)Math.min(remain, byt.length);
				for (int i = 0; i < len; i++) {
					byt[i] = (byte)((int)(Math.random() * 256));
				}

				fos.write(byt, 0, len);
				fos.flush();

				remain -= len;
			}

			fos.close();
			fos = null;

			// The length is cast to int for the comparison, so the check matches only for sizes
			// that fit in an int.
			int currentlen = (int)file.length();
			if (currentlen == length) {
				return true;
			} else {
				Dump.out.error("File size is not correct: " + currentlen + ";"
					 + length);
				file.delete();
				return false;
			}
		} catch (Throwable ex) {
			file.delete();
			Dump.out.error("", ex);
			return false;
		} finally {
			IOUtil.flushAndClose(fos);
		}
	}

	/**
	 * Runs COMMAND_CHECK_SIZE and returns the first output line matching PTN_COMMAND_RESULT, with
	 * each match replaced by its first group; text outside the match stays in the result. No
	 * command, no matching line or a failure gives null.
	 */
	public static String getDiskSpaceString() {
		InputStream pis = null;
		BufferedReader br = null;
		String cmd = null;
		// Reads the command and compiles the pattern once under a lock, so concurrent callers see
		// one compiled Pattern; the command itself runs outside the lock.
		synchronized (Voicemail.class) {
			cmd = COMMAND_CHECK_SIZE;
			if (cmd == null || cmd.length() == 0) return null;

			if (ptnCmdResult == null) {
				ptnCmdResult = Pattern.compile(PTN_COMMAND_RESULT);
			}
		}

		try {
			Runtime rt = Runtime.getRuntime();
			Process pr = rt.exec(cmd);
			pis = pr.getInputStream();
			br = new BufferedReader(new InputStreamReader(pis));

			String line = null;
			while ((line = br.readLine()) != null) {
				Matcher mr = ptnCmdResult.matcher(line);
				if (mr.find()) {
					return mr.replaceAll("$1");
				}
		    }

			return null;
		} catch (Exception e) {
			Dump.out.error("", e);
			return null;
		} finally {
			IOUtil.close(pis);
			IOUtil.close(br);
		}
	}

	/**
	 * Calls initNumber with a parameter already set and null arguments, so the
	 * channel-not-available log is reached first.
	 */
	public static void main(String []args) {
		com.galvetix.util.Dump.initializeForConsole(false);
		VmIVRThread tr = new VmIVRThread();
		
		tr.ivrinfo.parameter = "";
		tr.initNumber(null, null, null);
	}
}
