/*
 * Represents a phone user taking part in a PBX room, and turns that user's keypad input into room
 * commands. setPnumber resolves the dialed number to a PhoneType, and that type then overrides
 * media, SRTP, DTMF, property and Replaces behaviour through the getter overrides. newCommandSet
 * parses command strings once into static tables. Digits from RTP or SIP INFO are de-duplicated,
 * appended to a shared timestamped buffer, and matched in execDtmf against the table chosen by
 * mode and phase, which posts room events. The class also starts and attaches a Recorder talker,
 * and forwards command events to mainTalker when one is set.
 */
package com.galvetix.pbx.fw.talker;

import com.galvetix.lite.AryLst;
import com.galvetix.lite.LongList;
import com.galvetix.net.sip.SIPprotocol;
import com.galvetix.net.sip.SIPuri;
import com.galvetix.net.sip.ua.SIPhandler;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.PhoneType;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.fw.CTIAgentManager;
import com.galvetix.pbx.fw.FwService;
import com.galvetix.pbx.fw.PbxEvent;
import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.RoomManager;
import com.galvetix.pbx.fw.TalkerManager;
import com.galvetix.pbx.fw.TenantAndUser;
import com.galvetix.pbx.fw.phase.CallingPhase;
import com.galvetix.pbx.fw.resource.linestatus.CallInfoStatusSubscribeData;
import com.galvetix.pbx.fw.resource.linestatus.ResourcePublisherInfo;
import com.galvetix.pbx.fw.resource.linestatus.SlaInterface;
import com.galvetix.pbx.fw.route.GuidanceAction;
import com.galvetix.pbx.fw.stack.PbxInviteHandlerInterface;
import com.galvetix.tel.CallParam;
import com.galvetix.tel.sip.SipCallParam;
import com.galvetix.tel.sip.SipClient;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.util.NetUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;

import java.util.ArrayList;
import java.util.Properties;

public class User extends Talker{

	/**
	 * Entries are separated by commas and fields by semicolons, as parsed by newCommandSet; TIME
	 * is the most milliseconds allowed between the first and the last digit of the sequence.
	 */
	public static String COMMAND_TRANSFER = 
		  "DTMF:#9;TIME:1500;COMMAND:TRANSFER,"
		+ "DTMF:#8;TIME:1500;COMMAND:PARK2,"
		+ "DTMF:#0;TIME:1500;COMMAND:CONF,"
		+ "DTMF:#7;TIME:1500;COMMAND:CONF_SILENT,"
		+ "DTMF:#6;TIME:1500;COMMAND:RECORD"
		;

	public static String COMMAND_VIDEO_CTRL = 
		"DTMF:#5;TIME:1500;COMMAND:VIDEO_CTRL,"
		+ "DTMF:6;COMMAND:VIDEO_NEXT,"
		+ "DTMF:4;COMMAND:VIDEO_BACK,"
		+ "DTMF:1;COMMAND:VIDEO_SHOW_MYVIEW,"
		+ ",DTMF:2;COMMAND:VIDEO_SHOW_ME"
		;
	/**
	 * DTMF sequence used for the default cancel entry when the parsed strings contain no
	 * COMMAND_CANCEL entry.
	 */
	public static String MODE_CANCEL = "*";

	public static int DEFAULT_CMD_TIME = 2000;

	public static int COMMAND_TRANSFER_INPUT_INTERVAL = 7000;

	public static int COMMAND_TRANSFER_INPUT_MAXTIME = 30000;
	/**
	 * Milliseconds commandPark waits for the room to handle its park event.
	 */
	public static int WAIT_COMMAND_PARK = 15000;

	public static final byte INPUTTYPE_TRANSFER = 0;
	public static final byte INPUTTYPE_PARK = 1;

	/**
	 * Set by execDtmf just before it posts event 20, so that getInputType tells the following
	 * input whether it was started by TRANSFER or PARK2.
	 */
	protected byte inputtype = INPUTTYPE_TRANSFER;



	public static int DELAY_START_RECORDING = 100;

	/**
	 * Built together by newCommandSet and replaced as whole arrays; execDtmf picks one by video
	 * mode, talker mode and what the current phase allows.
	 */
	public static CommandSet[] cmdsetNormal = null;
	public static CommandSet[] cmdset3way = null;
	public static CommandSet[] cmdsetCannotTransfer = null;
	public static CommandSet[] cmdsetVideoCtrl = null;
	public static CommandSet[] cmdsetCancel = null;

	/**
	 * Only ever grows, to the longest configured DTMF sequence; in mode 0 the digit buffer is
	 * trimmed to this length, so "#9" keeps a two-digit window.
	 */
	public static int COMMAND_MAX_COUNT = 1;

	/**
	 * In input mode a buffer of this many digits is submitted without waiting for '#'.
	 */
	public static int INPUT_MAX_COUNT = 40;


	/**
	 * With lastrtpdtmftime, lets addDtmf drop a SIP INFO digit that repeats the same key seen
	 * within DTMF_FROM_RTP_DELAY milliseconds.
	 */
	public char lastRtpDtmf = 0;
	public long lastrtpdtmftime = 0;
	public static long DTMF_FROM_RTP_DELAY = 500;


	protected final UserInfo ui;
	private boolean useDtmfCommand = true;

	public Recorder recorder = null;
	public static final byte REC_NONE = 0;
	public static final byte REC_INIT = 1;
	public static final byte REC_FAILED_INCOMING_PHASE = 2;
	public static final byte REC_INIT_PENDING = 3;
	/**
	 * REC_INIT comes from the user's recording flag; enterRoomCompleted then schedules event 74,
	 * and createRecorder resets the state to REC_NONE. Any value other than REC_NONE forces RTP
	 * relay.
	 */
	public byte recPrepareState = REC_NONE;

	public static String RECSTART = "recstart";
	public static String RECSTOP = "recstop";
	public static String VIDEOCTRL_START = "recstart";
	public static String VIDEOCTRL_STOP = "recstop";
	private static final PbxEvent pevButtInRecordStart = new PbxEvent(10030, null, RECSTART);
	private static final PbxEvent pevButtInRecordStop = new PbxEvent(10030, null, RECSTOP);
	private static final PbxEvent pevButtInVideoCtrlStart = new PbxEvent(10030, null, VIDEOCTRL_START);
	private static final PbxEvent pevButtInVideoCtrlStop = new PbxEvent(10030, null, VIDEOCTRL_STOP);

	/**
	 * alDtmf and alTime are parallel: each digit's arrival time sits at the same index. Both are
	 * created lazily by initDtmfList, and alDtmf is also the lock that serialises digit handling.
	 */
	protected StringBuffer alDtmf = null;
	protected LongList alTime = null;

	public String pnumber = null;
	public byte pidx = 0;
	/**
	 * Resolved by setPnumber; when null, every media and property override below falls back to
	 * Talker.
	 */
	private PhoneType pt = null;
	protected Talker[] sisters = null;
	protected ArrayList alRecordFile = null;


	/**
	 * The recording and page flags of the user info are applied at construction, before any phone
	 * exists.
	 */
	public User ( RoomManager rm, String un, String sipuri, String vsipuri, UserInfo arg ){
		super(rm,un,sipuri,vsipuri);
		ui = arg;

		recPrepareState = (ui.getRecording() ? REC_INIT : REC_NONE);

		if ( ui.getPage() ) {
			setPage(true);
		}


	}
	/**
	 * Copies the resolved number, index and phone type directly, so setPnumber need not run again;
	 * the recorder, DTMF buffers and sisters start fresh.
	 */
	public Talker cloneTalker(){
		User nt = new User(roomman,username,sipuri,vsipuri,(UserInfo)ui.clone(true));
		nt.owneruser = owneruser;
		nt.sCountRedirect = sCountRedirect;
		nt.pnumber = pnumber;
		nt.pidx = pidx;
		nt.pt = pt;
		nt.tag = tag;
		return nt;
	}

	/**
	 * Keeps this talker's SIP URI but takes the new vsipuri, and links back to this talker through
	 * replacedOriginalTalker.
	 */
	public Talker replaceTalker(String vsipuri) {
		User nt = new User(roomman,username,sipuri,vsipuri,(UserInfo)ui.clone(true));
		nt.owneruser = owneruser;
		nt.sCountRedirect = sCountRedirect;
		nt.replacedOriginalTalker = this;
		nt.talkerExMain = this.talkerExMain;


		nt.pidx = this.pidx;
		nt.pt = this.pt;
		nt.pnumber = this.pnumber;

		nt.tag = this.tag;

		return nt;
	}


	public String getPnumber() { return pnumber; }
	/**
	 * pidx is the 1-based position of pn in this user's numbers, so an index of -1 gives 0. For
	 * numbers {"201","202"}, "202" gives pidx 2 and phone type 2 of this user. Otherwise the
	 * numbering lookup decides: no owner gives the default type and true, an owner in another
	 * RoomManager gives null and false, and another user here lends that user's type.
	 */
	public boolean setPnumber( String pn ){
		this.pnumber = pn;
		this.pidx = (byte)(Util.getArrayIndexOf(ui.getPnumbers(),pnumber) + 1);
		if ( pidx == 0 ){
			TenantAndUser tau = roomman.sv.numbering.getUser(pn);
			if ( tau == null )	{
				pt = TalkerManager.getDefaultPhoneType();
				return true;
			}
			if ( tau.roomman != roomman ){
				pt = null;
				return false;
			}

			UserInfo ui1 = roomman.tm.getUserInfo(tau.user);
			if ( ui1 != null ){
				byte idx = (byte)(Util.getArrayIndexOf(ui1.getPnumbers(),pnumber) + 1);
				if ( idx >= 0 ) {
					if ( ui1.isIvr() )
						pt = TalkerManager.getPhoneTypeForMs();
					else
						pt = TalkerManager.getPhoneType(ui1.getPhoneType(idx));
				}
			}
		}
		else {
			if ( ui.isIvr() )
				pt = TalkerManager.getPhoneTypeForMs();
			else pt = TalkerManager.getPhoneType(ui.getPhoneType(pidx));
		}
		return true;
	}

	/**
	 * The name is URL-encoded except for spaces and wrapped in quotes, so "Front Desk" yields
	 * "Front Desk" in quotes followed by the URI in angle brackets; a blank name falls back to the
	 * bare URI.
	 */
	public String getUriWithDisplayName() {
		if (Setting.DISPLAYNAME) {
			String name = ui.getPersonsName().trim();
			if (name.length() > 0) {
				String nameEncoded = NetUtil.encodeURLParamExceptSpace(name, "UTF8");
				String uri = SIPprotocol.getUri(getUri());
				StringBuffer sb = new StringBuffer(name.length() + uri.length() + 8);
				sb.append('"').append(nameEncoded).append("\" <").append(uri).append('>');
				return sb.toString();
			}
			return getUri();
		}
		return super.getUriWithDisplayName();
	}


	public boolean isUser() { return true; }
	public boolean isUser2() { return ui.isPbxUser(); }
	/**
	 * An explicit owneruser wins; otherwise a PBX user owns itself, and any other user returns
	 * null.
	 */
	public String getOwnerUser() { 
		if ( owneruser != null ) return owneruser;
		if ( ui.isPbxUser() ) return username;
		return owneruser;
	}
	/**
	 * Relay is needed while recording is pending or active, when this talker follows a main
	 * talker, or when others follow it, as found by hasGroup.
	 */
	public boolean needsRtpRelay() {
		if ( recPrepareState != REC_NONE
				|| recorder != null
		) return true;
		if ( mainTalker != null ) return true;
		if (hasGroup()) return true;
		return super.needsRtpRelay();
	}
	public UserInfo getUserInfo() { return ui; }

	
	/**
	 * For inbound calls the phone type properties are merged into the handler environment here;
	 * outbound calls do this in eventBeforeCall. The receive DTMF type is switched to 2 when
	 * neither keypad commands nor a confirm action need digits, or when the media agent is in use.
	 * The command tables are built once under the class lock from the default strings.
	 */
	protected boolean initPhone(){
		if ( false == super.initPhone() ) return false;

		if ( false == isOut() ){
			Properties pr = ih.env.pr;
			if ( pt != null && pt.prop != null && pt.prop.size() > 0 )
				pr.putAll(pt.prop);
		}

		useDtmfCommand = dtmfCommand();

		GuidanceAction action = getConfirmAction();
		if ( !useDtmfCommand && action == null ) {
			phone.setRecvDtmfType((short) 2);
		} else if ( roomman.sv.userMediaAgent ) {
			phone.setRecvDtmfType((short) 2);
		}

		synchronized ( User.class ){
			if ( cmdsetNormal == null )
			newCommandSet(COMMAND_TRANSFER + "," + COMMAND_VIDEO_CTRL);
		}
		return true;
	}

	/**
	 * Merges the phone type properties into the outgoing handler's environment before the base
	 * class places the call.
	 */
	public boolean eventBeforeCall(SIPhandler ih,CallParam arg){
		Properties pr = ih.env.pr;
		if ( pt != null && pt.prop != null && pt.prop.size() > 0 )
			pr.putAll(pt.prop);

		return super.eventBeforeCall(ih,arg);
	}


	/**
	 * Spaces are stripped from every field. An unknown COMMAND name falls back to TRANSFER, an
	 * entry without DTMF is dropped, and a missing or zero TIME becomes DEFAULT_CMD_TIME. For
	 * example "DTMF:#9;TIME:1500;COMMAND:TRANSFER" gives dtmf "#9", time 1500 and type 0, which is
	 * placed in the normal and three-way tables.
	 */
	public static void newCommandSet(String command){
		String ss[] = StringUtil.separateToArrayWithTrim(command,',');
		AryLst alTf = new AryLst(4);
		AryLst alTf3 = new AryLst(4);
		AryLst alTfCannot = new AryLst(4);
		AryLst alCancel = new AryLst(4);
		AryLst alVideoCtrl = new AryLst(4);
		for ( int i = 0 ; i < ss.length ; i++ ){
			String aa[] = StringUtil.separateToArrayWithTrim(ss[i], ';');
			CommandSet cs = new CommandSet();
			for ( int k = 0 ; k < aa.length ; k++ ){
				aa[k] = StringUtil.replace(aa[k]," ","");
				if ( aa[k].startsWith("DTMF:") )
					cs.dtmf = aa[k].substring(5);
				else if ( aa[k].startsWith("TIME:") ) 
					cs.time = StringUtil.toInt(aa[k].substring(5),DEFAULT_CMD_TIME);
				else if ( aa[k].startsWith("COMMAND:") ){
					String aLineItem = aa[k].substring(8);
					short ii = (short)Util.getArrayIndexOf(CommandSet.STR_COMMAND,aLineItem);
					if ( ii < 0 ) cs.type = CommandSet.TYPE_TRANSFER;
					else cs.type = ii;
				}
			}
			if ( cs.dtmf == null || cs.dtmf.length() == 0 ) continue;
			if ( cs.time == 0 ) cs.time = DEFAULT_CMD_TIME;

			if ( cs.dtmf.length() > COMMAND_MAX_COUNT )
				COMMAND_MAX_COUNT = cs.dtmf.length();

			// The tables an entry lands in decide in which states execDtmf can recognise it.
			switch(cs.type){
			case CommandSet.TYPE_TRANSFER:
				alTf.add(cs);
				alTf3.add(cs);
				break;
			case CommandSet.TYPE_PARK:
				// Sets a RoomManager-wide flag as soon as any PARK entry is parsed.
				RoomManager.USE_PARK1 = true;
				// falls through: PARK is registered like PARK2
			case CommandSet.TYPE_PARK2:
				alTf.add(cs);
				break;
			case CommandSet.TYPE_CONFERENCE:
			case CommandSet.TYPE_CONF_SILENT:
				alTf3.add(cs);
				break;
			case CommandSet.TYPE_RECORD:
				alTfCannot.add(cs);
				alTf.add(cs);
				alTf3.add(cs);
				break;
			case CommandSet.TYPE_COMMAND_CANCEL:
				alCancel.add(cs);
				alVideoCtrl.add(cs);
				break;
			case CommandSet.TYPE_VIDEO_CTRL:
				alTf.add(cs);
				alTfCannot.add(cs);
				break;
			case CommandSet.TYPE_VIDEO_NEXT:
			case CommandSet.TYPE_VIDEO_BACK:
			case CommandSet.TYPE_VIDEO_SHOW_MYVIEW:
			case CommandSet.TYPE_VIDEO_SHOW_ME:
				alVideoCtrl.add(cs);
				break;
			default:
				break;
			}
			if ( Dump.DEBUG ) Dump.out.debug(alTf.size() + "'" + cs );
		}
		// Each table is built fully before it is assigned, so execDtmf never sees a half-filled
		// array.
		CommandSet[] c1 = new CommandSet[alTf.size()];
		alTf.toArray(c1);
		cmdsetNormal = c1;

		CommandSet[] c3 = new CommandSet[alTf3.size()];
		alTf3.toArray(c3);
		cmdset3way = c3;

		CommandSet[] c2 = new CommandSet[alTfCannot.size()];
		alTfCannot.toArray(c2);
		cmdsetCannotTransfer = c2;

		// Guarantees that input, parking and video modes always have a way out.
		if (alCancel.size() == 0) {
			CommandSet cs = new CommandSet();
			cs.time = DEFAULT_CMD_TIME;
			cs.dtmf = MODE_CANCEL;
			cs.type = CommandSet.TYPE_COMMAND_CANCEL;
			alCancel.add(cs);
			alVideoCtrl.add(cs);
		}

		CommandSet[] c4 = new CommandSet[alCancel.size()];
		alCancel.toArray(c4);
		cmdsetCancel = c4;

		CommandSet[] c5 = new CommandSet[alVideoCtrl.size()];
		alVideoCtrl.toArray(c5);
		cmdsetVideoCtrl = c5;

	}
	/**
	 * A non-negative integer ringertime from UserInfoEx, in seconds, overrides the user setting;
	 * "20" gives 20000 ms.
	 */
	public int getNoAnswerTimeout() {
		String ringertime = null;
		UserInfoEx uix = (UserInfoEx) getObject(UserInfoEx.class);
		if (uix != null) {
			ringertime = uix.ringertime;
			if (ringertime != null && ringertime.length() > 0) {
				int time = StringUtil.toInt(ringertime, -1);
				if (time >= 0) return time*1000;
			}
		}
		return ui.getRingerTimeEx() * 1000;
	}

	/**
	 * Same override as getNoAnswerTimeout; after it, a matched phone number (pidx > 0) uses that
	 * phone's own ringer time.
	 */
	public int getRingingTimeout() { 
		String ringertime = null;
		UserInfoEx uix = (UserInfoEx) getObject(UserInfoEx.class);
		if (uix != null) {
			ringertime = uix.ringertime;
			if (ringertime != null && ringertime.length() > 0) {
				int time = StringUtil.toInt(ringertime, -1);
				if (time >= 0) return time*1000;
			}
		}
		if ( pidx == 0 ) return ui.getRingerTimeEx() * 1000;
		return ui.getPhoneRingerTime(pidx) * 1000;
	}
	/**
	 * Only a number matched to one of this user's phones has a delay, converted from seconds to
	 * milliseconds.
	 */
	public int getRingDelay(){
		if ( pidx == 0 ) return 0;
		return ui.getPhoneRingDelay(pidx) * 1000;
	}

	public StringBuffer initializeDtmfBuffer() { return new StringBuffer(8); }
	public String getNonStopDtmfs() { return "0123456789#*ABCD"; }
	public void setNonStopDtmfs(String s) {}


	/**
	 * RTP digits are ignored once a SIP INFO digit has arrived, because addDtmf sets bInfoDtmf.
	 * The digit and time are recorded so that a SIP copy of the same key within the window is
	 * dropped.
	 */
	public void addDtmfFromRtp(char dtmf){

		initDtmfList();

		synchronized ( alDtmf ){
			if ( bInfoDtmf ) {
				return;
			}

			lastRtpDtmf = dtmf;

			execDtmf(dtmf);

			lastrtpdtmftime = System.currentTimeMillis();
		}
	}

	/**
	 * A SIP digit always posts event 90 and sets bInfoDtmf. It is then discarded if it repeats an
	 * RTP digit: an RTP '5' at 1000 ms and a SIP '5' at 1300 ms is one press. Clearing lastRtpDtmf
	 * lets a second SIP '5' through. Other sources are rejected when the media agent is used.
	 * Every path of execDtmf returns false, so the result is always false.
	 */
	public boolean addDtmf(char dtmf,String dtmfsrc){
		initDtmfList();

		synchronized ( alDtmf ){
			if ( "SIP".equals(dtmfsrc) ) {

				bInfoDtmf = true;
				postRoomEvent(90,new Character(dtmf));

				if ( this.lastRtpDtmf == dtmf
						&&  lastrtpdtmftime >= System.currentTimeMillis() - DTMF_FROM_RTP_DELAY
				) {
					if ( Dump.DEBUG ) Dump.out.debug("RTP DTMF ?? " + dtmf + ":" + lastrtpdtmftime + ":" + System.currentTimeMillis() );

					this.lastRtpDtmf = 0;
					return false;
				}
			} else {

				if (roomman.sv.userMediaAgent) {
					if (Dump.DEBUG) Dump.out.debug("no SIP DTMF ?? " + dtmfsrc);
					return false;
				}

				this.lastRtpDtmf = dtmf;
				this.lastrtpdtmftime = System.currentTimeMillis();
			}

			return execDtmf(dtmf);
		}
	}


	/**
	 * The talker list is snapshotted under its lock, and the mode is applied outside the lock to
	 * this talker and to every joined talker.
	 */
	public void backToInputMode(){
		if ( Dump.DEBUG ) Dump.out.debug("backToInputMode " + this );

		Object[] tks = null;
		int tksSize = 0;
		synchronized (room.talkers) {
			tks = room.talkers.getRefer();
			tksSize = room.talkers.referSize();
		}
		backToModeSub((byte) 1, tks, tksSize);

	}
	/**
	 * Resets the digit buffers if absent, sets the mode, then recurses into each joined talker
	 * with the same snapshot.
	 */
	protected void backToModeSub(byte mode, Object[] tks, int tksSize )
	{
		initDtmfList();
		setMode(mode);
		for (int k = 0; k < tksSize; k++) {
			Talker tk = (Talker) tks[k];
			if (tk == null) continue;
			if (tk == this) continue;
			if ( !isJoinedTalker(tk) ) continue;
			tk.backToModeSub(mode,tks, tksSize);
		}

	}

	public void backToNormalMode(){
		if ( Dump.DEBUG ) Dump.out.debug("backToNormalMode " + this );

		Object[] tks = null;
		int tksSize = 0;
		synchronized (room.talkers) {
			tks = room.talkers.getRefer();
			tksSize = room.talkers.referSize();
		}
		backToModeSub((byte) 0, tks, tksSize);

	}

	/**
	 * The class-wide lock keeps two threads from creating separate buffers; both lists are always
	 * created together.
	 */
	protected void initDtmfList(){
		synchronized ( User.class ){
			if ( alDtmf == null ) {
				alDtmf = new StringBuffer(8);
				alTime = new LongList(8);
			}
		}
	}
	/**
	 * Mode 2 is applied like the other modes, across this talker and every joined one.
	 */
	public void parkingMode(){
		if ( Dump.DEBUG ) Dump.out.debug("parkingMode " + this );
		Object[] tks = null;
		int tksSize = 0;
		synchronized (room.talkers) {
			tks = room.talkers.getRefer();
			tksSize = room.talkers.referSize();
		}
		backToModeSub((byte) 2, tks, tksSize);
	}

	/**
	 * Appends the digit with its time, then looks for the first entry in the chosen table whose
	 * DTMF ends the buffer within its TIME, and posts the matching room event. Mode 3 only checks
	 * the confirm action. Every path returns false, including a caught Throwable.
	 */
	protected boolean execDtmf( char dtmf ){
		if (isFinished()) return false;

		// With this setting, a talker that is neither main nor allowed to speak cannot issue
		// commands.
		if ( Setting.DTMF_DISABLE_SV_NOMIC ) {
			if ( isMainTalker() == false && canSpeak() == false ) return false;
		}

		byte mode = getMode();
		
		// Outside confirm mode (3), keypad commands must be enabled for the phone type.
		if ( mode != 3 ) {
			if ( useDtmfCommand == false ) return false;
			CTIAgentManager cman = room.roomman.tm;
		}

		Phase pahse = getCurrentPhase();
		if (pahse == null) return false;

		StringBuffer al = alDtmf;
		try
		{
			long lNow = System.currentTimeMillis();
			al.append(dtmf);
			alTime.addLong(lNow);

			if ( Dump.DEBUG ) Dump.out.debug("mode:" + mode + ";command_max_count:" + COMMAND_MAX_COUNT + ";DTMF:" + dtmf );

			if ( mode == 3 )
				return execConfirmDtmf(al);

			// In mode 0 the buffer is a sliding window: with a maximum of 2, "#9" plus '1' becomes
			// "91". Other modes keep accumulating digits as input.
			if ( mode == 0 && al.length() > COMMAND_MAX_COUNT ) {
				al.deleteCharAt(0);
				alTime.remove(0);
			} 

			// An active video control takes precedence over the mode; any non-zero mode only
			// listens for cancel.
			CommandSet[] tmpcs = null;
			if ( modeVideoCtrl != 0 ){
				tmpcs = cmdsetVideoCtrl;
			} else if ( mode != 0 )
				tmpcs = cmdsetCancel;
			else if ( canTransfer(pahse) )
				tmpcs = cmdsetNormal;
			else if ( canTransferCancel(pahse) )
				tmpcs = cmdset3way;
			else
				tmpcs = cmdsetCannotTransfer;

			CommandSet cs = null;
			for ( int i = 0 ; i < tmpcs.length ; i++ )
			{
				CommandSet cst = tmpcs[i];
				int ti = cst.time;
				String cmd = cst.dtmf;
				int len = cmd.length();

				if ( Dump.DEBUG ) Dump.out.debug("transferset dtmf:" + cmd + ";time:" + ti + ";len" + len + ";size:" + al.length() + " -- " + cst );
				if ( len > al.length() ){
					if ( Dump.DEBUG ) Dump.out.debug("transferset2 dtmf:" + cmd + ";time:" + ti + ";len" + len + ";size:" + al.length() );
					continue;
				}
				if ( Dump.DEBUG ) Dump.out.debug("transferset3 dtmf:" + cmd + ";time:" + ti + ";len" + len + ";size:" + al.length() );
				// The time of the candidate's first digit: for "#9" with TIME 1500, '#' at 10000
				// and '9' at 11200 match (1200 ms), but '9' at 11600 is skipped (1600 ms).
				long lStart = alTime.getLong(alTime.size() - len);
				if ( Dump.DEBUG ) Dump.out.debug("transferset3.5 dtmf:" + cmd + ";time:" + ti + ";len" + len + ";size:" + al.length() );
				if ( lNow - lStart > ti ){
					if ( Dump.DEBUG ) Dump.out.debug("transferset3.6 dtmf:" + cmd + ";time:" + ti + ";len" + len + ";size:" + al.length() );
					if ( Dump.DEBUG ) Dump.out.debug("lNow " + lNow + "; lStart:" + lStart + ";" + ti);
					continue;
				}
				if ( Dump.DEBUG ) Dump.out.debug("transferset4 dtmf:" + cmd + ";time:" + ti + ";len" + len + ";size:" + al.length() );
				boolean ok = true;
				for ( int k = 0 ; k < len ; k++ ){
					char c1 = cmd.charAt(k);
					char c2 = al.charAt( al.length() - len + k );
					if ( Dump.DEBUG ) Dump.out.debug("c1:" + c1 + ":c2:" + c2);
					if ( c1 != c2 ) { ok = false; break; }
				}
				if ( ok == false ) continue;
				cs = cst;
				break;
			}
			// With no match in input mode, '#' or a full buffer submits the digits before the '#'
			// as event 22, so "2031#" posts "2031". A lone '#' posts nothing.
			if ( cs == null ) {
				if ( mode == 1
						&& (
								dtmf == '#'
									||
								al.length() >= INPUT_MAX_COUNT
						)
				)
				{
					int len = al.length();
					if ( dtmf == '#' && --len >= 0 ) {
						al.setLength(len);
						alTime.remove(len);
					}
					if (len == 0) return false;
					StringBuffer sb = new StringBuffer(20);
					for ( int k = 0 ; k < len ; k++ )
						sb.append(al.charAt(k));
					String num = sb.toString();
					al.setLength(0);
					alTime.clear();
					postRoomEvent(22,num);

				} 
				return false;
			}

			// Outside mode 0 only cancel acts: it first leaves video control if active, otherwise
			// it clears the input and posts 21.
			if ( mode != 0 ) {
				if ( cs.type == CommandSet.TYPE_COMMAND_CANCEL ) {
					if ( modeVideoCtrl != 0 ) {
						modeVideoCtrl = 0;
						buttIn(pevButtInVideoCtrlStop);
						return false;
					}
					al.setLength(0);
					alTime.clear();
					postRoomEvent(21,null);
				}
				return false;
			}
			// In mode 0 a cancel entry can only come from the video table, so here it ends video
			// control.
			if ( cs.type == CommandSet.TYPE_COMMAND_CANCEL ) {
				modeVideoCtrl = 0;
				buttIn(pevButtInVideoCtrlStop);
				return false;
			}
			if (cs.type == CommandSet.TYPE_VIDEO_CTRL) {
				modeVideoCtrl = 1;
				buttIn(pevButtInVideoCtrlStart);
				return false;
			}
			// Record toggling also requires the user's recording-operation permission.
			if ( cs.type == CommandSet.TYPE_RECORD ) {
				if (!ui.operationRecording()) {
					return false;
				}
				al.setLength(0);
				alTime.clear();
				postRoomEvent(73,null);
				return false;
			}

			// Types 8 to 11 are posted as event 170 with the type, only when the phase permits
			// video control.
			if ( cs.type >= CommandSet.MIN_TYPE_VIDEO_CTRL && cs.type <= CommandSet.MAX_TYPE_VIDEO_CTRL) {
				if (canCtrlVideoWithPhase(pahse)) {
					postRoomEvent(170, new Short(cs.type));
				}
				return false;
			}

			// TRANSFER and PARK2 record inputtype, post 20 with alTime as payload, and wait up to
			// 3 seconds on alTime; the caller still holds the alDtmf lock during the wait.
			if ( canTransfer(pahse) ) {
				switch ( cs.type )
				{
				case CommandSet.TYPE_TRANSFER:
					inputtype = INPUTTYPE_TRANSFER;
					al.setLength(0);
					alTime.clear();
					postRoomEvent(20,alTime);
					// give the room a moment to switch to input mode
					synchronized ( alTime ) {
						alTime.wait(3000L);
					}
					break;
				case CommandSet.TYPE_PARK:
					al.setLength(0);
					alTime.clear();
					postRoomEvent(30,null);
					break;
				case CommandSet.TYPE_PARK2:
					inputtype = INPUTTYPE_PARK;
					al.setLength(0);
					alTime.clear();
					postRoomEvent(20,alTime);
					synchronized ( alTime ) {
						alTime.wait(3000L);
					}
					break;
				default:
					Dump.out.error("User.execDtmf() Unkown comman type:" + cs.type);
				break;
				}
				return false;
			}

			// During a transfer, TRANSFER posts 23, and conference entries post 70 or 71 only when
			// the tenant allows conferences.
			if (canTransferCancel(pahse)) {
				if (cs.type == CommandSet.TYPE_TRANSFER) {
					al.setLength(0);
					alTime.clear();
					postRoomEvent(23,null);
					return false;
				}

				if (roomman.tm.tnt_CONFERENCE) {
					if ( cs.type == CommandSet.TYPE_CONFERENCE ){
						al.setLength(0);
						alTime.clear();
						postRoomEvent(70,null);
					} else if ( cs.type == CommandSet.TYPE_CONF_SILENT ) {
						al.setLength(0);
						alTime.clear();
						postRoomEvent(71,null);
					}
				}
			}
			return false;
		}
		catch (Throwable t) {
			Dump.out.error("", t);
			return false;
		}
	}

	/**
	 * Compares the buffer's tail with the confirm action's digits, from the end: action "12" and
	 * buffer "5512" give offset 2 and a match, which posts 81. The buffer is left unchanged. A
	 * confirm action must exist in mode 3.
	 */
	protected boolean execConfirmDtmf(StringBuffer al){
		GuidanceAction action = getConfirmAction();
		if ( action.dtmf.length() > al.length() ) return false;
		int offset = al.length() - action.dtmf.length();
		for (int i = action.dtmf.length()-1; i>=0; i-- ) {
			if (action.dtmf.charAt(i) != al.charAt(i+offset)) return false;
		}
		postRoomEvent(81, null);
		return false;
	}

	public StringBuffer getDtmfBuffer() { return new StringBuffer(8); }
	public int waitForEvent(long maxwait) { return 0; }
	public boolean isStop() { return false; }
	public int getResult() { return 0; }
	public String toString() { return super.toString() + ":(" + getMode() + ")" ; }


	/**
	 * Returns false if a recorder already exists or this talker has finished. When call parameters
	 * are required (above 1) but not yet stored, the attempt is retried by posting event 74 after
	 * DELAY_START_RECORDING. The recorder is named "media-record*" plus the user name; its info is
	 * "tid:" then 'i' or 'o', plus ":" and the parameter if present, e.g. "12:o". Each failure
	 * after creation clears recorder and, once the recorder has entered the room, removes it
	 * again.
	 */
	public boolean createRecorder(boolean bUseQueue, Object belong_to){
		if ( recorder != null ) return false;
		if (isFinished()) return false;

		CallInfoParameter cip = null;
		if (roomman.needsCheckCallParameter > 0) {
			cip = (CallInfoParameter) getObjectByInstance(CallInfoParameter.class);
			if (cip == null && roomman.needsCheckCallParameter > 1) {
				room.postEventDelay(new PbxEvent(74, this, belong_to), DELAY_START_RECORDING);
				return false;
			}
		}

		recPrepareState = REC_NONE;

		StringBuffer sb = new StringBuffer(30 + this.username.length());
		sb.append("media-record*");
		sb.append(this.username);
		StringBuffer sb2 = new StringBuffer(12);
		sb2.append(this.tid);
		sb2.append(':');
		if  ( phone != null ) {
			if (phone.isOutbound() && getJoinStatus() != 106) {
				sb2.append('i');
			} else {
				sb2.append('o');
			}
		} else {
			sb2.append('i');
		}
		if (cip != null) {
			sb2.append(':');
			sb2.append(cip.getParam());
		}
		String recname = sb.toString();
		recorder = new Recorder(roomman, this.username, recname,vsipuri, sb2.toString());
		recorder.setMainTalker(this);
		// The recorder is in manual mode unless this user requested it for itself.
		recorder.bManualMode = !(belong_to == this);
		SipTelephone stock = (SipTelephone)roomman.sv.getProvider().getStock();
		if ( stock == null ){
			Dump.out.error("could not get phone for recorder !!");
			recorder = null;
			return false;
		}
		if ( room.enterRoom(recorder,-1,bUseQueue) == false ) {
			recorder = null;
			return false;
		}

		if ( recorder.start(stock) == false ) {
			room.exitRoom(recorder);
			recorder = null;
			return false;
		}

		SipCallParam param = recorder.newRecorderCallParam(recname, vsipuri);

		if (JOINCHAT_DEBUG) Dump.out.info("User.createRecorder() rid=" + getRoom().roomid);

		recorder.call(param);

		return true;
	}	

	/**
	 * A recorder created before the session started is attached as a resource here; if that fails,
	 * event 11 is posted for the recorder.
	 */
	public void startSession() {
		super.startSession();

		if ( recorder == null ) return;

		if ( room.enterResource(recorder) == false ) {
			room.postEvent(new PbxEvent(11,recorder,null));
		}

	}

	/**
	 * Schedules the recording start through event 74 only when recording was requested at
	 * construction.
	 */
	public void enterRoomCompleted() {

		if ( recPrepareState == REC_INIT ) {
			if (JOINCHAT_DEBUG) Dump.out.info("User.enterRoomComplete() 1  rid=" + room.roomid);
			room.postEventDelay(new PbxEvent(74, this, this), DELAY_START_RECORDING);
		}

	}

	/**
	 * Promotes a pending request to REC_INIT and posts event 74, either now or after
	 * DELAY_START_RECORDING.
	 */
	public void recInitIfPending(boolean delayed) {

		if ( recPrepareState == REC_INIT_PENDING ) {
			recPrepareState = REC_INIT;
			if (JOINCHAT_DEBUG) Dump.out.info("User.recInitIfPending() 1  rid=" + room.roomid + "; delay=" + (delayed ? DELAY_START_RECORDING : 0));
			if (delayed) {
				room.postEventDelay(new PbxEvent(74, this, this), DELAY_START_RECORDING);
			} else {
				room.postEvent(new PbxEvent(74, this, this));
			}
		}

	}

	public void buttInRecordStart() {
		buttIn(pevButtInRecordStart);
	}

	public void buttInRecordStop() {
		buttIn(pevButtInRecordStop);
	}

	/**
	 * True when another talker in the room names this user as mainTalker and isPJoined; the list
	 * is snapshotted under its lock.
	 */
	public boolean hasGroup() {
		Object tks[] = null;
		int tksctr = 0;
		if ( room == null ) return false;
		synchronized ( room.talkers ) {
			tks = room.talkers.getRefer();
			tksctr = room.talkers.referSize();
		}
		for (int i = 0; i < tksctr; i++) {
			Talker t = (Talker) tks[i];
			if (t == null) continue;
			if (t == this) continue;
			if (t.mainTalker == this && t.isPJoined()) return true;
		}
		return false;
	}


	/**
	 * These are exactly the command events execDtmf posts, so a talker following a main talker has
	 * its keypad commands handled by the main talker.
	 */
	protected static int MAINTALKER_EVENTS[] = {
		30,
		20,
		23,
		70,
		71,
		21,
		22,
	};

	/**
	 * Events are dropped while the talker has no room.
	 */
	public void postRoomEvent(int eventID, Object obj) {
		if (room != null) {
			if (mainTalker != null) {
				for (int i = MAINTALKER_EVENTS.length-1; i>=0; i--) {
					if (MAINTALKER_EVENTS[i] == eventID) {
						mainTalker.postRoomEvent(eventID, obj);
						return;
					}
				}
			}
			super.postRoomEvent(eventID, obj);
		}
	}

	/**
	 * An existing header is kept for a non-route request. The header is cleared when there is no
	 * request, no number, no SLA interface, or when a subscription-based SLA meets a non-route
	 * request. In a calling phase the multicall and other-user flags are passed; otherwise both
	 * are false.
	 */
	public void setRPIHeader(PbxInviteHandlerInterface handler, ResourcePublisherInfo grpiinfo, final SipCallParam ce) {

		if (grpiinfo != null && !grpiinfo.route && rpi != null) {
			return;
		}

		if (grpiinfo == null) {
			handler.setResourceExHeader(null);
			return;
		} else if (pnumber == null) {
			handler.setResourceExHeader(null);
			return;
		}
		SlaInterface sli = FwService.rscman.getSlaInterface(pnumber);
		if (sli == null
				||
			(
				sli instanceof CallInfoStatusSubscribeData
				&& grpiinfo.route == false
			)
		) {
			handler.setResourceExHeader(null);
			return;
		}
		handler.setSlaInterface(sli);
		Room rm = getRoom();
		if (rm != null) {
			Phase ph = rm.getCurrentPhase();
			if (ph instanceof CallingPhase) {
				handler.setResourceExHeader(sli.toExHeader(this, grpiinfo, ((CallingPhase)ph).multicall, bOtherUser, ce));
				return;
			}
		}
		handler.setResourceExHeader(sli.toExHeader(this, grpiinfo, false, false, ce));
			return;
	}

	public Talker[] getSisters() { return sisters; }
	public void setSisters(Talker[] ary) { sisters = ary; }


	public byte getInputType(){
		return inputtype;
	}

	/**
	 * Read once in initPhone into useDtmfCommand, so a later change of pt does not change command
	 * handling.
	 */
	protected boolean dtmfCommand() {
		PhoneType p = this.pt;
		if ( p != null ) return p.keypadCommand;
		return Setting.DEFAULT_DTMFCOMMAND;
	}

	/**
	 * Only 0 or 1 from the phone type override relay; other values defer to Talker.
	 */
	protected byte getRtpRelay() {
		PhoneType p = this.pt;
		if ( p != null && ( p.sRtpRelay == 1 || p.sRtpRelay == 0 ) ) return p.sRtpRelay;
		return super.getRtpRelay();
	}

	/**
	 * -1 in the phone type means inherit; the video type and remote payload flag follow the same
	 * rule, and an empty payload array inherits the audio payload.
	 */
	protected byte getSrtp() {
		PhoneType p = this.pt;
		if ( p != null && p.sSrtp != -1 ) return p.sSrtp;
		return super.getSrtp();
	}

	protected boolean getWebRTC() {
		PhoneType p = this.pt;
		if ( p != null ) return p.webrtc;
		return false;
	}

	protected byte[] getAudioPayload() {
		PhoneType p = this.pt;
		if ( p != null && p.payload.length > 0 ) return p.payload;
		return super.getAudioPayload();
	}

	protected byte getVideoType() {
		PhoneType p = this.pt;
		if ( p != null && p.videotype != -1 ) return p.videotype;
		return super.getVideoType();
	}

	protected boolean getUseRemotePayload() {
		PhoneType p = this.pt;
		if ( p != null ) {
			if ( p.sUseRemotePayload == 1 ) return true;
			if ( p.sUseRemotePayload == 0 ) return false;
		}
		return super.getUseRemotePayload();
	}

	/**
	 * Posts event 305 with the park string, then waits up to WAIT_COMMAND_PARK on that string
	 * while pev.talker is still set. Success requires pev.talker to be cleared and an object under
	 * PbxEvent.class to be present; interruptions are swallowed.
	 */
	public boolean commandPark(String park) {
		PbxEvent pev = new PbxEvent(305, this, park);
		postRoomEvent(pev);
		try {
			synchronized ( pev.obj ) {
				if ( pev.talker != null ) pev.obj.wait(WAIT_COMMAND_PARK);
			}
		} catch (Exception e) {}
		if ( pev.talker == null && null != getObject(PbxEvent.class) ) return true;
		return false;
	}

	/**
	 * Appends under the list's own lock; getRecInfo hands out the same list.
	 */
	public void addRecordInfo(String info) {
		if ( alRecordFile == null ) alRecordFile = new ArrayList<>();
		synchronized ( alRecordFile ) {
			alRecordFile.add(info);
		}
	}

	public ArrayList getRecInfo() { return alRecordFile; }

	/**
	 * Phone type properties take precedence over the base class lookup.
	 */
	public String getProp(String key) {
		if ( pt != null && pt.prop != null && pt.prop.size() > 0 ) {
			String val = pt.prop.getProperty(key);
			if ( val != null ) return val;
		}
		return super.getProp(key);
	}

	/**
	 * The result is cached in supportReplaces once set. A positive theOtherUpdate is used
	 * directly; "pbx.replace.from" maps "replaces" to 1, "reinvite" to 2, "replaces.ifsupported"
	 * to what the SIP handler reports, and any other non-empty value to 0. Otherwise the base
	 * class decides, without caching here.
	 */
	public byte replacesSupported() {
		if ( supportReplaces != -1 ) return supportReplaces;
		if ( pt != null ) {
			if ( pt.theOtherUpdate > 0 ) {
				supportReplaces = pt.theOtherUpdate;
				return supportReplaces;
			}
			if ( pt.prop != null && pt.prop.size() > 0 ) {
				String val = pt.prop.getProperty("pbx.replace.from");
				if ( val != null && val.length() > 0 ) {
					if ( "replaces".equals(val) ) {
						supportReplaces = 1;
						return supportReplaces;
					}
					if ( "replaces.ifsupported".equals(val) ) {
						if ( phone == null ) {
							supportReplaces = 0;
							return supportReplaces;
						}
						InviteHandlerBase handler = phone.getSIPhandler();
						if ( handler == null ) {
							supportReplaces = 0;
							return supportReplaces;
						}
						supportReplaces = (byte)( handler.replacesSupported() ? 1 : 0 );
						return supportReplaces;
					}
					if ( "reinvite".equals(val) ) {
						supportReplaces = 2;
						return supportReplaces;
					}
					supportReplaces = 0;
					return supportReplaces;
				}
			}
		}
		return super.replacesSupported();
	}


	/**
	 * One parsed keypad command. Each STR_COMMAND position equals its TYPE constant, which is how
	 * newCommandSet maps a name to a type; MIN and MAX bracket the video operations that execDtmf
	 * posts as 170.
	 */
	public static class CommandSet {
		public static final short TYPE_TRANSFER	= 0;
		public static final short TYPE_PARK		= 1;
		public static final short TYPE_CONFERENCE	= 2;
		public static final short TYPE_CONF_SILENT	= 3;
		public static final short TYPE_RECORD	= 4;
		public static final short TYPE_PARK2	= 5;
		public static final short TYPE_COMMAND_CANCEL = 6;
		public static final short TYPE_VIDEO_CTRL = 7;
		public static final short MIN_TYPE_VIDEO_CTRL = 8;
		public static final short MAX_TYPE_VIDEO_CTRL = 11;
		public static final short TYPE_VIDEO_NEXT = 8;
		public static final short TYPE_VIDEO_BACK = 9;
		public static final short TYPE_VIDEO_SHOW_MYVIEW = 10;
		public static final short TYPE_VIDEO_SHOW_ME = 11;
		public static final String STR_COMMAND[] = {"TRANSFER","PARK","CONF","CONF_SILENT","RECORD", "PARK2", "COMMAND_CANCEL"
			, "VIDEO_CTRL", "VIDEO_NEXT", "VIDEO_BACK", "VIDEO_SHOW_MYVIEW", "VIDEO_SHOW_ME"
		};

		public String dtmf;
		public int time;
		public short type;
		public CommandSet(){}
		public String toString() {
			return new StringBuffer(20)
					.append("DTMF:").append(dtmf)
					.append(";TIME:").append(time)
					.append(";COMMAND:").append(type)
				.toString();
		}
	}

	/**
	 * Non-zero while video control is active: set by VIDEO_CTRL and cleared by cancel, it makes
	 * execDtmf use cmdsetVideoCtrl.
	 */
	protected byte modeVideoCtrl = 0;

	protected String tag = null;
	public void setGroupTag(String tag) { this.tag = tag; }
	/**
	 * The user info tag wins; the value from setGroupTag is used only when that tag is empty.
	 */
	public String getGroupTag() {
		String tag = ui.getGroupTag();
		if (tag == null || tag.length() <= 0) tag = this.tag;
		return tag;
	}

	/**
	 * With a group tag, displayType 1 shows the display "Bob" as "Sales - Bob" (falling back to
	 * the user part when blank), and 2 shows only "Sales". The user, domain, port and parameters
	 * are kept, and '>' is added unless the parameters already contain it.
	 */
	public String modifyFromForRecv(SipClient sc) {
		String orgFrom = super.modifyFromForRecv(sc);
		String tag = getGroupTag();
		if (tag == null) return orgFrom;
		if (pt != null) {
			StringBuilder sb;
			switch (pt.displayType) {
			case 0:
				return orgFrom;
			case 1:
				SIPuri sipuri = SIPuri.toURI(orgFrom);
				sb = new StringBuilder(tag.length()+orgFrom.length()+4);
				String disp = sipuri.getName().trim();
				if (disp.length() == 0) disp = sipuri.getUser();
				sb.append("\"").append(tag).append(" - ").append(disp)
						.append("\" <sip:").append(sipuri.getUser())
						.append('@').append(sipuri.getDomain());
				String port = sipuri.getPort();
				if (port.length() > 0) {
					sb.append(':').append(port);
				}
				disp = sipuri.getParams();
				if (disp.length() == 0) {
					sb.append(">");
				} else {
					sb.append(disp);
					if (disp.indexOf('>') < 0) sb.append('>');
				}
				return sb.toString();
			case 2:
				sipuri = SIPuri.toURI(orgFrom);
				sb = new StringBuilder(tag.length()+orgFrom.length()+4);
				sb.append("\"").append(tag)
						.append("\" <sip:").append(sipuri.getUser())
						.append('@').append(sipuri.getDomain());
				port = sipuri.getPort();
				if (port.length() > 0) {
					sb.append(':').append(port);
				}
				disp = sipuri.getParams();
				if (disp.length() == 0) {
					sb.append(">");
				} else {
					sb.append(disp);
					if (disp.indexOf('>') < 0) sb.append('>');
				}
				return sb.toString();
			default:
				break;
			}
		}
		return orgFrom;
	}

	public PhoneType getPhoneType() { return pt; }



}
