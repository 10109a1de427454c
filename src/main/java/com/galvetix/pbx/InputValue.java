/*
 * Character codes returned by the DTMF input helpers: a pressed key, no input, a disconnected
 * call, or a received fax.
 */
package com.galvetix.pbx;

public interface InputValue {
	//Command field value
	public static final char 
		INPUT_NONE = '-',
		DISCONNECTED = '!',
		FAX_RECEIVED = 'x',
		DTMF_0 = '0',
		DTMF_1 = '1',
		DTMF_2 = '2',
		DTMF_3 = '3',
		DTMF_4 = '4',
		DTMF_5 = '5',
		DTMF_6 = '6',
		DTMF_7 = '7',
		DTMF_8 = '8',
		DTMF_9 = '9',
		DTMF_POUND = '#',
		DTMF_STAR = '*'
		;
	
	/**
	 * Also covers keys A to D, which have no constant above.
	 */
	public static final String ALL_DTMF = "0123456789#*ABCD";
}
