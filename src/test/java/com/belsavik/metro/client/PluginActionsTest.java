/*
 * Runs each plugin action the way the page does, through PageExample.call on a MetroClientActivity
 * launched fresh before every test. It checks the callback messages, the views, the started
 * intents and the log lines the actions leave. JavaScriptBridge actions go through bridge with
 * callback id "cb". The InAppBrowser, SplashScreen and analytics plugins are called directly, with
 * their callback status checked instead of a message. The last test drives the WebView client's
 * page-finished hook with no plugin involved.
 */
package com.belsavik.metro.client;

import static example.PageExample.call;
import static example.PageExample.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavik.app.visualvalidation.VisualValidator;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;

import example.AppTestRunner;
import example.PageExample;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** Each plugin action, run as the page runs it through what MetroClientActivity set up. */
@RunWith(AppTestRunner.class)
public class PluginActionsTest {
    /**
     * The twelve words that getTricolour's word must come from.
     */
    private static final List<String> WORDS = Arrays.asList(
            "apple,river,stone,cloud,tiger,maple,harbor,candle,meadow,violin,falcon,garden".split(","));

    private MetroClientActivity activity;

    @Before
    public void launch() {
        activity = PageExample.launch();
    }

    /**
     * Returns the callback message, or null when the callback line carries none.
     */
    private JSONObject bridge(String action, String args) throws Exception {
        return message(call("JavaScriptBridge", action, "cb", args));
    }

    /**
     * An error arrives as a message whose error object holds the text in msg.
     */
    private String errorOf(JSONObject answer) throws Exception {
        return answer.getJSONObject("error").getString("msg");
    }

    @Test
    public void writeEncryptedThenReadEncryptedGivesTheValueBack() throws Exception {
        // Writing answers only the key; reading gives the stored JSON back under value; an unknown
        // key answers the key alone, with no value.
        assertEquals("{\"key\":\"card\"}", bridge("writeEncrypted", "[{\"key\":\"card\",\"value\":{\"n\":42}}]").toString());
        JSONObject read = bridge("readEncrypted", "[{\"key\":\"card\"}]");
        assertEquals(42, read.getJSONObject("value").getInt("n"));
        assertEquals("{\"key\":\"other\"}", bridge("readEncrypted", "[{\"key\":\"other\"}]").toString());
    }

    @Test
    public void setAppIdThenGetAppId() throws Exception {
        // The app id goes in inside an object keyed "0", and getAppID returns that same structure
        // under value.
        assertEquals("{}", bridge("setAppID", "[{\"0\":{\"appId\":\"app-7\"}}]").toString());
        JSONObject got = bridge("getAppID", "[{}]");
        assertEquals("app-7", got.getJSONObject("value").getJSONObject("0").getString("appId"));
    }

    @Test
    public void appInfoCarriesTheBuildAndDevice() throws Exception {
        JSONObject info = bridge("appInfo", "[{}]");
        assertEquals("metro", info.getString("buildBrand"));
        assertEquals("1.0", info.getString("appVersion"));
        assertEquals("1.0", info.getString("wrapperVersion"));
        // sessionId stays the same across two calls within one launch.
        assertEquals(info.getString("sessionId"), bridge("appInfo", "[{}]").getString("sessionId"));
    }

    @Test
    public void backFromHomeFinishesTheActivity() throws Exception {
        // backFromHome finishes the activity before any callback line arrives, so call stops
        // waiting on isFinishing and answers null.
        assertNull(call("JavaScriptBridge", "backFromHome", "cb", "[{}]"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getTricolourComputesColoursAndWordFromTheTicket() throws Exception {
        // One 16-byte seed that applies from packed start 0.
        String ticket = "{\"id\":\"TICKET0001\",\"visval\":[{\"seed\":[1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16],\"starts\":0}]}";
        JSONObject data = bridge("getTricolour", "[{\"ticket\":" + ticket + "}]");
        JSONArray colours = data.getJSONArray("colors");
        JSONArray offsets = data.getJSONArray("timeOffsets");
        assertEquals(6, colours.length());
        assertEquals(6, offsets.length());
        for (int i = 0; i < 6; i++) {
            assertTrue(colours.getInt(i) != 0);
        }
        // The first offset is at or before now and the fourth after it.
        assertTrue(offsets.getInt(0) <= 0 && offsets.getInt(3) > 0);
        assertTrue(WORDS.contains(data.getString("word")));
        // colorExpiry is in milliseconds, above 0 and at most 1800000, that is 30 minutes.
        int expiry = data.getInt("colorExpiry");
        assertTrue(expiry > 0 && expiry <= 1800000);
        // The same ticket gives the same colours and word, while changing only the id to
        // TICKET0002 changes the colours.
        JSONObject again = bridge("getTricolour", "[{\"ticket\":" + ticket + "}]");
        assertEquals(colours.toString(), again.getJSONArray("colors").toString());
        assertEquals(data.getString("word"), again.getString("word"));
        JSONObject other = bridge("getTricolour", "[{\"ticket\":" + ticket.replace("TICKET0001", "TICKET0002") + "}]");
        assertFalse(data.getJSONArray("colors").toString().equals(other.getJSONArray("colors").toString()));

        // A validator that has already built data for 0 must give the same colours for 1 as a
        // fresh validator does.
        PropertyStore visval = ServiceLocator.storeProvider.getStore(ticket);
        VisualValidator reused = new VisualValidator(visval);
        reused.buildValidationData(0);
        assertEquals(Arrays.asList(new VisualValidator(visval).buildValidationData(1).getArray("colors")),
                Arrays.asList(reused.buildValidationData(1).getArray("colors")));
    }

    @Test
    public void getTricolourWithoutTicketOrVisvalAnswersItsError() throws Exception {
        // A missing ticket and a ticket without visval answer with the same error.
        assertEquals("V MalJ", errorOf(bridge("getTricolour", "[{}]")));
        assertEquals("V MalJ", errorOf(bridge("getTricolour", "[{\"ticket\":{\"id\":\"TICKET0001\"}}]")));
    }

    @Test
    public void getBarcodeEncodesTheTicketWithItsProperties() throws Exception {
        // The payload is 7,8,9,10 followed by 60 numbers from 65 to 90, the codes of A to Z.
        // Because 'A' plus an int is an int, i = 1 appends 72 and i = 4 appends 65 + 28 % 26 = 67.
        StringBuilder payload = new StringBuilder("[7,8,9,10");
        for (int i = 0; i < 60; i++) {
            payload.append(',').append('A' + (i * 7) % 26);
        }
        String args = "[{\"payload\":" + payload + "],\"properties\":[{\"id\":45,\"value\":3},{\"id\":46,\"value\":123456789}]}]";
        JSONArray encoded = bridge("getBarcode", args).getJSONArray("payload");
        // The four leading values come back unchanged, every later one lies in 'A' to 'Z', and the
        // result is longer than the 64 values sent.
        assertEquals("[7,8,9,10", encoded.toString().substring(0, 9));
        for (int i = 4; i < encoded.length(); i++) {
            assertTrue(encoded.getInt(i) >= 'A' && encoded.getInt(i) <= 'Z');
        }
        assertTrue(encoded.length() > 64);
        assertEquals("getBarcode JB NPEx", errorOf(bridge("getBarcode", "[{}]")));
    }

    @Test
    public void externalApplicationIsLaunchedOrItsMarketPageOpened() throws Exception {
        String open = "[{\"externalAppProtocol\":\"metroapp\",\"externalAppAction\":\"tickets\",\"externalAppMarketUrl\":\"market://details?id=metro\"}]";
        String installed = "[{\"schemalink\":\"metroapp\",\"action\":\"tickets\"}]";
        assertFalse(bridge("isExternalApplicationInstalled", installed).getBoolean("isInstalled"));
        assertTrue(bridge("openExternalApplication", open).getBoolean("isSuccessFull"));
        assertEquals(Uri.parse("market://details?id=metro"), shadowOf(activity).getNextStartedActivity().getData());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "metro.app";
        app.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("metroapp://tickets")), app);
        assertTrue(bridge("isExternalApplicationInstalled", installed).getBoolean("isInstalled"));
        assertTrue(bridge("openExternalApplication", open).getBoolean("isSuccessFull"));
        assertEquals(Uri.parse("metroapp://tickets"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void unknownActionsAndBadArgumentsAreAnsweredWithErrors() throws Exception {
        // appInfo with an empty args array answers an ERROR status instead of a message.
        assertEquals("fly JB ?", errorOf(bridge("fly", "[{}]")));
        assertTrue(call("JavaScriptBridge", "appInfo", "cb", "[]").contains("\"ERROR\""));
    }

    @Test
    public void inAppBrowserShowsTheUrlUnderItsBarAndTheBackKeyClosesIt() throws Exception {
        FrameLayout root = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Child count of the frame holding the page, taken as the baseline before the browser is
        // shown.
        int pages = root.getChildCount();
        String args = "[{\"url\":\"https://help.example/\",\"title\":\"Help\",\"primary\":\"#ffffff\",\"background\":\"#003366\",\"navButtons\":\"true\"}]";
        assertTrue(call("InAppBrowser", "showInAppBrowser", "cb", args).contains("\"OK\""));
        // Showing adds one LinearLayout: a bar with the title and a "Back" label, then a WebView
        // loaded with the url.
        assertEquals(pages + 1, root.getChildCount());
        LinearLayout browser = (LinearLayout) root.getChildAt(pages);
        LinearLayout bar = (LinearLayout) browser.getChildAt(0);
        assertEquals("Help", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("Back", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals("https://help.example/", shadowOf((android.webkit.WebView) browser.getChildAt(1)).getLastLoadedUrl());
        assertTrue(call("InAppBrowser", "hideInAppBrowser", "cb", "[]").contains("\"OK\""));
        // A string in place of the options object answers ERROR.
        assertTrue(call("InAppBrowser", "showInAppBrowser", "cb", "[\"x\"]").contains("\"ERROR\""));

        // The back key returns the frame to its baseline children without finishing the activity.
        activity.onBackPressed();
        assertEquals(pages, root.getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void splashScreenHides() throws Exception {
        FrameLayout root = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // At launch the frame holds two children; hide leaves one, and show answers ERROR.
        assertEquals(2, root.getChildCount());
        assertTrue(call("SplashScreen", "hide", "cb", "[]").contains("\"OK\""));
        assertEquals(1, root.getChildCount());
        assertTrue(call("SplashScreen", "show", "cb", "[]").contains("\"ERROR\""));
    }

    @Test
    public void analyticsCallsReachTheTracker() throws Exception {
        assertTrue(call("GoogleAnalyticsTrackerService", "start", "cb", "[\"UA-1\"]").contains("\"OK\""));
        call("GoogleAnalyticsTrackerService", "trackPageView", "cb", "[\"/home\"]");
        call("GoogleAnalyticsTrackerService", "trackEvent", "cb", "[\"ticket\",\"buy\",\"single\",2]");
        call("GoogleAnalyticsTrackerService", "setCustomVariable", "cb", "[1,\"zone\",\"A\",3]");
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            logged.append(item.msg).append('\n');
        }
        // Each call is logged under the AnalyticsTracker tag in order, in the form shown.
        assertEquals("start UA-1\npageView /home\nevent ticket buy single 2\ncustomVariable 1 zone A 3\n", logged.toString());
        // A non-numeric event value answers JSON_EXCEPTION, and dispatch, which the plugin lacks,
        // answers INVALID_ACTION.
        assertTrue(call("GoogleAnalyticsTrackerService", "trackEvent", "cb", "[\"ticket\",\"buy\",\"single\",\"two\"]")
                .contains("\"JSON_EXCEPTION\""));
        assertTrue(call("GoogleAnalyticsTrackerService", "dispatch", "cb", "[]").contains("\"INVALID_ACTION\""));
    }

    @Test
    public void firstFinishedPageDeletesPrivateScriptsOnlyOnce() throws Exception {
        File dir = new File(activity.getFilesDir(), "www");
        dir.mkdirs();
        File script = new File(dir, "app.min.js");
        File data = new File(activity.getFilesDir(), "tickets.json");
        script.createNewFile();
        data.createNewFile();
        // The first finished page deletes the script under www but keeps tickets.json at the files
        // root.
        shadowOf(PageExample.page).getWebViewClient().onPageFinished(PageExample.page, "file:///android_asset/www/index.html");
        assertFalse(script.exists());
        assertTrue(data.exists());

        script.createNewFile();
        // The script is recreated, and a second finished page leaves it in place, so the deletion
        // runs only once in an activity.
        shadowOf(PageExample.page).getWebViewClient().onPageFinished(PageExample.page, "file:///android_asset/www/index.html");
        assertTrue(script.exists());
    }
}
