/*
 * Exposes the vm package's CallForwardingAddRemoveListener here, adding no members.
 */
package com.galvetix.pbx.media.plugin;

public interface CallForwardingAddRemoveListener extends com.galvetix.pbx.vm.CallForwardingAddRemoveListener {
	
}
