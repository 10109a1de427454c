/*
 * Subclass of SipCallInfo that adds no members of its own.
 */
package com.galvetix.pbx.common;

import com.galvetix.tel.sip.SipCallInfo;

public class PbxCallInfo extends SipCallInfo {
}
