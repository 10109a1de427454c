/* Stand-in for the maker's com.galvetix.admintool library (not served by any registry): the look
 * of the admin pages for some tenants: tenant name patterns (wildcards) and the logo to show. */
package com.galvetix.admintool.skin;

import java.io.Serializable;

public class SkinInfo implements Serializable {
    public String[] tenant_match = new String[0];
    public String logo_path = "";
}
