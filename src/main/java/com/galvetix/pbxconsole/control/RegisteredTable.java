/*
 * Keeps one entry per extension in a raw HashMap, and a later update for the same extension
 * replaces the earlier entry; expires is not stored.
 */
package com.galvetix.pbxconsole.control;

import java.util.HashMap;

public class RegisteredTable {

    private class RegisteredInfo {
        String extension;
    }

    private HashMap registeredBoard = new HashMap();

    public RegisteredTable() {
    }

    public void update(String extension, int expires) {
        RegisteredInfo rInfo = new RegisteredInfo();
        rInfo.extension = extension;
        registeredBoard.put(extension, rInfo);
    }
}
