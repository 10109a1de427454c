/* Stand-in for the maker's com.galvetix.web library (not served by any registry): a bean kept in
 * the HTTP session (one per bean name and session) whose scopes and values are the session's. */
package com.galvetix.web;

public class ScopeBean extends Bean {
}
