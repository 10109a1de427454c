/*
 * Queued request event that adds a payload, ctt, to EventObj's type and object.
 */
package com.galvetix.pbx.fw.stack;

import com.galvetix.util.event.EventObj;

public class SendRequestEvent extends EventObj {
	public Object ctt;
	public SendRequestEvent(int type , Object obj , Object ctt){
		super(type , obj );
		this.ctt =ctt;
	}
}
