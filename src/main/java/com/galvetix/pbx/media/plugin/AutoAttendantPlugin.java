/*
 * Empty interface; implementers only take on its type.
 */
package com.galvetix.pbx.media.plugin;

public interface AutoAttendantPlugin {

}
