/*
 * Routes plugin calls by action name to a tracker stored in a field. Each of the four known
 * actions reads its arguments by position from the JSON array, passes them to the tracker, and
 * returns a result with status OK. If an argument is missing or has the wrong type, the result is
 * JSON_EXCEPTION instead, and any other action gives INVALID_ACTION.
 */
package com.belsavik.app.android.services.plugins;

import com.google.android.apps.analytics.i;

import org.apache.cordova.a.e;
import org.json.JSONArray;
import org.json.JSONException;

public class GoogleAnalyticsTrackerService extends e {
	
    /**
     * Assigned once in the constructor from i.a() and shared by every action in this instance.
     */
    private i tracker;

    public GoogleAnalyticsTrackerService() { 
        tracker = i.a();
    }

    @Override
    public org.apache.cordova.a.i a(String action, JSONArray args, String callbackId) 
    {
    		
    	   org.apache.cordova.a.i result = null;
    	 
    	   if (action.equals("start")) {
			   try {
				   String accountId = args.getString(0);
				   tracker.a(accountId, this.s.b());
				   result = new org.apache.cordova.a.i(org.apache.cordova.a.j.OK);
			   }
			   catch (JSONException e) {
				   result = new org.apache.cordova.a.i(org.apache.cordova.a.j.JSON_EXCEPTION); 
			   }
		   }
		   else if (action.equals("trackPageView")) {
			   try {
				   String url = args.getString(0);
				   tracker.a(url);
				   result = new org.apache.cordova.a.i(org.apache.cordova.a.j.OK);
			   }
			   catch (JSONException e) {
				   result = new org.apache.cordova.a.i(org.apache.cordova.a.j.JSON_EXCEPTION); 
			   }  
		   }
		   else if (action.equals("trackEvent")) {
			   try {
				   String category = args.getString(0);
				   String eventAction = args.getString(1);
				   String label = args.getString(2);
				   // getInt throws JSONException when index 3 is absent or not numeric, so a call
				   // with only three arguments returns JSON_EXCEPTION and the tracker is never
				   // called.
				   int value = args.getInt(3);
				   tracker.a(category, eventAction, label, value);
				   result = new org.apache.cordova.a.i(org.apache.cordova.a.j.OK);
			   }
		   	   catch (JSONException e) {
		   		   result = new org.apache.cordova.a.i(org.apache.cordova.a.j.JSON_EXCEPTION); 
		   	   } 
		   }
		   else if (action.equals("setCustomVariable")) {
			   try {
				   int index = args.getInt(0);
				   String name = args.getString(1);
				   String value = args.getString(2);
				   int scope = args.getInt(3);
				   // All four arguments are read before this call, so a bad value at any index
				   // stops the action before the tracker receives partial input.
				   tracker.a(index, name, value, scope);
				   result = new org.apache.cordova.a.i(org.apache.cordova.a.j.OK);		   
			   }
			   catch (JSONException e) {
				   result = new org.apache.cordova.a.i(org.apache.cordova.a.j.JSON_EXCEPTION); 
			   }  
		   }
		   else {
			   // Matching uses equals, so it is exact and case-sensitive: "trackpageview" ends up
			   // here.
			   result = new org.apache.cordova.a.i(org.apache.cordova.a.j.INVALID_ACTION);
		   }
    	   return result; 
    }

}
