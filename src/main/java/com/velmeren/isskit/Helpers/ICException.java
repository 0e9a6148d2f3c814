/*
 * A checked exception that carries only a message.
 */
package com.velmeren.isskit.Helpers;

public class ICException extends Exception {
    public ICException(String message) {
        super(message);
    }
}
