/* Stand-in for the maker's com.galvetix.admintool library (not served by any registry): receiver
 * of "something changed" notices ("u-<what>" updated, "d-<what>" deleted, e.g. "u-t,acme"); the
 * one with the highest priority is used (UserManager.setMirrorUpdateNotifier). */
package com.galvetix.admintool.autosync;

public interface UpdateNotifier {
    int noifierPriority();

    void updatedNotify(String msg);
}
