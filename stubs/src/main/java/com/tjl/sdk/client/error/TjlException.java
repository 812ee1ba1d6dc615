package com.tjl.sdk.client.error;

/**
 * Stand-in for the tjl account app's client error (that app and its SDK cannot be had): raised when
 * the account app cannot serve a request.
 */
public class TjlException extends Exception {

    public TjlException(String message) {
        super(message);
    }
}
