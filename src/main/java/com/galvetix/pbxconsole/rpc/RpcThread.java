/*
 * Runs one incoming RPC on an event thread: it splits the action into command and arguments, calls
 * the listener's eventRpc and sends back a reply whose attrib repeats the request's call id for
 * matching.
 */
package com.galvetix.pbxconsole.rpc;

import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbx.fw.stack.SubscribeHandler;
import com.galvetix.util.event.EventRunnerBase;

/**
 * 別スレッドの実行をするためのクラス。
 *
 */
public class RpcThread extends EventRunnerBase {
	protected final PhoneAction phoneAction;
	protected final SubscribeHandler handler;
	protected final Rpc listener;

	public RpcThread(PhoneAction pact, SubscribeHandler sh, Rpc listener) {
		phoneAction = pact;
		handler = sh;
		this.listener = listener;
	}

	public void processEvent() {
		//result
		PhoneAction result = new PhoneAction();
		result.attrib = phoneAction.attrib;
		// An unavailable handler gets an error reply and is shut down with toDie before any
		// command runs.
		if(!listener.isHandlerAvailable(handler)){
			Dump.out.error("RpcThread.processEvent() The handle is not available.");
			result.action = "HANDLER_NOT_AVAILABLE";
			result.type = Rpc.TYPE_RPC_ERROR;
			handler.putSendRequest(new SendRequestEvent(3, null,
					result));
			handler.toDie();
			return;
		}

		try {
			//command
			String cmd;
			String args;

			int spacePos = phoneAction.action.indexOf(' ');
			// Splits at the first space, so get a b gives command get and args a b; a leading
			// space or no space makes the whole string the command.
			if(spacePos>0){
				cmd = phoneAction.action.substring(0, spacePos);
				args = phoneAction.action.substring(spacePos+1);
			}else{
				cmd = phoneAction.action;
				args = "";
			}

			//invoke
			result.action = listener.eventRpc(cmd, args);
			result.type = Rpc.TYPE_RPC_RETURN;
		} catch (Exception e1) {
			Dump.out.error("", e1);
			result.action = e1.getMessage();
			if(result.action == null) result.action = "null";
			result.type = Rpc.TYPE_RPC_ERROR;
		}
		handler.putSendRequest(new SendRequestEvent(3, null, result));
	}
}
