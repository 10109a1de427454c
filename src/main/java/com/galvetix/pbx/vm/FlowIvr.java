/*
 * Reads the flow name, the parameter text and the autoanswer flag from the user's properties, then
 * builds an IVR from the ';'-separated exparam fields. When autoanswer is on it signals ringing
 * and answers before starting the flow, and it loads the parameter text as Properties for the
 * FlowRunner it starts. Whether the flow succeeds or throws, the finally block posts an
 * IvrLogEvent with the runner's log, any error message, the elapsed time and the flow result.
 */
package com.galvetix.pbx.vm;

import com.galvetix.pbx.IVRService;
import com.galvetix.pbx.vm.designer.FlowRunner;
import com.galvetix.tel.sip.SipTelephone;
import com.galvetix.tel.sip.SipTelephoneProvider;
import com.galvetix.tel.sip.SipUtil;
import com.galvetix.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Runs the IVR flow configured for the user and posts a log event when it ends.
 */
public class FlowIvr extends CoreExIvr {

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
		String flowName = ivr.userinfo.toValue(ivr.userinfo.getProperty("ivr.flow.name", ""));
		String flowParams = ivr.userinfo.toValue(ivr.userinfo.getProperty("ivr.flow.parameter", ""));
		// autoanswer defaults to true, both when the property is absent and when toBoolean cannot
		// parse it.
		boolean autoanswer = StringUtil.toBoolean(ivr.userinfo.toValue(ivr.userinfo.getProperty("ivr.flow.autoanswer", "true")), true);

		FlowRunner runner = null;
		String error = null;

		// exparam must hold at least five ';'-separated fields; fewer makes keys[n] throw, and the
		// catch below logs it as the flow's error.
		String[] keys = StringUtil.separateToArray(ivr.exparam, ';');

		try {
			// This local ivr shadows the session field within the try block, and it is the one
			// handed to FlowRunner.
			IVR ivr = new IVR(this, keys[0], keys[1], keys[2], keys[3], keys[4]);

			if (autoanswer) {
				try {
					// A failure to signal ringing is ignored, so answering still goes ahead.
					phone.getSIPhandler().doRinging();
				} catch (Exception e) {}
				phone.waitAnswerCall(VmIVRThread.WAIT_ANSWER_CALL);
				phone.waitSpeak();
			}

			Properties params = new Properties();
			// Parameters are read through a UTF-8 Reader in properties syntax. For example,
			// "a=1\nb=2" gives two entries.
			params.load(new InputStreamReader(new ByteArrayInputStream(flowParams.getBytes("UTF-8")), "UTF-8"));

			runner = new FlowRunner(ivr);
			ivr.setFlowRunner(runner);

			runner.start(flowName, params);

		} catch (Exception ex) {
			Dump.out.error("", ex);
			error = ex.getMessage();
		} finally {
			// Without a runner the log starts empty, and any error message is added as the last
			// line.
			List<String> outputs = null;
			if (runner != null) {
				outputs = runner.getLog();
			} else {
				outputs = new ArrayList<>();
			}
			if (error != null) {
				outputs.add(error);
			}
			// Outside the try, ivr is the session field again, so the elapsed time is measured
			// from the session start.
			long millis = System.currentTimeMillis() - ivr.timeStart;
			// runner stays null when the flow could not start; the result is then empty.
			service.msevman.postEvent(new VmIVRService.IvrLogEvent(5,
																 (MediaServerUserManager)ivr.um,
																 SipUtil.sipurlToUser(ivr.sipuri_other),
																 ivr.usernumber,
																 flowName,
																 ivr.timeStart,
																 millis,
																 runner != null ? runner.getFlowResult() : "",
																 keys[0],
																 keys[1],
																 keys[2],
																 outputs));
		}
		return -1;
	}

	@Override
	public String getTransferCommand() {
		return "transfercall-";
	}


}
