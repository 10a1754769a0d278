package com.es.es_edu.resource;

import com.es.es_edu.testing.AppTest;

/** Log in through the app's own screens, then open this area's screens as a user reaches them. */
abstract class ResourceTestBase extends AppTest {

    /**
     * Like waitFor, but lets the main looper's clock run on (frames: layout passes, where a
     * spinner reports its first selection).
     */
    protected boolean waitWithFrames(java.util.function.BooleanSupplier cond) {
        return waitFor(() -> {
            idleFor(20);
            return cond.getAsBoolean();
        });
    }

}
