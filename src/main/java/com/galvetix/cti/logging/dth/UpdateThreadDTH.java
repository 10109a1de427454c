/*
 * A type-4 update thread that fills in the SOAP names, field keys and time format it needs at
 * construction. The first construction in the JVM applies these defaults.
 */
package com.galvetix.cti.logging.dth;

import com.galvetix.cti.logging.LoggingPlugin;
import com.galvetix.cti.logging.type4.UpdateThreadType4;
import com.galvetix.net.soap.SoapResult;

public class UpdateThreadDTH extends UpdateThreadType4 {

	public UpdateThreadDTH(LoggingPlugin logp) {
		super(logp);

		initStatic();
	}

	/**
	 * Set once the defaults have run; it is public and static, so resetting it lets a later
	 * construction apply the defaults again.
	 */
	public static boolean bInit = false;

	public static void initStatic() {
		// Only the flag check and set are locked, so one caller proceeds to the assignments and
		// later callers return at once.
		synchronized (UpdateThreadDTH.class) {
			if (bInit) {
				return;
			}
			bInit = true;
		}

		// Each of these is assigned only while still null, so a value set earlier, for example
		// from configuration, is kept.
		if (NAMESPACE == null) {
			NAMESPACE = "http://tempuri.org/";
		}

		if (SOAPACTION == null) {
			SOAPACTION = "\"http://tempuri.org/SubmitCallRecord\"";
		}

		if (METHOD == null) {
			METHOD = "SubmitCallRecord";
		}

		if (KEY_PARAM_ROOT == null) {
			KEY_PARAM_ROOT = "oCallRecord";
		}
		if (KEY_TENANT == null) {
			KEY_TENANT = "CustomerID";
		}
		if (KEY_PBX_REALNUMBER == null) {
			KEY_PBX_REALNUMBER = "OriginatingNumber";
		}
		if (KEY_REALNUMBER == null) {
			KEY_REALNUMBER = "DestinationNumber";
		}
		if (KEY_TIME_START_TALKING == null) {
			KEY_TIME_START_TALKING = "StartTime";
		}
		if (TIME_FORMAT == null) {
			TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
		}
		if (KEY_DURATION == null) {
			KEY_DURATION = "Duration";
		}
		if (KEY_ID == null) {
			KEY_ID = "UniqueID";
		}
		if (KEY_ROUTE == null) {
			KEY_ROUTE = "Channel";
		}
		if (KEY_CALLTYPE == null) {
			KEY_CALLTYPE = "CallType";
		}
		if (KEY_PINCODE == null) {
			KEY_PINCODE = "AccountCode";
		}

		 // Unlike the keys above, every call-type value is overwritten without a null check and
		 // all are set to the same label.
		 VAL_CALLTYPE_NONE            = "Interstate";
	     VAL_CALLTYPE_IN              = "Interstate";
	     VAL_CALLTYPE_OUT             = "Interstate";
	     VAL_CALLTYPE_TRANSFER        = "Interstate";
	     VAL_CALLTYPE_CALLPICKUP      = "Interstate";
	     VAL_CALLTYPE_PARKPICKUP      = "Interstate";
	     VAL_CALLTYPE_HOLDPICKUP      = "Interstate";
	     VAL_CALLTYPE_JOINCONFERENCE  = "Interstate";
	     VAL_CALLTYPE_SUPERVISE       = "Interstate";
	     VAL_CALLTYPE_RETRIEVE       = "Interstate";

		// Also set unconditionally on the first construction.
		ADD_M = false;
	}

	@Override
	protected String checkResult(SoapResult result) {

		return null;
	}

}
