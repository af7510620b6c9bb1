/*
 * Records activity by category with details, snapshots it, and drops entries up to an id.
 */
package com.belsavik.app.core.services;

import com.belsavik.platform.services.PropertyStore;

public interface Counters {
    PropertyStore snapshot();

    void registerActivity(String category, String details);

    long removeUpTo(int maxId);
}
