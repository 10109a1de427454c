/*
 * Runs a queue IVR for one call and counts the call as active for its user number for the whole
 * run. The call's exparam supplies the five IVR script arguments. The user number picks either a
 * direct script entry or a designer flow handed to a FlowRunner.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.vm.designer.BrIvrFlow;
import com.galvetix.pbx.vm.designer.FlowRunner;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.util.StringUtil;

import java.util.Properties;

public class QueueIvr extends CoreExIvr {

	public void init(IVRSessionInfo ivr, SipTelephoneProvider pvd,
			SipTelephone phone, Properties prop, IVRService service) {
		super.init(ivr, pvd, phone, prop, service);
	}

	public int execute() {
		try {
			((MediaServerUserManager)ivr.um).incrementCallsCounter(ivr.usernumber);
			// Fewer than five ';'-separated fields throw ArrayIndexOutOfBoundsException, which is
			// caught below to return -1.
			String[] params = StringUtil.separateToArray(ivr.exparam, ';');
			IVR script = new IVR(this, params[0], params[1], params[2], params[3], params[4]);
			FlowRunner runner = null;
			try {
				BrIvrFlow flow = null;
				// "prefix.name" runs the IVR directly; otherwise look up a designer flow
				int dot = ivr.usernumber.indexOf('.');
				String prefix;
				String name;
				// For example "sales.menu" gives prefix "sales" and name "menu"; a leading dot
				// (index 0) falls through to the flow lookup.
				if (dot > 0) {
					prefix = ivr.usernumber.substring(0, dot);
					name = ivr.usernumber.substring(dot + 1);
				} else {
					runner = new FlowRunner(script);
					flow = runner.getFlow(ivr.usernumber);
					if (flow == null) {
						// Without a matching flow only "default" is accepted, and it runs entry
						// "queue" with an empty prefix.
						if (!ivr.usernumber.equals("default")) {
							Dump.out.error("QueueIVR: Unknown function:" + ivr.usernumber);
							return -1;
						}
						prefix = "";
						name = "queue";
					} else {
						prefix = "";
						name = "";
					}
				}
				if (flow == null) {
					script.exec(prefix, name, "");
					return -1;
				}
				Properties props = new Properties();
				script.setFlowRunner(runner);
				runner.start(flow, props);
				return -1;
			} catch (Exception e) {
				Dump.out.error("", e);
				return -1;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Dump.out.error("", e);
			return -1;
		} finally {
			((MediaServerUserManager)ivr.um).decrementCallsCounter(ivr.usernumber);
		}
	}
	
	public String getTransferCommand() {
		return "transfercall-";
	}

}
