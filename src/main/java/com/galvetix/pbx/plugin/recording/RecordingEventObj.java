/*
 * Event for a recording, always of type EVENTTYPE_RECORDED, whose payload is the HashMap passed
 * in.
 */
package com.galvetix.pbx.plugin.recording;

import com.galvetix.util.event.EventObj;

import java.util.HashMap;

public class RecordingEventObj extends EventObj
{
	public RecordingEventObj(HashMap info)
	{
		super(EVENTTYPE_RECORDED, info);
	}

	public final static int EVENTTYPE_RECORDED = 1;

	public HashMap getParams()
	{
		// The cast relies on obj still holding the constructor's HashMap.
		return (HashMap)obj;
	}

	public String getEventString(int eventType)
	{
		// For example, type 5 gives "unknownevent(5)".
		switch (eventType)
		{
			case EVENTTYPE_RECORDED:
				return "EVENTTYPE_RECORDED:" + obj;

			default:
				return "unknownevent(" + eventType + ")";
		}
	}
}
