package com.facebook;

/** Stand-in for Facebook sign-in's error. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
