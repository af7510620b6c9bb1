/*
 * Loads a properties asset, by default buildinfo.properties, once at construction and answers
 * localize lookups from it. Failures to open or load the asset go to the crash reporter and leave
 * the properties empty, so localize then returns null for every key. The stream is closed after
 * loading whether or not load succeeded.
 */
package com.belsavik.app.android.services;

import android.content.Context;

import com.belsavik.platform.services.Localizer;
import com.belsavik.platform.services.ServiceLocator;

import java.io.InputStream;
import java.util.Properties;

public final class BuildInfo implements Localizer {

    private Properties properties;

    public BuildInfo(final Context context) {
        this(context, "buildinfo.properties");
    }

    public BuildInfo(final Context context, final String fileName) {
        this(openAsset(context, fileName), fileName);
    }

    /**
     * A null stream here means openAsset failed, so the properties stay empty.
     */
    private BuildInfo(final InputStream in, final String fileName) {
        properties = new Properties();
        if (in != null) {
            try {
                properties.load(in);
            } catch (Exception e) {
                ServiceLocator.crashReporter.reportException("L " + fileName, e);
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private static InputStream openAsset(final Context context, final String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
        } catch (Exception e) {
            ServiceLocator.crashReporter.reportException("O " + fileName, e);
        }
        return in;
    }

    @Override
    public final String localize(final String key) {
        String val;
        // A key prefixed with "EULIVE." wins over the plain key: localize("title") returns the
        // value of EULIVE.title if present, else title, else null.
        String optionsKey = "EULIVE." + key;
        if (properties.containsKey(optionsKey)) {
            val = properties.getProperty(optionsKey);
        } else {
            val = properties.getProperty(key);
        }
        return val;
    }
}
