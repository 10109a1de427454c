/*
 * Holds process-wide PBX configuration as public static, mostly mutable fields with built-in
 * defaults that other code reads directly. A few static methods derive or cache values on first
 * use. getRtpMode turns the RTPRELAY string into a numeric mode and keeps it in RTPMODE.
 * getPayload builds the payload byte array from a service's properties and keeps it in PAYLOAD
 * until initPayload clears it. getAccessDomain fills ACCESS_DOMAIN with the local host address
 * when it is empty. Each cache is checked before its inputs, so changing RTPRELAY or the payload
 * property after the first read has no effect until the cache is reset.
 */
package com.galvetix.pbx;

import com.galvetix.pbx.common.PbxType;
import com.galvetix.tel.sip.stack.PayloadInfo;
import com.galvetix.util.StringUtil;

import java.net.InetAddress;

public class Setting implements PbxType {

    /**
     * 90 * 1000 = 90,000 milliseconds, that is 90 seconds.
     */
    public static int MAX_RINGING_MILLIS = 90 * 1000;
    /**
     * 6 * 60 * 1000 = 360,000 milliseconds, that is six minutes.
     */
    public static int MAX_RINGING_MILLIS_NONE_USER = 6 * 60 * 1000;
    public static int MAXFORWARDS = 20;
    public static int MAXFORWARDS_MISSING = 20;
    public static String MIN_PARK = "1";
    public static String MAX_PARK = "0";
    public static String CALLPICKUP_PREFIX = "*";
    public static String PARKPICKUP_PREFIX = "8*";
    public static String PICKUP_HOLD = "**";
    public static String SUPERVISE_PREFIX = "9*";
    public static String CONFERENCE_PREFIX = "0*";
    public static String WHISPER_PREFIX = "99*";
    public static String RECORD_ON_COMMAND = "6*";
    public static String RECORD_OFF_COMMAND = "60*";
    /**
     * These two are chars rather than Strings, unlike the other dial prefixes here; the end marker
     * is the same '*' that closes most prefixes.
     */
    public static char FUNCTION_COMMAND_START = '2';
    public static char FUNCTION_COMMAND_END = '*';
    public static String SILENT_COMMAND = "7*";
    public static String PLUGIN_COMMAND = "5*";
    public static String CHECK_MY_MSG_NUMBER = "8";
    public static int MAX_USER_LENGTH = -1;

    public static String EX_PREFIX = "ivr";
    public static String VM_PREFIX = "vm";
    public static String MC_PREFIX = "msg";

    public static String QUEUE_PREFIX = "q_";
    public static String HOLD_PREFIX = "h_";

    public static final String MEDIA_PREFIX = "media";
    public static String MEDIA_NUM_SEPARATER = "*";
    /**
     * The value is a literal, so changing MEDIA_NUM_SEPARATER at run time does not change this
     * prefix.
     */
    public static final String RECORD_PREFIX = "media-record*";

    /**
     * Unlike most settings these exit codes and process prefixes are final constants.
     */
    public static final int EXITCODE_NORMAL_EXIT = 0;
    public static final int EXITCODE_CANNOT_OPEN_PORT = -104;
    public static final int EXITCODE_OTHER_ERROR = -200;
    public static final String EXIT_PROCESS_PREFIX = "exit-code=";
    public static final String START_PROCESS_PREFIX = "start-code=";

    /**
     * 15 * 60 * 1000 = 900,000 milliseconds, that is 15 minutes.
     */
    public static int PARK_TIMEOUT = 15 * 60 * 1000;
    /**
     * 60 * 1000 = 60,000 milliseconds, one minute.
     */
    public static int TRANSFER_HOLD_TIMEOUT = 60 * 1000;
    /**
     * Both are Strings rather than booleans. RTPRELAY is read by getRtpMode, which also recognises
     * "true_codec", "false_g711u" and "false".
     */
    public static String ACCEPT_ALL_TO_TAG = "true";
    public static String RTPRELAY = "true";
    /**
     * 1 : RelayAudio
     * 0 : RelayAudio with G711U
     * Short.MIN_VALUE : not yet resolved from RTPRELAY
     */
    public static short RTPMODE = Short.MIN_VALUE;
    public static boolean CHECK_MY_MSG_CALL_REC_OFF = true;

    /**
     * Cache for getPayload: null means not built yet, and initPayload puts it back to null.
     */
    private static byte[] PAYLOAD = null;
    public static boolean USE_REMOTE_PAYLOAD = false;

    public static boolean MS_USE_REMOTE_PAYLOAD = false;
    public static boolean BLOCK_MULTI_18x = true;

    public static String RECORDING_PLUGIN = "";
    public static String LOGWRITER = null;
    public static int CALL_INTERVAL = 2000;
    public static int CALL_KNOCKKNOCK_INTERVAL = 1000;     // ms

    public static int CALL_RETRY = 5000;

    public static int MAX_CONCURRENT_RECORDING = 10; 
    
    /**
     * This one is in seconds (600), while the next two are in milliseconds (120,000 and 600,000).
     */
    public static int KEEPALIVE_SEC = 10 * 60; // 10min
    public static int DEADLOCK_TIME = 2 * 60 * 1000; //2min
    public static int EVENT_WAITING_TIME = 10 * 60 * 1000; //10min

    public static boolean MULTI_EARLY_DIALOG = false;

    //dummy ringing
    public static int DUMMY_RINGING = -1;
    public static int DUMMY_RINGING_GROUP = 2000;
    public static int DUMMY_RINGING_QUEUING = 2000;

    public static boolean CAN_LISTEN_VM_ADMIN = false;

    // error response code of reinvite transaction
    public static int[] ERROR_RESPONSE_REINVITE = { 481 };

    public static String PREFIX_OUTGOING = "";
    /**
     * Resource prefixes are two digits followed by '*', in the same style as the feature codes
     * above.
     */
    public static String PREFIX_CONF_RESOURCE = "30*";
    public static String PREFIX_HOLD_RESOURCE = "31*";
    public static String PREFIX_PARK_RESOURCE = "32*";
    public static String PREFIX_PARK_PICKUP_RESOURCE = "33*";
    public static String PREFIX_CALL_PICKUP_RESOURCE = "34*";
    public static String PREFIX_RESERVE_RESOURCE = "35*";
    public static String PREFIX_NOTHING = "46*";
    public static String PREFIX_PARK = "park";
    public static String PREFIX_PLAN = "plan";
    public static String PREFIX_REC = "rec";
    public static String PREFIX_REC_RESOURCE = "36*";
    public static String PREFIX_PARK2 = "38*";
    public static String PREFIX_RESERVE_RESOURCE_INOCOVA = "45*";
    /**
     * Left null so that getAccessDomain fills it with the local address on first read.
     */
    public static String ACCESS_DOMAIN = null;
    public static boolean MWI = false;
    public static boolean ALLOW_REFER = false;

    public static short REFER_SEND_INVITE = 0;

    public static boolean REINVITE_HOLD_MUSIC = true;
    public static boolean REINVITE_HOLD_MUSIC_USER = true;
    public static boolean REINVITE_HOLD_INPUT_SOUND = false;
    public static boolean RECORD_IN_MAILBOX = true;
    public static boolean CALLBACK_ON_REFER_FAILED = true;

    /**
     * The only instance field in the class; every other field is static and shared.
     */
    public boolean test = true;

    /**
     * Subject and body templates: names in braces such as {user} and {from-number} mark the
     * fields, and the body puts each field on its own line with \n.
     */
    public static String EMAIL_SUBJECT = "voicemail({user}) : from {from-number}";
    public static String EMAIL_BODY = "from:{from-number}\nUser:{user}\ntime:{time}\nrecording length(sec):{recording-length}";
    public static boolean CALL_RECORDING_EMAIL_NOTIFICATION = false;
    public static boolean RTCP_SEND = false;
    public static boolean RTCP_SEND_RECORDER = false;
    public static boolean RTP_RESPONSE_PORT_ARS_AUTO = false;
    public static boolean RTP_RESPONSE_PORT_AUTO = true;
    public static short RTP_RESPONSE_PORT = 2;

    public static short USE_REQUEST_URI = 1;

    public static boolean DEFAULT_DTMFCOMMAND = true;

    public static boolean RINGING_GROUPCALL_SAMETIMEOUT = false;

    /**
     * "UTF8" is accepted by Java as an alias of the UTF-8 charset.
     */
    public static String NOTE_ENCODE = "UTF8";
    public static int MANAGE_PORT = 0;
    public static String CONFIRM_DEFAULT_DTMF = "5";
    public static boolean USE_REPLASES = true;
    public static boolean PLAY_HOLD_CALLBACK_CALLEE = true;
    public static int ADD_INBOUND_PHONE = 0;

    public static int ADD_OUTBOUND_PHONE = 0;

    public static int ADD_EVENT_THREADS = 20;
    public static boolean G729_SHARED = true;

    public static String CLIENT_IP_REGEX = "";
    public static boolean ALLOW_NO_ROUTE_CALL = false;
    public static boolean ADD_TENANT_HEADER = false;
    public static String TENANT_HEADER = "X-Tenant";
    public static long ACD_TIMEOUT = 10000;
    public static boolean CTI_AGENT_MAKECALL = false;
    public static boolean CTI_AGENT_RECONNECT_DROPHOLD = false;
    public static boolean CTI_AGENT_REDIRECT = false;
    public static boolean CTI_AGENT_AUTOMONITOR = false;
    public static boolean CTI_AGENT_KEYPADCOMMAND = false;

    public static boolean UNIQ_ROOMID = true;
    public static boolean RECORDING_FILE_DELETE = true;
    public static int DTMF_DURATION = 60;
    public static boolean ACD_ALLOW_FORWARDING = true;
    public static boolean RESPONSE_THRU_3PCC = true;
    public static long CALLBACK_DELAY = 2000;
    public static boolean CONTINUE_BUSY_FW_EMPTY = true;
    public static boolean DTMF_DISABLE_SV_NOMIC = false;
    public static boolean CALL_RECORDING_MEDIA = false;
    public static boolean CALL_RECORDING_ALWAYS = false;

    public static boolean REDIRECT_3XX = true;
    public static boolean REDIRECT_PNUMBER = false;
    public static short PNUMBER_REPLACE = 1;

    public static int MAX_INBOUND_CONDITIONS_ROUTINGS = 5;
    public static short MAX_PNUMBER = 4;
    public static int MAX_INBOUND_PLANS = 5;
    public static short MAX_EXTENSION_LENGTH = 20;
    public static short MAX_TENANT_NAME_LENGTH = 20;
    public static int SCHECULE_TIME_COUNT = 3;
    public static int NOTE_MAX_ROWS_LEN = -1;
    public static int NOTE_MAX_COLS_LEN = -1;
    public static boolean TYPE_D_P_N_UATYPE = false;
    public static int PBX_PORT = 5052;
    public static int MS_PORT = 5056;
    public static boolean CALLLOG_USER = true;
    public static boolean CALLSTATUS_USER = true;
    public static boolean UPDATESOFTWARE = true;
    public static boolean MAINTENANCE_ACTIVATE = true;
    public static boolean ADVANCED = true;
    public static boolean HELP = true;
    public static boolean MESSAGE_FORWARD_FROM_PHONE = true;
    public static boolean MESSAGE_CALLBACK = false;
    public static boolean CONCURRENT_RECORDING_COUNT_VOICEMAIL = false;
    public static short MAX_PARK_INPUT_DIGIT = -1;
    public static boolean HOLD_TALKER_MEDIA_CHANGE = false;
    public static boolean VM_ERASE_EXIT = false;
    public static short VM_RECORDING_MODE = 1;
    public static boolean NEW_PNUMBER_AUTO = true;
    public static String PNUMBER_FORMAT = null;
    public static boolean MYPHONE_CALL = true;
    public static byte REC_PENDING_MODE = 1;
    public static int INOCOVA_DISCONNECT_DELAY = 0;
    public static boolean INOCOVA = false;
    public static boolean RESOURCE_MAP_REPLACE_USER = true;
    public static short CALLLOG_TYPE = 2;
    public static short MWI_FLAG_TYPE = 0;
    public static boolean VM_ANYTIME_GOODBYE = false;
    public static boolean TENANT_ID = false;
    public static boolean SEIZE_ONLY_USE_LINE = true;
    public static boolean DISPLAYNAME = true;
    public static short MENU_TENANT_DID_TYPE = 1;
    public static boolean CALLLOG_REC = false;
    public static boolean CHECK_PW_ACCESS_REC = true;
    public static boolean SYNC_AUTO_DELETE = false;
    public static int RECORD_DELETE_AFTER = 30;
    public static short SRTP = 0;
    public static boolean PWS = true;
    public static short PWS_AUTH_TYPE = 0;
    public static boolean REPLACE_FROM = true;
    public static boolean REPLACE_MEDIASERVER = false;
    public static boolean REPLACES_BEFORE_CONNECT = false;
    public static boolean REPLACES_ONLY_TALKING_STATUS = true;
    public static int REPLACES_RINGERTIME = 3000;
    public static String PWS_CLIENT_IP_REGEX = "";

    public static byte TRANSFER_CHANGE_FROM = 2;

    public static int DELAY_ROOM_DISCONNECT = 5000;

    public static boolean CHECK_ALLOW_EVENTS_FOR_EVENT_NOTIFY = true;

    public static byte VIDEO_TYPE = 0;

    public static boolean DUMP_THREADS_WHEN_NOENOUGH_MEMORY = false;

    public static boolean DTMF_RELAY_BEFORE_200 = true;
    public static boolean URI_REMOVE_COLON = true;
    public static boolean STOP_MUSIC_BEFORE_TRANSFER = true;
    //videophone
    public static String VIDEOWINDOW_SUFFIX = "~video";
    public static String WEBPHONE_SETTINGS = "";
    public static String WEBPHONE_DESC = "Web-based Softphone";
    public static boolean REFER_WO_REPLACES_IMMEDIATE_NOTIFY = true;
    public static boolean CTI_RINGTIME_PBX_SETTING = true;

    /**
     * Maps RTPRELAY as follows: "true_codec" gives 1; "false_g711u" and "false" give 0; anything
     * else, including the default "true" or null, gives 1. The result is stored in RTPMODE and
     * returned from then on. A later change to RTPRELAY is ignored unless RTPMODE is set back to
     * Short.MIN_VALUE.
     */
    public static short getRtpMode() {
        // resolved once from RTPRELAY, then cached
        if (RTPMODE != Short.MIN_VALUE) {
            return RTPMODE;
        }
        if ("true_codec".equals(RTPRELAY)) {
            RTPMODE = 1;
        } else if ("false_g711u".equals(RTPRELAY)) {
            RTPMODE = 0;
        } else if ("false".equals(RTPRELAY)) {
            RTPMODE = 0;
        } else {
            RTPMODE = 1;
        }
        return RTPMODE;
    }

    /**
     * Converts 2 to 0 and 3 to 1, and returns any other value unchanged. For example, 1 stays 1
     * and 5 stays 5.
     */
    public static short toRtpRelayValue(short value) {
        if (value == 2) {
            return 0;
        } else if (value == 3) {
            return 1;
        }
        return value;
    }

    /**
     * Drops the cached array, so the next getPayload call reads the property again and rebuilds
     * it.
     */
    public static void initPayload() {
        PAYLOAD = null;
    }

    /**
     * Builds the payload list once from the "<prefix>com.galvetix.tel.sip.payload" property, a
     * comma-separated list such as "0,8,18". It is parsed to bytes and passed through
     * PayloadInfo.arrangeUsablePayloads. When the property is absent, "0" is used. Later calls
     * return the same cached array, whichever svc is passed, until initPayload runs.
     */
    public static byte[] getPayload(IVRService svc) {
        // The cache is checked before svc is touched, so once the array is built the argument is
        // not used at all.
        if (PAYLOAD != null) {
            return PAYLOAD;
        }

        // The same array reference is returned to every caller, so changing its contents changes
        // what later callers see.
        PAYLOAD = PayloadInfo.arrangeUsablePayloads(
            StringUtil.separateToByteArray(svc.getProperties()
                            .getProperty(svc.getPrefix() + "com.galvetix.tel.sip.payload", "0"), ',')
            );
        return PAYLOAD;
    }

    public static String getAccessDomain() {
        if (ACCESS_DOMAIN == null || ACCESS_DOMAIN.length() == 0) {
            try {
                // InetAddress.getLocalHost throws UnknownHostException when the host name cannot
                // be resolved; the broad catch sends that case, and any other exception, to the
                // loopback fallback.
                ACCESS_DOMAIN = InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) {
                ACCESS_DOMAIN = "127.0.0.1";
            }
        }
        return ACCESS_DOMAIN;
    }

}
