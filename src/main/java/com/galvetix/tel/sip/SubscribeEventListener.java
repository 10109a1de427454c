/*
 * Callbacks for subscription events on a HandlerPlugin, each given a Content: a required
 * subscription answered with a boolean, a refresh with an expiry, and an unsubscribe with a code.
 */
package com.galvetix.tel.sip;

import com.galvetix.net.content.Content;
import com.galvetix.net.sip.ua.handler.HandlerPlugin;

public interface SubscribeEventListener {
	public boolean eventSubscribeRequired(HandlerPlugin handler, int expire, String ereason, String euser, String ename, Content addContent);
	public void eventSubscribeRefresh(HandlerPlugin handler, int expire, Content addContent);
	public void eventUnsubscribe(HandlerPlugin handler, int ecode, Content addContent);
}
