/*
 * Wraps any cause so that callers catch one checked type, and reuses the cause's message as its
 * own.
 */
package de.lanvovik.format.json.model;

/**
 * Thrown when JSON text cannot be parsed or a value cannot be stored.
 */
public class ActionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ActionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
