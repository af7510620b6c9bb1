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

	public Object dispatch(int code, Callback callback, Object request) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public Object handle(RetryableRequest request) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public String getName() {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public void setInput(InputStream inputStream) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public void setOutput(OutputStream outputStream) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public void attach(Object payment) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public void post2(Runnable runnable) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public InputStream openInput(String uri) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public String getVersion() {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public void detach(Object payment) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public InputStream openResource(String uri) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public String getLocale() {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public String getDeviceId() {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public boolean hasFeature(String name) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");

	}

	public String getUserAgent() {
		throw new RuntimeException("SimpleSystemServices Method not implemented");
	}

	public boolean isEnabled(String id) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");
	}

	public boolean isSupported(String id) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");
	}

	public boolean isAllowed(String id) {
		throw new RuntimeException("SimpleSystemServices Method not implemented");
	}
}
