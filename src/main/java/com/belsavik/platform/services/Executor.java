/*
 * Accepts Runnables through post; when and where they run is left to implementations.
 */
package com.belsavik.platform.services;

public interface Executor {

	void post(Runnable runnable);
}
