/*
 * An unchecked exception that carries only a message.
 */
package com.talderix.sharedpref;

public final class SharedPrefException extends RuntimeException {
    public SharedPrefException(String str) {
        super(str);
    }
}
