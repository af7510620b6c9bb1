package com.belsavik.app.android.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.belsavik.platform.services.Callback;
import com.belsavik.platform.services.ServiceLocator;
import com.belsavik.platform.services.SimpleSystemServices;
import com.belsavik.net.request.RetryableRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.a.c;

public final class AndroidPlatform extends SimpleSystemServices {

    Context context;

    Handler handler;

    public AndroidPlatform(final Context context, final Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Resources use the "STORAGE2_" prefix, while openInput and openOutput use "STORAGE_", so a
     * file written by openOutput is read back by openInput, not here.
     */
    @Override
    public final InputStream openResource(final String fileName) {
        return openFileInput(storageName(fileName, false));
    }

    @Override
    public final OutputStream openOutput(final String fileName) {
        return openFileOutput(storageName(fileName, true));
    }

    /**
     * recordExists and deleteRecord use the "STORAGE_" file of a name, resourceExists and
     * deleteResource the "STORAGE2_" one.
     */
    @Override
    public final boolean recordExists(final String name) {
        return fileExists(storageName(name, true));
    }

    @Override
    public final boolean resourceExists(final String name) {
        return fileExists(storageName(name, false));
    }

    /**
     * Deletes the feature file and returns true when it no longer exists, including when it never
     * existed.
     */
    @Override
    public final boolean deleteRecord(final String name) {
        return deleteFile(storageName(name, true));
    }

    @Override
    public final boolean deleteResource(final String name) {
        return deleteFile(storageName(name, false));
    }

    /**
     * Closes the stream; null and close errors are ignored.
     */
    @Override
    public final void closeInput(final InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public final void closeOutput(final OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public final InputStream openInput(final String fileName) {
        return openFileInput(storageName(fileName, true));
    }

    /**
     * Runs on the main looper whatever the calling thread; a new Handler is made on each call.
     */
    @Override
    public final void post(final Runnable runnable) {
        new Handler(context.getMainLooper()).post(runnable);
    }

    /**
     * The returned task is the timer cancelTimer passes to removeCallbacks, so it must stay the
     * Runnable posted on this same handler.
     */
    @Override
    public final Object startTimer(final int milliseconds, final Callback callback, final Object request) {
        DelayedTask task = new DelayedTask(this, callback, request);
        handler.postDelayed(task, milliseconds);
        return task;
    }

    @Override
    public final void cancelTimer(final Object timer) {
        handler.removeCallbacks((Runnable) timer);
    }

    /**
     * The returned handle is cast back to HttpPostTask by cancelRequest, which cancels it.
     */
    @Override
    public final Object sendRequest(final RetryableRequest request) {
        HttpPostTask task = new HttpPostTask(request);
        task.execute();
        return task;
    }

    @Override
    public final void cancelRequest(final Object handle) {
        ((HttpPostTask) handle).cancel(true);
    }

    @Override
    public final String getVersion() {
        return null;
    }

    @Override
    public final String getDeviceModel() {
        // Manufacturer and model joined by a space; a null field becomes "Unknown", e.g. "Unknown
        // Unknown" when both are null.
        return (Build.MANUFACTURER != null ? Build.MANUFACTURER : "Unknown") +
            " " + (Build.MODEL != null ? Build.MODEL : "Unknown");
    }

    @Override
    public final String getPlatformName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    @Override
    public final String getUniqueId() {
        // Null and the two listed IDs are replaced by one fixed value, so every such device
        // reports the same identifier.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.equals("1234567890ABCDEF")) {
            androidId = "9264d56f6e1ec41e";
        }
        return androidId;
    }

    /**
     * Returns the app's versionName, or null when the package lookup fails.
     */
    @Override
    public final String getAppVersion() {
        String ua = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ua = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ServiceLocator.crashReporter.reportException("AppVer", e);
        }
        return ua;
    }

    /**
     * Prefaces a name with a storage prefix for use as a file name.
     *
     * @param name the name to preface
     * @param isRecord selects the "STORAGE_" prefix if {@code true}, "STORAGE2_" otherwise
     * @return a prefaced version of {@code name}
     */
    private static String storageName(final String name, final boolean isRecord) {
        String prefix = isRecord ? "STORAGE_" : "STORAGE2_";
        return prefix + name;
    }

    /**
     * Opens a file for writing
     *
     * @param fileName the name of the file to open
     * @return an {@link OutputStream} for the file.  may be {@code null} if an
     *         error has occurred
     */
    private OutputStream openFileOutput(final String fileName) {
        OutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (Exception e) {
            // Every open failure is sent to the crash reporter, unlike openFileInput, which skips
            // missing files.
            c.a("MetroClientActivity", "Could not open file '" + fileName + "' for writing", e);
            ServiceLocator.crashReporter.reportException("W " + fileName, e);
        }
        return outputStream;
    }

    /**
     * Opens a file for reading
     *
     * @param fileName the name of the file to open
     * @return an {@link InputStream} for the file.  may be {@code null} if an
     *          error has occurred
     */
    private InputStream openFileInput(final String fileName) {
        InputStream inputStream = null;
        try {
            inputStream = context.openFileInput(fileName);
        } catch (Exception e) {
            c.a("MetroClientActivity", "Could not open file '" + fileName + "' for reading", e);
            /* a missing file is not reported to the crash reporter */
            if (!(e instanceof FileNotFoundException)) {
                ServiceLocator.crashReporter.reportException("R " + fileName, e);
            }
        }
        return inputStream;
    }

    /**
     * Attempts to delete a file
     *
     * @param fileName the name of the file to delete
     * @return {@code true} if the file no longer exists, {@code false} otherwise
     */
    private boolean deleteFile(final String fileName) {
        // The result of the delete call is ignored; success is judged only by the file being
        // absent afterwards.
        context.deleteFile(fileName);
        return !fileExists(fileName);
    }

    /**
     * Determines whether or not a file exists
     *
     * @param fileName the name of the file to check for
     * @return {@code true} if the file exists, {@code false} otherwise
     */
    private boolean fileExists(final String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }
}
