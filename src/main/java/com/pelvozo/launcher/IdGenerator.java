package com.pelvozo.launcher;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives out ids for new home-screen items and the request codes tied to them (a module widget's
 * setup screen, say). With the provider running, the ids are item ids, so they never meet the
 * id of a saved item.
 */
public class IdGenerator {

    private final AtomicLong fallback = new AtomicLong(System.currentTimeMillis() & 0xffffL);

    /** A new id, higher than every id given out before. */
    public long nextId() {
        LauncherProvider provider = LauncherApp.getLauncherProvider();
        if (provider != null) {
            return provider.generateNewItemId();
        }
        return fallback.incrementAndGet();
    }
}
