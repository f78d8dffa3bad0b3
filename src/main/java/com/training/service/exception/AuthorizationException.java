/*
 * Checked exception that carries only a detail message, for authorization failures.
 */
package com.training.service.exception;

public class AuthorizationException extends Exception {

    public AuthorizationException(String detailMessage) {
        super(detailMessage);
    }
}
