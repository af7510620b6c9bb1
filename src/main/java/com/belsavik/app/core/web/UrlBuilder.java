/*
 * Builds a URL string from a scheme, an optional path and query parameters. After each build it
 * clears the path and parameters, so only the scheme carries over to the next build.
 */
package com.belsavik.app.core.web;

import java.util.Enumeration;
import java.util.Hashtable;

public final class UrlBuilder {
    private String scheme = null;
    private String path = null;
    private String[] segments = null;
    private Hashtable params = new Hashtable();

    public UrlBuilder(String scheme) {
        setScheme(scheme);
    }

    /**
     * Only these four characters are escaped; for example "a/b=c" becomes "a%2Fb%3Dc".
     */
    private static String escapeQuery(String qs) {
        return qs
                .replace("/", "%2F")
                .replace("=", "%3D")
                .replace("?", "%3F")
                .replace("&", "%26");
    }

    public final String build() {
        if (this.scheme == null) {
            System.out.println("ERROR - need to set an application scheme value");
            return "";
        }
        StringBuilder b = new StringBuilder();
        b.append(this.scheme);
        // setScheme already appends "://", so this only matters for a scheme held in some other
        // form.
        if (!this.scheme.contains("://")) {
            b.append("://");
        }
        if (this.path != null) {
            b.append(this.path);
        }
        if (this.params.size() > 0) {
            // Hashtable keys come out in no set order, so parameter order in the URL can vary.
            Enumeration keys = this.params.keys();
            b.append("?");
            while (keys.hasMoreElements()) {
                String key = keys.nextElement().toString();
                String value = this.params.get(key).toString();
                if (key.length() > 0 && value.length() > 0) {
                    b.append(escapeQuery(key) + "=" + escapeQuery(value));
                }
                if (keys.hasMoreElements()) {
                    b.append("&");
                }
            }
        }
        // Clearing happens after the string is built, so a second build without a new path or
        // parameters returns only the scheme.
        reset();
        return b.toString();
    }

    public final void setScheme(String scheme) {
        if (scheme.contains("://")) {
            this.scheme = scheme;
        } else {
            this.scheme = scheme + "://";
        }
    }

    public final void reset() {
        this.path = null;
        this.params = new Hashtable();
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
