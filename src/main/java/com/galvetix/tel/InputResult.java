package com.galvetix.tel;

/**
 * Result of getInput(). The ResultCode values must equal CoreResultCode's, because CoreTelephone
 * compares them against CoreResultCode.
 */
public class InputResult extends CoreResult {

    protected String strVoice = null;

    public InputResult(int ret) {
        super(ret);
    }

    public boolean isDTMF() {
        // Compares against the nested ResultCode, whose values match CoreResultCode (DTMF 1, VOICE
        // 2, TIMEOUT 3).
        if (ResultCode.DTMF == this.rescode) return true;
        return false;
    }

    public boolean isVoice() {
        if (ResultCode.VOICE == this.rescode) return true;
        return false;
    }

    public boolean isTimeout() {
        if (ResultCode.TIMEOUT == this.rescode) return true;
        return false;
    }

    public String getVoice() {
        return strVoice;
    }

    public void setVoice(String ret) {
        strVoice = ret;
    }

    public interface ResultCode {
     
        /** Error. */
        public final static int ERROR = -10;
        
        /** The Stop(void) method or StopInterruptException has been called. */
        public final static int DISCONNECT = -1;
        
        /** Input has been received (voice recognition/DTMF grammar registered if using recognition engine). */
        public final static int VOICE = 2;
        
        /** GetDTMF() has returned. */
        public final static int DTMF = 1;
        
        /** Time out. */
        public final static int TIMEOUT = 3;
        
        /**
         * Set by CoreTelephone.getInput() when the maximum connecting time is exceeded.
         */
        public final static int OVERTIME = 12;
        
        public final static int FAX_RECEIVED = 8;
    }
}
