/*
 * Callbacks for events from the PBX connection: call state changes, voice mail, registrations,
 * errors, PBX resets and remote calls. eventStatus comes in two forms, one taking an array of
 * strings and one taking sender, receiver, an EventType code and a room ID. eventRpc is the only
 * method that returns a value, and it may throw. PALEventListener2 adds disconnection and
 * connection-status callbacks.
 */
package com.galvetix.pbxconsole.control;

/************************************************************************
 * Listener for PAL events.
 *********************************************************************************************************************************/
public interface PALEventListener {
    void eventStatus(String eventStatus[]);

    /**
     * eventType carries one of the EventType codes below, which are not contiguous and include the
     * negative values UNDEFINED and ERROR.
     */
    void eventStatus(String sender, String receiver, int eventType, long roomId);

    void eventVoiceMail(String extension);

    void eventRegister(String extension, String expires);

    void eventError(String message);

    void eventPbxReset(long ts);

    String eventRpc(String name, String param) throws Exception;

    /**
     * Implementers of this nested interface must also provide every method of PALEventListener,
     * since it extends it.
     */
    public static interface PALEventListener2 extends PALEventListener {
        void eventDisconnected(String serverType);

        void eventConnectionStatusChanged(char connectionStatus);
    }

    /************************************************************************
     * Event type codes.
     ************************************************************************/
    public static interface EventType {
        public static final int UNDEFINED = -1;
        public static final int CALLING = 0;
        public static final int INCOMING = 1;
        public static final int CALL_SUCCESS = 2;
        public static final int STARTTALKING = 7;
        public static final int ENDTALKING = 12;
        public static final int ANSWER_SUCCESS = 14;
        public static final int PARK_CANCEL = 21;           // Unpark    
        public static final int PARK_START = 30;            // Park    
        public static final int STARTRINGING = 65;
        public static final int HOLD = 35;
        public static final int UNHOLD = 36;
        public static final int ERROR = -100;
        public static final int ROOM_CHANGED = 205;
    }
}
