/*
 * Runs a scripted IVR call. It reads the script note, function and parameters from the user
 * settings, builds an IVR from five semicolon-separated fields of ivr.exparam, and, when
 * auto-answer is set, sends ringing and waits for the answer before handing control to the script.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.util.StringUtil;

import java.util.Properties;

public class JavaScriptIvr extends CoreExIvr {

	public void init(IVRSessionInfo info, SipTelephoneProvider pvd, SipTelephone phone, Properties prop, IVRService service) {
		super.init(info, pvd, phone, prop, service);
	}

	public int execute() {
		final String note				= ivr.userinfo.toValue(getScriptNote());
		final String parameters			= ivr.userinfo.toValue(getScriptParameters());
		final String function			= ivr.userinfo.toValue(getScriptFunction());

		try {
			// exparam must hold at least five ';'-separated fields; fewer makes an index access
			// throw, which the outer catch logs.
			String[] s = StringUtil.separateToArray(ivr.exparam, ';');
			IVR mc = new IVR(this, s[0], s[1], s[2], s[3], s[4]);

			if( getScriptAutoAnswer() ) {
				try {
					// A failure to send ringing is ignored, so the wait for the answer still runs.
					phone.getSIPhandler().doRinging();
				} catch( Exception e ) {}

				phone.waitAnswerCall(VmIVRThread.WAIT_ANSWER_CALL);
				phone.waitSpeak();
			}

			mc.exec(note, function, parameters);
		} catch(Exception e) {
			Dump.out.error("", e);
		}

		// Returns -1 whether the script ran or failed.
		return -1;
	}

	public String getScriptNote() {
		return ivr.userinfo.getIvrScriptNote();
	}

	public String getScriptFunction() {
		return ivr.userinfo.getIvrScriptFunction();
	}

	public String getScriptParameters() {
		return ivr.userinfo.getIvrScriptParameteres();
	}

	public boolean getScriptAutoAnswer() {
		return ivr.userinfo.getIvrScriptAutoAnswer();
	}

	public String getTransferCommand() {
		return "transfercall-";
	}

}
