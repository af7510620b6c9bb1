/*
 * Holds ".js", the one extension the cleanup plugin deletes.
 */
package com.belsavik.app.android.services;

import java.util.HashSet;

final class ExtensionSet extends HashSet {

    ExtensionSet() {
        add(".js");
    }
}
