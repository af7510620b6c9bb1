/*
 * Static holder for shared services; every field except crashReporter is public, assignable and
 * null until some code sets it.
 */
package com.belsavik.platform.services;

import com.belsavik.platform.crash.CrashReporter;

/**
 * Holds all core services.
 */
public class ServiceLocator {

	public static SystemServices systemServices;

	public static StoreProvider storeProvider;

	public static BufferProvider bufferProvider;

	public static Localizer buildInfo;

	public static Localizer translator;

	public static Cipher2 cipher;

	public static Executor executor;

	/**
	 * Fixed when the class loads; a working reporter is attached through
	 * CrashReporter.setReporter, which needs a cast because the field's type is ErrorReporter.
	 */
	public static final ErrorReporter crashReporter = new CrashReporter();
}
