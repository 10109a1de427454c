/*
 * Runs either a note/function pair or a stored designer flow for the current call, chosen by the
 * session's usernumber. execute builds an IVR from the five ';'-separated exparam fields, requires
 * a SIP handler, and disables the RTP timeout in the handler's environment. A dotted usernumber is
 * split into note and function, "default" means the "hold" function with an empty note, and any
 * other value is looked up as a flow. Exceptions after setup are logged, and execute always
 * returns -1.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.vm.designer.BrIvrFlow;
import com.galvetix.pbx.vm.designer.FlowRunner;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.stack.InviteHandlerBase;
import com.galvetix.util.StringUtil;

import java.util.Properties;

public class HoldIvr extends CoreExIvr {

	@Override
	public void init(IVRSessionInfo sessinfo,
					 SipTelephoneProvider phone_provider,
					 SipTelephone phone,
					 Properties property,
					 IVRService owner) {

		super.init(sessinfo, phone_provider, phone, property, owner);
	}

	@Override
	public int execute() {
		String note = "";
		String function = "";

		// This runs before the try, so a short exparam throws out of execute instead of being
		// logged.
		String[] keys = StringUtil.separateToArray(ivr.exparam, ';');
		IVR ivr = new IVR(this, keys[0], keys[1], keys[2], keys[3], keys[4]);

		FlowRunner runner = null;

		InviteHandlerBase handler = phone.getSIPhandler();
		if (handler == null) {
			return -1;
		}

		// hack to avoid media timeout
		handler.env.setStr("net.rtp.timeout.disabled", "true");

		try {
			BrIvrFlow flow = null;

			/*
			 usernumber = <note>.<function>, "default" or a flow name
			 */

			int separator = this.ivr.usernumber.indexOf('.');
			if (separator < 0) {
				runner = new FlowRunner(ivr);
				if (this.ivr.usernumber.equals("default")) {
					note = "";
					function = "hold";
				} else {
					// usernumber = flow to execute
					flow = runner.getFlow(this.ivr.usernumber);
					// An unknown flow name is logged and ends execute without running anything.
					if (flow == null) {
						Dump.out.error("HoldIVR: Unknown function:" + this.ivr.usernumber);
						return -1;
					}
				}
			} else {
				note = this.ivr.usernumber.substring(0, separator);
				function = this.ivr.usernumber.substring(separator + 1);
			}

			if (flow == null) {
				if (Dump.DEBUG) {
					Dump.out.debug("HoldIvr.execute(). note=" + note
										  + ", function=" + function);
				}

				// The third argument passed to exec is always empty here.
				ivr.exec(note, function, "");
			} else {
				// Stored flows run with an empty parameter set.
				Properties params = new Properties();

				if (Dump.DEBUG) {
					Dump.out.debug("HoldIvr.execute(). flow="
									   + this.ivr.usernumber);
				}

				ivr.setFlowRunner(runner);
				runner.start(flow, params);
			}
		} catch (Exception e) {
			Dump.out.error("", e);
		}
		return -1;
	}

	@Override
	public String getTransferCommand() {
		return "transfercall-";
	}

}
