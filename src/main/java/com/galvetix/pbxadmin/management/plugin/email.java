/*
 * Makes the sipadmin email plugin available in this package without changing it.
 */
package com.galvetix.pbxadmin.management.plugin;

public class email extends com.galvetix.sipadmin.management.plugin.email {
}
