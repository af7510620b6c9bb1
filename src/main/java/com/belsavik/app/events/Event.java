package com.belsavik.app.events;

/*
 * Marker interface for events.
 */
public interface Event {
}
