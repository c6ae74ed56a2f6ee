/*
 * Exception for the proxy cache; every constructor appends the library version suffix to its
 * message, and the cause-only constructor uses a fixed text.
 */
package com.fentalix.adsdk.mediaplayer.cache;

public class ProxyCacheException extends Exception {

    private static final String LIBRARY_VERSION = ". Version: 1.0.0";

    public ProxyCacheException(String message) {
        super(message + LIBRARY_VERSION);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + LIBRARY_VERSION, cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error" + LIBRARY_VERSION, cause);
    }

}
