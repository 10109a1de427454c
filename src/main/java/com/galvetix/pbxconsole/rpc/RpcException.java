/*
 * Carries an RPC failure message and whether it came from the remote side; getMessage appends that
 * flag, e.g. Timeout; Remote=false;.
 */
package com.galvetix.pbxconsole.rpc;

/**
 * Rpc methodに使用されるException
 */
public class RpcException extends Exception {
	public static final long serialVersionUID = 1238718324091873049L;

	public RpcException(boolean remote, String mes){
		super(mes);
		this.remote = remote;
	}

	/**
	 * リモート側でエラーが発生した場合に true となる。
	 */
	public boolean isRemoteError(){ return remote; }

	public String getMessage(){
		return super.getMessage()+"; Remote="+remote+";";
	}

	protected final boolean remote;

}
