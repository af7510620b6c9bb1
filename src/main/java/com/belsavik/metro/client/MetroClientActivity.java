/*
 * Creates the app's single screen. onCreate fills the static service slots of ServiceLocator,
 * SessionRegistry and AppServices, builds a CordovaWebView with its plugins, covers it with a
 * splash image and loads the bundled index.html. The slots are set before the web view and plugins
 * exist, so anything built afterwards finds them in place. hideSplashScreen and showInAppBrowser
 * make their view changes through runOnUiThread, so other threads may call them. The back key
 * closes a shown in-app browser before it leaves the activity.
 */
package com.belsavik.metro.client;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsavik.app.android.bridge.BridgeCloseHandler;
import com.belsavik.app.android.services.AndroidLogger;
import com.belsavik.app.android.services.AndroidPlatform;
import com.belsavik.app.android.services.BackgroundExecutor;
import com.belsavik.app.android.services.BuildInfo;
import com.belsavik.app.android.services.ConnectionFactory;
import com.belsavik.app.android.services.CryptoProvider;
import com.belsavik.app.android.services.DeviceInfo;
import com.belsavik.app.android.services.IntentLauncher;
import com.belsavik.app.android.services.PrivateFileCleanupPlugin;
import com.belsavik.app.android.services.SensorEntropySource;
import com.belsavik.app.android.services.StorageFactory;
import com.belsavik.app.android.services.plugins.GoogleAnalyticsTrackerService;
import com.belsavik.app.android.services.plugins.InAppBrowser;
import com.belsavik.app.android.services.plugins.JavaScriptBridge;
import com.belsavik.app.android.services.plugins.SplashScreen;
import com.belsavik.app.core.services.AppServices;
import com.belsavik.app.core.web.state.AppInfoStore;
import com.belsavik.app.core.web.state.SessionRegistry;
import com.belsavik.platform.Platform;
import com.belsavik.platform.crash.CrashReporter;
import com.belsavik.platform.impl.CryptoHelper;
import com.belsavik.platform.services.ServiceLocator;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.a.a_2;
import org.apache.cordova.a.e;

/**
 * The start: sets up the services and shows the page with its plugins under a splash screen.
 */
public class MetroClientActivity extends Activity implements a_2 {
    private FrameLayout root;

    private View splash;

    /**
     * The in-app browser layout now in root, or null when none is shown; only showInAppBrowser and
     * onBackPressed change it, and both do so on the UI thread.
     */
    private View browser;

    private CordovaWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the slots below are set. The CrashReporter cast a few lines down needs
        // ServiceLocator.crashReporter to already hold a CrashReporter; otherwise it throws
        // ClassCastException or NullPointerException.
        Platform.initServices();
        ServiceLocator.systemServices = new AndroidPlatform(this, new Handler(getMainLooper()));
        ServiceLocator.storeProvider = new ConnectionFactory();
        SensorEntropySource entropy = new SensorEntropySource(this);
        // Refilled before it serves as the buffer provider and before its entries seed the
        // CryptoHelper below.
        entropy.refill();
        ServiceLocator.bufferProvider = entropy;
        ServiceLocator.buildInfo = new BuildInfo(this);
        ServiceLocator.cipher = new CryptoProvider();
        ServiceLocator.executor = new BackgroundExecutor();
        ((CrashReporter) ServiceLocator.crashReporter).setReporter(new AndroidLogger());

        SessionRegistry.recordStores = new StorageFactory(this);
        SessionRegistry.appInfo = new AppInfoStore();
        SessionRegistry.messageFilter = new BridgeCloseHandler();
        // The registry takes the same Session instance as AppServices, so both see one session.
        SessionRegistry.session = AppServices.session;

        AppServices.cryptoHelper = new CryptoHelper(entropy.getEntries());
        AppServices.fingerprint = new DeviceInfo();
        AppServices.appLauncher = new IntentLauncher(this);

        webView = new CordovaWebView(this);
        webView.setWebViewClient(new PrivateFileCleanupPlugin(this, webView, getFilesDir()));
        e[] plugins = { new JavaScriptBridge(), new InAppBrowser(), new SplashScreen(), new GoogleAnalyticsTrackerService() };
        for (e plugin : plugins) {
            // Each plugin is registered under its simple class name, such as "InAppBrowser", with
            // this activity as its a_2 host.
            webView.addPlugin(plugin.getClass().getSimpleName(), plugin, this);
        }

        ImageView splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.CENTER);
        try {
            splashImage.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("splash.png")));
        } catch (Exception ex) {
            // A missing or unreadable splash.png is only reported under "Splash"; the splash then
            // shows just its white background.
            ServiceLocator.crashReporter.reportException("Splash", ex);
        }
        splashImage.setBackgroundColor(Color.WHITE);
        splash = splashImage;

        root = new FrameLayout(this);
        // Order matters: the splash, added last, draws over the page until hideSplashScreen
        // removes it.
        root.addView(webView);
        root.addView(splash);
        setContentView(root);
        webView.loadUrl("file:///android_asset/www/index.html");
    }

    @Override
    public Activity b() {
        return this;
    }


    public void hideSplashScreen() {
        // Removing a view that is no longer a child does nothing, so a second call is harmless.
        runOnUiThread(() -> root.removeView(splash));
    }

    /**
     * Shows url in front of the page under a bar with the title in primary on background, with
     * Back and Forward buttons when navButtons is "true".
     */
    public void showInAppBrowser(final String url, final String title, final String primary,
            final String background, final String navButtons) {
        runOnUiThread(() -> {
            final WebView page = new WebView(this);
            page.setWebViewClient(new WebViewClient());
            LinearLayout bar = new LinearLayout(this);
            // background and primary go through Color.parseColor, so they must be in a form such
            // as "#RRGGBB" or a known colour name; anything else throws IllegalArgumentException
            // on the UI thread.
            bar.setBackgroundColor(Color.parseColor(background));
            TextView titleView = new TextView(this);
            titleView.setText(title);
            titleView.setTextColor(Color.parseColor(primary));
            titleView.setTextSize(20);
            // Width 0 with weight 1 gives the title all the space the buttons leave.
            bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // The comparison is case-sensitive and null-safe: any value other than "true", null
            // included, gives no buttons.
            if ("true".equals(navButtons)) {
                Button back = new Button(this);
                back.setText("Back");
                back.setOnClickListener(v -> page.goBack());
                bar.addView(back);
                Button forward = new Button(this);
                forward.setText("Forward");
                forward.setOnClickListener(v -> page.goForward());
                bar.addView(forward);
            }
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.parseColor(background));
            layout.addView(bar);
            layout.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            // Only one browser is kept. A previous one is removed, and the new one, added last,
            // covers the page and any splash still shown.
            if (browser != null) {
                root.removeView(browser);
            }
            browser = layout;
            root.addView(browser);
            page.loadUrl(url);
        });
    }

    /** The back key closes the in-app browser first. */
    @Override
    public void onBackPressed() {
        // With no browser open, the default handling applies, which finishes the activity.
        if (browser != null) {
            root.removeView(browser);
            browser = null;
        } else {
            super.onBackPressed();
        }
    }
}
