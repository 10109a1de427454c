/*
 * Wraps a PIN string in a final field set at construction.
 */
package com.galvetix.pbx.fw.util;

public class PinCode {
	
	public final String pin;

	public PinCode(String pinCode) {
		this.pin = pinCode;
	}
	

}
