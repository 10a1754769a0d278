package com.es.es_edu.notice;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock whose sleep takes real time (at most 200 ms), for the news carousel's timer thread
 * (a loop of SystemClock.sleep(4000) and a page turn), which would otherwise spin on the test clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(Math.min(millis, 200));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
