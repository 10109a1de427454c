/*
 * Runs the voicemail options menu over a SIP call, with the caller steering it by DTMF keys.
 * option() leads to recordSetting() (name and greeting) and personalProfile() (password, e-mail
 * notification, ringer time, language), and changeGreeting() in turn branches to
 * selectGreetingType() or recordGreeting(). Each method returns an int code: a submenu returns its
 * own back code (2534, 2535, 3000 or 2523), which the calling menu catches before asking again,
 * while 2501 and -1 pass straight up the chain. All methods share the session's player (ivr.ply),
 * recorder (ivr.rec) and user settings (ivr.userinfo), plus the phone and the message center built
 * in the constructor. Input methods return '-' for a key that was not obtained, which leads to
 * forceExitMessage() and -1, and '!' for an exit that returns -1 with no message.
 */
package com.galvetix.pbx.vm;

import com.galvetix.lite.AryLst;
import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.PlayUtil;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.media.plugin.RecordingPlugin;
import com.galvetix.pbx.media.plugin.RecordingPlugin_mt;
import com.galvetix.tel.PlayParam;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.util.FileUtil;
import com.galvetix.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Voicemail option.
 * "change password", "email notification" and "change langauge" 
 */
public class McOption implements MessageCenterStaticValues {
	
	/**
	 * Inclusive bounds in seconds for the value typed in ringerTime(); 0 and 90 are both accepted,
	 * while 91 is rejected.
	 */
	public static int MAX_RINGER_TIME	= 90;
	public static int MIN_RINGER_TIME	= 0;
	/**
	 * Longest greeting recording in milliseconds, passed to recordAndReconfirm() in
	 * recordGreeting().
	 */
	public static int GREETING_MESSAGE_MAXTIME = 5*60*1000;		// 5 minutes
	
	
	// ---------------------------------------------------------------------
	// constractor
	// ---------------------------------------------------------------------
	
	public McOption(IVRSessionInfo ivr, 
			SipTelephoneProvider pvd, SipTelephone phone, Properties prop, IVRService service) {
		this.ivr 	= ivr;
		this.pvd 	= pvd;
		this.phone 	= phone;
		this.prop 	= prop;
		// The cast means a service that is not a VmIVRService fails here with ClassCastException;
		// its nvl field supplies the spoken numbers and words used by the prompts.
		this.service = (VmIVRService)service;
		// ivr.inThd must already be set, because the message center is taken from it once and
		// reused for every prompt.
		mc = this.ivr.inThd.messagecenter();
	}
	
	// ---------------------------------------------------------------------
	// instance variables
	// ---------------------------------------------------------------------
	
	protected final IVRSessionInfo ivr;
	protected final SipTelephoneProvider pvd;
	protected final SipTelephone phone;
	protected final Properties prop;
	protected final VmIVRService service;
	protected final MessageCenter mc;
	

	/**
	 * Asks for the new password twice (up to PW_MAX digits, ended by '#') and stores it only if
	 * both entries match, returning 2501. '*' in either entry returns 2534 so personalProfile()
	 * asks again. A mismatch starts a new round, for at most GENERAL_REPEAT rounds.
	 */
	protected int changePassword() {
		final IVRSessionInfo ivr = this.ivr;
		final SipTelephone phone = this.phone;
		final MessageCenter mc = this.mc;
		ivr.bFirstAction = false;
		PlayParam prompt1 = mc.playParam("pas_01_dial");
		PlayParam prompt2 = mc.playParam("pas_02_dial");
		String p1 = null;
		for(int loop = VmIVRThread.GENERAL_REPEAT; 0<=--loop;) {
			String p2;
			for(int i = VmIVRThread.GENERAL_REPEAT; 0<=--i;) {
				p2 = ivr.ply.inputDtmf(
					prompt1, MessageCenter.PW_MAX, VmIVRThread.GENERAL_DTMF_TIMEOUT, "#*",
					VmIVRThread.GENERAL_REPEAT);
				// A null input ends the call flow with no message, while an empty input plays the
				// forced-exit message first.
				if(null==p2) 		return -1;
				if(p2.length()==0) {mc.forceExitMessage(); return -1;}
				if(0<=p2.indexOf("*")) 	return 2534;
				// Input is cut at '#', so "1234#" gives the password "1234".
				p1 = StringUtil.getLeft(p2, "#");
				break;
			}
			if(null==p1) 	{mc.forceExitMessage();	return -1;}
			
			p2 = null;
			for(int i = VmIVRThread.GENERAL_REPEAT; 0<=--i;) {
				p2 = ivr.ply.inputDtmf(
					prompt2, MessageCenter.PW_MAX, VmIVRThread.GENERAL_DTMF_TIMEOUT, "#*",
					VmIVRThread.GENERAL_REPEAT);
				if(null==p2) 		return -1;
				if(p2.length()==0) {mc.forceExitMessage(); return -1;}
				if(0<=p2.indexOf("*")) 	return 2534;
				p2 = StringUtil.getLeft(p2, "#");
				break;
			}
			if(null==p2) 	{mc.forceExitMessage();	return -1;}
			
			// p1 and p2 are both non-null here, because each null case returned above.
			if(p1.equals(p2)) {
				mc.play("pas_04_passaccept");
				// Leftover digits are cleared after the prompt so they do not become the start of
				// the next input.
				phone.clearDTMF();
				ivr.userinfo.setPassword(p1);
				return 2501;
			} else {
				mc.play("pas_03_notmatch");
				phone.clearDTMF();
			}
		}
		mc.forceExitMessage(); 
		return -1;
	}
	
	/**
	 * Reads one key: '1' turns e-mail notification on and '2' turns it off, each confirmed by a
	 * prompt that ignores keys and then returns 2501. '*' and any unlisted key return 2534 to go
	 * back to the profile menu.
	 */
	protected int emailNotification() {
		final IVRSessionInfo ivr = this.ivr;
		final MessageCenter mc = this.mc;
		char d1 = ivr.ply.inputOneDtmf(
			mc.playParam("e_1_choice"), VmIVRThread.GENERAL_DTMF_TIMEOUT, "12*", VmIVRThread.GENERAL_REPEAT);
		switch(d1) {
			case '1':
				ivr.userinfo.setEmailNotification(true);
				ivr.ply.playDtmfIgnore(mc.playParam("e_2_yes"));
				return 2501;
			case '2':
				ivr.userinfo.setEmailNotification(false);
				ivr.ply.playDtmfIgnore(mc.playParam("e_3_no"));
				return 2501;
			case '-':
				mc.forceExitMessage();
				return -1;
			case '*':
				return 2534;
			case '!':
				return -1;
			default:
				return 2534;
		}
	}
	
	/**
	 * Lets the caller pick a language from the list in the language properties. "language.count"
	 * gives the number of choices and defaults to 1 when missing or not a number. Each choice is
	 * announced in its own language.
	 */
	protected int changeLanguage() {
		final IVRSessionInfo ivr = this.ivr;
		final MessageCenter mc = this.mc;
		Properties langPrpt = UserManager.getLanguageProperties();
		final int cnt = StringUtil.toInt(langPrpt.getProperty("language.count", "1"), 1);
		StringBuffer sb = new StringBuffer(cnt+1);
		sb.append("*");
		// The allowed keys are '*' followed by the digits 1..cnt, so cnt=3 gives "*123".
		for(int i=1; i<=cnt; i++) sb.append(String.valueOf(i));
		String allow = sb.toString();
		// Each language adds "lang1", its spoken number and "lang2", so the capacity is cnt*3. A
		// number that speaks as more than one clip just grows the list.
		AryLst prpt = new AryLst(cnt*3);
		for(int i=1; i<=cnt; i++) {
			String lang = langPrpt.getProperty("language."+i, UserInfo.DEFAULT_LANGUAGE);
			prpt.add(mc.playParam("lang1", lang));
			PlayParam[] pa = service.nvl.getPlayParam(ivr.userinfo.um, lang, "number", String.valueOf(i));
			for(int j=0; j<pa.length; j++) prpt.add(pa[j]); 
			prpt.add(mc.playParam("lang2", lang));
		}
		PlayParam[] prompt = new PlayParam[prpt.size()];
		prpt.toArray(prompt);
		final char d = ivr.ply.inputOneDtmf(
			prompt, VmIVRThread.GENERAL_DTMF_TIMEOUT, allow, VmIVRThread.GENERAL_REPEAT);
		switch(d) {
			case '-':	mc.forceExitMessage(); return -1;
			case '!':	return -1;
			case '*':	return 2534;
		}
		// d is the key character, so pressing '2' reads "language.2". The default language is used
		// when that entry is missing.
		final String newLang = langPrpt.getProperty("language."+d, UserInfo.DEFAULT_LANGUAGE);
		ivr.userinfo.setLanguage(newLang);
		return 2501;
	}
	
	/**
	 * Plays the current ringer time in seconds, then accepts up to 3 digits ended by '#'. A value
	 * within MIN_RINGER_TIME..MAX_RINGER_TIME is saved and read back, and the method returns 2501.
	 * '*' returns 2534.
	 */
	protected int ringerTime() {
		final IVRSessionInfo ivr = this.ivr;
		final MessageCenter mc = this.mc;
		PlayParam prompt0_1 = mc.playParam("rin_1_time1");
		String lang = ivr.userinfo.getLanguage();
		PlayParam[] a = service.nvl.getPlayParam(
			ivr.userinfo.um, lang, "seconds", String.valueOf(ivr.userinfo.getRingerTime()));
		PlayParam prompt0_2 	= mc.playParam("rin_2_time2");
		PlayParam prompt1 		= mc.playParam("rin_3_change");
		PlayParam prompt2_1 	= mc.playParam("rin_5_invalidringertime");
		PlayParam[] prompt1_1 = PlayUtil.makeArray(prompt0_1, a, prompt0_2, prompt1);
		String allow1_1 = "*#";
		for(int loop = VmIVRThread.GENERAL_REPEAT; 0<=--loop;) {
			String p2 = ivr.ply.inputDtmf(
				prompt1_1, 3, VmIVRThread.GENERAL_DTMF_TIMEOUT, "#*", VmIVRThread.GENERAL_REPEAT);
			if(null==p2) 				return -1;
			if(p2.length()==0)        {mc.forceExitMessage(); return -1;}
			if(0<=p2.indexOf("*")) 			return 2534;
			p2 = StringUtil.getLeft(p2, "#");
			// A bare "#" leaves nothing after the cut, so the round is used up and the same prompt
			// repeats.
			if(0<p2.length()) {
				int rt = StringUtil.toInt(p2, -1);
				// An out-of-range or non-numeric entry (for example 120, or -1 from toInt)
				// replaces the whole prompt with the invalid-value clip alone for the remaining
				// rounds.
				if(!(MIN_RINGER_TIME<=rt && rt<=MAX_RINGER_TIME)) {
					prompt1_1 = new PlayParam[] {prompt2_1};
					continue;
				}
				ivr.userinfo.setRingerTime(rt);
				PlayParam prompt2_0_1 = mc.playParam("rin_6_ok1");
				PlayParam[] prompt2_0_2 = service.nvl.getPlayParam(
						ivr.userinfo.um, lang, "seconds", String.valueOf(rt));
				PlayParam prompt2_0_3 = mc.playParam("rin_7_ok2");
				PlayParam[] prompt2_0 = PlayUtil.makeArray(prompt2_0_1, prompt2_0_2, prompt2_0_3);
				ivr.ply.playDtmfIgnore(prompt2_0);
				return 2501;
			}
		}
		mc.forceExitMessage(); 
		return -1;
	}
	
	/**
	 * Plays the recorded name if there is one and offers '5' to record it again or '6' to delete
	 * it. With no recorded name only '5' is offered. '#' keeps things as they are and returns
	 * 2501, and '*' or too little disk space returns 2535 to recordSetting().
	 */
	protected int changeName() {
		final MessageCenter mc = this.mc;
		PlayParam name = ivr.inThd.voicemail().getNamePlayParamIfNameRecorded(ivr.userinfo);
		PlayParam[] prompt1 = null;
		PlayParam prompt2 = null;
		String allow1 = null;
		if(null != name) {
			prompt1 = new PlayParam[] {mc.playParam("name_1_play1"), name, mc.playParam("name_1_play2")};
			prompt2 = mc.playParam("name_2_choice1");
			allow1 = "56#*";
		} else {
			prompt1 = new PlayParam[] {mc.playParam("name_1_none")};
			prompt2 = mc.playParam("name_3_choice2");
			allow1 = "5#*";
		}
		char d;
		// A key pressed while this prompt plays interrupts it; only '!' and '*' act here, and any
		// other key falls through to the choice prompt below.
		d = ivr.ply.playAndGetOneDtmfIfPushed(prompt1);
		switch(d) {
			case '!':	return -1;
			case '*':	return 2535;
		}
		phone.clearDTMF();
		if(false == VmIVRThread.hasEnoughDiskSpace(3)) {
			return 2535;
		}
		PlayParam prompt2_1 = mc.playParam("name_4_record");
		PlayParam prompt2_3 = mc.playParam("record_invalid");
		PlayParam prompt3_1 = mc.playParam("name_5_confirm1");
		PlayParam prompt3_2 = mc.playParam("name_6_confirm2");
		File file = null;
		try {
			// The recording first goes to a temporary file in the record temp dir; the finally
			// block deletes that file on every way out of the try.
			file = File.createTempFile("nmmsg", ".ul", UserManager.getRecordTempDir());
			
			d = ivr.ply.inputOneDtmf(
				prompt2, VmIVRThread.GENERAL_DTMF_TIMEOUT, allow1, VmIVRThread.GENERAL_REPEAT);
			switch(d) {
				case '*':	return 2535;
				case '-':	mc.forceExitMessage(); return -1;
				case '!':	return -1;
				case '#':	return 2501;
				case '5':
					d = ivr.rec.simpleRecordAndConfirm(prompt2_1, 
						VmIVRThread.SHORT_MESSAGE_TIMEOUT, file, prompt2_3, prompt3_1, prompt3_2, mc.playParam("tone"), 
						VmIVRThread.GENERAL_DTMF_TIMEOUT, VmIVRThread.GENERAL_REPEAT);
					// Every branch of this inner switch returns, so case '5' never falls through
					// into case '6'.
					switch(d) {
						case '!':	return -1;
						case '#':
							String nameFileName = ivr.userinfo.getNameFileName();
							File dst = new File(nameFileName);
							// The old name file is removed and its directory created before the
							// move, so the move has a free target whose folder exists.
							dst.delete();
							String dir = StringUtil.getLeftLastOf(nameFileName, "/");
							new File(dir).mkdirs(); 
							if(false == FileUtil.move(file, dst)) {
								Dump.out.error(
									"file rename failed " + dst.getAbsolutePath());
							} else {
								// fire event
								UserInfo ui = ivr.userinfo;
								// An empty plugin class name skips the event. Otherwise the class
								// is loaded and a new instance made for this one event, and it is
								// given event type 3 for a name recording. The _mt variant also
								// receives the tenant.
								String clazzName = ui.getRecordingPlugin();
								boolean bPlugin = true;
								if (0 < clazzName.length()) {
									try {
										Class clazz = Class.forName(clazzName);
										if (RecordingPlugin.class.isAssignableFrom(clazz)) {
											RecordingPlugin plugin = (RecordingPlugin)(clazz.newInstance());
											bPlugin = plugin.eventRecorded(
												ui.getUserName(), ui.getProperties(), dst, new Properties(), 
												3);
										} else if (RecordingPlugin_mt.class.isAssignableFrom(clazz)) {
											RecordingPlugin_mt plugin = (RecordingPlugin_mt)(clazz.newInstance());
											bPlugin = plugin.eventRecorded(ui.um.tenant, 
												ui.getUserName(), ui.getProperties(), dst, new Properties(), 
												3);
										}
										// A plugin that returns false gets the new name file
										// deleted, but only when Setting.RECORDING_FILE_DELETE is
										// set. Plugin exceptions are logged and do not stop the
										// flow.
										if (!bPlugin) {
											if(Setting.RECORDING_FILE_DELETE) {dst.delete();}
										}
									} catch (Exception exc) {
										Dump.out.error("", exc);
									}
								}
							}
							phone.play(mc.playParam("name_7_finish"));
							phone.clearDTMF();
							// The change notice has the form "u-pu,<tenant>,<user>,name". It is
							// sent even when the move failed.
							UserManager.updatedNotify("u-pu,"+ivr.userinfo.um.tenant+","+ivr.userinfo.getUserName()+",name");
							return 2501;
						default:
							mc.forceExitMessage(); return -1;
					}
				case '6':
					// Deletion needs '#' to confirm. '*' plays the cancel clip and still returns
					// 2501, so the menu is left either way.
					PlayParam prompt = mc.playParam("name_deleteconfirm");
					char d2 = ivr.ply.inputOneDtmf(
						prompt, VmIVRThread.GENERAL_DTMF_TIMEOUT, "#*", VmIVRThread.GENERAL_REPEAT);
					switch(d2) {
						case '#':	
							ivr.inThd.voicemail().deleteNameFile(ivr.userinfo); 
							ivr.ply.playDtmfIgnore(mc.playParam("name_8_finish"));
							phone.clearDTMF();
							return 2501;
						case '*':
							phone.play(mc.playParam("name_canceldelete"));
							phone.clearDTMF();
							return 2501;
						case '-':
							mc.forceExitMessage(); return -1;
						case '!':
							return -1;
						default:
							mc.forceExitMessage();
							Dump.out.error("impossible !");
							return -1;
					}
				default:
					mc.forceExitMessage();
					Dump.out.error("impossible !");
					return -1;
			}
		} catch(Exception e) {
			Dump.out.error("", e); 
			throw new IllegalStateException();
		} finally {
			if(null!=file) 		file.delete();
		}
	}
	
	/**
	 * Lets the caller choose which greeting plays: a personal one from PERSONAL_GREETING_SELECT or
	 * the system one (SYSTEM_GREETING). The chosen greeting is previewed and saved after '#'
	 * confirms it, returning 2501. '*' at any step returns 3000 so changeGreeting() asks again.
	 */
	protected int selectGreetingType() {
		final IVRSessionInfo ivr = this.ivr;
		final MessageCenter mc = this.mc;
		final String allow = UserInfo.PERSONAL_GREETING_SELECT + "*" + UserInfo.SYSTEM_GREETING;
		char d = '-';
		int val = 0;
		for(int loop = 0; loop < VmIVRThread.GENERAL_REPEAT; loop++) {
			// If d already holds an allowed key it is used directly; each round that must ask
			// again sets d to '-', which forces a fresh prompt.
			if(0<=allow.indexOf(d)) {
				val = StringUtil.toInt(String.valueOf(d), 0);
			} else {
				d = ivr.ply.inputOneDtmf(
					mc.playParam("gre_4_choice"), VmIVRThread.GENERAL_DTMF_TIMEOUT, allow, VmIVRThread.GENERAL_REPEAT);
				if(d == '*') return 3000;
				if(d == '!') return -1;
				if(d == '-') break;
				val = StringUtil.toInt(String.valueOf(d), 0);
			}
			// A key that does not parse to a number gives 0 and only uses up a round.
			if(  0 == val) 		{d='-'; continue;}
			String lang = ivr.userinfo.getLanguage();
			PlayParam p = new PlayParam();
			if(val < UserInfo.SYSTEM_GREETING) {
				String filen = ivr.inThd.voicemail().getPrivateGreetingFileName(val);
				// Choosing a personal greeting that has never been recorded announces that
				// greeting type as missing and starts another round, without saving anything.
				if(false==(new File(filen)).isFile()) {
					PlayParam[] a = service.nvl.getPlayParam(
							ivr.userinfo.um, lang, "greetingtype", String.valueOf(val));
					PlayParam[] prompt = PlayUtil.makeArray(
							mc.playParam("gre_5_notexist1"), a, mc.playParam("gre_6_notexist2"));
					ivr.ply.playAndGetOneDtmfIfPushed(prompt);
					d = '-'; continue;
				}
				p.setFileName(filen);
			} else {
				p.setFileName(ivr.userinfo.getSystemPlayFileName("greeting"));
			}
			PlayParam[] pp = new PlayParam[] {
				mc.playParam("gre_intro"), 
				p};
			// The short intro and the greeting itself are played as a preview before the confirm
			// prompt.
			d = ivr.ply.playAndGetOneDtmfIfPushed(pp);
			if(d == '!') return -1;
			if(d == '*') return 3000;
			d = ivr.ply.inputOneDtmf(
					mc.playParam("gre_7_confirm"), VmIVRThread.GENERAL_DTMF_TIMEOUT, "#*", 
					VmIVRThread.GENERAL_REPEAT);
			if(d == '!') return -1;
			if(d == '*') return 3000;
			// At the confirm prompt, any key other than '#', '*', '!' or '-' just starts another
			// round.
			if(d == '-') break;
			if(d == '#') {
				ivr.userinfo.setGreetingType(val);
				PlayParam p0 = mc.playParam("gre_8_changed");
				phone.play(p0);
				phone.clearDTMF();
				return 2501;
			}
		}
		mc.forceExitMessage(); 
		return -1;
	}
	
	/**
	 * Records a personal greeting chosen from PERSONAL_GREETING_SELECT for up to
	 * GREETING_MESSAGE_MAXTIME, then replaces the stored file, fires the plugin event and
	 * notifies, and returns 2501. '*' returns 3000 to changeGreeting().
	 */
	protected int recordGreeting() {
		final IVRSessionInfo ivr = this.ivr;
		final MessageCenter mc = this.mc;
		final PlayParam p3_1 = mc.playParam("gre_11_afterrecord");
		final PlayParam p3_2 = mc.playParam("gre_11_finishrecord");
		final PlayParam p3_3 = mc.playParam("gre_12_erased");
		final PlayParam p4_1 = mc.playParam("gre_13_confirm1");
		final PlayParam p4_2 = mc.playParam("gre_13_confirm2");
		final String allow0 = UserInfo.PERSONAL_GREETING_SELECT + "*";
		char d = '-';
		int val = 0;
		for(int loop = 0; loop < VmIVRThread.GENERAL_REPEAT; loop++) {
			// a key still pending from the previous round is used without asking again
			if(allow0.indexOf(d) < 0) {
				d = ivr.ply.inputOneDtmf(
					mc.playParam("gre_9_choice"), VmIVRThread.GENERAL_DTMF_TIMEOUT, allow0, VmIVRThread.GENERAL_REPEAT);
			}
			if(d == '*') return 3000;
			if(d == '!') return -1;
			if(d == '-') break;
			String lang = ivr.userinfo.getLanguage();
			// val keeps the numeric choice for the file name and event type, while d is
			// overwritten by the prompts that follow.
			val = StringUtil.toInt(String.valueOf(d), 0);
			PlayParam[] prompt2_0_2 = service.nvl.getPlayParam(
				ivr.userinfo.um, lang, "greetingtype", String.valueOf(d));
			PlayParam[] prompt2 = PlayUtil.makeArray(
				mc.playParam("gre_10_startrecord"), prompt2_0_2, mc.playParam("gre_10_startrecord2"));
			d = ivr.ply.playAndGetOneDtmfIfPushed(prompt2);
			// Because '*' is also in allow0, a '*' carried into the next round is not asked again
			// and returns 3000 there, as long as rounds remain.
			if(d == '*') continue;
			if(d == '!') return -1;
			
			// Too little disk space returns 3000 before any temporary file is created.
			if(false == VmIVRThread.hasEnoughDiskSpace(3)) {
				return 3000;
			}
			
			File file = null;
			try {
				file = File.createTempFile("grmsg", ".ul", UserManager.getRecordTempDir());
				
				d = ivr.rec.recordAndReconfirm(
					GREETING_MESSAGE_MAXTIME, file, p3_1, p3_2, p3_3, p4_1, p4_2, 
					mc.playParam("tone"), "#", VmIVRThread.GENERAL_DTMF_TIMEOUT, VmIVRThread.GENERAL_REPEAT);
				// recordAndReconfirm() returning '*' leaves d as '*', so the next round returns
				// 3000 in the same way.
				if(d == '-') break;
				if(d == '!') return -1;
				if(d == '*') continue;
				// finish record
				String filen = ivr.inThd.voicemail().getPrivateGreetingFileName(val);
				// prefix is the greeting file's base name without its extension; a path ending in
				// "/abc.ul" gives "abc". It becomes the last field of the change notice.
				String prefix = StringUtil.getRightLastOf(filen, "/");
				prefix = StringUtil.getLeftLastOf(prefix, ".");
				File dst = new File(filen);
				dst.delete();
				String dir = StringUtil.getLeftLastOf(filen, "/");
				new File(dir).mkdirs(); 
				FileUtil.move(file, dst);
				// fire event
				UserInfo ui = ivr.userinfo;
				String clazzName = ui.getRecordingPlugin();
				if (0 < clazzName.length()) {
					try {
						int type;
						// Greeting choice 2 is reported to the plugin as event type 5, and every
						// other choice as type 4.
						if (val == 2) {
							type = 5;
						} else {
							type = 4;
						}
						Class clazz = Class.forName(clazzName);
						boolean bPlugin = true;
						if (RecordingPlugin.class.isAssignableFrom(clazz)) {
							RecordingPlugin plugin = (RecordingPlugin)(clazz.newInstance());
							bPlugin = plugin.eventRecorded(
								ui.getUserName(), ui.getProperties(), dst, new Properties(), 
								type);
						} else if (RecordingPlugin_mt.class.isAssignableFrom(clazz)) {
							RecordingPlugin_mt plugin = (RecordingPlugin_mt)(clazz.newInstance());
							bPlugin = plugin.eventRecorded(ui.um.tenant,
								ui.getUserName(), ui.getProperties(), dst, new Properties(), 
								type);
						}
						if (!bPlugin) {
							if(Setting.RECORDING_FILE_DELETE) {dst.delete();}
						}
					} catch (Exception exc) {
						Dump.out.error("", exc);
					}
				}
				// notify event
				UserManager.updatedNotify("u-pu,"+ui.um.tenant+","+ui.getUserName()+","+prefix);
				// change
				PlayParam[] prompt4 = PlayUtil.makeArray(
					mc.playParam("gre_14_change1"), prompt2_0_2, mc.playParam("gre_14_change2"));
				// The announcement of the changed greeting ignores any key pressed; the method
				// returns 2501 once it ends.
				ivr.ply.playAndGetOneDtmfIfPushed(prompt4);
				return 2501;
				
			} catch(IOException e) {
				Dump.out.error("", e); 
				throw new IllegalStateException();
			} finally {
				if(null!=file) 		file.delete();
			}
		}
		mc.forceExitMessage(); 
		return -1;
	}
	
	/**
	 * Announces the current greeting type, then offers '1' to select a greeting and '2' to record
	 * one. A '1', '2' or '*' pressed during the announcement is acted on without asking again. '*'
	 * returns 2535 to recordSetting().
	 */
	protected int changeGreeting() {
		final IVRSessionInfo ivr = this.ivr;
		final MessageCenter mc = this.mc;
		char d = '-';
		String val = String.valueOf(ivr.userinfo.getGreetingType());
		String lang = ivr.userinfo.getLanguage();
		PlayParam[] a = service.nvl.getPlayParam(
				ivr.userinfo.um, lang, "greetingtype", val);
		PlayParam[] p = PlayUtil.makeArray(
				mc.playParam("gre_1_play1"), a, mc.playParam("gre_2_play2"));
		d = ivr.ply.playAndGetOneDtmfIfPushed(p);
		if(d == '!') return -1;
		final String allow0 = "12*";
		for(int loop = 0; loop < VmIVRThread.GENERAL_REPEAT; loop++) {
			if(0<=allow0.indexOf(d)) {
			} else {
				d = ivr.ply.inputOneDtmf(
					mc.playParam("gre_3_choice_or_record"), VmIVRThread.GENERAL_DTMF_TIMEOUT, allow0, VmIVRThread.GENERAL_REPEAT);
			}
			switch(d) {
				case '-':		d = '-'; break;
		 		case '1':
				 	int r1 = selectGreetingType();
				 	// 3000 from a submenu means "back", so this menu asks again; any other result,
				 	// including 2501, is passed up.
				 	if(3000!=r1) return r1;
				 	d = '-'; break;
				case '2':
					int r2 = recordGreeting();
					if(3000!=r2) return r2;
					d = '-'; break;
				case '*':
					return 2535;
				default:
					d = '-'; break;
			}
		}
		// Reached after GENERAL_REPEAT rounds with no answer that leaves the menu.
		mc.forceExitMessage();
		return -1;
	}
	
	/**
	 * The record menu: '1' goes to changeName() and '2' to changeGreeting(). A 2535 from either
	 * brings the caller back here, and '*' returns 2523 to option(). The endless loop is left only
	 * by a return.
	 */
	protected int recordSetting() {
		final IVRSessionInfo ivr = this.ivr;
		final MessageCenter mc = this.mc;
		char d = '-';
		int r;
		for(;;) {
			d = ivr.ply.inputOneDtmf(
				mc.playParam("record_choice"), VmIVRThread.GENERAL_DTMF_TIMEOUT, "12*", VmIVRThread.GENERAL_REPEAT);
			switch(d) {
				case '1':
					r = changeName();
					if(r != 2535) return r;
					break;
				case '2':
					r = changeGreeting();
					if(r != 2535) return r;
					break;
				case '*':
					return 2523;
				case '!':	return -1;
				case '-':
				    mc.forceExitMessage();
				    return -1;
				default:
					mc.forceExitMessage();
				    Dump.out.error("impossible !");
				    return -1;
			}
		}
	}
	
	/**
	 * The personal profile menu dispatches keys 1..4 to changePassword(), emailNotification(),
	 * ringerTime() and changeLanguage(). A 2534 from any of them re-prompts here, and '*' returns
	 * 2523 to option().
	 */
	protected int personalProfile() {
		final IVRSessionInfo ivr = this.ivr;
		final MessageCenter mc = this.mc;
		char d = '-';
		int r;
		for(;;) {
			d = ivr.ply.inputOneDtmf(
				mc.playParam("personal_choice"), VmIVRThread.GENERAL_DTMF_TIMEOUT, "1234*", VmIVRThread.GENERAL_REPEAT);
			switch(d) {
				case '1':
					r = changePassword();
					if(r != 2534) return r;
					break;
				case '2':
					r = emailNotification();
					if(r != 2534) return r;
					break;
				case '3':
					r = ringerTime();
					if(r != 2534) return r;
					break;
				case '4':
					r = changeLanguage();
					if(r != 2534) return r;
					break;
				case '*':
					return 2523;
				case '!':	return -1;
				case '-':
				    mc.forceExitMessage();
				    return -1;
				default:
					mc.forceExitMessage();
				    Dump.out.error("impossible !");
				    return -1;
			}
		}
	}
	
	/**
	 * Entry point of the options menu. It loops until a submenu returns something other than 2523;
	 * '*' leaves with 2501, and '!' or '-' leave with -1.
	 */
	public int option() {
		final IVRSessionInfo ivr = this.ivr;
		final MessageCenter mc = this.mc;
		char d = '-';
		int r;
		for(;;) {
			d = ivr.ply.inputOneDtmf(
				mc.playParam("opt_choice"), VmIVRThread.GENERAL_DTMF_TIMEOUT, "12*", VmIVRThread.GENERAL_REPEAT);
			switch(d) {
				case '1':
					r = recordSetting();
					if(r != 2523) return r;
					break;
				case '2':
					r = personalProfile();
					if(r != 2523) return r;
					break;
				case '*':
					return 2501;
				case '!':	return -1;
				case '-':
				    mc.forceExitMessage();
				    return -1;
				default:
					mc.forceExitMessage();
				    Dump.out.error("impossible !");
				    return -1;
			}
		}
	}
	
}
