/*
 * Runs request/reply calls over phone actions in both directions. Incoming TYPE_RPC actions go to
 * the event thread manager as RpcThread runners, which call eventRpc and send the result back.
 * Outgoing calls go through invoke, which tags each action with a fresh id in attrib and parks a
 * ReturnWaitObject under that id in hmWait. It then blocks until eventReturn matches the reply by
 * attrib and notifies it, or until the timeout passes. hmWait is guarded by its own lock.
 */
package com.galvetix.pbxconsole.rpc;

import com.galvetix.net.sip.ua.PhoneAction;
import com.galvetix.pbx.fw.stack.PhoneActionEventListener;
import com.galvetix.pbx.fw.stack.SendRequestEvent;
import com.galvetix.pbx.fw.stack.SubscribeHandler;
import com.galvetix.util.DebugUtil;
import com.galvetix.util.Util;
import com.galvetix.util.event.EventThreadManager;

import java.util.HashMap;

public abstract class Rpc implements PhoneActionEventListener {
	/**
	 * リモートから送られてきた PhoneAction のフレーム表現
	 * アクション文字列は command<SPACE>args の形式だった文字列となる
	 */
	public static final int TYPE_RPC = 200;
	/**
	 * リモートから PhoneAction を受けとって、
	 * リモートのメソッドが何事もなく正常に終わって、値が返却されてきたときの
	 * フレーム表現。
	 */
	public static final int TYPE_RPC_RETURN = 201;
	/**
	 * リモートで例外が発生して、エラーのフレーム表現。
	 */
	public static final int TYPE_RPC_ERROR = 202;

	protected final EventThreadManager etm;
	/**
	 * Maps each call id string to the ReturnWaitObject of a call still awaiting its reply; entries
	 * are removed in invoke's finally block.
	 */
	protected HashMap hmWait = new HashMap();

	/**
	 * When non-empty, it is run through DebugUtil.runAndDumpError on each timed-out call.
	 */
	public static String COMMAND_TIMEOUT = "";

	public Rpc(EventThreadManager threadManager){
		etm = threadManager;
	}


	/**
	 * リモートからの返答を待つためのラッパークラス。
	 *
	 */
	static class ReturnWaitObject {
		public PhoneAction pact;		// request
		public boolean error = false;	//リモートでエラーが発生した場合は true
		public String retval;
	}

	/**
	 * この Rpc クラスが使用可能か？をたずねる。
	 * {@link #eventRpc(String, String)} はこのメソッドが true を返したときだけ呼ばれる。
	 * <BR> false を返した場合はエラーを返して、ハンドラを終了する。
	 *
	 */
	public abstract boolean isHandlerAvailable(SubscribeHandler subscribeHandler);

	//implement PhoneActionEventListener
	/**
	 * リモートクライアントから phoneaction が送られてきたときに呼び出される。
	 * <BR>
	 * TYPE_RPC の場合は {@link RpcThread} を別スレッドで実行して
	 * {@link #eventRpc(String, String)} を呼び出す。
	 * TYPE_RPC_RETURN, TYPE_RPC_ERROR の場合は待っている呼び出し元に返答を渡す。
	 *<BR>
	 */
	public void eventPhoneAction(PhoneAction pact, SubscribeHandler subscribeHandler) {
		switch (pact.type) {
		case TYPE_RPC:
			RpcThread eventThread = new RpcThread(pact, subscribeHandler, this);
			etm.postRunner(eventThread);
			break;
		case TYPE_RPC_RETURN:
		case TYPE_RPC_ERROR:
			eventReturn(pact);
			break;
		default:
			Dump.out.error("Unknown Phone Action Type:"+pact.type);
		}
	}

	protected void eventReturn(PhoneAction pact) {
		ReturnWaitObject obj;
		synchronized (hmWait){
			// A reply whose id is no longer in the map arrived after invoke gave up and removed
			// it, so it is only logged.
			obj = (ReturnWaitObject) hmWait.get(pact.attrib);
		}
		if (obj == null) {
			Dump.out.error("Returns but too late."+pact);
		}else{
			if(pact.type == TYPE_RPC_ERROR) obj.error = true;

			// retval is set and notify is issued under the object's lock, matching the
			// check-then-wait in invoke, so a reply that lands before the wait starts is not lost.
			synchronized (obj){
				obj.retval = pact.action;
				obj.notify();
			}
		}
	}

	/**
	 * リモートにメソッドの呼び出しをする。timeout が 0 以下の場合は返答を待たずに null を返す。
	 *
	 */
	public String invoke(SubscribeHandler handler, String command, String args, long timeout) throws RpcException{
		PhoneAction pact = new PhoneAction();
		pact.type = TYPE_RPC;
		pact.action = command+" "+args;
		//call id for return call
		pact.attrib = String.valueOf(Util.getId());

		if(timeout<=0){
			try {
				handler.putSendRequest(new SendRequestEvent(3, null, pact));
			} catch (Exception e) {
				Dump.out.error("", e);
			}
			return null;
		}

		ReturnWaitObject wait = new ReturnWaitObject();
		wait.pact = pact;
		try {
			synchronized (hmWait){
				// The entry is registered before sending, so a fast reply can find it.
				hmWait.put(pact.attrib, wait);
			}

			handler.putSendRequest(new SendRequestEvent(3, null, pact));

			synchronized (wait) {
				if(wait.retval==null) wait.wait(timeout);
			}

			// An error reply throws with remote=true and the remote message; no reply throws with
			// remote=false and Timeout.
			if(wait.error) throw new RpcException(true, wait.retval);
			final String ret = wait.retval;

			if(ret==null) {
				if(COMMAND_TIMEOUT!=null && COMMAND_TIMEOUT.length()>0){
					//コマンド実行がタイムアウト
					synchronized (COMMAND_TIMEOUT){
						DebugUtil.runAndDumpError(COMMAND_TIMEOUT, Dump.out);
					}
				}
				throw new RpcException(false, "Timeout");
			}

			return ret;
		} catch (InterruptedException e) {
			Dump.out.error("", e);
			throw new RpcException(false, e.getMessage());
		} finally {
			synchronized (hmWait){
				hmWait.remove(pact.attrib);
			}
		}
	}

	/**
	 * リモートからメソッドが呼び出されたときに、その結果の値を返す。
	 * <BR>
	 * 実行中に例外を得た場合は、その例外を throw してください。エラーとしてリモートに返される。
	 *
	 * @param command コマンド
	 * @param argument 引数
	 * @throws Exception 実行中のエラー
	 * @return リモートに返す値。
	 */
	public abstract String eventRpc(String command, String argument)
			throws Exception;
}
