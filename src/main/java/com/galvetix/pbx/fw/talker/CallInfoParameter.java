/*
 * Single-method contract that supplies a parameter string for call information.
 */
package com.galvetix.pbx.fw.talker;

public interface CallInfoParameter
{
	public String getParam();
}
