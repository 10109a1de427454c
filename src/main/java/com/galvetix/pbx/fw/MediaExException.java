/*
 * Checked exception with the four standard constructors, each passing message and cause to
 * Exception.
 */
package com.galvetix.pbx.fw;

public class MediaExException extends Exception {

    public MediaExException() {
    }

    public MediaExException(String message) {
        super(message);
    }

    public MediaExException(Throwable cause) {
        super(cause);
    }

    public MediaExException(String message, Throwable cause) {
        super(message, cause);
    }

}
