/* Stand-in for the maker's com.galvetix.thread library (not served by any registry): the marker
 * type of objects that the media senders and receivers accept as listeners. */
package com.galvetix.thread;

public interface MessageableListener {
}
