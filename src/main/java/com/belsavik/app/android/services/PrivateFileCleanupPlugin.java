/*
 * Deletes files under a given directory tree the first time the web view finishes loading a page;
 * later page loads only log. A file is deleted when the text from its last dot onward is in
 * ExtensionSet. Directories are searched depth-first before their own name is tested.
 */
package com.belsavik.app.android.services;

import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.util.Set;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.a.a_2;
import org.apache.cordova.z;

public final class PrivateFileCleanupPlugin extends z {

    private static Set extensions = new ExtensionSet();

    private File directory;

    /**
     * Kept per instance, so each plugin instance runs the cleanup once.
     */
    private boolean cleanupPending = true;

    public PrivateFileCleanupPlugin(final a_2 cordova,
            final CordovaWebView webView, final File directory) {
        super(cordova, webView);
        this.directory = directory;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        Log.d("MetroClientActivity", "OnPageFinished with URL: " + url);
        if (cleanupPending) {
            deleteMatchingFiles(directory);
            cleanupPending = false;
        } else {
            Log.d("MetroClientActivity", "Skipping recursive file deletion as it's already been done");
        }
    }

    private static void deleteMatchingFiles(final File parent) {
        boolean deleted;
        String name;
        String ext;
        File[] arr = parent.listFiles();
        for (final File file : arr) {
            if (file.isDirectory()) {
                Log.d("MetroClientActivity", "Found " + file.getName() + ", is directory, entering");
                // After recursing, the directory's own name is still checked below, so a directory
                // named like "x.js" is also passed to delete, which succeeds only if it is now
                // empty.
                deleteMatchingFiles(file);
            }
            name = file.getName();
            int dotIndex = name.lastIndexOf('.');
            if (dotIndex == -1) {
                Log.d("MetroClientActivity", "File " + file.getName() + " without extension - Skipping deletion");
            } else {
                // The extension keeps its dot and its case: "app.min.js" gives ".js" and is
                // deleted, while "app.JS" gives ".JS" and is skipped.
                ext = name.substring(dotIndex, name.length());
                if (extensions.contains(ext)) {
                    deleted = file.delete();
                    Log.d("MetroClientActivity", (deleted ? "Deleted" : "Failed to delete") +
                        " file " + file.getName());
                } else {
                    Log.d("MetroClientActivity", "File " + file.getName() +
                        " not private, so skipping deletion");
                }
            }
        }
    }

}
