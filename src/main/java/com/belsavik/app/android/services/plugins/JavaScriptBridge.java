package com.belsavik.app.android.services.plugins;

import android.app.Activity;
import android.util.Log;

import com.belsavik.app.android.services.JsonDocument;
import com.belsavik.app.core.services.ResponseCallback;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

import org.apache.cordova.a.e;
import org.apache.cordova.a.j;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Cordova plugin that passes JavaScript calls on to the native services.
 */
public class JavaScriptBridge extends e implements ResponseCallback {

	@Override
	public org.apache.cordova.a.i a(
			String action,
			JSONArray args,
			String callbackId) {
		Log.d("JavaScriptBridge", "Performing call " + action);

		// Extract the first argument as a JSON document.
		JsonDocument params = null;
		try {
			// A missing or non-object first argument is answered with ERROR at once, and no call
			// is queued.
			params = new JsonDocument(args.getJSONObject(0));
		} catch (JSONException e) {
			return new org.apache.cordova.a.i(j.ERROR);
		}

		// Using the main activity thread, perform the call and respond.
		final Activity activity = this.s.b();
		final BridgeCall call = new BridgeCall(this, action, params, callbackId);
		// The call runs later on the UI thread. Its answer arrives through onResult with the same
		// callbackId.
		activity.runOnUiThread(call);

		// Respond with no result for now and keep the callback for the later response
		org.apache.cordova.a.i result = new org.apache.cordova.a.i(j.NO_RESULT);
		result.a(true);
		return result;
	}

	@Override
	public void onResult(PropertyStore response, final String callbackId) {
		// The response is handed to systemServices rather than delivered here. It must be a
		// JsonDocument, because ResponseDelivery casts it.
		ServiceLocator.systemServices.post(new ResponseDelivery(this, response, callbackId));
	}
}
