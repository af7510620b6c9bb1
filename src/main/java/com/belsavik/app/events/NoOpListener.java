package com.belsavik.app.events;

/*
 * A do-nothing event listener.
 */
public final class NoOpListener implements Listener {
}
