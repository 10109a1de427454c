/*
 * Implements the shared call-state machine for one telephone channel. Each public operation checks
 * the current status and last result, then hands the device work to an abstract method ending in 0
 * that subclasses supply. Status goes from CLOSED to IDLE on open(), to CALL or WAITCALL when a
 * call starts, then to CONNECT (or RINGING when auto off-hook is off), and back to IDLE on
 * dropCall(). Media operations refuse to run outside CONNECT or RINGING, apply the optional
 * maximum connecting time, and drop the call whenever the subclass reports DISCONNECT. A static
 * counter shared by all instances tracks calls between initCall() and uninitCall(), and it can
 * trigger a garbage collection when it falls to zero.
 */
package com.galvetix.tel;

import java.util.Properties;

public abstract class CoreTelephone implements TelephoneInterface
{
	/**
	 * Extra debug logging happens only when both this flag and Dump.DEBUG are true.
	 */
	public static boolean DEBUG=false;
	
	/* Constructor */
	public CoreTelephone()
	{
		// UNKNOWN has the same value as CLOSED, so a new instance reports isOpened() false until
		// open() succeeds.
		status = UNKNOWN;
	}
	
	/**
	 * prop also marks initialization: init() accepts only the first non-null Properties, and
	 * getProperty() needs it set.
	 */
	protected Properties prop = null;
	/**
	 * Inherits telephone information and sets up a channel.
	 */
	public void init(Properties pr, Provider pvd) 
	{
		// A second init() only records an error message and keeps the first properties and
		// provider.
		if(prop != null)
		{
			setError("telephone "+this+" already initialized ");
			return;
		}
		if(pr == null)
		{
			setError("telephone "+this+" could not be initialized. prop is null");
			return;
		}
		prop = pr;
		status = UNKNOWN;
		this.pvd = pvd;
		// pvd must be non-null here; its manager becomes the fallback that
		// initTelephoneEventManager() installs when none was set.
		defaultEventManager = this.pvd.getDefaultTelephoneEventManager();
	}
	
	
	/**
	 * Result code of the latest operation; the media methods read it to choose DISCONNECT or ERROR
	 * when called outside a call.
	 */
	protected int lastresult = CoreResult.CoreResultCode.OK;
	/**
	 * A negative value means no limit; setMaxConnectingTime() stores the limit in milliseconds.
	 */
	protected long lMaxConnectingTimeMillis=-1;
	/**
	 * Zero means no call is counted; initCall() sets it and uninitCall() resets it, which keeps
	 * the active count from being raised or lowered twice for one call.
	 */
	protected long lConnectStartTime;

	protected void initTelephoneEventManager()
	{
		// tm is filled only when it is empty, so a manager given through
		// setTelephoneEventManager() survives initSession().
		if(tm==null) tm = defaultEventManager;
	}
	protected TelephoneEventManager tm;
	public void setTelephoneEventManager(TelephoneEventManager tem)
	{
		tm = tem;
	}
	public TelephoneEventManager getTelephoneEventManager()
	{
		return tm;
	}


	public boolean open()
	{
		// On a new instance status is already CLOSED, so this close() returns at once. Status is
		// set to IDLE before open0() is checked, and a failed open0() is undone by close(), which
		// leaves the instance CLOSED and returns false.
		close();
		if(DEBUG && Dump.DEBUG)
			Dump.out.debug("open......."+this);
		boolean b = open0();
		status = IDLE;
		if( b == false) close();
		return b;
	}

	public boolean isOpened()
	{
		if(status == CLOSED) return false;
		return true;
	}

	public void close()
	{
		// The early return means close0() runs at most once after each open().
		if(status == CLOSED) return;
		if(DEBUG && Dump.DEBUG)
			Dump.out.debug("close......."+this);
		close0();
		status = CLOSED;
	}

	public String getProperty(String str)
	{
		// Requires a successful init() first, because prop is null until then.
		return prop.getProperty(str);
	}

	/**
	 * Sets the maximum connection time (seconds).
	 * If the Call processing exceeds this value, the telephone will return OVERTIME.
	 * Sets a negative value if this mechanism is not wanted.
	 */
	public void setMaxConnectingTime(int max)
	{
		// Example: 30 is stored as 30000 ms; a negative argument turns the check off.
		lMaxConnectingTimeMillis=max*1000;
	}
	
	/**
	 * Returns if the call processing time (after receiving an outgoing call connection request from another telephone to now)
	 * has exceeded the maximum call processing time.
	 * @return if the maximum call processing time has been exceeded, returns true
	 */
	protected boolean isOverMaxConnectineTime()
	{
		// With no recorded start time the limit counts as exceeded whatever it is; otherwise a
		// negative limit never expires. Example: a limit of 30000, a start of 1000 and a current
		// time of 32000 give 31000 > 30000, so the result is true.
		if(lConnectStartTime <= 0)
			return true;
		if(lMaxConnectingTimeMillis <0)
			return false;

		long processtime=System.currentTimeMillis()-lConnectStartTime;
		return processtime > lMaxConnectingTimeMillis;
	}

		
	/**
	 * Normal call processing.
	 */
	protected void  initCall()
	{
		// A second initCall() before uninitCall() changes nothing, so each call raises the active
		// count once.
		if(lConnectStartTime != 0)
			return;
			
		incrimentActiveCount();
		lastresult = CoreResult.CoreResultCode.OK;
		status = CONNECT;
		lConnectStartTime =System.currentTimeMillis();
	}
	
	public CallInfo getCallInfo()
	{
		return getCallInfo0();
	}
	protected abstract CallInfo getCallInfo0();
	
	public void initSession()
	{
		lastresult = CoreResult.CoreResultCode.OK;
		initTelephoneEventManager();
	}

	public int call(CallParam param)
	{
		// A wrong status is only logged, and the call still goes ahead.
		if (status != IDLE)
			Dump.out.error("call() bad status. status "+getStatusString());
		
		initSession();
		
		if(lastresult != CoreResult.CoreResultCode.OK)
			return lastresult;
		
		status = CALL;
		
		clearError();
		int result = call0( param );
		lastresult = result;
		// Any non-OK result from call0() drops the call, which sets status back to IDLE and
		// releases the active count.
		if(lastresult != CoreResult.CoreResultCode.OK)
		{
			dropCall();	
		}
		else
		{
			// With the base CallParam this is always reached; if isCallAsync() returns true,
			// status stays CALL and no start time is recorded.
			if(param.isCallAsync() == false)
			{
				initCall();
			}
		}
		return result;
	}
	protected abstract int call0(CallParam param );

	
	public int waitCall(int timeout)
	{
			// This start message stays in strError until clearError() below wipes it.
			setError("waitCall() start "+status );
			if(DEBUG && Dump.DEBUG)
				Dump.out.debug("waitCall start "+lastresult);
		
		if(status != IDLE)
			Dump.out.error("waitcall() bad status. status "+getStatusString());

		initSession();
		if(lastresult != CoreResult.CoreResultCode.OK)
			return lastresult;

		status = WAITCALL;
		
		clearError();

			if(DEBUG && Dump.DEBUG)
				Dump.out.debug("waitCall start-2-"+lastresult);
		
		lastresult = waitCall0( timeout );

			if(DEBUG && Dump.DEBUG)
				Dump.out.debug("waitCall0 exit "+lastresult);
		
		if(lastresult == CoreResult.CoreResultCode.OK)
		{
			// With auto off-hook on (the default), the call counts as connected at once; otherwise
			// status becomes RINGING, and waitAnswerCall() can then connect it.
			if( getAutoOffHookRinging() )
			{
				initCall();
			}
			else
			{
				status = RINGING;
			}
		}
		return lastresult;
	}
	protected abstract int  waitCall0( int timeout );
	
	public int waitCallAsync()
	{
			setError("waitCallAsync() start "+status );
			if(DEBUG && Dump.DEBUG)
				Dump.out.debug("waitCallAsync start "+lastresult);
		
		if(status != IDLE)
			Dump.out.error("waitcall() bad status. status "+getStatusString());
		
		initSession();

		if(lastresult != CoreResult.CoreResultCode.OK)
			return lastresult;
		
		status = WAITCALL;
		
		clearError();
		
			if(DEBUG && Dump.DEBUG)
				Dump.out.debug("waitCallAsync start-2-"+lastresult);
		
		// Unlike waitCall(), this result never changes status, which stays WAITCALL whatever
		// waitCallAsync0() returns.
		lastresult = waitCallAsync0(  );
		
			if(DEBUG && Dump.DEBUG)
				Dump.out.debug("waitCallAsync0 exit "+lastresult);
		
		
		return lastresult;
	}
	protected abstract int  waitCallAsync0( );
	
	public int waitAnswerCall(int timeout)
	{
		// Valid only after waitCall() left the phone RINGING; the ERROR returned here and the
		// answer result are not stored in lastresult.
		if(status !=RINGING)
		{
			return CoreResult.CoreResultCode.ERROR;
		}
		
		int b = waitAnswerCall0( timeout );
		if( b == CoreResult.CoreResultCode.OK )
		{
			initCall();
		}
			
		return b;
	}

	protected abstract int  waitAnswerCall0( int tiemout );
	
	public void rejectAnswer()
	{
		// Neither status nor lastresult is changed here.
		rejectAnswer0();
	}
	
	protected abstract void rejectAnswer0();
	
	public int record(RecordParam param )
	{

		if( status != CONNECT && status != RINGING )
		{
			// Outside CONNECT or RINGING, record() always reports DISCONNECT, but a stored ERROR
			// is kept in lastresult instead of being overwritten.
			if(lastresult == CoreResult.CoreResultCode.ERROR)
			{
				return CoreResult.CoreResultCode.DISCONNECT;
			}
			else
			{
				lastresult = CoreResult.CoreResultCode.DISCONNECT;
				return lastresult;
			}
		}
		
		// if register (speed dial wait) status or already connected, need to 
		// check maxconnect time
		if( status == CONNECT && isOverMaxConnectineTime())
		{
			// over max connecting time
			dropCall();
			// Set after dropCall(), so the caller sees OVERTIME while status is already IDLE; the
			// next operation then fails at the status guard.
			lastresult = CoreResult.CoreResultCode.OVERTIME;
			return lastresult;
		}
		
		lastresult = record0( param);
		// A DISCONNECT from the device also drops the call, so later operations see IDLE and
		// return early.
		if(lastresult == CoreResult.CoreResultCode.DISCONNECT)
		{
			dropCall();
		}
		return lastresult;
	}
	protected abstract int record0(RecordParam param );

	
	/**
	 * Because the lock is static, dropCall() is serialized across every telephone instance, not
	 * only within one object.
	 */
	protected static Object dropCallLock = new Object();

	public void dropCall()
	{
		synchronized (dropCallLock) {
			if(status == CLOSED)
				return;
			// Status becomes IDLE before dropCall0() runs; uninitCall() then releases the active
			// count only if initCall() had recorded a start time.
			status = IDLE;
			dropCall0();
			uninitCall();
		}
	}
	protected abstract void dropCall0();





	/**
	 * Normal call to end.
	 */
	public void uninitCall()
	{
		if(lConnectStartTime ==0)
			return;

		lConnectStartTime = 0;
		
		int n = decrimentActiveCount();
		if(DEBUG && Dump.DEBUG)
			Dump.out.debug("uninitcall "+n);

		// Collects only when the last active call ends, GC is on, and more than INTERVAL_GC ms
		// have passed; lastgc starts at 0, so the first drop that meets the other two conditions
		// always collects.
		if(0==n && GC && System.currentTimeMillis()-lastgc > INTERVAL_GC)
		{
			System.gc();
			if(DEBUG && Dump.DEBUG)
				Dump.out.debug("GC");
			
			lastgc = System.currentTimeMillis();
		}
	}

	/***********************************************************************************
	 *                             Check Key Press Interface , etc...
	 */
	public StringBuffer clearDTMF()
	{
		return clearDTMF0();
	}
	protected abstract StringBuffer clearDTMF0();

	public int sendSignals(String signals)
	{
		// sendSignals, getInput, startRecognition and play share this guard: outside CONNECT or
		// RINGING they return a stored DISCONNECT unchanged and otherwise store and return ERROR.
		if( status != CONNECT  && status != RINGING )
		{
			if(lastresult == CoreResult.CoreResultCode.DISCONNECT )
			{
				return lastresult;
			}
			else
			{
				lastresult = CoreResult.CoreResultCode.ERROR;
				return lastresult;
			}
		}
		
		// if register (speed dial wait) status or already connected, need to 
		// check maxconnect time
		if( status == CONNECT && isOverMaxConnectineTime())
		{
			// over max connecting time
			dropCall();
			lastresult = CoreResult.CoreResultCode.OVERTIME;
			return lastresult;
		}
		
		lastresult = sendSignals0( signals );
		if(lastresult == CoreResult.CoreResultCode.DISCONNECT)
		{
			dropCall();
		}
		
		return lastresult;
		
	}
	protected abstract int sendSignals0(String signals);


	public InputResult getInput(InputParam param)
	{
		if( status != CONNECT && status != RINGING )
		{
			if(lastresult == CoreResult.CoreResultCode.DISCONNECT)
			{
				return new InputResult(lastresult);
			}
			else 
			{
				lastresult = CoreResult.CoreResultCode.ERROR;
				return new InputResult(lastresult);
			}
		}
		
		// if register (speed dial wait) status or already connected, need to 
		// check maxconnect time
		if( status == CONNECT && isOverMaxConnectineTime())
		{
			// over max connecting time
			dropCall();
			lastresult = CoreResult.CoreResultCode.OVERTIME;
			return new InputResult(lastresult);
		}
		
		InputResult result = getInput0(param);
		
		// lastresult takes the code of the returned InputResult, the same object the caller
		// receives.
		lastresult = result.getResultCode();
		if(result.getResultCode() == CoreResult.CoreResultCode.DISCONNECT)
		{
			dropCall();
		}
		return result;
	}
	protected abstract InputResult getInput0(InputParam param);
	
	
	public int startRecognition(RecognitionParam param)
	{
		if( status != CONNECT  && status != RINGING )
		{
			if(lastresult == CoreResult.CoreResultCode.DISCONNECT)
			{
				return lastresult;
			}
			else 
			{
				lastresult = CoreResult.CoreResultCode.ERROR;
				return lastresult;
			}
		}
		
		// A null param skips this check and goes on to startRecognition0(), which
		// clearRecognition() relies on; an unavailable grammar returns ERROR without updating
		// lastresult.
		if(param!=null && param.available()==false) 
		{
			return CoreResult.CoreResultCode.ERROR;
		}


			if(param!=null && DEBUG && Dump.DEBUG)
				Dump.out.debug("★★★★★★★★"+param.getGrammarFileName()+"::"+param.getGrammarName());
		
		
		// if register (speed dial wait) status or already connected, need to 
		// check maxconnect time
		if( status == CONNECT && isOverMaxConnectineTime())
		{
			// over max connecting time
			dropCall();
			lastresult = CoreResult.CoreResultCode.OVERTIME;
			return lastresult;
		}
		
		lastresult = startRecognition0( param);
		if(lastresult == CoreResult.CoreResultCode.DISCONNECT)
		{
			dropCall();
		}
		
		return lastresult;
	}
	protected abstract int startRecognition0(RecognitionParam param);
	
	public void clearRecognition()
	{
		// Clearing goes through startRecognition(), so it meets the same status and time checks
		// and can drop an overdue call.
		startRecognition(null);
	}
	
	/*
	 * Clears both recognition and DTMF input.
	 */
	public void clearInput(){
		clearRecognition();
		clearDTMF();
	}



	/***********************************************************************************
	 *                             Play Interface , etc...
	 */
	public PlayResult play(PlayParam param)
	{
		if( status != CONNECT  && status != RINGING )
		{
			if(DEBUG && Dump.DEBUG)
				Dump.out.debug("play ..."+status+":"+lastresult);
				
			if(lastresult == CoreResult.CoreResultCode.DISCONNECT)
			{
				return new PlayResult(lastresult);
			}
			else 
			{
				lastresult = CoreResult.CoreResultCode.ERROR;
				return new PlayResult(lastresult);
			}
		}
		
		// if register (speed dial wait) status or already connected, need to 
		// check maxconnect time
		if( status == CONNECT && isOverMaxConnectineTime())
		{
			// over max connecting time
			dropCall();
			lastresult = CoreResult.CoreResultCode.OVERTIME;
			return new PlayResult(lastresult);
		}

		PlayResult result = play0(param);
		lastresult = result.getResultCode();
		if(lastresult == CoreResult.CoreResultCode.DISCONNECT)
		{
			dropCall();
		}
		
		return result;
	}
	protected abstract PlayResult play0(PlayParam param);

	public void setNonStopDtmfs(String strDTMFs){
		// tm is null until initSession() or setTelephoneEventManager() has run, so these methods
		// need a call or wait started first, or a manager set.
		tm.setNonStopDtmfs(strDTMFs, true);
	}
	
	public String getNonStopDtmfs(){
		return tm.getNonStopDtmfs();
	}
	



	
	/***********************************************************************************
	 *                             Error Handle 
	 */

	public String getError()
	{
		return strError;
	}
	public void setError( String str )
	{
		// Both branches replace the message, so only the latest error is kept.
		if(strError==null)
			strError = str;
		else
			strError = str;
	}
	public void clearError()
	{
		strError = null;
	}
	protected String strError=null;

	/**
	 * Returns the current Telephone status.
	 * @return Current status (constant value). If CONNECT is returned, Telephone is in a connected state.
	 */
	public int getStatus()
	{
		return status;
	}

	public String getStatusString()
	{
		switch( status ){
			// UNKNOWN and CLOSED share one value, so this case covers both; any other value yields
			// IMPOSSIBLE.
			case UNKNOWN:
				return "CLOSED";
			case IDLE:
				return "IDLE";
			case CONNECT:
				return "CONNECT";
			case WAITCALL:
				return "WAITCALL";
			case CALL:
				return "CALL";
			case RINGING:
				return "RINGNIG";
		}
		return "IMPOSSIBLE";
	}


	/***********************************************************************************
	 *                             Call Back  and Call Argument
	 */
	
	/**
	 * Sets call back properties.
	 * @param key call back information
	 * @param value call back information
	 */
	public void setCallProperty(String key , String value )
	{
		setCallProperty0( key , value );
	}
	
	protected abstract void setCallProperty0(String key , String value );
	
	protected String name;
	protected Provider pvd;
	protected int status = UNKNOWN ;
	
	private boolean bAutoOffHookRinging= true;
	
	/**
	 * If true is sent, it returns the ringing after receiving ringing (as well as waiting the offhook), 
     * without returning a result.
	 * @param val true/false (default is true)
	 */
	public void setAutoOffHookRinging( boolean val )
	{
			bAutoOffHookRinging = val;
	}
	
	public boolean getAutoOffHookRinging()
	{
			return bAutoOffHookRinging;
	}


	/**
	 * Shared by all instances and changed only through the static synchronized helpers below,
	 * which lock on the class.
	 */
	protected static int activecount=0;	
	private static synchronized void incrimentActiveCount()
	{
		if(DEBUG && Dump.DEBUG)
			Dump.out.debug("inc .........."+activecount);
		activecount++;
	}
	private static synchronized int decrimentActiveCount()
	{
		if(DEBUG && Dump.DEBUG)
			Dump.out.debug("dec .........."+activecount);
		return --activecount;
	}
	public static int getActiveCount()
	{
		return activecount;
	}
	
	
	public static boolean GC=false;
	private static long lastgc=0;
	public static int INTERVAL_GC=20*1000;
	
    public int waitSpeak(){
        // Requires CONNECT; a zero result from waitSpeak0() calls initCall(), which does nothing
        // if a start time is already recorded. The base waitSpeak0() always returns OK.
        if( status != CONNECT ) return CoreResult.CoreResultCode.ERROR;
			int i= waitSpeak0( );
            if(0==i)
            	initCall();

            return i;
    }
    public int waitSpeak0(){
        return CoreResult.CoreResultCode.OK;
    }
    
    public void setPhoneName( String str ){
        name = str;
    }
    public String getPhoneName(){
        return name;
    }

	/**
	 * Set by init() from the provider and copied into tm by initTelephoneEventManager() when no
	 * other manager is set.
	 */
	public TelephoneEventManager defaultEventManager;

	private static final int UNKNOWN = -1;
	private static final int IDLE = 0;
	private static final int CONNECT = 1;
	private static final int WAITCALL = 2;
	private static final int CALL = 3;
	private static final int RINGING = 4;

	/**
	 * CLOSED is an alias of UNKNOWN, so a never-opened telephone and a closed one are in the same
	 * state.
	 */
	private static final int CLOSED = UNKNOWN;

	protected abstract boolean open0();
	protected abstract void close0();

}
