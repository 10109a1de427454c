package com.galvetix.pbx.fw;

import com.galvetix.thread.MessageableListener;

/**
 * bTransferring is only cleared here through release. Subclasses are expected to set it when a
 * transfer starts.
 */
public abstract class TransferEx implements MessageableListener{
	
	protected boolean bTransferring = false;
	
	public boolean isTransferring( ){
		return bTransferring;
	}
	
	/**
	 * start transfer 
	 */
	public abstract void doTranChat() throws Exception;
	
	/***
	 * stop transfer
	 * @param bCancel - if true, cancel tranfering and return to talking state.
	 *                - else, complete transfer.
	 * @param bSave  - if true, release transfer and save current talker.  
	 *               - else, release chat 
	 */
	public abstract boolean doTranStop(boolean bCancel , boolean bSave);
	
	/**
	 * With no arguments, this completes the transfer and releases the chat. It is the same as
	 * doTranStop(false, false).
	 */
	public boolean doTranStop(){
		return doTranStop(false, false);
	}

	/**
	 * release transfer. 
	 **/
	public void release(){
		bTransferring = false;
	}


}
