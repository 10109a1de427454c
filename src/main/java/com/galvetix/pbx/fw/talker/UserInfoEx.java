/*
 * Per-user extra settings; noanswer takes the value NO_ANSWER_DEFAULT holds when each instance is
 * created.
 */
package com.galvetix.pbx.fw.talker;

public class UserInfoEx
{
	public static String NO_ANSWER_DEFAULT = null;
	public String noanswer = NO_ANSWER_DEFAULT;
	public String ringertime = null;
}
