/*
 * Handles plugin actions for an in-app browser. "showInAppBrowser" reads five string fields from
 * the first argument object and passes them to the host activity. "hideInAppBrowser" only logs,
 * and any other action also returns OK.
 */
package com.belsavik.app.android.services.plugins;

import android.util.Log;

import com.belsavik.app.android.services.JsonDocument;
import com.belsavik.metro.client.MetroClientActivity;

import org.apache.cordova.a.e;
import org.json.JSONArray;
import org.json.JSONException;

public class InAppBrowser extends e {

	@Override
	public org.apache.cordova.a.i a(String action, JSONArray args, String callbackId) {
		org.apache.cordova.a.i result = null;

		// The cast runs before the action is checked, so it happens for every action, even those
		// that do nothing with the activity.
		MetroClientActivity activity = (MetroClientActivity) this.s.b();

		if(action.equals("showInAppBrowser")){
			Log.d("InAppBrowserPlugin","InAppBrowserShow");
			JsonDocument requestDocument = null;
			try {
				requestDocument = new JsonDocument(args.getJSONObject(0));
			} catch (JSONException e) {
				// A missing or non-object first argument returns ERROR before showInAppBrowser is
				// reached.
				return new org.apache.cordova.a.i(org.apache.cordova.a.j.ERROR);
			}
			
			activity.showInAppBrowser(requestDocument.getString("url"), requestDocument.getString("title"), requestDocument.getString("primary"), requestDocument.getString("background"), requestDocument.getString("navButtons"));

			result = new org.apache.cordova.a.i(org.apache.cordova.a.j.OK);

		} else if (action.equals("hideInAppBrowser")) {

			Log.d("InAppBrowserPlugin","inAppBrowserHide");

			result = new org.apache.cordova.a.i(org.apache.cordova.a.j.OK);

		} else {
			result = new org.apache.cordova.a.i(org.apache.cordova.a.j.OK);
		}

		return result;
	}

}
