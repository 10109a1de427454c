/*
 * Makes the sipadmin alert plugin available in this package without changing it.
 */
package com.galvetix.pbxadmin.management.plugin;

public class alert extends com.galvetix.sipadmin.management.plugin.alert {
}
