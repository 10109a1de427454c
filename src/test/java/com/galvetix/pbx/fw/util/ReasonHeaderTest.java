package com.galvetix.pbx.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The PIN a caller hands in a Reason header (read by CallingPhase before a call is put through). */
public class ReasonHeaderTest {

	@Test
	public void pinIsReadAfterAnyParameterWithoutQuotes() {
		// Parameters before pin are skipped, and the quotes around the value are dropped.
		assertEquals("2005", new ReasonHeader("SIP ;cause=200 ; pin=\"2005\"").getPinCode());
		// A pin can stand alone, with no protocol, and can hold #.
		assertEquals("12#", new ReasonHeader("pin=12#").getPinCode());
	}

	@Test
	public void noPinGivesNull() {
		assertNull(new ReasonHeader("SIP ;cause=200 ;text=\"Call completed elsewhere\"").getPinCode());
	}
}
