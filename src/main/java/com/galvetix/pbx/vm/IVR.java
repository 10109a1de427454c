package com.galvetix.pbx.vm;

import com.galvetix.jdbc.ConnectionManager;
import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.pbx.PlayUtil;
import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.SessionDisconnectedException;
import com.galvetix.pbx.common.UserInfo;
import com.galvetix.pbx.common.UserManager;
import com.galvetix.pbx.vm.designer.FlowRunner;
import com.galvetix.sound.SoundUtil;
import com.galvetix.str.StrEscape;
import com.galvetix.str.StrUtil;
import com.galvetix.tel.RecordParam;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.tel.sip.stack.jni.RTPreceiverExN;
import com.galvetix.util.StringUtilEx;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import org.apache.log4j.Logger;

/**
 * The class for IVR script.  This object will be the first argument of
 * your IVR JavaScript function. <br>
 *
 */
public class IVR
{
	/**
	 * Every public method of this class is a script-facing wrapper over this core; the phone, the
	 * service and the session info are all reached through it.
	 */
	protected final CoreExIvr core;
	/**
	 * Byte threshold, not milliseconds: the email notification in recordVoicemail is sent only
	 * when the recorded temp file is strictly larger than this, so very short recordings are saved
	 * but not mailed.
	 */
	public static int MIN_RECORD_SIZE  = 4000;

	protected String lang = UserInfo.DEFAULT_LANGUAGE;

	protected HashMap hmObje = null;

	protected FlowRunner runner = null;

	protected final String  rid;
	protected final String tid;
	protected final String startdate;
	protected final String logid;
	protected final String userparam;

	public IVR(final CoreExIvr core, final String rid, String tid, final String startdate, final String logid, final String userparam)
	{
		this.core=core;
		// The language is read once at construction; later changes to the user's language do not
		// reach this object unless setLanguage is called.
		this.lang=this.core.ivr.userinfo.getLanguage();
		this.rid=rid;
		this.tid=tid;
		this.startdate=startdate;
		this.logid=logid;
		this.userparam=userparam;
	}

//#########################################################################
// Get/Set object
//#########################################################################

	/**
	 * Return an object related with the specified key in the IVR thread.
	 *
	 * <pre>
	 * var saveobj = ivr.getObject("key1");
	 * </pre>
	 *
	 * An object can be stored in the IVR thread by using
	 * <code>setObject()</code>.
	 *
	 *  @param key key to find the stored object
	 *  @return an object related with the specified key
	 */
	public Object getObject(String key)
	{
		// Locks on this object so scripts and InvokeTimerTask threads calling exec through the
		// same IVR see one consistent map.
		synchronized (this)
		{
			// The map is created lazily by setObject, so any key read before the first store
			// yields null.
			if (hmObje == null)
			{
				return null;
			}
			return hmObje.get(key);
		}
	}

	/**
	 * Store an object related with the specified key in the IVR thread.
	 *
	 * <pre>
	 * ivr.setObject("key1", ["pageCount": 1, "callCount": 1]);
	 * </pre>
	 *
	 * A stored object can be returned by using <code>getObject()</code>.
	 *
	 *  @param key key to store the object
	 *  @param objForSave value to store the object
	 */
	public void setObject(String key, Object objForSave)
	{
		synchronized (this)
		{
			if (hmObje == null)
			{
				// Created under the same lock as the reads, so two first stores cannot each create
				// their own map and lose one entry.
				hmObje = new HashMap();
			}
			hmObje.put(key, objForSave);
		}
	}

	public CoreExIvr getEx()
	{
		return this.core;
	}

	public FlowRunner getFlowRunner()
	{
		return runner;
	}

	public void setFlowRunner(FlowRunner runner)
	{
		this.runner = runner;
	}

	/**
	 * Returns a pooled {@link ConnectionManager} object for Database access
	 * via JDBC. <br>
	 * 
	 * <pre>
	 * var cm = ivr.getDb("mysql");
	 * </pre>
	 * 
	 * @param url JDBC URL to access the database
	 * @return the pooled ConnectionManager for the URL
	 */
	public ConnectionManager getDb(String url)
	{
		return core.service.getDb(url);
	}

	public Logger getLogger()
	{
		return Dump.out;
	}

	/**
	 * Checks if the IVR's caller is ready for sending and receiving a media.
	 *
	 *  @return {@code true} if the caller has connected
	 */
	public boolean connected()
	{
		// Statuses 1, 3 and 4 are counted as connected; every other status makes the media methods
		// below throw or return null.
		return ( core.phone.getStatus() == 1 ) || ( core.phone.getStatus() == 3 )
				|| ( core.phone.getStatus() == 4 );
	}

	/**
	 * Plays the specified playlist to the caller. Every play tasks will be
	 * combined in a single playlist in order to reduce time lag. The line will be released
	 * when the process gets DTMF from the caller or a playing is finished.
	 *
	 *  @param playlist raw digits or wav file names separated with
	 *              commas
	 *  @return any DTMF that is pushed by caller or an empty-string, if
	 *          the call is connected
	 *  @throws Exception if IVR task was cancelled, interrupted or
	 *          an error occurs
	 */
	public String play(String playlist) throws Exception
	{
		return play(playlist, false);
	}

	/**
	 * Plays the specified playlist to the caller. Every play tasks will be
	 * combined in a playlist in order to reduce time lag.
	 *
	 *  @param playlist raw digits or wav file names separated with
	 *              commas
	 *  @param ignoreDigits <code>false</code> returns any DTMF that is
	 *                     pushed by caller. <code>true</code>
	 *                      ignores the DTMF
	 *  @return any DTMF that is pushed by caller or an empty-string, if
	 *          the call is connected
	 *  @throws Exception if IVR task was cancelled, interrupted or
	 *          an error occurs
	 */ 
	public String play(String playlist, boolean ignoreDigits) throws Exception
	{		
		if ( ! connected() )
		{
			throw new SessionDisconnectedException();
		}

		UserInfo userinfo = null;
		// The user info is passed on only when it carries a user manager; otherwise the play
		// command receives null for it.
		if ( this.core.ivr.userinfo.um != null )
		{
			userinfo = this.core.ivr.userinfo;
		}

		if ( Dump.DEBUG )
		{
			Dump.out.debug( "IVR.play() playlist=" + playlist +", ignoreDTMF=" + ignoreDigits );
		}
			
		if (ignoreDigits)
		{
			this.core.ivr.ply.playDtmfIgnore(PlayUtil.playCommand(this.core.phone, this.core.service, this.core.ivr.um, lang, playlist, userinfo));
			// The play returns no digit here, so the state is checked again afterwards to tell a
			// finished play (empty string) from a dropped call (null).
			if(!connected())
			{
				return null;
			}
			return "";
		}
		else
		{
			// The returned char encodes three outcomes: '!' for a closed call, '-' for no key
			// pressed, and otherwise the key itself.
			char digit = this.core.ivr.ply.playAndGetOneDtmfIfPushed(PlayUtil.playCommand(this.core.phone, this.core.service, this.core.ivr.um, lang, playlist, userinfo));
			
			switch (digit)
			{
			case '!': // the call was closed
				return null;
			case '-': // no DTMF was pushed
				// '-' can also be returned when the line dropped during the play, so the
				// connection is checked again before reporting "no input".
				if(!connected())
				{
					return null;
				}
				return "";
			default:
				return String.valueOf(digit);
			}
		}

	}

	/**
	 * Plays the specified playlist to the caller and gets DTMF input from them.
	 *
	 *  @param playlist raw digits or wav file names separated with
	 *              commas
	 *  @param inputdigits the maximum number of digit to collect until
	 *                   the playing is finished, or it receives one of
	 *                   <i>termchars</i> digits (same value of
	 *                   <i>termchars</i>).
	 *  @param jitterinmsec value 0 or undefined means "do not
	 *                           jitter" (play end immediately after
	 *                           receiving specified number of digits)
	 *                           or specifies milliseconds to wait (play
	 *                           end after receiving specified number of
	 *                           digits, and after waiting a while)
	 *  @param termchars collect quit keys
	 *  @param notermonreturn specifies <code>false</code> to return
	 *                        <i>termchars</i> digit in the output
	 *                        string, or <code>true</code> to strip the
	 *                        digit from the output string.
	 *  @return received DTMF or empty-string if the call is connected.
	 *  @throws Exception if the line was disconnected
	 */
	public String playAndInput(String playlist, int inputdigits, int jitterinmsec, String termchars, boolean notermonreturn) throws Exception
	{
		if ( ! connected() )
		{
			throw new SessionDisconnectedException();
		}

		UserInfo userinfo = null;
		if ( this.core.ivr.userinfo.um != null )
		{
			userinfo = this.core.ivr.userinfo;
		}

		// A null result from the collector means the call ended while input was being gathered,
		// which is reported as a disconnect instead of empty input.
		String ret = core.ivr.ply.inputDtmf(PlayUtil.playCommand(this.core.phone, this.core.service, this.core.ivr.um, lang, playlist, userinfo),
										inputdigits, jitterinmsec, termchars, 1 );
		if (ret == null)
		{
			throw new SessionDisconnectedException();
		}

		if (notermonreturn)
		{
			// For example, with input "12#3" and termchars "#", this branch returns "12" and the
			// else branch returns "12#".
			ret = removeTerminator(ret, termchars);
		}
		else
		{
			ret = trimAfterTermChars(ret, termchars);
		}

		return ret;
	}

	/**
	 * Plays the specified play to the caller and gets DTMF input from them.
	 *
	 *  @param playlist raw digits or wav file names separated with
	 *              commas
	 *  @param inputdigits the maximum number of digit to collect until
	 *                   the playing is finished, or it receives one of
	 *                   <i>termchars</i> digits (same value of
	 *                   <i>termchars</i>).
	 *  @param jitterinmsec value 0 or undefined means "do not
	 *                           jitter" (play end immediately after
	 *                           receiving specified number of digits)
	 *                           or specifies milliseconds to wait (play
	 *                           end after receiving specified number of
	 *                           digits, and after waiting a while)
	 *  @param termchars collect quit keys
	 *  @return received DTMF or an empty-string, if the call is connected
	 *  @throws Exception if the line was disconnected
	 */
	public String playAndInput(String playlist, int inputdigits, int jitterinmsec, String termchars) throws Exception
	{
		return playAndInput(playlist, inputdigits, jitterinmsec, termchars, false );
	}

	/**
	 * Cuts the input at the first character that appears in termchars, dropping the terminator and
	 * everything after it. Null input gives "" and null termchars leaves the input unchanged.
	 */
	public static String removeTerminator(String in, String termchars)
	{
		if(in == null)
		{
			return "";
		}
		if(termchars == null)
		{
			return in;
		}

		int index = StrUtil.indexOfOneOf(in, termchars);
		if( index < 0 )
		{
			return in;
		}
		return in.substring(0, index);
	}

	/**
	 * Records a caller's speech up to a specified number of msec and returns.
	 *
	 *  @param filepath filename to store the recorded sound in the
	 *                   server
	 *  @param limitinmsec maximum time to record in milliseconds
	 *  @param digits DTMF digits that terminate the record
	 *  @throws Exception if the line is disconnected
	 */
	public void record(String filepath, int limitinmsec, String digits) throws Exception
	{
		if ( ! connected() )
		{
			throw new SessionDisconnectedException();
		}
		
		// The phone's current non-stop digit set is saved so the finally block can restore it
		// whatever the recording outcome.
		final String saveDtmfs = this.core.phone.getNonStopDtmfs();

		if ( digits == null )
		{
			digits = "";
		}

		try
		{
			// The phone takes the complement set, the digits that must not stop recording, so the
			// caller's stop digits are inverted here.
			this.core.phone.setNonStopDtmfs( toNonStop(digits) );
			RecordParam rp = new RecordParam( filepath, limitinmsec );
			this.core.phone.record(rp);
		}
		finally
		{
			// Restored even when record throws, so a later play or record is not left with this
			// call's stop digits.
			this.core.phone.setNonStopDtmfs( saveDtmfs );
		}		
	}

	/**
	 * Records a caller's speech up to a specified number of msec with the
	 * reception of a specified DTMF from a local user. The wav file is created
	 * as a voicemail for each specified PBX user.
	 *
	 *  @param user the name of a recording destination user
	 *  @param limitinmsec maximum time to record in milliseconds
	 *  @param digits DTMF digits that terminate the record
	 *  @param voicemailinfo the record of a newly created voicemail
	 *                      (Ex. <code>{"from":"100"}</code>)
	 *  @throws Exception if the line is disconnected
	 */
	public void recordVoicemail(String user, int limitinmsec, String digits, Properties voicemailinfo) throws Exception
	{
		this.recordVoicemail( user, limitinmsec, digits, voicemailinfo, false );
	}

	/**
	 * Records a caller's speech up to a specified number of milliseconds with the
	 * reception of a specified DTMF from a local user. The wav file is created
	 * as a voicemail for each specified PBX user.
	 *
	 *  @param user the recording destination user name
	 *  @param limitinmsec maximum time to record in milliseconds
	 *  @param digits DTMF digits that terminate the record
	 *  @param voicemailinfo the record of a newly created voicemail
	 *                      (Ex. <code>{"from":"100"}</code>)
	 *  @param notify specifies <code>true</code> to notify a
	 *                  voicemail
	 *  @throws Exception if the line is disconnected
	 */
	public void recordVoicemail(String user, int limitinmsec, String digits, Properties voicemailinfo, boolean notify) throws Exception
	{
		if ( ! connected() )
		{
			throw new SessionDisconnectedException();
		}
		
		// Besides restoring the phone in finally, this saved value is also tried as a numeric id
		// for the email notification below.
		final String saveDtmfs = this.core.phone.getNonStopDtmfs();
				
		File tfile = null;
		if ( digits == null )
		{
			digits = "";
		}			
		try
		{
			// Check user
			UserInfo userinfo = this.core.ivr.um.getUserInfo(user);
			// Only PBX users can receive voicemail; on failure the message names the tenant when
			// multi-tenant mode is on.
			if (userinfo == null || !userinfo.isPbxUser())
			{
				if ( UserManager.TNT )
				{
					throw new Exception("Unknown user:" + user + ";tenant:" + this.core.ivr.um.tenant);
				}
				throw new Exception( "Unknown user." + user);
			}

			// Record voicemail
			File tdir = UserManager.getRecordTempDir();
			// The recording goes to a temp file that the finally block deletes, so saveVmMessage
			// and the email must finish with it before this method returns.
			tfile = java.io.File.createTempFile("vmail", ".tmp", tdir);							
			this.core.phone.setNonStopDtmfs( toNonStop(digits) );
			final RecordParam rp = new RecordParam( tfile.getAbsolutePath(), limitinmsec );
			this.core.phone.record(rp);

			// Save voicemail
			if (voicemailinfo == null)
			{
				// The caller's Properties object is written to directly when one is given; from,
				// to and type always overwrite any values it already holds.
				voicemailinfo = new Properties();
			}
			voicemailinfo.setProperty("from", this.core.ivr.sipuri_other);
			voicemailinfo.setProperty("to", this.core.ivr.usernumber);
			voicemailinfo.setProperty("type", "ivr");

			((MediaServerUserManager)this.core.ivr.userinfo.um).saveVmMessage( userinfo, tfile, voicemailinfo, (short) 6, notify );

			// Send email notification
			long file_size = tfile.length();
			if( notify && file_size > MIN_RECORD_SIZE )
			{				
				// Falls back to a fresh id from UserManager when the saved DTMF string is not a
				// number, including when it is null or empty.
				long tid;
				try
				{
					tid = Long.parseLong(saveDtmfs);
				}
				catch(Exception ee)
				{
					tid = UserManager.getID();
				}

				MediaServerUserManager um = (MediaServerUserManager)this.core.ivr.userinfo.um;

				um.emailNotification( userinfo,
						 this.core.ivr.sipuri_other,
						 "",
						 this.core.ivr.sipuri_mine,
						 tfile, tid, file_size );
			}
		}
		finally
		{
			// Cleanup
			this.core.phone.setNonStopDtmfs( saveDtmfs );
			// tfile is still null if the user check or temp file creation threw; the resulting
			// exception is swallowed here, as is any delete failure.
			try { tfile.delete(); } catch ( Exception ignored ) {}
		}
	}

	/**
	 * Records a caller's speech and return. The wav file is created as a
	 * system audio prompt.
	 *
	 *  @param prompt_group the name of a destination prompt group. "common" is
	 *                      used when it is empty
	 *  @param prompt_name the name of a destination prompt
	 *  @param limitinmsec maximum time to record in milliseconds
	 *  @param digits DTMF digits that terminate the record
	 *  @param description description of the prompt
	 *  @throws Exception if the line is disconnected or an error occurs
	 */
	public void recordPrompt(String prompt_group, String prompt_name, int limitinmsec, String digits, String description) throws Exception
	{
		if ( ! connected() )
		{
			throw new SessionDisconnectedException();
		}
		
		final String saveDtmfs = this.core.phone.getNonStopDtmfs();
		
		File tfile = null;
		if ( digits == null )
		{
			digits = "";
		}
		if ( description == null )
		{
			description = "";
		}

		try
		{
			// Record prompt
			File tdir = UserManager.getRecordTempDir();
			// The temp file must be created and filled before savePrompt runs, because the finally
			// block deletes it right after.
			tfile = java.io.File.createTempFile("vmail", ".tmp", tdir);				
			this.core.phone.setNonStopDtmfs(toNonStop( digits ));
			final RecordParam rp = new RecordParam( tfile.getAbsolutePath(), limitinmsec );
			this.core.phone.record(rp);

			// Save prompt
			if(prompt_group == null || prompt_group.length() == 0)
			{
				prompt_group = "common";
			}
			UserManager.savePrompt( this.core.ivr.um.tenant, prompt_group, prompt_name, tfile, "", description);
		}
		finally
		{
			// Cleanup
			this.core.phone.setNonStopDtmfs( saveDtmfs );
			try
			{
				// May throw when tfile is null because temp file creation failed; the catch keeps
				// that from hiding the original exception.
				tfile.delete();
			}
			catch ( Exception ignored )
			{
			}
		}
	}

	/**
	 * Send 18X response to the caller.  Response code can be "180"
	 * (Ringing) or "183" (Progress).  This method is useful when
	 * you want to acknowledge the call as soon as possible. <br>
	 *
	 * @param code response code value
	 * @throws Exception when the call was disconnected
	 */
	public void response18x(int code) throws Exception
	{
		response18x(code, false);
	}

	/**
	 * Send 18X response to the caller.  Response code can be "180"
	 * (Ringing) or "183" (Progress).  This method is useful when
	 * you want to acknowledge the call as soon as possible. <br>
	 * 
	 * @param code response code value
	 * @param mediaFlag media flag passed to the ringing response
	 * @throws Exception when the call was disconnected
	 */
	public void response18x(int code, boolean mediaFlag) throws Exception
	{
		if ( ! connected() )
		{
			throw new SessionDisconnectedException();
		}

		this.core.phone.doRinging(code, mediaFlag);
	}

	public void answer() throws Exception
	{
		if ( ! connected() )
		{
			throw new SessionDisconnectedException();
		}

		// Waits for the answer, then until speaking is possible, so that a play called straight
		// after answer does not start before media flows.
		this.core.phone.waitAnswerCall(VmIVRThread.WAIT_ANSWER_CALL);
		this.core.phone.waitSpeak();
	}

	/**
	 * Sends out the call to an external phone.  This method provides
	 * consultation transfer. <br>
	 *
	 * @param number destination number
	 * @param timeout timeout in milliseconds
	 * @return {@code true} if the transfer succeeded
	 * @throws Exception if the call was disconnected
	 */
	public boolean transfer(String number, int timeout) throws Exception
	{
		return transfer(number, timeout, (short)-1);
	}

	/**
	 * Sends out the call to an external phone.  This method provides
	 * consultation transfer. <br>
	 *
	 * @param number destination number
	 * @param timeout timeout in milliseconds
	 * @param transferCode transfer code
	 * @return {@code true} if the transfer succeeded
	 * @throws Exception if the call was disconnected
	 */
	public boolean transfer(String number, int timeout, short transferCode) throws Exception
	{
		if ( ! connected() )
		{
			throw new SessionDisconnectedException();
		}

		// The timeout is given in milliseconds but passed on in whole seconds, truncated: 2500 ms
		// becomes 2 s, and anything under 1000 ms becomes 0.
		return this.core.transfer( number, timeout / 1000, transferCode );
	}

	/**
	 * Stops the transfer sequence. <br>
	 *
	 * @throws Exception if the call was disconnected
	 */
	public void cancelTransfer() throws Exception
	{
		if ( ! connected() )
		{
			throw new SessionDisconnectedException();
		}

		this.core.cancelTransfer();
	}

	/**
	 * Returns the caller's phone number. <br>
	 *
	 * @return the caller's phone number
	 */
	public String getOtherNumber()
	{
		return SipUtil.getUserInUri(this.core.ivr.sipuri_other);
	}
	
	/**
	 * Returns a phone number to use IVR. <br>
	 *
	 * @return the IVR's phone number
	 */
	public String getMyNumber()
	{
		return this.core.ivr.usernumber;
	}

	/**
	 * Returns this parameter for IVR. <br>
	 *
	 * @return this parameter for IVR
	 */
	public String getParameter()
	{
		return this.core.ivr.parameter;
	}


	/**
	 * Returns the value of the specified key from the properties of the
	 * IVR user. <br>
	 *
	 * @param key the key of the property
	 * @return a value which is corresponding with the specified key
	 */
	public String getUserProperty( String key )
	{
		return this.core.ivr.userinfo.getProperty(key);
	}

	public String getProperty( String key )
	{
		return this.core.ivr.um.prop.getProperty(key);
	}

	/**
	 * Drops the call. <br>
	 */
	public void dropcall()
	{
		this.core.phone.dropCall();
	}

	/**
	 * Sends a rejecting response immediately. <br>
	 *
	 * @param code response code value (e.g. "404", "403")
	 */
	public void reject(short code)
	{
		// The terminate code must be set before rejectAnswer so the rejection carries it; dropCall
		// then ends the session.
		this.core.phone.setTerminateCode(code);
		this.core.phone.rejectAnswer();
		this.core.phone.dropCall();
	}

	/**
	 * Sends a rejecting response with Reason header immediately. <br>
	 *
	 * @param code response code value (e.g. "404", "403")
	 * @param reason value for Reason header
	 */
	public void reject(short code, String reason)
	{
		this.core.phone.setTerminateCode(code);

		if(reason != null && reason.length() > 0)
		{
			// The key includes the response code, e.g. code 486 writes "sc.INVITE.res486.header1",
			// so the Reason header applies only to that response.
			String key = "sc.INVITE.res" + code + ".header1";
			this.core.phone.getSIPhandler().env.setStr(key, "Reason:" + reason);
		}

		this.core.phone.rejectAnswer();
		this.core.phone.dropCall();
	}

	/**
	 * Return the amount of calls currently in the queue for the
	 * PBX user that is handling the current call. <br>
	 *
	 * @return integer, count of calls in the queue
	 */
	public int countCallsInQueue()
	{
		return countCallsInQueue(this.core.ivr.usernumber);
	}

	/**
	 * Return the amount of calls currently in the queue for the
	 * PBX user specified by <i>pbxusername</i>. <br>
	 *
	 * @param pbxusername username
	 * @return integer, count of calls in the queue
	 */
	public int countCallsInQueue(String pbxusername)
	{
		MediaServerUserManager usrL4 = (MediaServerUserManager)this.core.ivr.um;
		return usrL4.getCallsCounter(pbxusername);
	}

	// Returns every DTMF digit except the given ones
	private static String toNonStop(String inputs)
	{
		// Starts from all sixteen DTMF symbols and removes each given digit. For example, "#"
		// yields "0123456789*ABCD", and an empty input keeps all sixteen.
		StringBuffer sb=new StringBuffer( "0123456789#*ABCD" );
		for(int i=0;i<inputs.length();i++)
		{
			// Loops until no copy remains; the seed string holds each symbol once, so this
			// normally runs a single deletion.
			while(true)
			{
				int x=sb.indexOf(inputs.charAt(i)+"");
				if(x<0)
				{
					break;
				}
				sb.deleteCharAt(x);
			}
		}
		return sb.toString();
	}

	/**
	 * Unlike removeTerminator, this keeps the first terminator and drops only what follows it;
	 * termchars must be non-null here.
	 */
	private static String trimAfterTermChars(String stringtotrim, String termchars)
	{
		// Trim anything after a term char
		for(int x=0;x<stringtotrim.length();x++)
		{
			if(termchars.indexOf(stringtotrim.charAt(x))>=0) 
			{
				return stringtotrim.substring(0,x+1);//x+1 make sure the termchar stays
			}
		}
		
		return stringtotrim;
	}

	/**
	 * Clears the DTMF buffer and returns its contents. <br>
	 *
	 * @return Buffer with DTMF. If buffer is empty it returns an empty string
	 */
	public String clearDTMFBuffer() throws Exception
	{
		if ( ! connected() )
		{
			throw new SessionDisconnectedException();
		}

		return this.core.phone.clearDTMF().toString();
	}

	public String getLanguage()
	{
		return lang;
	}
	
	public void setLanguage(String lang)
	{
		this.lang = lang;
	}

//#########################################################################
// Interfaces with IVR JavaScripts
//#########################################################################

	/**
	 * Evaluate JavaScript.
	 *
	 * @param script JavaScript for evaluating
	 *
	 * @return Return value of JavaScript evaluation
	 * @throws Exception exception of JavaScript
	 */
	public Object eval(String script) throws Exception
	{
		Object result=null;
		ScriptEngine se=NoteUtils.getScriptManager().getEngineByName("js");
		result=se.eval(script);
		return result;
	}

	/**
	 * Execute the specified JavaScript function. If the specified JavaScript is not found, returns null.
	 * 
	 * @param scriptName
	 *            name of stored JavaScript.
	 * @param function
	 *            function name for execution.
	 * @param param
	 *            arguments of JavaScript.
	 * 
	 * @return return value of JavaScript function
	 * 
	 * @throws Exception exception of JavaScript
	 */
	public Object exec(String scriptName, String function, String param) throws Exception
	{
		Invocable jsl=null;
		if(UserManager.TNT)
		{
			// In multi-tenant mode a plain name without a dot is tried first as "tenant.name",
			// then as the bare name, so a tenant's script overrides a shared one of the same name.
			if(scriptName.length()>0&&scriptName.indexOf('.')<0)
			{
				jsl=NoteUtils.getInvocable(this.core.ivr.um.tenant+'.'+scriptName);
			}
			if(jsl==null)
			{
				jsl=NoteUtils.getInvocable(scriptName);
			}
		}
		else
		{
			jsl=NoteUtils.getInvocable(scriptName);
		}
		if(jsl==null)
		{
			Dump.out.error("Could not get script: " + scriptName + "; (" + this.core.ivr.usernumber + ")");
			return null;
		}
		// The script function always receives this IVR as its first argument and the parameter
		// string as its second.
		return jsl.invokeFunction(function, this, param);
	}

	/**
	 * Executes the specified JavaScript function on demand. If JavaScript ends with exception, there is no effect.
	 * 
	 * @param scriptName
	 *            name of stored JavaScript.
	 * @param functionName
	 *            function name for execution.
	 * @param parameters
	 *            arguments of JavaScript.
	 * @param delayinmsec
	 *            execution starts after this time period.
	 * 
	 * @throws Exception internal exception  
	 */
	public void run( final String scriptName, final String functionName, final String parameters, final long delayinmsec) throws Exception
	{
		// Runs on its own thread and returns at once; failures are only logged there, never
		// reported back to the caller.
		new InvokeTimerTask( scriptName, functionName, parameters, delayinmsec ).start();
	}
	
	public class InvokeTimerTask extends Thread
	{
		public String noteName;		
		public String methodName;
		public String param;		
		public long  delay;
		
		public InvokeTimerTask( String noteName, String methodName, String param, long delay )
		{
			this.noteName=noteName;		
			this.methodName=methodName;			
			this.param=param;
			this.delay =delay;
		}
		
		@Override
		public void run()
		{
			try
			{
				// A delay of zero or less runs the script immediately.
				if ( delay > 0 )		Thread.sleep(delay);		
				exec( noteName, methodName, param);
			}
			catch ( Exception e )
			{
				Dump.out.error("",e);
			}
		}
	}

	public String getRID()
	{
		return this.rid;
	}

	public String getTID()
	{
		return this.tid;
	}

	public String getLogID()
	{
		return this.logid;		
	}

	public String getUserParam()
	{
		return this.userparam;
	}

   public String getTempDir()
	{
		UserManager usrL4 = this.core.ivr.um;
		return UserManager.getTempDir().getAbsolutePath();
	}

	public String getTenant()
	{
		return this.core.ivr.um.tenant;
	}

	public boolean isMultitenant()
	{
		return UserManager.TNT;
	}

	public void clearcall(long delay)
	{
		try
		{
			 // The parameters are space-separated, "tenant rid" with an optional delay; a delay of
			 // zero or less is left out.
			 String params = this.core.ivr.um.tenant + " " + this.rid;
			 if ( delay > 0 )
			 {
				 params += " " + delay;
			 }
			this.core.service.sendCommandToPbx("closeroom" ,params, "");
		}
		catch(Exception e)
		{
			Dump.out.error("",e);
		}

	}

	public String callPbxMethod(String func, String[] args, int timeoutinsec) throws Exception
	{			
		return this.core.rpc( func, args, timeoutinsec );
	}

	/**
	 * Execute command on designated location.
	 * 
	 * @param cmd
	 *            command to execute
	 * @param args
	 *            arguments for command on PBX
	 * @param buf
	 *            additional data to add to the command.
	 * 
	 * @return result of command execution
	 * 
	 * @throws Exception Exception of command error
	 */
	public String command(String cmd, String[] args, String buf) throws Exception
	{
		StringBuilder sb=new StringBuilder();
		// Each argument is escaped and double-quoted, followed by a space, so arguments containing
		// spaces arrive as a single token.
		for(int j=0;j<args.length;j++)
		{
			sb.append('"').append(StrEscape.escape(args[j])).append("\" ");
		}
		return this.core.service.sendCommandToPbx( cmd, sb.toString(), buf );
	}

	/**
	 * Execute a PBX function with the specified parameters.
	 * 
	 * @param funcname
	 *            PBX function name to execute
	 * @param args
	 *            arguments for PBX function.
	 * 
	 * @return return value of specified function.
	 * 
	 * @throws Exception Exception of function error
	 */
	public String callPbxFunction(String funcname, String[] args) throws Exception
	{
		String param = StringUtilEx.joinEscape(args, ",");		
		// Argument order is fixed: tenant, function name, rid, tid, then the escaped and
		// comma-joined arguments.
		return this.core.service.sendCommandToPbx("ivr.pbxfunc", this.getTenant() +' '+ funcname +' '+ this.rid +' '+ this.tid +' '+ param,"" );
	}

	/**
	 * Executes a CTI function with the specified parameters.
	 * 
	 * @param funcname
	 *            CTI function name to execute
	 * @param args
	 *            arguments for CTI function.
	 * 
	 * @return return value of specified function.
	 * 
	 * @throws Exception Exception of CTI function
	 */
	public String callCtiFunction(String funcname, String[] args) throws Exception
	{
		String param=StringUtilEx.joinEscape(args, ",");		
		return this.core.service.sendCommandToPbx("ivr.ctifunc", this.getTenant() +' '+ funcname +' '+ this.rid +' '+ this.tid +' '+ param, "" );
	}

	public void sendPhoneAction(String action, String attrib) throws Exception
	{
		PhoneAction phaction = new PhoneAction();
		phaction.type = 6636;
		phaction.action = action;
		phaction.attrib = attrib;
		this.core.phone.sendPhoneAction(phaction);
	}

	public void commandTransferFromOnHoldMedia(String number) throws Exception
	{
		PhoneAction phaction = new PhoneAction();
		phaction.type = 6636;
		phaction.action = "transfer4-"+number;
		phaction.attrib = "";
		this.core.phone.sendPhoneAction(phaction);
	}

	public void setLoopback( final boolean on )
	{
		final InviteHandlerBase ivrhandler = this.core.phone.getSIPhandler();
		if (ivrhandler != null)
		{
			final RTPreceiverExN rtp = (RTPreceiverExN)ivrhandler.getRtpReceiver();
			if(null != rtp)
			{
				rtp.setLoopback(on);
			}
		}
	}

	public void sendEmail( final String address, final String subject, final String body, File wavfile, boolean converttoulaw )
	{
		File f = null;
		try
		{
			final long id = System.currentTimeMillis();

			// Without an existing wav file the mail is sent with no attachment, since f stays
			// null.
			if( wavfile != null && wavfile.isFile() )
			{
				if ( converttoulaw == true )
				{		
					try
					{
						f = File.createTempFile("temp", ".wav", MediaServerUserManager.getTempDir() );
						SoundUtil.ulawToUlawWav( wavfile, f );
						// The source wav is deleted only after a successful conversion; if
						// conversion fails, nothing is sent and the source is kept.
						wavfile.delete();
					}
					catch( Exception ee )
					{
						Dump.out.error("", ee);
						return;
					}					
				}
				else
				{
					f = wavfile;
				}
			}

			MediaServerUserManager user = (MediaServerUserManager)this.core.ivr.um;
			String cmd = user.createEmailCommandText( address, "", subject, body, id, f );
			user.sendCommandToAdmintool("email", "", cmd );
		}
		catch( Exception e )
		{
			Dump.out.error("", e);
		}
	}
}
