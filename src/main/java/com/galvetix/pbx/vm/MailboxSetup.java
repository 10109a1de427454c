/*
 * Drives the mailbox setup voice menu. execute takes a file lock for the user, then executeSetup
 * plays a greeting and loops on a four-key menu: replay, delete a mailbox, change password or
 * change language. The option changes go through an McOption created lazily and kept on the shared
 * message center. Prompts come from playParam in the user's language, and init must run first
 * because every method reads the fields it sets.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.PlayUtil;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.PlayResult;
import com.galvetix.tel.SimpleTelephoneEventManager;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.util.Properties;

public class MailboxSetup implements VoiceMailStaticValues, PersonalIvr {

	protected IVRSessionInfo ivr;
	protected SipTelephoneProvider pvd;
	protected SipTelephone phone;
	protected Properties prop;
	protected VmIVRService service;
	protected SimpleTelephoneEventManager evmg = new SimpleTelephoneEventManager();
	protected MessageCenter messagecenter;

	public void init(IVRSessionInfo ivr, SipTelephoneProvider pvd, SipTelephone phone, Properties prop, IVRService service) {
		this.ivr = ivr;
		this.pvd = pvd;
		this.phone = phone;
		this.prop = prop;
		this.service = (VmIVRService)service;

		// The message center comes from the session thread; play, greeting and forceExitMessage
		// all delegate to it.
		this.messagecenter = this.ivr.inThd.messagecenter();
	}

	public TelephoneEventManager getTelephoneEventManager() {
		return evmg;
	}

	/**
	 * Changes password
	 * @return String the new password, "" if "*" key is pressed at the first input,
	 *         "*" if "*" key is pressed at the confirmation, null if hangup or failed
	 */
	protected String changePassword() {
		int failed_count = 0;

		ivr.bFirstAction = false;
		PlayParam first = playParam("setup_pw_01");
		PlayParam confirm = playParam("setup_pw_02");

		String pw = null;

		// Up to GENERAL_REPEAT rounds of entry plus confirmation; a mismatch plays a notice and
		// starts a new round, and running out of rounds forces exit and returns null.
		for(int repeat = VmIVRThread.GENERAL_REPEAT; --repeat >= 0;) {
			// pw first input
			for(int n = VmIVRThread.GENERAL_REPEAT; --n >= 0;) {
				// The inner loop always leaves on its first pass: null returns null, an empty
				// result forces exit, and any '*' returns "" to signal cancel.
				String s = ivr.ply.inputDtmf(first, MessageCenter.PW_MAX, VmIVRThread.GENERAL_DTMF_TIMEOUT, "#*", VmIVRThread.GENERAL_REPEAT);
				if( s == null )
					return null;
				if( s.length() == 0 ) {
					forceExitMessage();
					return null;
				}
				if( s.indexOf("*") >= 0 )
					return "";

				pw = StringUtil.getLeft(s, "#");
				break;
			}

			if( pw == null ) {
				forceExitMessage();
				return null;
			}

			// pw confirm input
			String pw1 = null;
			for(int n = VmIVRThread.GENERAL_REPEAT; --n >= 0;) {
				String s = ivr.ply.inputDtmf(confirm, MessageCenter.PW_MAX, VmIVRThread.GENERAL_DTMF_TIMEOUT, "#*", VmIVRThread.GENERAL_REPEAT);
				if( s == null )
					return null;
				if( s.length() == 0 ) {
					forceExitMessage();
					return null;
				}
				// A '*' at confirmation returns "*", which is distinct from the "" returned for a
				// cancel at first entry.
				if( s.indexOf("*") >= 0 )
					return "*";

				pw1 = StringUtil.getLeft(s, "#");
				break;
			}

			if( pw1 == null ) {
				forceExitMessage();
				return null;
			}

			// Only a match of both entries clears pending DTMF and returns the new password.
			if( pw.equals(pw1) ) {
				phone.clearDTMF();
				return pw1;
			}

			play("setup_pw_notmatch");
			phone.clearDTMF();
		}

		forceExitMessage();
		return null;
	}

	/**
	 *
	 * @return int -1 if hangup, 0 if exit
	 */
	public int deleteMailbox() {
		int failed_count = 0;

		ivr.bFirstAction = false;
		PlayParam delete_mailbox = playParam("setup_deletemailbox");
		PlayParam notexist = playParam("setup_mailbox_notexist");

		String mailbox = null;

		for(int repeat = VmIVRThread.GENERAL_REPEAT; --repeat >= 0;) {
			// mailbox no. input
			for(int n = VmIVRThread.GENERAL_REPEAT; --n >= 0;) {
				String s = ivr.ply.inputDtmf(delete_mailbox, MessageCenter.PW_MAX, VmIVRThread.GENERAL_DTMF_TIMEOUT, "#*", VmIVRThread.GENERAL_REPEAT);
				if( s == null )
					return -1;
				if( s.length() == 0 ) {
					forceExitMessage();
					return -1;
				}
				if( s.indexOf("*") >= 0 )
					return 0;

				mailbox = StringUtil.getLeft(s, "#");
				// An empty mailbox string retries the prompt; after GENERAL_REPEAT empty entries
				// the check below forces exit and returns 0.
				if( mailbox.length() != 0 )
					break;
			}

			if( mailbox == null || mailbox.length() == 0 ) {
				forceExitMessage();
				return 0;
			}

			// An unknown mailbox plays a notice and uses up one outer round, so repeated misses
			// end in forced exit with -1.
			if( ivr.userinfo.um.getUserInfo(mailbox) == null ) {
				// mailbox not exists
				phone.play(notexist);
				phone.clearDTMF();
				continue;
			}

			{
				// The confirmation prompt is the intro, then the mailbox number read out character
				// by character, then the closing prompt.
				PlayParam[] player = service.nvl.getPlayParam(ivr.userinfo.um, ivr.userinfo.getLanguage(), "char", mailbox);
				PlayParam[] mailbox_confirm = PlayUtil.makeArray(playParam("setup_mailbox_confirm1"), player, playParam("setup_mailbox_confirm2"));

				phone.clearDTMF();
				// '#' deletes and '*' cancels, both returning 0. '-' forces exit and '!' returns
				// at once, both with -1. Any other result is logged as impossible.
				switch( ivr.ply.inputOneDtmf(mailbox_confirm, VmIVRThread.GENERAL_DTMF_TIMEOUT, "#*", VmIVRThread.GENERAL_REPEAT) ) {
				default:
					forceExitMessage();
					Dump.out.error("impossible !");
					return -1;

				case '-':
					forceExitMessage();
					return -1;
				case '!':
					return -1;
				case '#':
					// Returns 0 whether or not deleteUserInfo succeeds; only the prompt played
					// differs.
					if( ivr.userinfo.um.deleteUserInfo(mailbox) ) {
						ivr.ply.playDtmfIgnore(playParam("setup_deleted"));
						phone.clearDTMF();
						return 0;
					}
					else {
						ivr.ply.playDtmfIgnore(playParam("setup_mailbox_busy"));
						phone.clearDTMF();
						return 0;
					}
				case '*':
					phone.play(playParam("setup_canceldelete"));
					phone.clearDTMF();
					return 0;
				}
			}
		}

		forceExitMessage();
		return -1;
	}

	public int execute() {
		SimpleFileLock lock = new SimpleFileLock(new File(ivr.userinfo.getLockFileName()));

		boolean locked = false;
		try {
			// tryLock waits up to MAXTIME_USERLOCK; without the lock, the session thread's busy
			// handling runs instead of the setup menu.
			locked = lock.tryLock(UserManager.MAXTIME_USERLOCK);

			Dump.out.debug("" + locked);

			if( locked )
				return executeSetup();
			else
				return ivr.inThd.execMessagecenterBusy();
		} finally {
			Dump.out.debug("" + locked);

			// Runs in finally, so unlock is called on every exit path, including when tryLock
			// failed or setup threw.
			lock.unlock();
		}
	}

	public int executeSetup() {
		int res = messagecenter.greeting(playParam("setup_greeting"));
		if( res == -1 )
			return res;

		// The loop ends only through a return in the '-', '!' or default cases; the results of
		// deleteMailbox and the option calls are not checked.
		for(;;) {
			switch( ivr.ply.inputOneDtmf(playParam("setup_menu"), VmIVRThread.GENERAL_DTMF_TIMEOUT, "1234", VmIVRThread.GENERAL_REPEAT) ) {
			default:
				messagecenter.forceExitMessage();
				Dump.out.error("impossible !");
				return -1;

			case '-':
				messagecenter.forceExitMessage();
				return -1;
			case '!':
				return -1;

			case '1':
				// no action, back to the menu
				break;

			case '2':
				// delete mailbox
				deleteMailbox();
				break;

			case '3':
				// change password
				if( messagecenter.opt == null ) {
					// McOption is created on first use and stored on the message center, so later
					// choices of keys 3 and 4 reuse the same instance.
					messagecenter.opt = new McOption(ivr, pvd, phone, prop, service);
				}
				messagecenter.opt.changePassword();
				break;

			case '4':
				// change language
				if( messagecenter.opt == null ) {
					messagecenter.opt = new McOption(ivr, pvd, phone, prop, service);
				}
				messagecenter.opt.changeLanguage();
				break;
			}
		}
	}

	public PlayResult play(String res) {
		return messagecenter.play(res);
	}

	public PlayParam playParam(String res) {
		PlayParam pp = new PlayParam();
		// Builds the system prompt file name for res in the session user's language; the caller
		// plays it.
		pp.setFileName(ivr.userinfo.um.getSystemPlayFileName(ivr.userinfo.getLanguage(), res));
		return pp;
	}

	protected void forceExitMessage() {
		messagecenter.forceExitMessage();
	}

}
