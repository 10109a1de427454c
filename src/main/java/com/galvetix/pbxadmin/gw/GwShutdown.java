/*
 * Shutdown page whose exec returns true and does nothing else.
 */
package com.galvetix.pbxadmin.gw;

import java.io.IOException;

/**
 * for shutdown
 */
public class GwShutdown extends GwBase{
	protected boolean exec() throws IOException{
		return true;
	}
}
