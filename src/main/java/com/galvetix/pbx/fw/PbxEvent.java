/*
 * Event object for the PBX framework. It carries an integer type and payload through EventObj,
 * plus an optional talker. Type codes sit in separate ranges: room events 0 to 307, generic events
 * 1000 to 1011, talker events from 10001 and talker-manager events from 20001. A few shared
 * instances cover common events. PbxEventWithNext chains a follow-up event, and getEventString
 * turns codes into log names.
 */
package com.galvetix.pbx.fw;

import com.galvetix.pbx.fw.talker.Talker;
import com.galvetix.util.event.EventObj;

public class PbxEvent extends EventObj
{
    /**
     * Public and mutable; null for the shared instances below.
     */
    public Talker talker = null;

    /**
     * Shared instances with a null talker; a change to one is seen wherever it is posted.
     * eventCheckAndTryReplace differs from eventTryReplace only by its Boolean.TRUE payload.
     */
    public static final PbxEvent eventCallTimeout = new PbxEvent(TalkerEventType.OUTBOUND_TIMEOUT, null, null);
    public static final PbxEvent eventTryReplace = new PbxEvent(RoomEventType.TRY_REPLACE, null, null);
    public static final PbxEvent eventCheckAndTryReplace = new PbxEvent(RoomEventType.TRY_REPLACE, null, Boolean.TRUE);
    public static final PbxEvent eventDisconnectPending = new PbxEvent(RoomEventType.DISCONNECT_PENDING, null, null);
    public static final PbxEvent eventUpdateVideoClient = new PbxEvent(RoomEventType.UPDATE_VIDEOCLIENT, null, null);

    public static int DELAY_UPDATE_VIDEOCLIENT = 300;


    /**
     * Type and payload go to EventObj; t may be null.
     */
    public PbxEvent(int type, Talker t, Object o) {
        super(type, o);
        talker = t;
    }

    public static interface RoomEventType
    {
        public static final int CALLING = 0;
        public static final int INCOMING = 1;
        public static final int CALL_SUCCESS = 2;
        public static final int CALL_TIMEOUT = 3;
        public static final int CALL_BUSY = 4;
        public static final int CALL_FAILED = 5;
        public static final int CALL_NOTONE = 6;
        public static final int STARTTALKING = 7;
        public static final int CALL_ALL_TIMEOUT = 8;
        public static final int PENDING_CALL = 9;
        public static final int CHECK_HAS_CALLEE = 10;
        public static final int DISCONNECTED = 11;
        public static final int ENDTALKING = 12;
        public static final int ANSWER_SUCCESS = 14;
        public static final int ANSWER_TIMEOUT = 15;
        public static final int TRANSFER_INPUT_START = 20;
        /**
         * PARK_CANCEL and TRANSFER_INPUT_CANCEL share the value 21, so neither can be told apart
         * by type.
         */
        public static final int PARK_CANCEL = 21;
        public static final int TRANSFER_INPUT_CANCEL = 21;
        public static final int TRANSFER_INPUT_EXEC = 22;
        public static final int TRANSFER_CANCEL = 23;
        public static final int STOP_CALLS = 25;
        public static final int DONE_SENDSIGNAL = 29;
        public static final int PARK_START = 30;
        public static final int PARK_TIMEOUT = 31;
        public static final int PHONE_HOLD = 33;
        public static final int PHONE_UNHOLD = 34;
        public static final int HOLD = 35;
        public static final int UNHOLD = 36;
        public static final int CALL_PICKUP = 41;
        public static final int PARK_PICKUP = 42;
        public static final int CALL_REPLACES = 43;
        public static final int CALL_REPLACES_EARLY_ONLY = 44;
        public static final int QUEUING_CALL = 50;
        public static final int EXIT_QUEUE_AND_TRANSFER = 51;
        public static final int STARTRINGING = 65;
        public static final int REINVITE = 66;
        public static final int RES_REINVITE = 67;
        public static final int M_REINVITE = 68;
        public static final int M_RES_REINVITE = 69;
        public static final int JOIN_CONFERENCE = 70;
        public static final int JOIN_CONFERENCE_SILENT = 71;
        public static final int RECORDING = 73;
        public static final int RECORDING_START = 74;
        public static final int RECORDING_STOP = 75;
        public static final int JOIN_CALL = 76;
        public static final int REFER = 77;
        public static final int JOINROOM = 78;
        public static final int JOINCONFERENCEROOM = 79;
        public static final int TIMEOUT_INPUT_CONFIRM = 80;
        public static final int CONFIRMED = 81;
        public static final int RESTART_CALL = 82;
        public static final int DTMF_RELAY = 90;
        public static final int KEEPALIVE = 92;
        public static final int TRY_REPLACE = 93;
        public static final int INIT = 99;
        public static final int PLAY_SOUNDS_TO_OTHERS = 100;
        public static final int PLAY_SOUNDS_WAITING = 101;
        public static final int REFRESH_LINE_RESOURCE = 102;
        public static final int MEDIA_DTMF_EVENT = 151;
        public static final int RTP_STATUS_CHANGED = 160;
        public static final int VIDEO_CTRL= 170;
        public static final int DUMMY = 200;
        public static final int CALLTYPE_ASSIGNED = 202;
        public static final int CLEAR_CALLEE = 203;
        public static final int CTI_CALL_COMMAND = 204;
        public static final int ROOM_CHANGED = 205;
        public static final int COMMAND_PARK = 305;
        public static final int DISCONNECT_PENDING = 306;
        public static final int UPDATE_VIDEOCLIENT = 307;
    }

    /**
     * Not listed in numeric order: CHECK_ALIVE is 10009, below PENDING_ROOM_EVENT at 10013.
     */
    public static interface TalkerEventType
    {
        public static final int CALL = 10001;
        public static final int ANSWER = 10002;
        public static final int OUTBOUND_TIMEOUT = 10003;
        public static final int PENDING_ROOM_EVENT = 10013;
        public static final int PHONE_ACTION = 10014;
        public static final int CHECK_ALIVE = 10009;
        public static final int PLAY = 10021;
        public static final int PLAYPARK = 10022;
        public static final int SENDDTMF = 10023;
        public static final int PLAY2 = 10024;
        public static final int BUTT_IN = 10030;
        public static final int MEDIA_HOLD = 10040;
    }

    public static interface TalkerManagerEventType{
        public static final int LOGOUT_USER = 20001;
        public static final int NO_RINGING  = 20002;
        public static final int EXT_IP_CHANGED = 20100;
    }


    /**
     * AWAKE is the only type for which needsRedirest returns false.
     */
    public static interface EventType
    {
        public static final int EXECUTABLE = 1000;
        public static final int WAIT = 1010;
        public static final int AWAKE = 1011;
    }

    /**
     * Hooks receive an object and event before and after execution, plus begin and end notices;
     * eventBeforeExec returns a boolean.
     */
    public static interface EventListener
    {
        public boolean eventBeforeExec(Object obj, PbxEvent e);
        public void eventAfterExec(Object obj, PbxEvent e);
        public void eventBegin(Object o1);
        public void eventEnd(Object o1);
    }

    public Talker getTalker(){
        return talker;
    }

    /**
     * True for every type except AWAKE (1011); for example WAIT (1010) gives true.
     */
    public boolean needsRedirest(){
        return type != EventType.AWAKE;
    }

    /**
     * getNextEvent returns next while useNext is true, which is the default, and returns null
     * after setUseNext(false). A null next also yields null.
     */
    public static class PbxEventWithNext extends PbxEvent {
        public PbxEvent next;

        public boolean useNext = true;

        public PbxEventWithNext(int type, Talker talker, Object obj, PbxEvent next)
        {
            super(type, talker, obj);
            this.next = next;
        }

        public PbxEvent getNextEvent(){
            return useNext ? next : null;
        }

        public void setUseNext(boolean use){ this.useNext = use; }
    }

    /**
     * The base class has no follow-up and ignores setUseNext, so both methods can be called on any
     * PbxEvent.
     */
    public PbxEvent getNextEvent(){
        return null;
    }
    public void setUseNext(boolean use){}

	/**
	 * Example: type 0 with no talker gives "com.galvetix.pbx.fw.PbxEvent(CALLING,null)".
	 */
	public String toString(){
		// The talker is joined through string concatenation, so a null talker prints "null".
		return getClass().getName() + "("+ getEventString(type) +"," + talker + ")"; 
	}

	/**
	 * Codes with no case fall to the default. For example CHECK_HAS_CALLEE (10) logs
	 * "unknown(10)", and RECORDING_START (74) logs "unknown(74)". Some labels differ from the
	 * constant names; for example 22 logs "TRANSFER_INPUT_FINISH".
	 */
	public String getEventString(int type){
		String ret;
		switch (type){
		case  RoomEventType.CALLING: ret= "CALLING"; break;
		case  RoomEventType.INCOMING: ret= "INCOMING"; break;
		case  RoomEventType.CALL_SUCCESS: ret= "CALL_SUCCESS"; break;
		case  RoomEventType.CALL_TIMEOUT: ret= "CALL_TIMEOUT"; break;
		case  RoomEventType.CALL_BUSY: ret= "CALL_BUSY"; break;
		case  RoomEventType.CALL_FAILED: ret= "CALL_FAILED"; break;
		case  RoomEventType.CALL_NOTONE: ret= "CALL_NOTONE"; break;
		case  RoomEventType.STARTTALKING: ret= "STARTTALKING"; break;
		case  RoomEventType.CALL_ALL_TIMEOUT: ret= "CALL_ALL_TIMEOUT"; break;
		case  RoomEventType.PENDING_CALL: ret= "PENDING_CALL"; break;
		case  RoomEventType.DISCONNECTED: ret= "DISCONNECTED"; break;
		case  RoomEventType.ENDTALKING: ret= "ENDTALKING"; break;
		case  RoomEventType.ANSWER_SUCCESS: ret= "ANSWER_SUCCESS"; break;
		case  RoomEventType.ANSWER_TIMEOUT: ret= "ANSWER_TIMEOUT"; break;
		case  RoomEventType.TRANSFER_INPUT_START: ret= "TRANSFER_INPUT_START"; break;
		// Because 21 is shared, a PARK_CANCEL event also logs as TRANSFER_INPUT_CANCEL.
		case  RoomEventType.TRANSFER_INPUT_CANCEL: ret= "TRANSFER_INPUT_CANCEL"; break;
		case  RoomEventType.TRANSFER_INPUT_EXEC: ret= "TRANSFER_INPUT_FINISH"; break;
		case  RoomEventType.TRANSFER_CANCEL: ret= "TRANSFER_CANCEL"; break;
		case  RoomEventType.DONE_SENDSIGNAL: ret= "DONE_SENDSIGNAL"; break;
		case  RoomEventType.PARK_START: ret= "PARK_START"; break;
		case  RoomEventType.PARK_TIMEOUT: ret= "PARK_TIMEOUT"; break;
		case  RoomEventType.PHONE_HOLD: ret= "PHONE_HOLD"; break;
		case  RoomEventType.PHONE_UNHOLD: ret= "PHONE_UNHOLD"; break;
		case  RoomEventType.HOLD: ret= "HOLD"; break;
		case  RoomEventType.UNHOLD: ret= "UNHOLD"; break;
		case  RoomEventType.CALL_PICKUP: ret= "CALL_PICKUP"; break;
		case  RoomEventType.PARK_PICKUP: ret= "PARK_PICKUP"; break;
		case  RoomEventType.CALL_REPLACES: ret= "CALL_REPLACES"; break;
			case  RoomEventType.CALL_REPLACES_EARLY_ONLY: ret= "CALL_REPLACES_EARLY_ONLY"; break;
		case  RoomEventType.QUEUING_CALL: ret= "QUEUING_CALL"; break;
		case  RoomEventType.EXIT_QUEUE_AND_TRANSFER: ret= "EXIT_QUEUE_AND_TRANSFER"; break;
		case  RoomEventType.STARTRINGING: ret= "STARTRINGING"; break;
		case  RoomEventType.REINVITE: ret= "REINVITE"; break;
		case  RoomEventType.RES_REINVITE: ret= "RES_REINVITE"; break;
		case  RoomEventType.M_REINVITE: ret= "M_REINVITE"; break;
		case  RoomEventType.M_RES_REINVITE: ret= "M_RES_REINVITE"; break;
		case  RoomEventType.JOIN_CONFERENCE: ret= "JOIN_CONFERENCE"; break;
		case  RoomEventType.JOIN_CONFERENCE_SILENT: ret= "JOIN_CONFERENCE_SILENT"; break;
		case  RoomEventType.RECORDING: ret= "RECORDING"; break;
		case  RoomEventType.JOIN_CALL: ret= "JOIN_CALL"; break;
		case  RoomEventType.REFER: ret= "REFER"; break;
		case  RoomEventType.JOINROOM: ret= "JOINROOM"; break;
		case  RoomEventType.JOINCONFERENCEROOM: ret= "JOINCONFERENCEROOM"; break;
		case  RoomEventType.TIMEOUT_INPUT_CONFIRM: ret= "TIMEOUT_INPUT_CONFIRM"; break;
		case  RoomEventType.CONFIRMED: ret= "CONFIRMED"; break;
		case  RoomEventType.RESTART_CALL: ret= "RESTART_CALL"; break;
		case  RoomEventType.DTMF_RELAY: ret= "DTMF_RELAY"; break;
		case  RoomEventType.KEEPALIVE: ret= "KEEPALIVE"; break;
		case  RoomEventType.TRY_REPLACE: ret= "TRY_REPLACE"; break;
		case  RoomEventType.INIT: ret= "INIT"; break;
		case  RoomEventType.PLAY_SOUNDS_TO_OTHERS: ret= "PLAY_SOUNDS_TO_OTHERS"; break;
		case  RoomEventType.PLAY_SOUNDS_WAITING: ret= "PLAY_SOUNDS_WAITINT"; break;
		case  RoomEventType.REFRESH_LINE_RESOURCE: ret= "REFRESH_LINE_RESOURCE"; break;
			case  RoomEventType.MEDIA_DTMF_EVENT: ret= "MEDIA_DTMF_EVENT"; break;
		case  RoomEventType.RTP_STATUS_CHANGED:  ret= "RTP_STATUS_CHANGED"; break;
		case  RoomEventType.DUMMY: ret= "DUMMY"; break;
		case  RoomEventType.CALLTYPE_ASSIGNED: ret= "CALLTYPE_ASSIGNED"; break;
		case  RoomEventType.CLEAR_CALLEE: ret= "CLEAR_CALLEE"; break;
		case  RoomEventType.CTI_CALL_COMMAND: ret= "CTI_CALL_COMMAND"; break;
		case  RoomEventType.ROOM_CHANGED: ret= "ROOM_CHANGED"; break;
		case  RoomEventType.COMMAND_PARK: ret= "COMMAND_PARK"; break;
		case  RoomEventType.DISCONNECT_PENDING: ret= "DISCONNECT_PENDDING"; break;
		case  RoomEventType.UPDATE_VIDEOCLIENT: ret= "UPDATE_VIDEOCLIENT"; break;
		case  RoomEventType.VIDEO_CTRL: ret= "VIDEO_CTRL"; break;
		case  EventType.EXECUTABLE: ret= "EXECUTABLE"; break;
		case  EventType.WAIT: ret= "WAIT"; break;
		case  EventType.AWAKE: ret= "AWAKE"; break;
		case  TalkerManagerEventType.LOGOUT_USER: ret= "LOGOUT_USER"; break;
		case  TalkerManagerEventType.NO_RINGING: ret= "NO_RINGING"; break;
		case  TalkerManagerEventType.EXT_IP_CHANGED: ret= "EXT_IP_CHANGED"; break;

		// Talker codes get a "T/" prefix, and only four have cases; PLAY (10021) logs
		// "unknown(10021)".
		case  TalkerEventType.CALL: ret= "T/CALL"; break;
		case  TalkerEventType.ANSWER: ret= "T/ANSWER"; break;
		case  TalkerEventType.OUTBOUND_TIMEOUT: ret= "T/OUTBOUND_TIMEOUT"; break;
		case  TalkerEventType.CHECK_ALIVE: ret= "T/CHECK_ALIVE"; break;

		default: ret= "unknown(" + type + ")";
		}
		return ret;
	}
}
