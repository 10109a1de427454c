/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): a Logging
 * that writes nothing (for clients that keep no log). */
package com.galvetix.sipadmin.management;

import com.galvetix.common.Envrnmt;
import com.galvetix.common.LogLevel;
import com.galvetix.common.Logging;

public class DummyLogging extends Logging {
    public DummyLogging() {
    }

    public void init(String dir, String prefix, byte option, Envrnmt env) {
    }

    public void print(Object o) {
    }

    public void println(String s) {
    }

    public void print(Exception e, LogLevel lv, int bit) {
    }

    public void println(Object o, LogLevel lv, int bit) {
    }
}
