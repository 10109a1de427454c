package com.galvetix.pbx.fw.resource;

/**
 * MWI通知を受け取る可能性のあるユーザのリストを取得するためのIF
 */
public interface VmWatcher {
    
	/**
	 * MWI呼び出しがある可能性のあるユーザ（PBX@ドメイン）のリストを返す
	 */
	public String[] getVmWatcherUsers();
    
}
