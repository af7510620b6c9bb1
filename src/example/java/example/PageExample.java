package example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import broker.BrokerStandIn;

import com.belsavik.app.checksum.Checksum;
import com.belsavik.app.core.services.AppServices;
import com.belsavik.metro.client.MetroClientActivity;
import com.belsavik.platform.services.PropertyStore;
import com.belsavik.platform.services.ServiceLocator;
import com.belsavik.platform.services.SystemServices;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Does the page's part: launches MetroClientActivity under Robolectric with the broker stand-in
 * started, runs each line of the file named by -Dcalls and prints what it gives. A line is a
 * plugin call "Service action callbackId json-args", run through the page's CordovaWebView, whose
 * callback line is printed (or that the activity is finishing, when the call ended it);
 * "screenshot FILE.png"; "file NAME" (a file the page leaves in the app's files folder);
 * "pageFinished" (the WebView finishing the page); or a call of a service that no plugin reaches:
 * "fingerprint", "matchFingerprint CATEGORY [TEXT]", "activities" (the stored suspicious
 * activity), "post TEXT" (a background task), "report TEXT", "reportException CONTEXT TEXT",
 * "write NAME TEXT", "read NAME", "exists NAME", "delete NAME" (record files) and
 * "checksum TEXT", where TEXT is the rest of the line. The analytics and crash-report stand-ins'
 * logs follow.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageExample {
    public static MetroClientActivity activity;

    public static CordovaWebView page;

    private static BrokerStandIn broker;

    public static MetroClientActivity launch() {
        activity = Robolectric.buildActivity(MetroClientActivity.class).setup().get();
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        page = (CordovaWebView) ((ViewGroup) root).getChildAt(0);
        return activity;
    }

    /** Starts the broker stand-in where buildinfo.properties points the app. */
    public static BrokerStandIn startBroker() throws Exception {
        broker = BrokerStandIn.start(URI.create(ServiceLocator.buildInfo.localize("build.broker.url")).getPort());
        return broker;
    }

    public static void stopBroker() {
        broker.stop();
    }

    /** Runs the main looper until done says so, for at most ms milliseconds. */
    public static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /** Runs a plugin call and answers the callback line the page is sent for it, or null. */
    public static String call(String service, String action, String callbackId, String args) throws Exception {
        int before = page.callbacks.size();
        page.exec(service, action, callbackId, args);
        String[] answer = new String[1];
        idleUntil(() -> {
            synchronized (page.callbacks) {
                for (String line : page.callbacks.subList(before, page.callbacks.size())) {
                    if (line.contains("\"" + callbackId + "\"")) {
                        answer[0] = line;
                    }
                }
            }
            return answer[0] != null || activity.isFinishing();
        }, 5000);
        return answer[0];
    }

    /** The message of a callback line, or null when it has none. */
    public static JSONObject message(String line) throws Exception {
        String message = line.substring(line.indexOf("\", ", line.indexOf(", ") + 2) + 2, line.lastIndexOf(", "));
        return message.equals("null") ? null : new JSONObject(message);
    }

    /** Writes what the screen shows to a PNG file. */
    public static void screenshot(String fileName) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void runCalls() throws Exception {
        launch();
        startBroker();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    System.out.println(run(line.split(" ", parts(line.split(" ", 2)[0]))));
                    idleUntil(() -> false, 300);
                    for (String tag : new String[] { "AnalyticsTracker", "CrashReporter" }) {
                        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                            System.out.println(tag + ": " + item.msg);
                        }
                    }
                    ShadowLog.clear();
                }
            }
        } finally {
            stopBroker();
        }
    }

    /** How many words a line starts with: its last one is the rest of the line. */
    private static int parts(String first) {
        if (Arrays.asList("matchFingerprint", "reportException", "write").contains(first)) {
            return 3;
        }
        return Character.isUpperCase(first.charAt(0)) ? 4 : 2;
    }

    /** Runs one line of input and answers what it printed. */
    private static Object run(String[] words) throws Exception {
        SystemServices files = ServiceLocator.systemServices;
        switch (words[0]) {
            case "screenshot":
                screenshot(words[1]);
                return "wrote " + words[1];
            case "file":
                return new File(activity.getFilesDir(), words[1]).createNewFile();
            case "pageFinished":
                shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
                return "files: " + String.join(" ", activity.getFilesDir().list());
            case "fingerprint":
                return AppServices.fingerprint.getFingerprint();
            case "matchFingerprint":
                return AppServices.fingerprint.matchesFingerprint(words[1], words.length > 2 ? words[2] : null);
            case "activities":
                PropertyStore stored = AppServices.statsRecorder.snapshot();
                return stored == null ? "none" : stored.getId();
            case "post":
                String[] ran = new String[1];
                ServiceLocator.executor.post(() -> ran[0] = words[1] + " ran on " + Thread.currentThread().getName());
                idleUntil(() -> ran[0] != null, 5000);
                return ran[0];
            case "report":
                ServiceLocator.crashReporter.report(words[1]);
                return "reported";
            case "reportException":
                ServiceLocator.crashReporter.reportException(words[1], new Exception(words[2]));
                return "reported";
            case "write":
                OutputStream out = files.openOutput(words[1]);
                out.write(words[2].getBytes("UTF8"));
                files.closeOutput(out);
                return "written";
            case "read":
                InputStream in = files.openInput(words[1]);
                String text = in == null ? null : new String(in.readAllBytes(), "UTF8");
                files.closeInput(in);
                return text;
            case "exists":
                return files.recordExists(words[1]);
            case "delete":
                return files.deleteRecord(words[1]);
            case "checksum":
                return Arrays.toString(Checksum.computeChecksum(words[1].getBytes("UTF8")));
            default:
                String answer = call(words[0], words[1], words[2], words.length > 3 ? words[3] : "[]");
                return answer == null && activity.isFinishing() ? "no callback: the activity is finishing" : answer;
        }
    }
}
