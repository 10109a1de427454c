/* Stand-in for the maker's com.galvetix.web library (not served by any registry): the state of one
 * browser window inside an HTTP session (window name from the "_wn" parameter): its scopes (login
 * state), session values, stored parameters (setParam), those carried over a go, and its double-post token. */
package com.galvetix.web;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

public class WindowSession implements Serializable {
    String name;
    final HashSet scopes = new HashSet();
    final HashMap values = new HashMap();
    final HashMap params = new HashMap();
    /** the parameters of the request that went (Bean.go) to the window's next request */
    final HashMap carried = new HashMap();
    String syncToken;

    WindowSession(String name) {
        this.name = name;
    }
}
