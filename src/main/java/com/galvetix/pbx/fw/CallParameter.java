package com.galvetix.pbx.fw;

/**
 * Call Parameter
 */
public class CallParameter {
	/**
	 * This value is immutable, and toString returns it unchanged, so null stays null.
	 */
	protected final String param;

	/**
	 * Constructor
	 * @param param call parameter
	 */
	public CallParameter(String param) {
		this.param = param;
	}

	/**
	 * Get Parameter
	 * @return parameter
	 */
	public String getParam() {
		return param;
	}

	/*
	 * (Non Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return param;
	}
}
