package com.belsavik.app.events;

/*
 * An event identified by a key, together with its listener.
 */
public final class NamedEvent implements Event {
    private String key;
    private Listener handler;

    public NamedEvent(String key, Listener handler) {
        // Both key and handler are required; a null in either throws IllegalArgumentException
        // before any field is set.
        if (key == null || handler == null) {
            throw new IllegalArgumentException();
        }

        this.key = key;
        this.handler = handler;
    }
}
