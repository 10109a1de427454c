/*
 * Records the rest of a call into a temporary file and stores it as a message for the called user,
 * optionally with an email notification. execute first checks the tenant feature, a shared
 * concurrency counter and disk space. It then records while a RecPrepare thread reserves the
 * destination file, and the two meet on a finished flag guarded by the RecPrepare monitor.
 * Recordings of VALID_FILESIZE bytes or less are discarded, and every path returns -1.
 */
package com.galvetix.pbx.vm;

import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.SystemLog;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.tel.RecordParam;
import com.galvetix.tel.TelephoneEventManager;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.util.Properties;

public class RecordIvr implements PersonalIvr {
	protected static int THREAD_PRIORITY = Thread.MIN_PRIORITY;
	
	/**
	 * Byte threshold: a temporary file whose length is at most this many bytes is deleted instead
	 * of saved.
	 */
	public static int VALID_FILESIZE = 16000;
	
	public static boolean DEBUG = false;

	public static boolean LOG_MAXFILES_EXCEEDED = true; 
	
	protected IVRSessionInfo ivr;

	protected SipTelephoneProvider pvd;

	protected SipTelephone phone;

	protected Properties prop;

	protected VmIVRService service;

	public static long ltimeNoSame = 0L;

	public void init(IVRSessionInfo ivr, SipTelephoneProvider pvd,
			SipTelephone phone, Properties prop, IVRService service) {
		this.ivr = ivr;
		this.pvd = pvd;
		this.phone = phone;
		this.prop = prop;
		this.service = (VmIVRService) service;
	}

	public int execute() {
		if (!ivr.um.tnt_CALL_RECORDING) return -1; //Component not enabled
		String nonstopdtmfs = null;
		File temporaryFile = null;
		boolean out_cnt = false, cnt = false;
		int recSec;
		try {
			recSec = ivr.userinfo.getTalkRecordTimeout();
			//--check concurrent recording
			synchronized (VmIVRThread.class) {
				if (Setting.CONCURRENT_RECORDING_COUNT_VOICEMAIL) {
					if (Setting.MAX_CONCURRENT_RECORDING > VmIVRThread.countConcurrentRecording) {
						VmIVRThread.countConcurrentRecording++;
						cnt = true;
					} else {
						out_cnt = true;
					}
				}
			}
			if (out_cnt)
				return -1;
			//--
			if (!VmIVRThread.hasEnoughDiskSpace(2)) {
				SystemLog.out.warn(SystemLog.NO_DISK_SPACE + " (Call Recording,"
						+ ivr.userinfo.getUserName() + ")");
				return -1;
			}
			temporaryFile = File.createTempFile("rec", ".tmp", UserManager
					.getRecordTempDir());
			// The previous value is kept so the finally block can restore it.
			nonstopdtmfs =  phone.getNonStopDtmfs();
			//keep recording when DTMF digits are received
			phone.setNonStopDtmfs("0123456789ABCD*#");
			RecordParam param = new RecordParam(temporaryFile.getAbsolutePath(),
					recSec);
			InviteHandlerBase hdr = phone.getSIPhandler();
			if (hdr == null)
				return -1;
//			disable RTP socket timeout
			hdr.env.setStr("net.rtp.timeout.disabled", "true");
			// Started before phone.record so the file reservation runs alongside the recording.
			RecPrepare rpp = new RecPrepare();
			rpp.start();
			if (phone.record(param) == -10) {
				SystemLog.out.error(SystemLog.format(SystemLog.FIEL_WRITE_ERROR
						+ " (" + param.getRecordFileName() + ")"));
			}
			phone.dropCall();
			
			final String[] decode = StringUtil.separateToArray(ivr.exparam, ';');
			// If RecPrepare is still working, setting finished first tells it to skip its phone
			// action and preventRecord. This thread then waits up to 5 seconds for its notify, and
			// a null freserve afterwards abandons the message.
			if (!rpp.finished) {
				synchronized (rpp) {
					if (!rpp.finished) {
						rpp.finished = true;
						rpp.wait(5 * 1000L);
					}
				}
				if (rpp.freserve == null) {
					if (DEBUG) {
						Dump.out.info("Recording file could not be created. rid=" + (decode.length>0? decode[0]:"") + "; user="+ivr.userinfo.getUserName());
					}
					return -1;
				}
			}
			
			final long minfilesize = VALID_FILESIZE;
			// With the 16000 default, a 16000-byte file is dropped and a 16001-byte one is kept; a
			// dropped file also takes its reserved file with it.
			if (temporaryFile.length() <= minfilesize) {
				if (DEBUG) {
					Dump.out.info("Recording file (temporary) size is too small. it will be deleted. " + "File=" + temporaryFile.getAbsolutePath()
						+ "; file size=" + temporaryFile.length() + "; rid="+(decode.length>0? decode[0]:"") + "; user="+ivr.userinfo.getUserName());
				}
				temporaryFile.delete();
				if (rpp.freserve != null) {
					try {
						rpp.freserve.delete();
					} catch (Exception e) {
					}
				}
				return -1;
			}
			if (DEBUG) {
				Dump.out.info("Recording file is stored as a temporary file. " + "File=" + temporaryFile.getAbsolutePath()
						+ "; file size=" + temporaryFile.length() + "; rid="+(decode.length>0? decode[0]:"") + "; user="+ivr.userinfo.getUserName());
			}
			
			Properties p = new Properties();
			p.setProperty("from", ivr.sipuri_other);
			p.setProperty("to", ivr.usernumber);
			// With five or more fields, the fifth splits on ':' into tid, calltype and an optional
			// param; for example "t9:in:x" sets all three.
			if (5 <= decode.length) {
				p.setProperty("rid", decode[0]);
				String[] ss = StringUtil.separateToArray(decode[4], ':');
				p.setProperty("tid", ss[0]);
				p.setProperty("calltype", ss[1]);
				if (3 <= ss.length) {
					p.setProperty("param", ss[2]);
				}
			}
			p.setProperty("type", "call-recording");
			p.setProperty("time", String.valueOf(MediaServerUserManager.getID()));
			Thread th = Thread.currentThread();
			int orgpriority = th.getPriority();
			try {
				// Saving and notifying run at THREAD_PRIORITY, and the original priority is
				// restored even on failure.
				th.setPriority(THREAD_PRIORITY);
				boolean isSntByEmail, isEmailAttachmentIncluded = false;
				long totAudioLength = -1;
				
				// Email goes out when the system settings or the tenant property enable it and the
				// user has notifications on; an attachment also needs a non-empty email address.
				isSntByEmail = ((Setting.RECORD_IN_MAILBOX && Setting.CALL_RECORDING_EMAIL_NOTIFICATION) || "true".equals(ivr.um.prop.getProperty("call.recording.email.notification")))
						&& ivr.userinfo.getEmailNotification();
				if (isSntByEmail) {
					isEmailAttachmentIncluded = ivr.userinfo.getEmailAttachment()
					&& 0 < ivr.userinfo.getEmailaddress().length();
					totAudioLength = temporaryFile.length();
				}
				
				String msgid = ((MediaServerUserManager)ivr.userinfo.um).saveVmMessage(ivr.userinfo, temporaryFile, rpp.freserve,
						p, (short) 2, isEmailAttachmentIncluded, DEBUG);

				if (isSntByEmail && null != msgid) {
					long id = 0;
					try {
						// A message id that is not numeric falls back to a fresh UserManager id.
						id = Long.parseLong(msgid);
					} catch (Exception e) {
						id = UserManager.getID();
					}
					((MediaServerUserManager)ivr.userinfo.um).emailNotification(ivr.userinfo, ivr.sipuri_other, "",
							ivr.sipuri_mine, (isEmailAttachmentIncluded ? temporaryFile : null), id, totAudioLength);
				}
			} finally {
				th.setPriority(orgpriority);
			}
		} catch (Exception e) {
			Dump.out.error("", e);
			return -1;
		} finally {
			//--check concurrent recording
			synchronized (VmIVRThread.class) {
				if (cnt)
					VmIVRThread.countConcurrentRecording--;
			}
			if (null != nonstopdtmfs) 
				phone.setNonStopDtmfs(nonstopdtmfs);
			if (null != temporaryFile)
				temporaryFile.delete();
		}
		return -1;
	}

	/**
	 * Reserves the destination file on its own thread. freserve stays null when the user's mailbox
	 * is full or reserveVmFile returns null, and finished is the handshake flag shared with
	 * execute.
	 */
	class RecPrepare extends Thread {
		public File freserve;

		public boolean finished;

		public void run() {
			try {
				//LOG if reached the max number of stored messages (call recording)
				if (ivr.userinfo.recordInMailBox()) {
					int cnt = ivr.userinfo.getMessageCount();
					if (cnt >= ivr.userinfo.getMaxMessageCount()) {
						if (LOG_MAXFILES_EXCEEDED) { //put into log
							String[] decode = StringUtil.separateToArray(ivr.exparam, ';');
							String rid = (0<decode.length? decode[0] : "---");
							Dump.out.info("Max stored messages exceeded."
									+ "(call recording)" + " rid=" + rid
									+ ", time=" + System.currentTimeMillis()
									+ ", user=" + ivr.userinfo.getUserName());
						}
						return;
					}
				} else {
					ivr.userinfo.prepareRecordFileDir();
				}
				freserve = ((MediaServerUserManager)ivr.userinfo.um).reserveVmFile(ivr.userinfo,
						(short) 2);
				// Outside mailbox mode the phone is sent the reserved name with its last three
				// characters removed, unless execute has already stopped waiting.
				if (freserve != null && !Setting.RECORD_IN_MAILBOX) {
					PhoneAction pact = new PhoneAction();
					pact.type = 6636;
					String str = freserve.getName();
					str = str.substring(0, str.length() - 3);
					pact.action = "recfile-" + str;
					if (!finished) {
						phone.sendPhoneAction(pact);
					}
				}
			} finally {
				// If no file was reserved and execute is not yet waiting, recording is stopped
				// through preventRecord; notify wakes a waiting execute.
				synchronized (this) {
					if (freserve == null && !finished) {
						phone.preventRecord();
					}
					finished = true;
					notify();
				}
			}
		}
	}

	/**
	 * Returns null; this IVR has no event manager of its own.
	 */
	public TelephoneEventManager getTelephoneEventManager() {
		return null;
	}
}
