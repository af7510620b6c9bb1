package com.belsavik.app.events;

/*
 * Marker interface for event listeners.
 */
public interface Listener {
}
