/*
 * Checked exception that carries only a detail message, for message-sending failures.
 */
package com.training.service.exception;

public class SendMessageException extends Exception {

    public SendMessageException(String detailMessage) {
        super(detailMessage);
    }
}
