/*
 * Keeps the latest voicemail counts for each extension in a HashMap of VmailInfo records. update
 * stores a new-message count, and every reader returns 0 for an extension that was never updated.
 */
package com.galvetix.pbxconsole.control;

import java.util.HashMap;

public class VmailTable
{
    // class VmailInfo
    private class VmailInfo
    {
        String extension;
        int newmsg = 0;
        int oldmsg = 0;
        int newurgent = 0;
        int oldurgent = 0;
    }

    private HashMap vmailBoard = new HashMap ();

    /**
     * Each call replaces the whole record, so oldmsg, newurgent and oldurgent return to 0 for that
     * extension.
     */
    public void update (String extension, int newmsg )
    {
        VmailInfo vi = new VmailInfo ();
        vi.extension = extension;
        vi.newmsg = newmsg;

        vmailBoard.put (extension, vi);
    }

    public int messageCount (String extension)
    {
        VmailInfo vi = (VmailInfo) vmailBoard.get (extension);
        if (vi == null)
            return 0;
        return vi.newmsg;
    }

    public int oldMessageCount (String extension)
    {
        VmailInfo vi = (VmailInfo) vmailBoard.get (extension);
        if (vi == null)
            return 0;
        return vi.oldmsg;
    }

    public int urgentCount (String extension)
    {
        VmailInfo vi = (VmailInfo) vmailBoard.get (extension);
        if (vi == null)
            return 0;
        return vi.newurgent;
    }

    public int oldUrgentCount (String extension)
    {
        VmailInfo vi = (VmailInfo) vmailBoard.get (extension);
        if (vi == null)
            return 0;
        return vi.oldurgent;
    }

}
