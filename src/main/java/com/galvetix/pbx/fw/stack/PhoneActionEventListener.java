/*
 * Callback that receives one PhoneAction and the SubscribeHandler that delivered it.
 */
package com.galvetix.pbx.fw.stack;

import com.galvetix.net.sip.ua.PhoneAction;

public interface PhoneActionEventListener {
	public void eventPhoneAction(PhoneAction pa, SubscribeHandler subsHandler);
}
