/*
 * Accepts only the "hide" action, which asks the host activity to hide its splash screen and
 * returns OK. Any other action returns ERROR, and the arguments are never read.
 */
package com.belsavik.app.android.services.plugins;

import com.belsavik.metro.client.MetroClientActivity;

import org.apache.cordova.a.e;
import org.apache.cordova.a.j;
import org.json.JSONArray;

public class SplashScreen extends e {

	@Override
	public org.apache.cordova.a.i a(String action, JSONArray args, String callbackId) {
		org.apache.cordova.a.i result = null;

		if (action.equals("hide")) {
			MetroClientActivity activity = (MetroClientActivity) this.s.b();
			activity.hideSplashScreen();
			result = new org.apache.cordova.a.i(j.OK);
		} else {
			result = new org.apache.cordova.a.i(j.ERROR);
		}

		return result;
	}
}
