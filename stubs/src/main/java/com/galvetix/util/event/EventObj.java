/* Stand-in for the maker's com.galvetix.util.event library (not served by any registry): an event
 * with an int type code and a payload object, queued on an EventRunner or SimpleEventThread. */
package com.galvetix.util.event;

public class EventObj {

	public int type;

	public Object obj;

	public EventObj(int type, Object obj) {
		this.type = type;
		this.obj = obj;
	}

	public String toString() {
		return getClass().getName() + "[type=" + type + ";obj=" + obj + "]";
	}
}
