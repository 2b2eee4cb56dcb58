/*
 * Stand-in for the AATKit ad SDK, which cannot be had here: it hands out placement numbers and
 * counts their reloads; it loads and shows no ads.
 */
package com.intentsoftware.addapptr;

import java.util.ArrayList;

public final class AATKit {
    private static final ArrayList<Integer> reloads = new ArrayList<>();

    private AATKit() {
    }

    public static synchronized int createPlacement(String name) {
        reloads.add(0);
        return reloads.size() - 1;
    }

    public static synchronized boolean reloadPlacement(int placementId, boolean force) {
        if (placementId < 0 || placementId >= reloads.size()) {
            return false;
        }
        reloads.set(placementId, reloads.get(placementId) + 1);
        return true;
    }

    public static synchronized int getReloadCount(int placementId) {
        return reloads.get(placementId);
    }
}
