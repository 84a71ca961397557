package com.facebook;

/**
 * Stand-in for Facebook's SDK error.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
