package com.belsavik.platform.services;

/**
 * A service for logging errors.
 */
public interface ErrorReporter {

    /**
     * Report an unexpected event.
     */
    void report( String message);

    /**
     * Report an exception. Context is optional and can be null.
     * @param context The context in which the exception occured.
     * @param e The exception.
     */
    void reportException( String context, Exception e );
}
