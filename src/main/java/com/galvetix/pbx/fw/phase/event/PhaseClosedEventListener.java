/*
 * A callback contract for learning that a phase in a room has closed.
 */
package com.galvetix.pbx.fw.phase.event;

import com.galvetix.pbx.fw.Phase;
import com.galvetix.pbx.fw.Room;

public interface PhaseClosedEventListener {
    public void eventPhaseClosed(Room rm, Phase ph);
}
