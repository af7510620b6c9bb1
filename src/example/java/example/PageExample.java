package example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import broker.BrokerStandIn;

import com.belsavik.metro.client.MetroClientActivity;
import com.belsavik.platform.services.ServiceLocator;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the page's part: launches MetroClientActivity under Robolectric with the broker stand-in
 * started, runs each line of the file named by -Dcalls through the page's CordovaWebView and
 * prints every callback the page is sent. A line is a plugin call
 * "Service action callbackId json-args", "screenshot FILE.png", "file NAME" (a file the page
 * leaves in the app's files folder) or "pageFinished" (the WebView finishing the page).
 */
@RunWith(RobolectricTestRunner.class)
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
        broker = BrokerStandIn.start(URI.create(ServiceLocator.converter.localize("build.broker.url")).getPort());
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
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")));
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] parts = line.split(" ", 4);
                if (parts[0].equals("screenshot")) {
                    screenshot(parts[1]);
                    System.out.println("wrote " + parts[1]);
                } else if (parts[0].equals("file")) {
                    new File(activity.getFilesDir(), parts[1]).createNewFile();
                } else if (parts[0].equals("pageFinished")) {
                    shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
                    System.out.println("files: " + String.join(" ", activity.getFilesDir().list()));
                } else {
                    System.out.println(call(parts[0], parts[1], parts[2], parts.length > 3 ? parts[3] : "[]"));
                }
            }
        } finally {
            stopBroker();
        }
    }
}
