/*
 * Abstract audio exchanger that attaches and detaches invite handlers, reports activity and an id,
 * and can be closed; getInstance always returns a new AudioExchangerN.
 */
package com.galvetix.tel.sip.stack;

import com.galvetix.tel.sip.stack.jni.AudioExchangerN;

public abstract class AudioExchanger {

	public abstract boolean isActive();

	public abstract void addHandler(InviteHandlerBase inviteHandler);

	public abstract void removeHandler(InviteHandlerBase inviteHandler);

	public abstract void close();

	public abstract int getExId();

	public static AudioExchanger getInstance() { return new AudioExchangerN(); }
	
}
