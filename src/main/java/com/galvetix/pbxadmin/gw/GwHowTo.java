/*
 * Gateway how-to page that reuses GwMain's behavior unchanged, including its scope check.
 */
package com.galvetix.pbxadmin.gw;

public class GwHowTo extends GwMain {
}
