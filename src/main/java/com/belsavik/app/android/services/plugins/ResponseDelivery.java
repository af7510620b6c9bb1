package com.belsavik.app.android.services.plugins;

import com.belsavik.app.android.services.JsonDocument;
import com.belsavik.platform.services.PropertyStore;

/*
 * Strictly a helper class. Acts as a runnable that delivers a JavaScript
 * response through the bridge.
 */
final class ResponseDelivery implements Runnable {

	final JavaScriptBridge bridge;

	final PropertyStore result;

	final String callbackId;

	ResponseDelivery(
			final JavaScriptBridge bridge,
			final PropertyStore result,
			final String callbackId) {

		this.bridge = bridge;
		this.result = result;
		this.callbackId = callbackId;
	}

	@Override
	public final void run() {
		// The result must be a JsonDocument. Any other PropertyStore throws ClassCastException
		// here.
		bridge.a(((JsonDocument) result).getJson(), callbackId);
	}
}
