/*
 * Runs one incoming RPC on the event thread: it calls eventRpc and sends the result back under the
 * same id, or sends an error reply carrying the exception's message.
 */
package com.galvetix.pbxconsole.socket;

import com.galvetix.util.event.EventRunnerBase;

public class SocketRpcThread extends EventRunnerBase{
	
	protected final String func;
	protected final String id;
	protected final String param;
	protected final SocketRpc rpc;
	
	public SocketRpcThread(String id, String func, String param, SocketRpc rpc){
		super();
		this.id = id;
		this.func = func;
		this.param = param;
		this.rpc = rpc;
	}

	
	public void processEvent(){

		try{
			String ret = rpc.eventRpc(func, param);
			rpc.sendReturn(id, ret);
		}catch(Exception ex){
			Dump.out.error("", ex);
			String estr = ex.getMessage();
			// Falls back to the class name when the message is null.
			if(estr==null)estr = ex.getClass().getName();
			try{
				rpc.sendReturnNG(id, estr);
			}catch(Exception ex2){
				Dump.out.error("", ex2);
			}
		}
	}
	
}
