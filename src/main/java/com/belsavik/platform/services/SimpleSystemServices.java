/*
 * Implements every SystemServices method by throwing a RuntimeException with one shared message,
 * so a subclass overrides only the services its platform provides and any call it leaves out fails
 * at once instead of returning null or false.
 */
package com.belsavik.platform.services;

import com.belsavik.net.request.RetryableRequest;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * System services whose methods all throw, for subclasses to override.
 */
public class SimpleSystemServices implements SystemServices {
	public OutputStream openOutput(String uri) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	/**
	 * The SystemServices contract asks an override to run callback after the given milliseconds
	 * and return a timer object that cancelTimer can later take.
	 */
	public Object startTimer(int milliseconds, Callback callback, Object request) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public Object sendRequest(RetryableRequest request) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public String getUniqueId() {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public void closeInput(InputStream inputStream) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public void closeOutput(OutputStream outputStream) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public void cancelRequest(Object request) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	/**
	 * Executor declares the same post signature, but this class implements only SystemServices, so
	 * an override here does not make it assignable to ServiceLocator.executor.
	 */
	public void post(Runnable runnable) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public InputStream openInput(String uri) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public String getVersion() {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public void cancelTimer(Object timer) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public InputStream openResource(String uri) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public String getDeviceModel() {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public String getPlatformName() {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public boolean recordExists(String name) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	/**
	 * getAppVersion and getVersion are separate methods; overriding one leaves the other still
	 * throwing.
	 */
	public String getAppVersion() {
		throw new RuntimeException("SimpleSystemServices Method not implemented");
	}

	public boolean resourceExists(String id) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");
	}

	public boolean deleteRecord(String id) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");
	}

	/**
	 * The resource and record methods take plain string ids and report their outcome as booleans,
	 * yet here each throws rather than answering false.
	 */
	public boolean deleteResource(String id) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");
	}
}
