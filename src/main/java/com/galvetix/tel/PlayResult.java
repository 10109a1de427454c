package com.galvetix.tel;

public class PlayResult extends CoreResult {

    protected int pointer = 0;
    /**
     * Public and not final, so it can be reassigned; -1 marks the end of playback.
     */
    public static int POINTER_END = -1;

    public PlayResult(int ret) {
        super(ret);
    }
    
    public PlayResult(int ret, int ptr){
    	super(ret);
    	this.pointer = ptr;
    }
    
    public void setPointer(int val){
    	this.pointer = val;
    }
    
    public int getPointer(){
    	return this.pointer;
    }

    /**
     * The values must match CoreResultCode, because CoreTelephone.play() compares against
     * CoreResultCode.DISCONNECT.
     */
    public interface ResultCode {

        /** Error. */
        public final static int ERROR = -10;

        /** Stop() or abort(disconnect) has been called from another thread. */
        public final static int DISCONNECT = -1;

        /** Completed;play() has successfully completed playback of all files specified as argument. */
        public final static int COMPLETE = 0;

        /** A termination key has been pressed. */
        public final static int DTMF = 1;
        
        /** Voice data from the other party has been detected via the specified voice termination detection. */
        public final static int VOICE = 2;
        
        /**
         * Set by CoreTelephone.play() when the maximum connecting time is exceeded.
         */
        public final static int OVERTIME = 12;
        
        public final static int FAX_RECEIVED = 8;
    }
}
