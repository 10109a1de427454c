package com.galvetix.pbxconsole.control.handler;

/**
 *　OperatorBeanが使うリソースは以下の4種類がある。
 * <PRE>
 * - status リソース
 * - vmail リソース
 * - register リソース
 * - controller リソース
 * </PRE>
 */
public interface SubscriptionTypes {
	/** 各リソースの種類をあらわす整数型の定数。 */
	public static final int CONTENT_TYPE_STATUS =10;
	/**
	 * Values are spaced by ten and must stay distinct, since a handler's contentType is compared
	 * against them.
	 */
	public static final int CONTENT_TYPE_REGISTER = 20;
	public static final int CONTENT_TYPE_VMAIL = 30;
	public static final int CONTENT_TYPE_CONTROLLER = 40;
}
