/*
 * Serves the admin web page that creates, shows and edits one PBX extension, and streams, uploads
 * or deletes that extension's voice prompt files. exec reads the request's operation and resolves
 * the extension through the process user manager held in um. It checks access, then loads a
 * property template into pinfo for the extension type and sub-type; the store passes only walk
 * pinfo, so the template must be read first. A store gathers request parameters into prop,
 * normalises them, converts and checks each value, writes prop to the user under a file lock, and
 * then applies prompt uploads or deletions.
 */
package com.galvetix.pbxadmin.web;

import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbxadmin.PbxAdminBase;
import com.galvetix.pbxadmin.PbxUserManager;
import com.galvetix.pbxadmin.SystemLog;
import com.galvetix.sipadmin.SipAdminBase;
import com.galvetix.sound.SoundUtil;
import com.galvetix.tel.sip.stack.PayloadInfo;
import com.galvetix.util.ArrayUtil;
import com.galvetix.util.EasyCryptoUtil;
import com.galvetix.util.FileUtil;
import com.galvetix.util.HttpUtil;
import com.galvetix.util.SimpleFileLock;
import com.galvetix.util.StringUtil;
import com.galvetix.util.proptool.FilePropertyInfo;
import com.galvetix.util.proptool.PasswordPropertyInfo;
import com.galvetix.util.proptool.PropToolUtils;
import com.galvetix.util.proptool.PropWrongValueException;
import com.galvetix.util.proptool.PropertiesTemplateLoader;
import com.galvetix.util.proptool.PropertyInfo;
import com.galvetix.web.FileData;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletResponse;

/**
 * Public fields hold the state exec leaves behind for rendering: the chosen types, the user, the
 * edited properties, the next form operation and the field to focus.
 */
public class PbxExtensionEdit extends PbxAdminBase {

	public static String WAV_MIMETYPE = "application/wav";
	/**
	 * Sent as the content type when playFile is asked for the raw "ul" format.
	 */
	public static String UL_MIMETYPE = "audio/ulaw";

	/**
	 * The default survives only on the play and back paths; every other path overwrites it from
	 * the etype parameter, and an empty value is later replaced by ui.getType().
	 */
	public String etype = "ringgroup";

	/**
	 * When non-empty it selects the template instead of etype; "account" marks the user's own
	 * account view.
	 */
	public String uitype = "";

	public String user;

	public UserInfo ui;

	public Properties prop = new Properties();

	/**
	 * Operation the rendered form should submit next: "new_edit" after a new request or a failed
	 * creation, or copied from the request on refresh.
	 */
	public String next_operation = "store";

	/**
	 * Null until readSettingPropertiesInfo runs; getPinfo hides that by returning an empty array.
	 */
	protected PropertyInfo[] pinfo;

	protected boolean bMultiEntry = false;

	/**
	 * Index into pinfo of the field whose value last failed conversion or specialCheck.
	 */
	public int nIndexForcus = 0;

	public PbxUserManager um = null;


	/**
	 * Each getter returns the localised text for a fixed key; the two-part messages are joined
	 * around the extension name.
	 */
	public String PW_NOT_MATCH() {return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.PW_NOT_MATCH");}
	public String PROPFILE_LOCKED1() {return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.PROPFILE_LOCKED1");}
	public String PROPFILE_LOCKED2() {return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.PROPFILE_LOCKED2");}
	public String UNSUPPORTED_FILEFORMAT() {return getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.UNSUPPORTED_FILEFORMAT");}
	public String INVALID_EXTENSION() {return getMessage("com.galvetix.pbxadmin.web.PbxUserList.INVALID_EXTENSION");}
	public String USER_ALLREADY_EXIST1() {return getMessage("com.galvetix.pbxadmin.web.PbxUserList.USER_ALLREADY_EXIST1");}
	public String USER_ALLREADY_EXIST2() {return getMessage("com.galvetix.pbxadmin.web.PbxUserList.USER_ALLREADY_EXIST2");}
	public String MAX_IDS_EXCEEDED() {return getMessage("com.galvetix.pbxadmin.web.PbxUserList.MAX_IDS_EXCEEDED");}




	public PbxExtensionEdit() {
		setCheckScope("userscope");
		topic_number = 110;
	}

	public boolean canListenVmAdmin() {
		return Setting.CAN_LISTEN_VM_ADMIN;
	}



	public PropertyInfo[] getPinfo() {
		if(pinfo==null) return new PropertyInfo[0];
		return pinfo;
	}


	public boolean multiEntry() {
		return bMultiEntry;
	}


	/**
	 * Uses the session language slang, so a language changed earlier in exec already applies to
	 * the template captions.
	 */
	protected void readPinfo(String type, String stype) {
		readSettingPropertiesInfo(this.slang,this.bAdmin, type, stype);
	}

	/**
	 * Both outcomes leave pinfo non-null: a missing template gives an empty array and single-entry
	 * mode, otherwise the template is loaded and _multiple_entries is read with false as default.
	 * Four known fields get their captions suffixed with the effective default; for example, a
	 * recordlength missing from um.prop shows UserInfo.MESSAGE_MAXTIME and also becomes that
	 * field's "max" bound.
	 */
	protected void readSettingPropertiesInfo(String lang, boolean admin, String type, String stype) {

		synchronized(PbxAdminBase.class) {
			Properties p = getUserInfoTemplateProperties(um, lang, admin, type, stype);

			if(p==null) {
				pinfo = new PropertyInfo[0];
				bMultiEntry = false;
				return;
			}

			pinfo = PropertiesTemplateLoader.load(p);
			bMultiEntry = StringUtil.toBoolean(p.getProperty("_multiple_entries"), false);

			// The message-count field gets its upper bound from um.prop, falling back to
			// UserInfo.MAX_MESSAGE_COUNT.
			int idx = PropToolUtils.getIndexByKey(pinfo, "max.message.count");
			if(idx >= 0) {
				String maxMessage = String.valueOf(StringUtil.toInt(um.prop.getProperty("max.message.count"),UserInfo.MAX_MESSAGE_COUNT));
				pinfo[idx].prop.setProperty("max", maxMessage);
				pinfo[idx].strCaption += " ("+getMessage("com.galvetix.pbxadmin.EMPTY")+maxMessage+")";
			}

			int idx2 = PropToolUtils.getIndexByKey(pinfo, "recordlength");
			if(idx2 >= 0) {
				String recordlength = String.valueOf(StringUtil.toInt(um.prop.getProperty("recordlength"),UserInfo.MESSAGE_MAXTIME));
				pinfo[idx2].prop.setProperty("max", recordlength);
				pinfo[idx2].strCaption += " ("+getMessage("com.galvetix.pbxadmin.EMPTY")+recordlength+")";
			}

			// The deletion-day fields only get a caption hint; unlike the two fields above, no
			// "max" bound is set.
			idx = PropToolUtils.getIndexByKey(pinfo, "vm.delete.days");
			if(idx >= 0) {
				String deleteTime = String.valueOf(StringUtil.toInt(um.prop.getProperty("vm.delete.days"),UserInfo.DELETE_AFTER));
				pinfo[idx].strCaption += " ("+getMessage("com.galvetix.pbxadmin.EMPTY")+deleteTime+")";
			}

			idx = PropToolUtils.getIndexByKey(pinfo, "rec.delete.days");
			if(idx >= 0) {
				String deleteTime = String.valueOf(StringUtil.toInt(um.prop.getProperty("rec.delete.days"),Setting.RECORD_DELETE_AFTER));
				pinfo[idx].strCaption += " ("+getMessage("com.galvetix.pbxadmin.EMPTY")+deleteTime+")";
			}
		}
	}

	/**
	 * Needs ui to be set; for example, the prompt name "greet" maps to <userdir>/play/greet.ul.
	 */
	public String getPromptFileName(String metaPromptName) {
		return ui.getUserDir() + "/play/" + metaPromptName + ".ul";
	}

	/**
	 * Returns -1 for any key without the userprompt. prefix or when no regular file exists; the
	 * key userprompt.greet is sized from play/greet.ul.
	 */
	public long getFileSize(FilePropertyInfo fpi) {
		String strKey = fpi.strKey;
		if(!strKey.startsWith("userprompt.")) return -1;

		String strFile = getPromptFileName(strKey.substring("userprompt.".length()));

		if(strFile==null) return -1;
		File file = new File(strFile);
		if(file.isFile()) {
			return file.length();
		}
		return -1;
	}

	@Override
	public void init() {
		super.init();
	}



	/**
	 * Turns checkbox parameters into explicit true/false values, because an unchecked box sends
	 * nothing and would otherwise leave the old value in place.
	 */
	public void specialConfiguration(Properties prop) {
		addVoicemail("busyforward", prop);
		addVoicemail("noanswerforward", prop);
		addGreetingonly("recordlength", prop);
		// Numbered variants are scanned from 1 upward and stop at the first index whose base
		// parameter is absent, so with busyforward1 and busyforward3 present, only 1 is handled.
		for (int idx = 1; false != addVoicemail("busyforward" + idx, prop); ++idx);
		for (int idx = 1; false != addVoicemail("noanswerforward" + idx, prop); ++idx);

		// A non-empty payload list is parsed as comma-separated bytes, filtered through
		// PayloadInfo.arrangeUsablePayloads and written back without braces.
		final String strPayloads = prop.getProperty("payload", "").trim();
		if (strPayloads.length() > 0) {
			final byte[] payloads = StringUtil.separateToByteArray(strPayloads, ',');
			final byte[] payloads2 = PayloadInfo.arrangeUsablePayloads(payloads);
			prop.setProperty("payload", ArrayUtil
					.toStringWithoutCurlyBracket(payloads2));
		}
	}
	
	/**
	 * Acts only when the base field itself was submitted, writing true only for the value "on";
	 * the return value tells the numbered loops whether to continue.
	 */
	private boolean addVoicemail(String prefix, Properties prop) {
		if (getParam(prefix, null) != null) {
			String voicemailProp = prefix + ".voicemail";
			String voicemail = getParam(voicemailProp, null);
			Dump.out.debug(voicemailProp + ";" + voicemail);
			if("on".equals(voicemail)) {
				prop.setProperty(voicemailProp, "true");
			} else {
				prop.setProperty(voicemailProp, "false");
			}
			return true;
		} else {
			Dump.out.debug(prefix + " - not found");
			return false;
		}
	}
	
	/**
	 * Same pattern as addVoicemail, applied to the greetingonly flag of the given field.
	 */
	private boolean addGreetingonly(String prefix, Properties prop) {	
		if (getParam(prefix, null) != null) {
			String greetingonlyProp = prefix + ".greetingonly";
			String greetingonly = getParam(greetingonlyProp, null);
			Dump.out.debug(greetingonlyProp + ";" + greetingonly);
			if("on".equals(greetingonly)) {
				prop.setProperty(greetingonlyProp, "true");
			} else {
				prop.setProperty(greetingonlyProp, "false");
			}
			return true;
		} else {
			Dump.out.debug(prefix + " - not found");
			return false;
		}
	}

	/**
	 * Only the pnumber field is checked; a non-null result from nm.update for this user and number
	 * is reported with the PHONENUMBER_ALLREADY_EXIST message.
	 */
	protected void specialCheck(String k, String v) throws PropWrongValueException {
		if(k.equals("pnumber"))
		{
			if(this.nm.update(this.um, this.user, v)!=null) {
				throw new PropWrongValueException(getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.PHONENUMBER_ALLREADY_EXIST"));
			}
		}
	}


	/**
	 * Returns true when the page should render, and false once a response has already been sent,
	 * an error issued or a redirect made.
	 */
	protected boolean exec() throws IOException {
		if(!checkAccess((short) 2)) return false;
		String stype = "";
		// A message already present, or a pending system message, is rendered at once without
		// processing the request.
		if(message.length() > 0) return true;
		if(this.systemmessage.length() > 0) {
			this.message = this.systemmessage;
			return true;
		}


		String operation = getParam("operation","");
		boolean newUser = false;
		um = getProcessUserManager();
		user = getParam("user","");

		// The prompt name must carry the userprompt. prefix, and its path is checked against the
		// canonical play directory, so a name such as ../x that resolves outside play gets 404. A
		// successful play still returns false because the response body is already written.
		if("play".equals(operation)) {
			ui = um.getUserInfo(user);
			String name = getParam("name");
			if(!name.startsWith("userprompt.")) {
				sendError(HttpServletResponse.SC_NOT_FOUND);
				return false;
			}
			String prompt = name.substring("userprompt.".length());

			String file = ui.getUserDir() + "/play/" + prompt + ".ul";
			File playDir = new File(ui.getUserDir(), "play");
			// %userdir% is replaced here exactly as playFile does, so the checked path is the one
			// that will be opened.
			File resolved = new File(StringUtil.replace(file, "%userdir%", ui.getUserDir()));
			if(!isInsideDir(playDir, resolved)) {
				sendError(HttpServletResponse.SC_NOT_FOUND);
				return false;
			}
			if(!playFile(getResponse(),ui, file, "wav")) {
				sendError(HttpServletResponse.SC_NOT_FOUND);
				return false;
			}
			return false;
		} else if("back".equals(operation)) {
			go("pbxadmin.web.PbxUserList");
			return false;
		} else {
			// Only new and refresh may run without a user parameter.
			if (("new".equals(operation) == false)
					&& ("refresh".equals(operation) == false)
					&& (user.length() == 0)) {
				sendError(HttpServletResponse.SC_NOT_FOUND);
				return false;
			}
			user = user.trim();
			this.etype = getParam("etype","");
			this.uitype = getParam("uitype","");

			// For non-admins, a usermenu setting other than "0" blocks that view: the account view
			// returns 403, while the user view redirects to the account view. A missing setting
			// counts as "0".
			if(!bAdmin) {
				if("account".equals(uitype)) {
					if(!"0".equals(currentprop.getProperty("usermenu.account","0"))) {
						sendError(HttpServletResponse.SC_FORBIDDEN);
						return false;
					}
				} else  {
					if(!"0".equals(currentprop.getProperty("usermenu.user","0"))) {
						setParam("uitype", "account");
						go("pbxadmin.web.PbxExtensionEdit");
						return false;
					}
				}
			}


			// A new extension gets its sub-type from its type (ivr gives aa, ringgroup gives sr,
			// others stay empty); other operations take the stype parameter.
			if("new".equals(operation)) {
				if("ivr".equals(etype)) stype = "aa";
				else {
					if("ringgroup".equals(etype)){
						stype = "sr";
					}
				}
			}else{
				stype = getParam("stype","");
			}
		}

		// canStore stays 1 only for a successful new_edit creation or a store; every other path
		// sets it to 0.
		boolean firstupdate = false;
		int canStore = 1;
		// A name is accepted only if it is not the SA account, is a valid extension name and
		// passes the sync token. It is lowercased before the existence check, so Foo and foo
		// collide. Each rejection keeps the form in new_edit mode.
		if("new_edit".equals(operation)) {
			if(!UserManager.SA.equalsIgnoreCase(user) && UserManager.isValidExtensionName(user)) {
				if(!checkSyncToken()) return false;
				user = user.toLowerCase();
				if(!UserManager.TNT && SipAdminBase.isSysAdmin(user)) {
					message = INVALID_EXTENSION();
					next_operation = "new_edit";
					canStore = 0;
				}
				else if (um.getUserInfo(user) != null) {
					message = USER_ALLREADY_EXIST1() + user + USER_ALLREADY_EXIST2();
					next_operation = "new_edit";
					canStore = 0;
				}
				else
 {
						// Only the user type gets login passwords: the default initial one plus
						// the submitted login.password.
						if (um.isMaxExtensions(etype))
						{
							message = getMessage("com.galvetix.pbxadmin.web.PbxUserList.MAXIMUM_USERS");
							next_operation = "new_edit";
							canStore = 0;
						} else {
							String initLoginPw = null;
							String loginPw = null;
							if ("user".equals(etype)) {
								initLoginPw = UserInfo.USER_DEFAULT_PASSWORD;
								loginPw = getParam("login.password", "");
							}
							ui = um.newUserInfo(user,initLoginPw,loginPw,suser,etype);
							newUser = true;
							SystemLog.out.info(SystemLog.SETTINGS_CHANGED+" (New User) - "+getLogString());
						}
					}
			} else {
				message = INVALID_EXTENSION();
				next_operation = "new_edit";
				canStore = 0;
			}
		} else  {
			// Existing extensions are loaded here; only new and refresh may continue without one.
			ui = um.getUserInfo(user);
			if (ui == null && !("new".equals(operation)) && !"refresh".equals(operation)) {
				sendError(HttpServletResponse.SC_NOT_FOUND);
				return false;
			}
			if("store".equals(operation)==false) {
				canStore = 0;
			}
		}

		// A message passed in as a request parameter is shown only when none was set above, and
		// the parameter is then blanked.
		if(message.length() == 0) {
			message = getParam("message","");
		}
		setParam("message","");

		// A user editing their own record may switch the session language on store; anyone else
		// must be an admin or receives 403.
		if(suser!=null && suser.getUserName().equals(user)) {
			if(canStore==1){
				String lang = getParam("language",null);
				if(lang!=null) {
					slang = lang;
				}
			}
		} else if(!bAdmin){
			sendError(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}

		if( etype.length()==0 ) {
			etype = ui.getType();
		}

		// An empty sub-type falls back to the stored one, then to the same type-based default used
		// for new.
		if( stype.length()==0 ) {
			if (ui != null) {
				stype = ui.getStype();
			}
			if( stype == null || stype.length() == 0) {
				if("ivr".equals(etype)) stype = "aa";
				else {
					if("ringgroup".equals(etype)){
						stype = "sr";
					}
				}
			}
		}

		// uitype, when given, overrides etype in choosing the template.
		readPinfo(uitype.length()>0 ? uitype : etype, stype);

		// new only renders an empty form; stores are refused in demo mode.
		if("new".equals(operation)) {
			if(!bCanUpdate) {
				message = CANNOTUPDATE_DEMO();
				prop = new Properties();
			}
			next_operation = "new_edit";
			return true;
		} else if("refresh".equals(operation)) {
			next_operation = getParam("next_operation");
		}




		// Stores and property reads are serialised on the same class monitor used when templates
		// are loaded.
		synchronized(PbxAdminBase.class) {
			if("new_edit".equals(operation) || "store".equals(operation)) {
				if(!bCanUpdate) {
					message = CANNOTUPDATE_DEMO();
					if(ui!=null) prop = ui.getProperties();
					else prop = new Properties();
					return true;
				}

				// For non-admins, a field is editable only when its useracc.<key> setting is "0"
				// or missing; this gate is repeated in every pass.
				Properties currentprop = PbxExtensionEdit.currentprop;

				// Pass one gathers values and skips valueless and file fields; a field absent from
				// the request takes its template default, and present values are trimmed.
				for(int i=0; i<pinfo.length; i++) {
					if(!pinfo[i].hasValue()) continue;
					if(pinfo[i] instanceof FilePropertyInfo) continue;
					if(bAdmin || false != "0".equals(currentprop.getProperty("useracc."+pinfo[i].strKey,"0"))) {
						String v = getParam(pinfo[i].strKey, null);
						if(v==null) prop.setProperty(pinfo[i].strKey,pinfo[i].getDefault());
						else prop.setProperty(pinfo[i].strKey,v.trim());
					}
				}

				// Runs after gathering so its explicit checkbox values and cleaned payload list
				// replace the raw ones.
				specialConfiguration(prop);

				// Pass two converts each value with the session language's messages, and the first
				// failure stops the store with that field focused.
				for(int i=0; i<pinfo.length; i++) {
					if(!pinfo[i].hasValue()) continue;
					if(pinfo[i] instanceof FilePropertyInfo) continue;

					String v = prop.getProperty(pinfo[i].strKey);
					try {
						if(bAdmin || false != "0".equals(currentprop.getProperty("useracc."+pinfo[i].strKey,"0"))) {
							v = pinfo[i].toValue(v,UserManager.getLangMessages(slang));

							// The confirmation must match; if it still equals DEFAULT_PW_DISPLAY,
							// the key is removed from prop instead of being stored, otherwise the
							// value is stored encrypted.
							if (pinfo[i] instanceof PasswordPropertyInfo) {
								// the confirmation field is the key followed by "2"
								String pwd = getParam(pinfo[i].strKey + "2", "");
								if (v.equals(pwd)) {
									if (v.equals(PasswordPropertyInfo.DEFAULT_PW_DISPLAY)) {
										v = null;
									} else {
										v = EasyCryptoUtil.enc(v);
									}
								} else {
									if(Dump.DEBUG) Dump.out.debug(pinfo[i].strKey+": password mismatch");
									throw new PropWrongValueException(PasswordPropertyInfo.PW_NOT_MATCH(UserManager.getLangMessages(slang)));
								}
							}
							if (v != null) {
								prop.setProperty(pinfo[i].strKey,v);
							} else {
								prop.remove(pinfo[i].strKey);
							}
						}
					} catch(PropWrongValueException e) {
						nIndexForcus = i;
						message = e.getMessage();
						if(newUser) {
							um.deleteUserInfo(ui.getUserName());
							newUser = false;
							next_operation = "new_edit";
						}
						return true;
					}
				}

				// Pass three runs specialCheck only after every value has been converted, with the
				// same rollback on failure.
				for(int i=0; i<pinfo.length; i++) {
					try {
						if(!pinfo[i].hasValue()) continue;
						if(pinfo[i] instanceof FilePropertyInfo) continue;
						if(bAdmin || false != "0".equals(currentprop.getProperty("useracc."+pinfo[i].strKey,"0"))) {
							String v = prop.getProperty(pinfo[i].strKey);
							specialCheck(pinfo[i].strKey, v);
						}
					} catch(PropWrongValueException e) {
						nIndexForcus = i;
						message = e.getMessage();
						if(newUser) {
							um.deleteUserInfo(ui.getUserName());
							newUser = false;
							next_operation = "new_edit";
						}
						return true;
					}
				}

				// The sync token is checked again before writing, and the user's lock file is held
				// for the property write and the prompt changes; if it cannot be taken within
				// UserManager.MAXTIME_USERLOCK, the store is refused with a message.
				if(canStore==1) {
					if(!checkSyncToken()) return false;
					SimpleFileLock lock = new SimpleFileLock(new File(ui.getLockFileName()));
					try {
						if(lock.tryLock(UserManager.MAXTIME_USERLOCK)) {
							firstupdate = updateConfig(prop);
							if(firstupdate==false) {
								return true;
							}
						} else {
							message = PROPFILE_LOCKED1() + user + " " + PROPFILE_LOCKED2();
							return true;
						}





						// File fields are handled only after the properties are saved. A checked
						// <key>_delete box wins over an upload, only userprompt. keys are acted
						// on, and each field's errors are logged so the remaining files are still
						// processed.
						for(int i=0; i<pinfo.length; i++) {
							try {
								if(!pinfo[i].hasValue()) continue;
								if(!(pinfo[i] instanceof FilePropertyInfo)) continue;
								if(bAdmin || false != "0".equals(currentprop.getProperty("useracc."+pinfo[i].strKey,"0"))) {
									if("on".equals(getParam(pinfo[i].strKey + "_delete","") )
									) {
										String k = pinfo[i].strKey;
										if(k.startsWith("userprompt.")) {
											String file = getPromptFileName(k.substring("userprompt.".length()));
											deleteFile(ui, file);
										}
									} else {
										FileData fd = getFileDataParam(pinfo[i].strKey, null);
										if (fd != null) {
											String name = fd.getFileName();
											if (name != null && name.length() != 0) {
												String k = pinfo[i].strKey;
												if (k.startsWith("userprompt.")) {
													String file = getPromptFileName(k.substring("userprompt.".length()));
													uploadFile(this, ui, file, fd.getFile(), name);
												}
											}
										}
									}
								}
							} catch(Exception e ) {
								Dump.out.error("",e);
							}
						}
						return true;
					} finally {
						lock.unlock();
					}
				}
			}

			// The display path shows the stored properties; with no user yet, it keeps prop and
			// records stype so the form carries it.
			if(ui!=null) {
				prop = ui.getProperties();
			} else {
				if(prop==null)
					prop = new Properties();
				prop.setProperty("stype",stype);
			}
			return true;
		}
	}




	/**
	 * Canonical paths resolve .. and links; the added separator means /u/play2/x is not inside
	 * /u/play, and neither is the directory itself.
	 */
	private static boolean isInsideDir(File dir, File f) throws IOException {
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	/**
	 * Merges prop into the user, refreshes the session language (which may have just changed),
	 * calls um.refreshUserInfo, logs the change and sets the saved message.
	 */
	private boolean updateConfig(Properties prop) {
		ui.putAllProperties(prop);

		refreshSessionLang();

		um.refreshUserInfo(ui.getUserName());
		SystemLog.out.info(SystemLog.SETTINGS_CHANGED+" (User Edit) - "+getLogString());
		message = getMessage("com.galvetix.pbxadmin.SAVED");
		return true;
	}






	/**
	 * Any format other than "ul" is sent as WAV under a .wav name, so greet.ul is offered as
	 * greet.wav; the result is false only when the path is not a regular file.
	 */
	public static boolean playFile(HttpServletResponse response, UserInfo ui, String prompt, String format) throws IOException {
		prompt = StringUtil.replace(prompt,"%userdir%", ui.getUserDir());
		File file = new File(prompt);
		if(file.isFile()) {
			String orgname = file.getName();
			boolean play = !"ul".equals(format);
			if(play) {
				ulawToWavDownload200(response, file, StringUtil.removeBack(orgname, ".ul")+".wav");
			} else {
				HttpUtil.downloaded(response, file, orgname, UL_MIMETYPE);
			}
			return true;
		}
		return false;
	}

	/**
	 * The delete result is ignored and the method always returns true; the notification carries
	 * the file name without its extension, so .../play/greet.ul gives d-pu,<tenant>,<user>,greet.
	 */
	public static boolean deleteFile(UserInfo ui, String prompt) throws IOException {
		prompt = StringUtil.replace(prompt, "%userdir%", ui.getUserDir());
		File f = new File(prompt);
		f.delete();
		String metaPromptName = StringUtil.getLeftLastOf(StringUtil.getRightLastOf(prompt, "/"), ".");
		UserManager.updatedNotify("d-pu"+','+ui.um.tenant+','+ui.getUserName() + ','+ metaPromptName);
		return true;
	}

	/**
	 * A missing or empty upload is ignored. A .wav upload is converted to ulaw through a temp
	 * file, and a failed conversion sets the page message and removes the target. Any other upload
	 * is moved in unchanged; the name is lowercased only for this extension test.
	 */
	public static boolean uploadFile(PbxAdminBase p, UserInfo ui, String prompt, File file, String fname) throws IOException {
		prompt = StringUtil.replace(prompt, "%userdir%", ui.getUserDir());
		fname = fname.toLowerCase();
		if(file==null || !file.isFile() || file.length()<=0) return true;



		String dir = StringUtil.getLeftLastOf(prompt, "/");
		File f1 = new File(dir);
		f1.mkdirs();
		File target = new File(prompt);
		if(fname.endsWith(".wav")) {
			try {
				File temp = File.createTempFile("tmpwav", ".wav", UserManager.getTempDir());
				SoundUtil.wavToUlaw(file, temp);
				target.delete();
				FileUtil.move(temp, target);
			} catch(Exception e ) {
				Dump.out.debug("",e);
				p.message = p.getMessage("com.galvetix.pbxadmin.web.PbxUserEdit.UNSUPPORTED_FILEFORMAT");
				target.delete();
				return true;
			}
		} else {
			target.delete();
			FileUtil.move(file, target);
		}

		String metaPromptName = StringUtil.getLeftLastOf(StringUtil.getRightLastOf(prompt, "/"), ".");
		UserManager.updatedNotify("u-pu"+','+ui.um.tenant+','+ui.getUserName() + ','+ metaPromptName);
		return true;
	}

	/**
	 * The user menu appears only for user-type extensions, and not while the creation form is
	 * pending.
	 */
	@Override
	public boolean hasUserMenu() {
		if(!"user".equals(etype)) return false;
		return !"new_edit".equals(next_operation);
	}

	/**
	 * Menu 1 picks the main entry by type and view; any other number builds an id from etype, for
	 * example pbx_extension_ivr.
	 */
	@Override
	public String getMenu(int no) {
		if (no == 1) {
			if ("user".equals(etype)) {
				if ("account".equals(uitype))
					return "pbx_user_account";
				else
					return "pbx_user_info";
			} else {
				return "pbx_extension";
			}
		} else {
			return "pbx_extension_" + etype;
		}
	}

	/**
	 * For user-type extensions the edited user is reported instead of the one from the base class.
	 */
	@Override
	public String getUser() {
		if("user".equals(etype)) return user;
		else return super.getUser();
	}

}
