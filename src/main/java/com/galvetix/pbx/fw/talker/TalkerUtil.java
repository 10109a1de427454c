/*
 * Helpers that answer inbound ringing talkers, either those in a room joined to an owner or those
 * in a given list; each picked talker gets startSession, then answer with its own no-answer
 * timeout.
 */
package com.galvetix.pbx.fw.talker;

import com.galvetix.pbx.fw.Room;
import com.galvetix.pbx.fw.phase.CallingPhase;

import java.util.List;

public class TalkerUtil
{
    /**
     * answer all ringing inbound talkers joined to the owner
     */
    public static void answerAll(Room r, Talker owner, CallingPhase cphase)
    {
        // An owner that is not a user answers nothing.
        if (!owner.isUser())
            return;

        Talker tk;
        final Object[] refer;
        int size;
        // Only the array reference and its size are read under the lock; the loop then runs
        // unlocked over that snapshot.
        synchronized (r.talkers)
        {
            refer = r.talkers.getRefer();
            size = r.talkers.referSize();
        }

        for (int i = 0; i < size; i++)
        {
            tk = (Talker) refer[i];
            if (tk == null) continue;
            if (tk == owner) continue;
            if (!owner.isJoinedTalker(tk)) continue;
            if (tk.phone == null) continue;
            // status 4: ringing
            if (!tk.phone.isOutbound() &&
                    tk.phone.getStatus() == 4)
            {
                tk.startSession();

                tk.answer(tk.getNoAnswerTimeout(), cphase);
            }
            else
            {
                Dump.out.debug("debug: phone status :" + tk.phone.getStatus());
            }
        }
    }

    public static void answerAll(List lt, CallingPhase cphase)
    {
        if (lt == null) return;

        Talker h;
        // Walks from the last entry to the first; entries and their phones are used without null
        // checks.
        for (int i = lt.size() - 1; 0 <= i; i--) // goto last entry
        {
            h = (Talker) lt.get(i);
            if (!h.phone.isOutbound() &&
                h.phone.getStatus() == 4)
            {

                h.startSession();

                h.answer(h.getNoAnswerTimeout(), cphase);
            }
            else
            {
                Dump.out.debug("debug: phone status :" + h.phone.getStatus());
            }
        }
    }
}
