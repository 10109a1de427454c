/*
 * Callback set through which a subscription asks whether it may subscribe, and reports refreshes
 * and unsubscribes.
 */
package com.galvetix.pbx.fw.resource;

public interface SubscribeEvenInterface
{	
	boolean eventSubscribeRequired(SubscribeData data);
	
	void eventSubscribeRefresh(SubscribeData subscribeData);
	
	void eventUnsubscribe(SubscribeData subscribeData);

}
