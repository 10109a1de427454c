/*
 * Builds the Talker objects that a call rings, caches per-user settings, and writes finished call
 * records for one tenant, on top of UserManager. getTalkersForOutgoing resolves the destination
 * and, when a room and CTI are available, asks the status board for ACD forwarding. It then
 * expands forward lists recursively into a map of talkers keyed by user, tracking visited
 * extensions so that cycles end. logging appends a header line and one line per participant to a
 * per-day file, to optional per-user files and to a pluggable log writer. An inner event thread
 * handles logout and no-ringing events by scanning rooms in CallingPhase, while static tables of
 * phone types and busy-forwarding response codes are loaded for all instances by the first
 * constructor.
 */
package com.galvetix.pbx.fw;

import com.galvetix.lite.HMap;
import com.galvetix.lite.Lst;
import com.galvetix.lite.RSet;
import com.galvetix.lite.array.CharArrayUtil;
import com.galvetix.pbx.Setting;
import com.galvetix.pbx.common.PhoneType;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.fw.phase.CallingPhase;
import com.galvetix.pbx.fw.phase.IncomingPhase;
import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.pbx.fw.talker.User;
import com.galvetix.pbx.fw.talker.UserInfoEx;
import com.galvetix.pbx.fw.talker.Visitor;
import com.galvetix.pbx.plugin.CallLogWriter;
import com.galvetix.pbx.plugin.CallLogWriter2;
import com.galvetix.pbx.plugin.Conference;
import com.galvetix.pbx.plugin.UserCallPlugin;
import com.galvetix.pbx.plugin.stack.dump_obj;
import com.galvetix.pbxconsole.rpc.RpcException;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.PayloadInfo;
import com.galvetix.util.IOUtil;
import com.galvetix.util.StringUtil;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventObj;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

public class TalkerManager extends UserManager {
    public static boolean MEDIASERVER_DTMFCOMMAND = false;
    /**
     * When greater than zero, the first constructor to run stores its event thread in eqCheck;
     * zero or less leaves eqCheck untouched.
     */
    public static int EQ_ThresholdValue = 0;
    public static int EQ_StableValue = 0;
    public static int EQ_DebugLevel = 0;
    /**
     * Assigned at most once, by the first instance constructed while EQ_ThresholdValue is
     * positive; later instances keep their own eventThread but do not replace this one.
     */
    public static TalkerManagerEventThread eqCheck;

    public static byte eqStatus;
    /**
     * Limit on logging batches written to the day file per date by one manager; any negative value
     * disables the limit.
     */
    public static int MAX_CALLLOG_COUNT = -1;
    /**
     * When true the day file is closed after every batch, so the next call to logging reopens it
     * in append mode.
     */
    public static boolean CALLLOG_CLOSE_AFTER_WRITE = false;
    /**
     * Passed to each event thread as its queue limit, together with setAbandonFirst(true).
     */
    public static int EVENT_MAX = 1000;
    public final RoomManager roomman;
    public long timeout_cti;
    public boolean agent_makecall;
    public boolean agent_reconnect_drophold;
    public boolean agent_redirect;
    public boolean agent_automonitor;
    public boolean agent_keypadcommand;
    /**
     * When false, getTalkersForOutgoing replaces the full destination URI with its bare user part
     * before any talker is built.
     */
    public static boolean ALLOW_OUTBOUND = false;

    public static final byte[] COMMA = ",".getBytes();
    public static final byte[] CR = "\n".getBytes();
    /**
     * Scratch buffer for the decimal digits of longs, and also the lock that orders every write
     * done by logging. Its 44 bytes fit the longest chunk written: '#', a 20-character long, ',',
     * another 20-character long, which is 42 bytes.
     */
    private byte[] tempbuf = new byte[44];
    /**
     * Date string of the day file that is open now; a different date passed to logging closes that
     * file and resets fcounter.
     */
    private String lastlogdate;
    private FileOutputStream foutLastLog;
    private File fLastLog;
    /**
     * Batches written for the current date; -1 marks that MAX_CALLLOG_COUNT was reached, which
     * holds until the date changes.
     */
    private int fcounter = 0;
    /**
     * Set at most once by initStatic from Setting.LOGWRITER; logging uses logwriter2 in preference
     * and falls back to this one.
     */
    private static CallLogWriter logwriter = null;
    private static CallLogWriter2 logwriter2 = null;
    /**
     * Set before the loading work in initStatic, so every later constructor skips the static
     * setup.
     */
    private static boolean bInitStatic = false;

    /**
     * Read by toString while holding its own monitor.
     */
    public final HashTwoCounter hcount = new HashTwoCounter(30);

    /**
     * Phone type name to PhoneType; loadPhoneType swaps in a whole new map, and the current map
     * object is the lock that readers take.
     */
    private static HashMap hPhoneType;
    private static PhoneType defaultPhoneType = null;
    private static PhoneType msPhoneType = null;

    /**
     * Row i holds the response codes that select forward alternative i+1, loaded from the keys
     * forwarding.busy.response2, response3 and so on. It is empty until
     * loadBusyForwardingResponseCode runs.
     */
    protected static short[][] BUSY_FORWORDING_RESCODE_FROM2 = new short[0][];

    /**
     * Raw value of pbx.header.logparam; null when the key is absent.
     */
    public final String headerCallParam;


    public TalkerManager(RoomManager rm, String tenant, Properties properties) {
        super(tenant, properties);

        this.roomman = rm;
        // eventThread is a field initializer, so it already exists here even though it is declared
        // below the constructor. It must be bound to the server's etm before the queue options are
        // set.
        eventThread.init(roomman.sv.etm);
        eventThread.setAbandonFirst(true);
        eventThread.setMaxQueueEvent(EVENT_MAX);
        // Only the first manager built with a positive threshold becomes eqCheck.
        if (0 < EQ_ThresholdValue && null == eqCheck) {
            eqCheck = eventThread;
        }
        // Static writers, phone types and busy codes are loaded by the first constructor only.
        initStatic();

        // A missing or unparsable cti.rpc.timeout falls back to Setting.ACD_TIMEOUT.
        this.timeout_cti = StringUtil.toLong(prop.getProperty("cti.rpc.timeout", String.valueOf(Setting.ACD_TIMEOUT)), Setting.ACD_TIMEOUT);
        // Missing keys read as "false"; the matching Setting constant is the fallback passed to
        // toBoolean.
        this.agent_makecall = StringUtil.toBoolean(prop.getProperty("cti.agent.makecall", "false"), Setting.CTI_AGENT_MAKECALL);
        this.agent_reconnect_drophold = StringUtil.toBoolean(prop.getProperty("cti.agent.reconnect_dtophold", "false"), Setting.CTI_AGENT_RECONNECT_DROPHOLD);
        this.agent_redirect = StringUtil.toBoolean(prop.getProperty("cti.agent.redirect", "false"), Setting.CTI_AGENT_REDIRECT);
        this.agent_automonitor = StringUtil.toBoolean(prop.getProperty("cti.agent.automonitor", "false"), Setting.CTI_AGENT_AUTOMONITOR);
        this.agent_keypadcommand = StringUtil.toBoolean(prop.getProperty("cti.agent.keypadcommand", "false"), Setting.CTI_AGENT_KEYPADCOMMAND);
        this.headerCallParam = prop.getProperty("pbx.header.logparam");
        
        FwService.getInstance().getProperties();
        // In multi-tenant mode the manager is registered as "tm.<tenant>", so several managers can
        // be told apart in debug dumps; otherwise it is registered as "tm".
        if (TNT)
        	dump_obj.addDebugObject("tm." + tenant, this);
        else
        	dump_obj.addDebugObject("tm", this);
    }


    /**
     * User id to UserInfo, shared by getUserInfo and getUserInfoRef; the map itself is the lock
     * for both.
     */
    private final HashMap cacheUi = new HashMap();


    public final TalkerManagerEventThread eventThread = new TalkerManagerEventThread();


    @Override
	public String toString() {
        // Output is "<TalkerManager>counter:<n>;" followed by one key=value line per counter
        // entry.
        StringBuffer buf = new StringBuffer(100);
        buf.append("<TalkerManager>");
        buf.append("counter:");
        // Size and entries are read under one lock so the count printed matches the lines that
        // follow it.
        synchronized (hcount) {
	        buf.append(hcount.size());
	        buf.append(";\n");
	        for (int i = 0; i < hcount.size(); i++) {
	        	buf.append(hcount.getKey(i)).append('=').append(hcount.getValue(i)).append('\n');
	        }
        }
        return buf.toString();
    }


    /**
     * Writes one call's records. The header line is
     * "#<loglongtime>,<nowlongtime>,<rid>,<urlparam>", and each entry of v becomes
     * "<log>,<tid>,<rec1;rec2...>". For example times 1000 and 2000, rid 7 and urlparam "a=b" give
     * "#1000,2000,7,a=b", and an entry with log "101,x", tid 5 and alRec ["r1","r2"] gives
     * "101,x,5,r1;r2". The lastlogdate argument must be non-null because it names the file.
     */
    public void logging(long rid, Lst v, long loglongtime, String lastlogdate, long nowlongtime, StringBuffer sburlparam) {
        // An empty list writes nothing and also skips the log writer plugins, because this return
        // comes before the try whose finally calls them.
        if (v.size() == 0) return;
        String urlparam = "";
        // The builder is copied under its own monitor, so a single consistent snapshot is used for
        // both the file and the plugin.
        if (null != sburlparam) {
        	synchronized (sburlparam) {
        		urlparam = sburlparam.toString();
        	}
        }
        try {
            // Serializes writers of this manager, because the open stream, the date and the
            // counter are shared between calls.
            synchronized (tempbuf) {
            	StringBuffer sbpath = new StringBuffer(60);
                try {
                    // A new date closes the previous day file, so each date gets its own
                    // <calllogdir>/<date>.call.
                    if (!lastlogdate.equals(this.lastlogdate)) {
                        IOUtil.flushAndClose(foutLastLog);
                        foutLastLog = null;
                        fLastLog = null;
                        this.lastlogdate = lastlogdate;
                        fcounter = 0;
                    }
                    // These returns skip the day file and the per-user files, but the enclosing
                    // finally still hands the batch to the plugin writer.
                    if (fcounter < 0) return;
                    // With MAX_CALLLOG_COUNT 2, the first two batches of a date are written
                    // (fcounter 1, then 2); the third sets fcounter to -1 and returns, as does
                    // every later batch until the date changes.
                    if (0 <= MAX_CALLLOG_COUNT) {
                        if (fcounter >= MAX_CALLLOG_COUNT) {
                            fcounter = -1;
                            return;
                        }
                    }
                    fcounter++;
                    // Opened lazily in append mode, so a restart on the same date continues the
                    // existing file.
                    if (foutLastLog == null) {
                        sbpath.setLength(0);
                        sbpath.append(calllogdir);
                        fLastLog = new File(sbpath.append('/').append(lastlogdate).append(".call").toString());
                        foutLastLog = new FileOutputStream(fLastLog, true);
                    }
                    int buflen;
                    int idx = 0;
                    // First chunk: '#', the log time, a comma and the current time.
                    tempbuf[idx++] = '#';
                    idx = CharArrayUtil.longToBytes(tempbuf, loglongtime, idx);
                    tempbuf[idx++] = ',';
                    idx = CharArrayUtil.longToBytes(tempbuf, nowlongtime, idx);
                    foutLastLog.write(tempbuf, 0, idx);

                    // The same buffer is reused from index 0 for the room id chunk.
                    idx = 0;
                    tempbuf[idx++] = ',';
                    idx = CharArrayUtil.longToBytes(tempbuf, rid, idx);
                    tempbuf[idx++] = ',';
                    foutLastLog.write(tempbuf, 0, idx);
                    // urlparam goes after the comma that follows rid, so an empty urlparam leaves
                    // the header ending in a comma.
                    if (urlparam.length() > 0) {
                        foutLastLog.write(urlparam.getBytes());
                    }
                    foutLastLog.write('\n');
                    for (int i = 0; i < v.size(); i++) {
                        // Every element of v must be a CallTakerLogInfo; any other object throws
                        // here and is handled by the catch below.
                        TalkingRoom.CallTakerLogInfo ai = (TalkingRoom.CallTakerLogInfo)v.get(i);
                        byte[] ba = ai.log.getBytes();
                        foutLastLog.write(ba);
                        foutLastLog.write(',');
                        buflen = CharArrayUtil.longToBytes(tempbuf, ai.tid, 0);
                        foutLastLog.write(tempbuf, 0, buflen);
                        foutLastLog.write(',');
                        // A null alRec leaves an empty last field after the trailing comma.
                        if (null != ai.alRec) {
                        	for (int x = 0; x < ai.alRec.size(); x++) {
                        		if (0 != x) {
                        			foutLastLog.write(';');
                        		}
                        		foutLastLog.write(((String)ai.alRec.get(x)).getBytes());
                        	}
                        }
                        foutLastLog.write('\n');
                    }
                    if (CALLLOG_CLOSE_AFTER_WRITE) {
                        foutLastLog.close();
                        foutLastLog = null;
                        fLastLog = null;
                    }
                } catch (Exception e) {
                    // On any failure the two times and every log line are sent to the error log,
                    // so the batch content still appears there.
                    Dump.out.error("", e);
                    Dump.out.error(new StringBuffer(50).append(dateUtil.toYYYY_MM_DD_HH_MM_SS_SSS(new Date(loglongtime))).append(",").append(dateUtil.toYYYY_MM_DD_HH_MM_SS_SSS(new Date(nowlongtime))).toString());
                    for (int i = 0; i < v.size(); i++) {
                        TalkingRoom.CallTakerLogInfo ai = (TalkingRoom.CallTakerLogInfo)v.get(i);
                        Dump.out.error(ai.log);
                    }
                }
                // Per-user copies are written only for entries with bPbxUser set, using the text
                // before the first comma of the log as the user id.
                if (Setting.CALLLOG_USER) {
                    for (int i = 0; i < v.size(); i++) {
                        TalkingRoom.CallTakerLogInfo ai = (TalkingRoom.CallTakerLogInfo)v.get(i);
                        if (!ai.bPbxUser) continue;
                        String log = ai.log;
                        byte[] ba = log.getBytes();

                        int cmindex = log.indexOf(',');
                        // A log with no comma, or one starting with a comma, has no user id and is
                        // skipped.
                        if (cmindex <= 0) continue;

                        // For log "101,x" the line "101,x,<recs>" goes to <user dir of
                        // 101>/call/<date>.call; unlike the day file, it has no tid field.
                        String users = log.substring(0, cmindex);
                        FileOutputStream fw = null;
                        try {
                        	sbpath.setLength(0);
                        	getUserDir(users, sbpath);
                        	sbpath.append("/call");
        	            	File fpath = new File(sbpath.toString());
        	            	// Creates the user's call directory on first use.
        	            	if (!fpath.isDirectory()) {
        	            		fpath.mkdirs();
        	            	}
                            fw = new FileOutputStream(sbpath.append('/').append(lastlogdate).append(".call").toString(), true);
                            fw.write(ba);
                            fw.write(',');
                            if (null != ai.alRec) {
                            	for (int x = 0; x < ai.alRec.size(); x++) {
                            		if (0 != x) {
                            			fw.write(';');
                            		}
                            		fw.write(((String)ai.alRec.get(x)).getBytes());
                            	}
                            }
                            fw.write('\n');
                        } catch (Exception e) {
                            Dump.out.error("", e);
                            Dump.out.error(log);
                        } finally {
                            // Each per-user file is opened and closed per entry, so nothing stays
                            // open between batches.
                            IOUtil.flushAndClose(fw);
                        }
                    }
                }
            }
        } finally {
            // Runs on every path after the empty check, including early returns and write
            // failures, so plugins always see the batch.
            try {
                // Only one plugin is called: CallLogWriter2 when configured, which also gets the
                // room id and urlparam, otherwise CallLogWriter.
                if (null != logwriter2) {
                    String[] a = new String[v.size()];
                    for (int i = 0; i < a.length; i++) a[i] = ((TalkingRoom.CallTakerLogInfo)v.get(i)).log;
                    logwriter2.logging((int)rid, loglongtime, nowlongtime, a, urlparam);
                } else {
                    if (null != logwriter) {
                        String[] a = new String[v.size()];
                        for (int i = 0; i < a.length; i++) a[i] = ((TalkingRoom.CallTakerLogInfo)v.get(i)).log;
                        logwriter.logging(loglongtime, nowlongtime, a);
                    }
                }
            } catch (Throwable th) {
                Dump.out.error("logging plugin error", th);
                roomman.sv.writeMessage("Logging plugin:" + Util.getStackString(th) + "\n");
            }
        }
    }


    public boolean enableCTI() {
    	// False when no status board is attached; otherwise the board decides whether RPC is
    	// enabled.
    	if (null == roomman.statusboard) return false;
    	return roomman.statusboard.enabledRpc();
    }

    public String callCTI(String cmd, String arg, long timeout) throws RpcException {
    	// Needs a status board, so callers check enableCTI first, as getTalkersForOutgoing does.
    	return roomman.statusboard.callRemoteProc(cmd, arg, timeout);
    }


    /**
     * Generate Talker from a URI which may carry attribute prefixes and a parameter block
     */
    public Talker getTalkerWithAttrib(String uri, String fromUri) {
        // A null or empty URI, or one starting with '!', which marks a disabled entry, yields no
        // talker.
        if (uri == null || uri.length() == 0) return null;

        if (uri.charAt(0) == '!') return null;

        // Leading '~' and '^' prefixes are skipped and a '{' starts the parameter block; for
        // "~101{x}", ainx is 1, atie is 4 and sip is "101".
        int ainx = getAttribIndex(uri);
        int atie = getURIEndIndex(uri, ainx);
        String sip = uri.substring(ainx, atie);

        int ff = getAttribIndex(fromUri);
        // fromUri is stripped the same way and must be non-null.
        fromUri = fromUri.substring(ff, getURIEndIndex(fromUri, ff));
        Talker talker = getTalker(sip, fromUri);
        // The full string and both indices are passed, so the talker can read the prefixes and the
        // parameter block itself.
        talker.applyParams(uri, ainx, atie);
        return talker;
    }


    /**
     * Generate Visitor without UserInfo
     */
    public Talker getVisitor(String uri, String fromUri) {
        // Always a Visitor, even when the user is registered.
        String sip = SipUtil.getUserInUri(uri);
        return new Visitor(roomman, sip, uri, fromUri);
    }


    public Talker getTalker(String uri, String fromUri) {
        // The user part is cut at the first '/', so "101/x" resolves user "101".
        String ruser = StringUtil.getLeft(SipUtil.getUserInUri(uri), '/');

        // "user*conf1*conf2" carries the conferences to join
        int ci = ruser.indexOf('*');
        String user;
        // For ruser "101*5*6", user is "101" and join_conf becomes "5,6". A '*' at position 0 does
        // not split, so the whole string is looked up.
        if (ci > 0) {
        	user = ruser.substring(0, ci);
        } else {
        	user = ruser;
        }
        UserInfo ui = getUserInfo(user);
        // The unsplit ruser, including any conference suffix, is handed to the talker as uri2.
        Talker t = getTalker(uri, fromUri, ruser, ui);
        if (ui != null && ci > 0) {
        	Properties prop = ui.getProperties();
        	if (null != prop) {
        		// join_conf is written into the UserInfo returned by getUserInfo, after the talker
        		// has been built from it.
        		prop.setProperty("join_conf", ruser.substring(ci+1).replace('*', ','));
        	}
        }
        return t;
    }


    public Talker getTalker(String uri, String fromUri, String uri2, UserInfo ui) {
        // User for a known UserInfo, Visitor otherwise; this method never returns null.
        Talker t = null;
        if (ui != null) {
            t = new User(roomman, uri2, uri, fromUri, ui);
        } else {
            t = new Visitor(roomman, uri2, uri, fromUri);
        }
        return t;
    }


    public UserCallPlugin getUserCallPlugin(UserInfo ui) {
        // Null-safe; the plugin comes from the user's own settings.
        if (null == ui) return null;
        return ui.getUserCallPlugin();
    }


    /**
     * Configures the user's call plugin without a group tag; a plugin exception is logged and not
     * rethrown.
     */
    public void execPlugin(String to, String from, boolean bRing, boolean bCall, UserInfo ui, Room room) {
        if (null == ui) return;

        UserCallPlugin ucp = getUserCallPlugin(ui);
        if (ucp == null) {
            return;
        }
        try {
            ucp.configure(from, to, ui, null, bRing, bCall, room);
        } catch (Exception e) {
            Dump.out.error("", e);
        }
    }

    /**
     * Placed in the visited map for extensions that have no UserInfo, because a null value could
     * not be told apart from a missing key.
     */
    public static final Object EMPTY_OBJ = new Object();
    public static int MAX_PARAM_RECVCALLFILTER = 50;
    /**
     * Counts leading '~' or '^' characters, checking at most three: "^~101" gives 2, "~~~~1" gives
     * 3 and "" gives 0.
     */
    public static int getAttribIndex(String s) {
        int i, len;
        char c;
        len = Math.min(3, s.length());
        for (i = 0; i < len; i++) {
            c = s.charAt(i);
            switch (c) {
                case '~': case '^':
                    break;
                default:
                    return i;
            }
        }
        return i;
    }
    /**
     * Index of the first '{' at or after idx, or the length when there is none; "101{x}" with idx
     * 0 gives 3.
     */
    public static int getURIEndIndex(String s, int idx) {
        int i = s.indexOf('{', idx);
        if (i < 0) i = s.length();
        return i;
    }
    /**
     * Without a calling talker or room, the CTI/ACD query below is skipped.
     */
    public void getTalkersForOutgoing(HMap h, String to, String from, boolean bRing, boolean bCall, UserInfo _ui) {
    	getTalkersForOutgoing(h, to, from, bRing, bCall, _ui, null, null);
    }
    /**
     * Resolves the destination user, optionally asks the CTI board for ACD forwarding, and then
     * fills h through the overload that expands forward lists.
     */
    public void getTalkersForOutgoing(HMap h, String to, String from, boolean bRing, boolean bCall, UserInfo _ui, Talker ctalker, Room room) {
        // to
        String uto = SipUtil.getUri(to);
        // An unparsable address becomes an empty string instead of null, so the steps below never
        // see null.
        if (null == uto) uto = "";
        String _sto = SipUtil.sipurlToUser(uto);
        // When no user part can be extracted, the whole URI stands in for it.
        if (0 == _sto.length()) {
        	_sto = uto;
        }
        // sto is the extension before any '/': "200/301" gives "200".
        String sto = StringUtil.getLeft(_sto, '/');
        UserInfo ui;
        // A UserInfo supplied by the caller takes precedence over a lookup.
        if (null != _ui) {
        	ui = _ui;
        } else {
        	ui = getUserInfo(sto);
        }
        boolean existfwdcti = false;
        String[] as = null;
        // from
        String ufrom = SipUtil.getUri(from);
        if (null == ufrom) ufrom = "";
        String sfrom = SipUtil.sipurlToUser(ufrom);
        // ACD
        if (null != room && enableCTI()) {
        	try {
	        	String ctianswer = callCTI("acd", String.valueOf(room.getRoomID()) + '|' + sfrom + '|' + _sto + '|' + room.dnis, this.timeout_cti);
	        	// Example: answer "!|20|<user>,300" for sto "200" gives noanswer "", ringertime
	        	// "20" and forward list ["200","300"], with existfwdcti true.
	        	String[] a = StringUtil.separateToArrayWithTrim(ctianswer, '|');
	        	if (null != a && a.length > 2) {
	        		UserInfoEx uie = new UserInfoEx();
	        		boolean bSetCT = false;
	        		if (a[0].length() > 0) {
	        			if (a[0].startsWith("!")) {
	        				uie.noanswer = "";
	        			} else {
	        				uie.noanswer = StringUtil.replace(a[0], "<user>", sto);
	        			}
	        			bSetCT = true;
	        		}
	        		if (a[1].length() > 0) {
	        			uie.ringertime = a[1];
	        			bSetCT = true;
	        		} else if (Setting.CTI_RINGTIME_PBX_SETTING) {
	        			uie.ringertime = String.valueOf(Setting.MAX_RINGING_MILLIS/1000);
	        		}
	        		if (a[2].length() > 0) {
	        			bSetCT = true;
	        			as = StringUtil.separateToArrayWithTrim(StringUtil.replace(a[2], "<user>", sto), ',');
	        			existfwdcti = true;
	        		}
	        		// The extra info is attached to the calling talker only when the board
	        		// supplied at least one field.
	        		if (bSetCT) {
	        			ctalker.setObject(uie);
	        		}
	        	}
        	} catch (Exception e) {
                // A failed query is logged, and expansion continues with whatever forward list was
                // already taken.
                Dump.out.error("", e);
        	}
        }
        if (!ALLOW_OUTBOUND) {
        	to = _sto;
        }
        getTalkersForOutgoing(h, to, from, bRing, bCall, ctalker, room, as, existfwdcti, ui, sto);
    }
    /**
     * Fills h, keyed by user or URI, with the talkers to ring. The group tag comes from the user's
     * own tag, then the calling talker's, then the room's "tag" parameter.
     */
    public void getTalkersForOutgoing(HMap h, String to, String from, boolean bRing, boolean bCall, Talker ctalker, Room room, String[] as, boolean existfwdcti, UserInfo ui, String sto) {
        try {
            String groupTag = null;
            if (null == ctalker) {
                groupTag = null;
            } else {
                groupTag = ctalker.getGroupTag();
            }
            if (null == groupTag && null != room) {
                groupTag = room.getParam("tag");
            }
            String of = null;
            UserCallPlugin instUCP = null;
            // of, the owner recorded on each talker, is the destination extension, or null for an
            // unregistered destination.
            if (null != ui) {
                of = sto;
                instUCP = getUserCallPlugin(ui);
                if (null != instUCP) {
                	try {
                		// The plugin sees the group tag from the talker or room, before the user's
                		// own tag overrides it below.
                		instUCP.configure(from, to, ui, groupTag, bRing, bCall, room);
                	} catch (Exception e) {
                		Dump.out.error("", e);
                	}
                }

                // A forward list from CTI replaces the user's own configured list.
                if (!existfwdcti) {
                    // Getting Forward numbers
                    as = ui.getPhoneForward();
                }
            }
            if (null != ui) {
	            String _tag = ui.getGroupTag();
	            if (null != _tag) {
	            	groupTag = _tag;
	            }
            }

            if (Dump.DEBUG) {
                Dump.out.debug("as:" + StringUtil.join(as, "|"));
            }
            if (null == as || as.length == 0) {
            	// A Conference plugin during IncomingPhase adds nothing to h.
            	if (null != instUCP
            	&& instUCP instanceof Conference
            	&& null != room
            	&& room.getCurrentPhase() instanceof IncomingPhase) {
            		// If object is Conference and it is incoming phase, don't setting to map
            		return;
            	}
                // First, check how to retrieve or create UserInfo and then create Talker
                if (ui != null) {
                	// A known user that is not a PBX user adds nothing; a known PBX user is keyed
                	// by the bare extension.
                	if (false == ui.isPbxUser()) return;
                	to = sto;
                }
                // An unknown destination is keyed by to, which is the full URI only when
                // ALLOW_OUTBOUND is true.
                Talker talker = getTalker(to, from, sto, ui);
                if (null != talker) {
                    h.put(to, talker);
                    talker.setOwnerUser(of);
                    if (null != groupTag) talker.setGroupTag(groupTag);
                }
            } else {
            	// hm is the visited set that ends forward cycles. Example: 200 forwards to 300 and
            	// 300 forwards to 200. 200 is pre-marked, 300 is marked and expanded, and its
            	// entry 200 is found in hm, so a talker for 200 is added directly and h ends up as
            	// {200}.
            	HashMap hm = new HashMap();
                if (!existfwdcti) {
                	// Not pre-marked for a CTI list, so sto appearing in that list is expanded
                	// like any other extension.
                	hm.put(sto, (null == ui) ? EMPTY_OBJ : ui);
                }
                for (int i = 0; i < as.length; i++) {
                    String ad = as[i];
                    // Empty entries are skipped, and a leading '!' disables an entry.
                    if (ad.length() == 0) continue;
                    if (ad.charAt(0) == '!') {
                        // ignore
                        continue;
                    }
                    String lad = StringUtil.toLowerCase(ad);
                    // A '%' entry adds that user directly, without expanding its own forwards; the
                    // talker is built with the forwarding user's extension and UserInfo and
                    // flagged as bOtherUser.
                    if (ad.charAt(0) == '%') {
                        ad = ad.substring(1);
                        int ainx = getAttribIndex(ad);
                        int atie = getURIEndIndex(ad, ainx);
                        String puser = ad.substring(ainx, atie);
                        // The first talker added under a key wins; later duplicates are ignored,
                        // here and in the branches below.
                        if (null == h.get(puser)) {
                            Talker talker = getTalker(puser, from, sto, ui);
                            if (null != talker) {
                                talker.bOtherUser = true;
                                talker.applyParams(ad, ainx, atie);
                                h.put(puser, talker);
                                talker.setOwnerUser(of);
                                if (null != groupTag) talker.setGroupTag(groupTag);
                            }
                        }
                    } else if (ad.indexOf('@') < 0 && ad.indexOf('<') < 0 && !lad.startsWith("sip:") && !lad.startsWith("~sip:") && !lad.startsWith("^sip:")) {
                    	// get forwarding extensions
                    	getTalkersForOutgoingSub(hm, h, ad, from, groupTag, bRing, bCall, room, of);
                    } else {
                        int ainx = getAttribIndex(ad);
                        int atie = getURIEndIndex(ad, ainx);
                        String puser = ad.substring(ainx, atie);
                        if (null == h.get(puser)) {
                            // A full SIP address is resolved by the two-argument getTalker, which
                            // looks up the user itself.
                            Talker talker = getTalker(puser, from);
                            if (null != talker) {
                                talker.applyParams(ad, ainx, atie);
                                h.put(puser, talker);
                                talker.setOwnerUser(of);
                                if (null != groupTag) talker.setGroupTag(groupTag);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
        	throw e;
        }
    }
    /**
     * Expands one forward target. A target already in hm is added directly; otherwise its own
     * forward list is followed, with the target recorded as owner for its descendants.
     */
    private void getTalkersForOutgoingSub(HashMap hm, HMap h, String to, String from, String groupTag, boolean bRing, boolean bCall, Room room, String of) {
    	int ainx = getAttribIndex(to);
    	int atie = getURIEndIndex(to, ainx);
    	String puser = to.substring(ainx, atie);
    	UserInfo ui = getUserInfo(puser);
    	String[] as = null;
    	// An extension seen before is added directly instead of expanded again, which is what
    	// stops forward cycles.
    	Object obj = hm.get(puser);
    	if (null != obj) {
    		if (null == h.get(puser)) {
    			Talker talker = null;
    			// For EMPTY_OBJ the user is resolved again from the URI; otherwise the stored
    			// UserInfo is reused.
    			if (EMPTY_OBJ == obj) talker = getTalker(puser, from);
    			else talker = getTalker(puser, from, puser, (UserInfo)obj);
    			if (null != talker) {
    				talker.applyParams(to, ainx, atie);
    				h.put(puser, talker);
    				talker.setOwnerUser(puser);
    				if (null != groupTag) talker.setGroupTag(groupTag);
    			}
    		}
    		return;
    	}
    	// A registered target takes over both the group tag and the owner for everything reached
    	// through it.
    	if (null != ui) {
            String _tag = ui.getGroupTag();
            if (null != _tag) {
            	groupTag = _tag;
            }

    		of = puser;
            UserCallPlugin instUCP = getUserCallPlugin(ui);
            if (null != instUCP) {
            	try {
            		instUCP.configure(from, puser, ui, groupTag, bRing, bCall, room);
            	} catch (Exception e) {
            		Dump.out.error("", e);
            	}
            }
            as = ui.getPhoneForward();
    	}
        if (Dump.DEBUG) {
            Dump.out.debug("as:" + StringUtil.join(as, "|"));
        }
        // With no forwards the target itself is added, unless it is a known non-PBX user; an
        // unknown target becomes a Visitor.
        if (null == as || as.length == 0) {
            // Even if PhoneForward param has empty, if user is active so join him
            if (null != ui && !ui.isPbxUser()) {
            	// nop
            } else {
                // First, check how to retrieve or create UserInfo and then create Talker
                if (null != h.get(puser)) {
                	return;
                }
                Talker talker = getTalker(puser, from, puser, ui);
                if (null != talker) {
                    talker.applyParams(to, ainx, atie);
                    h.put(puser, talker);
                    // A User talker owns itself, while a Visitor keeps the owner inherited from
                    // the chain.
                    if (talker.isUser()) {
                    	talker.setOwnerUser(puser);
                    } else {
                    	talker.setOwnerUser(of);
                    }
                    if (null != groupTag) talker.setGroupTag(groupTag);
                }
            }
        } else {
        	// The target is marked visited before its list is walked, so a forward back to it adds
        	// it directly instead of recursing forever.
        	hm.put(puser, (null == ui) ? EMPTY_OBJ : ui);
        	for (int i = 0; i < as.length; i++) {
        		String ad = as[i];
        		if (ad.length() == 0) continue;
        		if (ad.charAt(0) == '!') {
        			// ignore
        			continue;
        		}
        		String lad = StringUtil.toLowerCase(ad);
        		if (ad.charAt(0) == '%') {
        			// Get info about a specific user and join him. Root user of that user isn't needed
        			ad = ad.substring(1);
        			int ainx2 = getAttribIndex(ad);
        			int atie2 = getURIEndIndex(ad, ainx2);
        			String puser2 = ad.substring(ainx2, atie2);
        			if (null == h.get(puser2)) {
        				// A '%' entry uses this target's extension and UserInfo as the source of
        				// the talker.
        				Talker talker = getTalker(puser2, from, puser, ui);
        				if (null != talker) {
        					talker.bOtherUser = true;
        					talker.applyParams(ad, ainx2, atie2);
        					h.put(puser2, talker);
        					talker.setOwnerUser(of);
        				}
        			}
        		} else if (ad.indexOf('@') < 0 && ad.indexOf('<') < 0 && !lad.startsWith("sip:") && !lad.startsWith("~sip:") && !lad.startsWith("^sip:")) {
        			getTalkersForOutgoingSub(hm, h, ad, from, groupTag, bRing, bCall, room, of);
        		} else {
                    int ainx2 = getAttribIndex(ad);
                    int atie2 = getURIEndIndex(ad, ainx2);
                    String puser2 = ad.substring(ainx2, atie2);
                    if (null == h.get(puser2)) {
                        Talker talker = getTalker(puser2, from);
                        if (null != talker) {
                            talker.applyParams(ad, ainx2, atie2);
                            h.put(puser2, talker);
                            // A registered user reached by a SIP address is owned by this target;
                            // other talkers keep the inherited owner.
                            if (talker.isUser()) {
                            	talker.setOwnerUser(puser);
                            } else {
                            	talker.setOwnerUser(of);
                            }
                        }
                    	
                    }
        		}
        	}
        }
    }

    /**
     * Collects into h the UserInfo of sto and of every registered user reachable through forward
     * lists, keyed by user id. Unknown users are left out.
     */
    public void getUserInfoForGroup(HMap h, String sto) {
    	// get all user information joining PBX extension's group
    	UserInfo ui = getUserInfo(sto);
    	if (null == ui) return;		// non user
    	h.put(sto, ui);

    	String[] as = ui.getPhoneForward();
    	if (Dump.DEBUG) {
    		Dump.out.debug("getUserInfoForGroup as:" + StringUtil.join(as, "|"));
    	}
    	if (null == as || as.length == 0) {
    		// do nothing, it already has been put
    	} else {
    		// if have forwarding extensions
    		for (int i = 0; i < as.length; i++) {
    			String ad = as[i];
    			if (ad.length() == 0) continue;
    			if (ad.charAt(0) == '!') {
    				// ignore
    				continue;
    			}

    			String lad = StringUtil.toLowerCase(ad);
    			// '%' entries are added without following their own forward lists.
    			if (ad.charAt(0) == '%') {
    				ad = ad.substring(1);
    				int ainx = getAttribIndex(ad);
    				int atie = getURIEndIndex(ad, ainx);
    				String puser = ad.substring(ainx, atie);
    				if (null == h.get(puser)) {
    					UserInfo ui2 = getUserInfo(puser);
    					if (null != ui2) {
    						h.put(puser, ui2);
    					}
    				}
    			} else if (ad.indexOf('@') < 0 && ad.indexOf('<') < 0 && !lad.startsWith("sip:") && !lad.startsWith("~sip:") && !lad.startsWith("^sip:")) {
    				getUserInfoForGroupSub(h, ad);
    			} else {
    				int ainx2 = getAttribIndex(ad);
    				int atie2 = getURIEndIndex(ad, ainx2);
    				String puser2 = ad.substring(ainx2, atie2);
    				if (null == h.get(puser2)) {
    					UserInfo ui2 = getUserInfo(puser2);
    					if (null != ui2) {
    						h.put(puser2, ui2);
    					}
    				}
    			}
    		}
    	}
    }
    /**
     * h is also the visited set: a target already present returns at once, and the target is
     * inserted before its list is walked. So for 200 forwarding to 300 and 300 forwarding to 200,
     * expanding 300 finds 200 already present and stops.
     */
    private void getUserInfoForGroupSub(HMap h, String ad) {
		int ainx = getAttribIndex(ad);
		int atie = getURIEndIndex(ad, ainx);
		String puser = ad.substring(ainx, atie);
		if (null != h.get(puser)) return;
		UserInfo ui = getUserInfo(puser);
		if (null == ui) return;		// non user
		h.put(puser, ui);

		String[] as = ui.getPhoneForward();
		if (Dump.DEBUG) {
			Dump.out.debug("as:" + StringUtil.join(as, "|"));
		}
		if (null == as || as.length == 0) {
    		// do nothing, it already has been put
    	} else {
    		// if have forwarding extensions
    		for (int i = 0; i < as.length; i++) {
    			ad = as[i];
        		if (ad.length() == 0) continue;
        		if (ad.charAt(0) == '!') {
        			// ignore
        			continue;
        		}

    			String lad = StringUtil.toLowerCase(ad);
    			if (ad.charAt(0) == '%') {
    				ad = ad.substring(1);
    				int ainx2 = getAttribIndex(ad);
    				int atie2 = getURIEndIndex(ad, ainx2);
    				String puser2 = ad.substring(ainx2, atie2);
    				if (null == h.get(puser2)) {
    					UserInfo ui2 = getUserInfo(puser2);
    					if (null != ui2) {
    						h.put(puser2, ui2);
    					}
    				}
    			} else if (ad.indexOf('@') < 0 && ad.indexOf('<') < 0 && !lad.startsWith("sip:") && !lad.startsWith("~sip:") && !lad.startsWith("^sip:")) {
    				// call for extension
    				getUserInfoForGroupSub(h, ad);
    			} else {
    				int ainx2 = getAttribIndex(ad);
    				int atie2 = getURIEndIndex(ad, ainx2);
    				String puser2 = ad.substring(ainx2, atie2);
    				if (null == h.get(puser2)) {
    					UserInfo ui2 = getUserInfo(puser2);
    					if (null != ui2) {
    						h.put(puser2, ui2);
    					}
    				}
    			}
    		}
    	}
    }


    /**
     * Runs logout and no-ringing work on its own queue. Any Throwable is caught and logged, so a
     * failing event does not escape processEvent.
     */
    public class TalkerManagerEventThread extends PbxThread {
    	public void processEvent(EventObj e) {
	    	try {
	    		// Events that are not PbxEvent are logged and dropped.
	    		if (!(e instanceof PbxEvent)) {
	    			Dump.out.error("TalkerManaer.processEvent() Unkonwn event " + e);
	    			return;
	    		}

	    		PbxEvent pe = (PbxEvent)e;
	    		switch (pe.type) {
	    		case 20001:		// talker logout
	    			// obj must be an Integer; it is unboxed into the uevent argument.
	    			logoutUserEvent(pe.talker, (Integer)pe.obj);
	    			break;
	    		case 20002:		// no ringing check
	    			noRingingCheck((String)pe.obj);
	    			break;
	    		default:
	    			Dump.out.error("Unknown event (TalkerManagerEventThread  ) " + pe);
	    			break;
	    		}
	    	} catch (Throwable th) {
	    		Dump.out.error("TalkerManagerEventThread ", th);
	    	}
	    }
    	public void processCleanUp() {
    	}
    }

    /**
     * For every active room in CallingPhase, each pending talker whose user equals sto gets its
     * ringing counter switched on and is removed from the pending list. Each room that lost at
     * least one talker then gets a type 10 event.
     */
    private void noRingingCheck(String sto) {
    	Room rm;
    	Object[] refer;
        int referSize;
        // The room array and its size are taken together under the rooms lock, and the scan then
        // runs outside that lock.
        synchronized (roomman.rooms) {
            refer = roomman.rooms.getRefer();
            referSize = roomman.rooms.referSize();
        }
        for (int i = 0; i < referSize; i++) {
            rm = (Room)refer[i];
            if (rm == null) continue;
            if (rm.isFinished()) continue;
            Phase ph = rm.getCurrentPhase();
            if (false == ph instanceof CallingPhase) continue;
            CallingPhase dp = (CallingPhase)ph;
            Lst pendingCallTaker = dp.pendingCallTaker;
            boolean bFire = false;
            Talker stt = null;
    		// The size is checked again inside the lock because the pending list can shrink
    		// between iterations.
    		for (int k = 0; k < pendingCallTaker.size(); k++) {
    			synchronized (pendingCallTaker) {
    				if (k >= pendingCallTaker.size()) break;
    				try {
    					stt = (Talker)pendingCallTaker.get(k);
    				} catch (Exception e) {
    					Dump.out.error("TalkerManager.noRingingCheck 2", e);
    					continue;
    				}
    				if (null == stt) {
    					Dump.out.error("TalkerManager.noRingingCheck null ! ");
    					continue;
    				}
    			}
        		// sto must be non-null.
        		if (false == sto.equals(stt.getUser())) {
        			continue;
        		}
	    		stt.setRingingCounterOnOff(true);
	            try {
	            	synchronized (pendingCallTaker) {
	            		pendingCallTaker.remove(stt);
	            	}
	            } catch (Exception e) {
	            	Dump.out.error("", e);
	            }
	            bFire = true;
            }
            if (bFire) {
            	rm.postEvent(new PbxEvent(10, null, null));
            }
        }
    }

    /**
     * Handles the talker logout event; uevent 0 also notifies the queue manager.
     */
    private void logoutUserEvent(Talker st, int uevent) {
    	// Rings the logging-out user's pending talkers. Statuses 111 and 112 are skipped. Statuses
    	// 110 and 113 get one delayed type 9 event for the whole scan, and only in a room where
    	// this user has no talker in the tenant. Other statuses enter the room and get a type 9
    	// event after CALL_INTERVAL.
    	String sto = st.getUser();
        Room rm;
        Object[] refer;
        int referSize;
        synchronized (roomman.rooms) {
            refer = roomman.rooms.getRefer();
            referSize = roomman.rooms.referSize();
        }
        // Ensures the KnockKnock event is scheduled in at most one room for each logout.
        boolean bOffLine = false;
        for (int i = 0; i < referSize; i++) {
            rm = (Room)refer[i];
            if (rm == null) continue;
            if (rm.isFinished()) continue;
            Phase ph = rm.getCurrentPhase();
            if (false == ph instanceof CallingPhase) continue;
            CallingPhase dp = (CallingPhase)ph;
            Lst pendingCallTaker = dp.pendingCallTaker;
            if (0 == pendingCallTaker.size()) continue;
            Talker stt = null;
            boolean bCall = false;
            for (int k = 0; k < pendingCallTaker.size(); k++) {
            	synchronized (pendingCallTaker) {
            		if (k >= pendingCallTaker.size()) break;
            		try {
            			stt = (Talker)pendingCallTaker.get(k);
            		} catch (Exception e) {
            			Dump.out.error("TalkerManager.logoutUserEvent 2", e);
            			continue;
            		}
                	if (null == stt) {
                		Dump.out.error("TalkerManager.logoutUserEvent2 null ! ");
                		continue;
                	}
            	}
            	short ststatus = stt.getJoinStatus();
            	if (ststatus == 111
            	|| ststatus == 112) continue;
        		if (false == sto.equals(stt.getUser())) continue;
        		if (ststatus == 110
        		|| ststatus == 113) {
	        		// need KnockKnock
	        		if (bOffLine == true
	        		|| 0 < rm.getTalkerCountInTenant(sto)) continue;
	            	rm.postFirstPriorityEventDelay(new PbxEvent(9, stt, null), Setting.CALL_KNOCKKNOCK_INTERVAL);
	            	bCall = true;
	        		bOffLine = true;
	            	continue;
        		}
        		// Online. Setting to local call list to talk
            	UserInfo ui = stt.getUserInfo();
	            stt.setRingingCounterOnOff(true);
	            // Join status 101 is set in conference calls and 100 otherwise, before entering
	            // the room.
	            if (dp.bConference) {
	            	stt.setJoinStatus((short)101);
	            } else {
	            	stt.setJoinStatus((short)100);
	            }
            	if (rm.enterRoom(stt, ui.getMaxSessionCount(), false)) {
                	rm.postFirstPriorityEventDelay(new PbxEvent(9, stt, null), Setting.CALL_INTERVAL);
                	bCall = true;
	        		try {
	        			synchronized (pendingCallTaker) {
	        				pendingCallTaker.remove(stt);
	        			}
	        		} catch (Exception e) {
	        			Dump.out.error("TalkerManager.logoutUserEvent2 null ! ");
	        		}
	        		// Removing the talker shifts later entries down by one, so k is stepped back
	        		// to look at the same index again.
	        		k--;
            	}
            }
            // Stops scanning rooms once a room still active has had a call scheduled.
            if (bCall && !rm.isFinished()) break;
        }
        // Only uevent 0 also informs the queue manager of the logout.
        if (uevent == 0) {
        	roomman.qm.eventUserLogout(sto);
        }
    }
    
    @Override
    public UserInfo getUserInfo(String user) {
    	// The cache holds a clone of each user. On a miss the freshly fetched object is returned
    	// and its clone is cached.
    	synchronized (cacheUi) {
    		String key = user;
    		UserInfo ui = (UserInfo)cacheUi.get(key);
    		if (null == ui) {
    			UserInfo t = super.getUserInfo(user);
    			if (null != t) {
    				cacheUi.put(key, t.clone(true));
    				return t;
    			} else {
    				return null;
    			}
    		} else {
    			// A null from cloneUserInfo evicts the entry and reports the user as absent.
    			UserInfo clone = ui.cloneUserInfo(true);
    			if (null == clone) {
    				cacheUi.remove(key);
    				return null;
    			}
    			// A changed modified value replaces the cached copy with a clone of the new one.
    			// Either way the caller gets the fresh clone, not the cached object.
    			if (clone.modified != ui.modified) {
    				// replace
    				cacheUi.put(key, clone.clone(true));
    			}
    			return clone;
    		}
    	}
    }

    /**
     * Unlike getUserInfo, this stores and returns the fetched object itself and refetches it when
     * isUpdated reports a change. Both methods share cacheUi, so whether a key holds a clone or a
     * direct reference depends on which method filled it.
     */
    public UserInfo getUserInfoRef(String user) {
    	synchronized (cacheUi) {
    		String key = user;
    		UserInfo ui = (UserInfo)cacheUi.get(key);
    		if (null == ui) {
    			UserInfo t = super.getUserInfo(user);
    			if (null != t) {
    				cacheUi.put(key, t);
    				return t;
    			} else {
    				return null;
    			}
    		} else {
    			if (ui.isUpdated()) {
    				UserInfo t = super.getUserInfo(user);
    				if (null != t) {
    					cacheUi.put(key, t);
    					return t;
    				} else {
    					return null;
    				}
    			} else {
    				return ui;
    			}
    		}
    	}
    }

    @Override
    public boolean isUserEnabled(String userid) {
    	// Goes through the cache, so a user removed at the source reads as disabled once
    	// cloneUserInfo returns null.
    	return (null != getUserInfo(userid));
    }

    private static void initStatic() {
        if (bInitStatic) return;
        bInitStatic = true;
        try {
            if (null != Setting.LOGWRITER && Setting.LOGWRITER.length() > 0) {
                Class cl = Class.forName(Setting.LOGWRITER);
                // Only the exact class CallLogWriter2 is treated as the second interface; any
                // other class is cast to CallLogWriter, and a failed load or cast is logged.
                if (cl.equals(CallLogWriter2.class)) {
                    logwriter2 = (CallLogWriter2)cl.newInstance();
                } else {
                    logwriter = (CallLogWriter)cl.newInstance();
                }
            }
        } catch (Exception e) {
            Dump.out.error("", e);
        }
        // Phone types and busy codes are loaded even when the writer could not be created.
        loadPhoneType();
        loadBusyForwardingResponseCode();
    }

    /**
     * Reads phonetype1.*, phonetype2.* and so on, stopping at the first index with no name. The
     * tab-separated attrib needs at least codec id, payload list and invite speed, for example
     * "0\t0,8\t200"; the later fields up to the eleventh are optional and take defaults. Entries
     * with fewer than three fields are skipped without ending the scan.
     */
    public static void loadPhoneType() {
    	HashMap h = new HashMap();
		PhoneType defaultPT = null;
		try {
	        Properties prop = null;
	        String fs = getPhoneTypePropertiesFileName();
	        // bNeedLock selects which of the two faccess read methods loads the file.
	        if (bNeedLock) {
	        	prop = faccess.loadPropertiesNullIfNotExist(fs);
	        } else {
	        	prop = faccess.dartyReadPropertiesNullIfNotExist(fs);
	        }
	        if (null != prop) {
	        	for (int sinx = 1; ; sinx++) {
	        		String prestr = "phonetype"+ sinx + ".";
	        		String name = prop.getProperty(prestr + "name");
	        		if (null == name) break;
	        		String attrib = prop.getProperty(prestr + "attrib", "");
	        		String propstr = prop.getProperty(prestr + "prop", "");
	        		String[] as = StringUtil.separateToArrayWithTrim(attrib, '\t');
	        		if (as.length > 2) {
	        			byte rtpCodecID = StringUtil.toByte(as[0], (byte)-1);
	        			String rtpAttr = as[1];
	        			byte[] rtpPayloads = null;
	        			if (rtpAttr.length() > 0) {
	        				rtpPayloads = PayloadInfo.arrangeUsablePayloads(StringUtil.separateToByteArray(rtpAttr, ','));
	        			}
	        			// An empty or unusable payload list becomes the shared empty array, never
	        			// null.
	        			if (null == rtpPayloads) {
	        				rtpPayloads = Util.BYTE_EMPTY_ARY;
	        			}
	        			short inviteSpeedMSec = StringUtil.toShort(as[2], (short)-1);
	        			boolean bDTMFCommand = (as.length > 3) ? StringUtil.toBoolean(as[3], Setting.DEFAULT_DTMFCOMMAND) : Setting.DEFAULT_DTMFCOMMAND;
	        			byte rec100way = (as.length > 4) ? StringUtil.toByte(as[4], (byte)-1) : (byte)-1;
	        			boolean bMaxSessionType = (as.length > 5) ? StringUtil.toBoolean(as[5], false) : false;
	        			byte sendRTPPacketType = (as.length > 6) ? StringUtil.toByte(as[6], (byte)-1) : (byte)-1;
	        			boolean bSetHoldIP = (as.length > 7) ? StringUtil.toByte(as[7], (byte)0) != 0 : false;
	        			short sessionTimer = (as.length > 8) ? StringUtil.toShort(as[8], (short)0) : (short)0;
	        			byte pollingInterval = (as.length > 9) ? StringUtil.toByte(as[9], (byte)0) : (byte)0;
	        			byte privacyType = (as.length > 10) ? StringUtil.toByte(as[10], (byte)0) : (byte)0;
	        			PhoneType pt = new PhoneType(
	        				rtpCodecID,
	        				rec100way,
	        				rtpPayloads,
	        				inviteSpeedMSec,
	        				bDTMFCommand,
	        				bMaxSessionType,
	        				sendRTPPacketType,
	        				bSetHoldIP,
	        				sessionTimer,
	        				pollingInterval,
	        				privacyType,
	        				propstr			// primitive property
	        				);
	        			h.put(name, pt);
	        			// The first valid entry becomes the default returned for unknown type
	        			// names.
	        			if (null == defaultPT) defaultPT = pt;
	        		}
	        	}
	        }
		} catch (Exception e) {
			Dump.out.error("", e);
		}
		// When no entry is usable, or the file is missing, a built-in default is created so
		// callers always get a PhoneType.
		if (null == defaultPT) {
			defaultPT = new PhoneType(
				(byte)-1,
					(byte)-1,
					Util.BYTE_EMPTY_ARY,
					(short)0,
					Setting.DEFAULT_DTMFCOMMAND,
					false,
					(byte)-1,
					false,
					(short)0,
					(byte)0,
					(byte)0,
					""
			);
		}
		if (null != hPhoneType) {
			// The map and default are swapped while holding the previous map, which is the same
			// lock getPhoneType takes.
			synchronized (hPhoneType) {
				hPhoneType = h;
				defaultPhoneType = defaultPT;
			}
		} else {
			// On the first load there is no map yet to lock on.
			hPhoneType = h;
			defaultPhoneType = defaultPT;
		}
    }

    public static PhoneType getDefaultPhoneType() {
    	return defaultPhoneType;
    }

    /**
     * Returns the named type, or the default for a null or unknown name; loadPhoneType must have
     * run first.
     */
    public static PhoneType getPhoneType(String type) {
    	PhoneType t = null;
    	synchronized (hPhoneType) {
    		if (null != type) {
    			t = (PhoneType)hPhoneType.get(type);
    		}
    		if (null != t) return t;
        	return defaultPhoneType;
    	}
    }

    /**
     * Built once, so the MEDIASERVER_DTMFCOMMAND value at that moment is kept and later changes to
     * the flag are not seen.
     */
    public static PhoneType getPhoneTypeForMs() {
    	if (null == msPhoneType) {
    		synchronized (hPhoneType) {
    			msPhoneType = new PhoneType(
    					(byte)-1,
    					(byte)-1,
    					Util.BYTE_EMPTY_ARY,
    					(short)0,
    					MEDIASERVER_DTMFCOMMAND,
    					false,
    					(byte)-1,
    					false,
    					(short)0,
    					(byte)0,
    					(byte)0,
    					""
    			);
    		}
    	}
    	return msPhoneType;
    }

    public static void loadBusyForwardingResponseCode() {
        Properties prop = FwService.getInstance().getProperties();
        ArrayList al = new ArrayList();
        String s = null;
        // Reads forwarding.busy.response2, response3 and so on until the first missing index; each
        // value is a comma list of codes.
        for (int i = 2; ; i++) {
            s = prop.getProperty("forwarding.busy.response" + i);
            if (null == s) break;
            al.add(StringUtil.separateToIntArray(s, ','));
        }
        if (0 == al.size()) {
            // With no keys configured there is one row, {404}.
            al.add(new short[] {404});
        }
        BUSY_FORWORDING_RESCODE_FROM2 = new short[al.size()][];
        al.toArray(BUSY_FORWORDING_RESCODE_FROM2);
    }
    
    /**
     * Picks the forward alternative for a failure code. In "100/200/300" the parts after the first
     * are matched against rows of BUSY_FORWORDING_RESCODE_FROM2. With rows {486} and {404}, code
     * 404 returns "300" and code 500 falls back to "100".
     */
    public static String arrangeBusyForwardingByRescode(String target, short rc) {
    	// A target with no '/' has no alternatives and is returned unchanged.
    	if (target.indexOf('/') < 0) return target;
    	ArrayList al = new ArrayList();
    	StringUtil.separate(al, target, '/');
    	if (al.size() <= 1) return target;
    	int size = al.size()-1;
    	// Alternatives beyond the configured rows are never selected.
    	if (size > BUSY_FORWORDING_RESCODE_FROM2.length) {
    		size = BUSY_FORWORDING_RESCODE_FROM2.length;
    	}
    	for (int i = 0; i < size; i++) {
    		if (0 <= Util.getArrayIndexOf(BUSY_FORWORDING_RESCODE_FROM2[i], rc)) {
    			return (String)al.get(i+1);
    		}
    	}
    	return (String)al.get(0);		// return first
    }


    public String getProp(String key) {
    	// Tenant properties come first; the server's properties are the fallback.
    	String ret = prop.getProperty(key);
    	if (null != ret) return ret;
    	return roomman.sv.getProperties().getProperty(key);
    }
}
