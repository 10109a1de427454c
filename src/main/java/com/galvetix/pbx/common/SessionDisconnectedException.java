/*
 * Checked exception whose four constructors pass the message and/or cause straight to Exception.
 */
package com.galvetix.pbx.common;

public class SessionDisconnectedException extends Exception {

    public SessionDisconnectedException() {
        super();
    }

    public SessionDisconnectedException(String message, Throwable cause) {
        super(message, cause);
    }

    public SessionDisconnectedException(String message) {
        super(message);
    }

    public SessionDisconnectedException(Throwable cause) {
        super(cause);
    }
}
