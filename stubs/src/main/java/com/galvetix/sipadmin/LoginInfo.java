/* Stand-in for the maker's com.galvetix.sipadmin library (not served by any registry): who is
 * logged in to the admin window (user, and tenant in multi-tenant mode), kept as a session value
 * under SESSION_KEY. */
package com.galvetix.sipadmin;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    public static final String SESSION_KEY = "^^^LOGININFO";

    public final String user;
    public final String tenant;

    public LoginInfo(String user) {
        this(user, null);
    }

    public LoginInfo(String user, String tenant) {
        this.user = user;
        this.tenant = tenant;
    }
}
