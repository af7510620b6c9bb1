/*
 * Checked exception for database failures, optionally wrapping the underlying cause.
 */
package com.belsavik.db.schema;

public final class DatabaseException extends Exception {
    public DatabaseException(String s) {
        super(s);
    }

    public DatabaseException(String s, Exception e) {
        super(s, e);
    }
}
