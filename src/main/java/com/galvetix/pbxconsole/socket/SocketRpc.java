/*
 * Implements request/response RPC on top of a subclass's send. invoke tags each call with an id,
 * sends it, and blocks until a matching return or error arrives through notifyReturn or the
 * timeout passes. Incoming calls go through recvFunc onto the event thread manager, where
 * SocketRpcThread runs eventRpc and replies with sendReturn or sendReturnNG. Pending calls are
 * tracked in hmWait, keyed by id.
 */
package com.galvetix.pbxconsole.socket;

import com.galvetix.pbxconsole.rpc.RpcException;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventThreadManager;

import java.io.IOException;
import java.util.HashMap;

public abstract class SocketRpc {
	public static final int TYPE_RPC = 200;
	public static final int TYPE_RPC_RETURN = 201;
	public static final int TYPE_RPC_ERROR = 202;
		
	protected final EventThreadManager etm;
	/**
	 * Maps each call id to its ReturnWaitObject while invoke waits; guarded by the map's own
	 * monitor.
	 */
	protected HashMap hmWait = new HashMap();
	
	public SocketRpc(EventThreadManager etm){
		super();
		this.etm = etm;
	}
	
	public abstract void send(Object[] objs) throws IOException;
	
	/**
	 * The frame is "M id func arg" with single spaces; only arg passes through encodeString.
	 */
	public void sendCallFunc(String id, String func, String arg)  throws IOException{
		send(new Object[]{PALSocketConnection.ACT_RPC_SPACE, id, PALSocketConnection.SPACE, func,
				PALSocketConnection.SPACE, PALSocketConnection.encodeString(arg)});
	}

	public void sendReturn(String id, String ret) throws IOException {
		send(new Object[]{PALSocketConnection.ACT_RPC_RETURN_SPACE, id, PALSocketConnection.SPACE,
				PALSocketConnection.encodeString(ret)});
	}
	public void sendReturnNG(String id, String ret) throws IOException {
		send(new Object[]{PALSocketConnection.ACT_RPC_RETURN_NG_SPACE, id, PALSocketConnection.SPACE,
				PALSocketConnection.encodeString(ret)});
	}
	
	// runs the called function on the event thread
	public void recvFunc(String id, String func, String arg) {
		SocketRpcThread eth = new SocketRpcThread(id, func, arg, this);
		etm.postRunner(eth);
	}

	public void recvReturn(String id, String ret) {
		notifyReturn(id, ret, false);
	}
	
	public void recvError(String id, String ret) {
		notifyReturn(id, ret, true);
	}
	
	protected void notifyReturn(String id, String ret, boolean isError) {
		ReturnWaitObject rwo;
		synchronized(hmWait){
			rwo = (ReturnWaitObject)hmWait.get(id);
		}
		// No waiter means invoke already timed out and removed the id, or the id is unknown.
		if(rwo==null){
			Dump.out.error("Returns but too late." + id);
			return;
		}
		synchronized(rwo){
			rwo.error = isError;
			rwo.retval = ret;
			rwo.notify();
		}
	}

	public String invoke(String func, String arg, long tout) throws RpcException {
		String id = String.valueOf(Util.getId());
		ReturnWaitObject rwo = new ReturnWaitObject();
		try{
			synchronized(hmWait){
				// Registering before sending ensures a reply that arrives immediately still finds
				// its waiter.
				hmWait.put(id, rwo);
			}
			sendCallFunc(id, func, arg);
			
			synchronized(rwo){
				// Skipping the wait when retval is already set covers a reply that arrived before
				// this point, whose notify would otherwise be missed.
				if(rwo.retval==null)rwo.wait(tout);
			}
			
			// An error reply surfaces as RpcException(true, message); a value still missing after
			// the wait is reported as a timeout.
			if(rwo.error){
				throw new RpcException(true, rwo.retval);
			}

			String ret = rwo.retval;
			if(ret==null)throw new RpcException(false, "Timeout");

			return ret;
		}catch(IOException ex){
			Dump.out.error("", ex);
			throw new RpcException(false, ex.getMessage());
		}catch(InterruptedException ex){
			Dump.out.error("", ex);
			throw new RpcException(false, ex.getMessage());
		}finally{
			// Removing the id in all cases makes later replies for it log "too late" instead of
			// reaching a stale waiter.
			synchronized(hmWait){
				hmWait.remove(id);
			}
		}
	}

	
	/*
	 *  Section Interface : Rpc Operation
	 */
	public abstract String eventRpc(String funcName, String arg)  throws Exception;

	
	static class ReturnWaitObject {
		public boolean error = false;
		public String retval;
	}

}
