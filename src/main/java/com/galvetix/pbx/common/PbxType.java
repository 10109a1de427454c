/*
 * Shared constants for action type numbers, the command strings and status names exchanged between
 * components, and the single-character action codes.
 */
package com.galvetix.pbx.common;

public interface PbxType {
	int ONDO_ACTIONTYPE = 0x19EC;
	int ACTION_TYPE_RPC_START = 7000;
	int ACTION_TYPE_RPC_END = 8000;
	

    /**
     * PACMD_TRANSFER is not a prefix of the numbered transfer commands, because its hyphen differs
     * from their digits, but PACMD_FUNCTION is a prefix of PACMD_FUNCTION_RECORDING, so a prefix
     * test on it also matches that command.
     */
    String PACMD_TRANSFER = "transfercall-";
    String PACMD_TRANSFER_AUTO = "transfercall2-";
    String PACMD_TRANSFER_AUTO_EARLY_MEDIA = "transfercall3-";
    String PACMD_TRANSFER_CALLSUCCESS = "transfercallsuccess";
    String PACMD_TRANSFER_CALLFAILED = "transfercallfailed";
    String PACMD_TRANSFER_CANCEL = "transfercancel";
    String PACMD_EVENT_DISCONNECTED2 = "disconnect-root";
    String PACMD_EVENT_DISCONNECTED3 = "disconnect-new";
    String PACMD_TRANSFER_FROM_ON_HOLD_MEDIA = "transfer4-";
    String PACMD_PLAY_STOP = "playstop";
    String PACMD_PLAYUSERFILE = "playuserfile";
    String PACMD_PLAYPARK = "playpark";
    String PACMD_SENDDTMF = "senddtmf";
    String PACMD_DONE_SENDDTMF = "donesenddtmf";
    String PACMD_PLAYSOUNDS = "playsouunds";
    String PACMD_DONE_PLAYSOUNDS = "doneplaysounds";
    String PACMD_DTMF = "dtmf";
    String PACMD_REC_FILE = "recfile-";
    String PACMD_JOIN_CHAT = "join-chat";
    String PACMD_LEAVE_CHAT = "leave-chat";
    String PACMD_JOIN_PLAYGROUP = "join-playgroup";
    String PACMD_LEAVE_PLAYGROUP = "leave-playgroup";
    String PACMD_BUTT_IN = "buttin";
    String PACMD_VM_UPDATE = "voicemail-update";
    String PACMD_FUNCTION = "function-";
    String PACMD_FUNCTION_RECORDING = "function-call-recording";
    String PACMD_MEDIA_KEEPALIVE = "media-keep-alive";
	String PACMD_RTPSTATUSCHANGED = "rtpstatuschanged";
    
    /**
     * Status type names given as plain lower-case words.
     */
    String PSTATUS_ARS = "ars";
    String PSTATUS_USER = "user";
    String PSTATUS_CONF  = "conf";
    String PSTATUS_URI  = "uri";
    String PSTATUS_PARK  = "park";
    
    /**
     * Each action code is a distinct character; ACTION_SUBSCRIBE and
     * ACTION_SUBSCRIBE_STATUS_CHANGED differ only by case, so comparisons must be case-sensitive.
     */
    char ACTION_NONE = 'O';
    char ACTION_STATUS = 'U';
    char ACTION_REMOVE_STATUS = 'R';
    char ACTION_REG = 'G';
    char ACTION_UNREG = 'N';
    char ACTION_PARK = 'P';
    char ACTION_REMOVE_PARK = 'Z';
    char ACTION_LINE = 'L';
    char ACTION_REMOVE_LINE = 'J';
    char ACTION_ENTER_QUEUE = 'Q';
    char ACTION_EXIT_QUEUE = 'D';
    char ACTION_REC_ON = 'C';
    char ACTION_REC_OFF = 'B';
    char ACTION_RPC = 'M';
    char ACTION_RPC_RETURN = 'S';
    char ACTION_RPC_RETURN_NG = 'W';
    char ACTION_SUBSCRIBE = 'I';
    char ACTION_SUBSCRIBE_STATUS_CHANGED = 'i';
    char ACTION_ERROR = 'E';
}
