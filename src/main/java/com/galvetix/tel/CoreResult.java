package com.galvetix.tel;

/**
 * The result from each telephone method is stored.
 * 
 *
 */
public class CoreResult
{
    protected int rescode;
    
    /**
	 * Creates a new instance of <code>CoreResult</code>.
	 * @param rc Result code
	 */
	public CoreResult(int rc)
    {
        rescode = rc;
    }
    
    /**
	 * Returns the integer value of the result code.
     * @return result code
     */
    public int getResultCode()
    {
        return rescode;
    }

    /**
	 * Sets the integer value of the result code.
     * @param rc result code
     */
    public void setResultCode(int rc)
    {
        rescode = rc;
    }

    
	/**
	 * Defines result code.
	 */
	public interface CoreResultCode
	{
		/**
		 * Normal.
		 */
		public final static int OK = 0;
		/**
		 * Same value as OK; record() results use COMPLETE, other methods use OK.
		 */
		public final static int COMPLETE = 0;

		/**
		 * Identifies if an attempt was made to connect to a certain device.
		 */
		public final static int DISCONNECT = -1;
		
		/**
		 * This resut is seted to "DISCONNECT" when internal telephone resource has critical error.
		 * You need to change "waitCall()" "call()" to return a false value
		 * and make an alarming process.
		 * Control should be returned to caller immediately.
		 */
		public final static int CRITICALERROR = -11;
		/**
		 * Distinct from CRITICALERROR so that a licence failure can be told apart from a resource
		 * failure.
		 */
		public final static int LICENSEERROR = -12;
		
		/**
		 * DTMF Received Result (result of Record()).
		 */
		public final static int DTMF = 1;
		
		/**
		 * Identifies if an error occurred during a call (when recording voice data/RTP) in the Record() method.
		 * If the call was merely dropped for some reason, DISCONNECT is returned.
		 */
		public final static int ERROR = -10;
		/**
		 * stop() from another thread (StopStack exception) or dropCall().
		 */
		public final static int STOP = -2;
		/**
		 * Data was recorded for some length of time (in the Record() method).
		 * This value was defined for backward compatibility.
		 */
		public final static int SILENT = 4;
		/**
		 * Fax received.
		 */
		public final static int FAX_RECEIVED = 8;
		/** The call has timed out. */
		public final static int OVERTIME = 12;
		
		
		/**
		 * Voice received (input).
		 */
		public final static int VOICE = 2;
  
		/**
		 * Time out.
		 */
		public final static int TIMEOUT = 3;
		
		/**
		 * Could not be connected because device is busy.
		 */
		public final static int BUSY = 5;
		
        /**
         * Reported by call() in ResultCall with the same value.
         */
        public final static int NO_TONE = 6;
	    /**
 	    * Invalid call ( different from what is called )
 	    */
        public final static int INVALID = 7;
	}



	/**
	 * Defines and allows the retrieval of the return value of the method <code>Telephone.getResultCode()</code>
	 * @see TelephoneInterface#call(CallParam)
	 * 
	 *
	 */
	public interface ResultCall
	{
		/** DISCONNECT(-1). */
		public final static int DISCONNECT = -1;
		/** STOP(-2). */
		public final static int STOP = -2;
		/** ERROR(-10). */
		public final static int ERROR = -10;
		/**
		 * These per-method interfaces only narrow CoreResultCode; every value must stay equal to
		 * its CoreResultCode counterpart, because CoreTelephone compares results against
		 * CoreResultCode.
		 */
		public final static int OK = 0;
		/** TIMEOUT(3). */
		public final static int TIMEOUT = 3;
		/** BUSY(5). */
		public final static int BUSY = 5;
		/** NO_TONE. */
        public final static int NO_TONE = 6;
		/** INVALID. */
		public final static int INVALID = 7;
	}
	
	/**
	 * Defines and allows the retrieval of the return value of the method <code>Telephone.getResultCode()</code>
	 * @see TelephoneInterface#waitCall(int)
	 * 
	 *
	 */
	public interface ResultCodeWaitCall
	{
		/** DISCONNECT(-1). */
		public final static int DISCONNECT = -1;
		/** STOP(-2). */
		public final static int STOP = -2;
		/** ERROR(-10). */
		public final static int ERROR = -10;
		/**
		 * Both call() and waitCall() return 0 on success.
		 */
		public final static int OK = 0;
		/** TIMEOUT(3). */
		public final static int TIMEOUT = 3;
	}
	
	/**
	 * Defines and allows the retrieval of the return value of the method <code>Telephone.getResultCode()</code>
	 * @see TelephoneInterface#record(RecordParam)
	 * 
	 *
	 */
    public interface ResultRecord
    {
        /** DISCONNECT(-1). */
    	public final static int DISCONNECT = -1;
        /**
         * Mirrors CoreResultCode.ERROR.
         */
        public final static int ERROR = -10;
        /**
         * COMPLETE is 0, the same as OK, so a finished recording and plain success look the same.
         */
        public final static int COMPLETE = 0;
        public final static int DTMF = 1;
        public final static int TIMEOUT = 3;
        public final static int SILENT = 4;
        public final static int FAX_RECEIVED = 8;
        /** OVERTIME(12). */
        public final static int OVERTIME = 12;
    }
}
