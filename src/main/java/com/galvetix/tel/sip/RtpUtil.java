/*
 * Converts between milliseconds and byte counts at MS_BYTES bytes per millisecond, e.g. 20 ms
 * gives 160 bytes.
 */
package com.galvetix.tel.sip;

public class RtpUtil
{
	// bytes per millisecond
	public static int MS_BYTES = 8;

	public static final int timeToByteCount(int time)
	{
		return time * MS_BYTES;
	}

	public static final long byteCountToTime(long count)
	{
		return count / MS_BYTES;
	}
}
