/*
 * Extends the framework subscribe handler with a public content type, which stays -1 unless the
 * int constructor sets it.
 */
package com.galvetix.pbxconsole.control.handler;

/**
 * フレームワークで用意されている同名クラスの派生クラス。<BR>
 * リソースの種類をあらわす contentType（{@link SubscriptionTypes} の値、未指定時は -1）を保持する。
 */
public class SubscribeHandler extends com.galvetix.pbx.fw.stack.SubscribeHandler {
	public SubscribeHandler() {
		super();
	}
	public SubscribeHandler(int contentType) {
		super();
		this.contentType = contentType;
	}

	public int contentType = -1;
}
