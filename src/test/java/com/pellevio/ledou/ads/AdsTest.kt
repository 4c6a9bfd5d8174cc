/*
 * Covers InterstitialGate's pulse and cool-down rule, the stacking of ad-free grants, and
 * beforePlay, which must call its continuation once per entry with or without an ad. The paused
 * Robolectric main looper is idled explicitly so ad loads run. ShadowSystemClock moves time
 * forward to expire a preloaded ad, and DCloudAdManager.filled picks which ad kinds fill.
 */
package com.pellevio.ledou.ads

import android.app.Activity
import io.dcloud.ads.core.DCloudAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Test fun interstitialGate() {
        // Every second entry is an on pulse, and an on pulse also needs 1000 ms since the last ad,
        // which was shown at 10. 500 is only 490 ms later; 1600 is 1590 ms later.
        val g = InterstitialGate(everyN = 2, minGapMs = 1000)
        assertTrue(g.onEnter(10)); g.recordShown(10)
        assertFalse(g.onEnter(20))          // off pulse
        assertFalse(g.onEnter(500))         // on pulse, still cooling
        assertFalse(g.onEnter(1500))        // off pulse
        assertTrue(g.onEnter(1600))
    }

    @Test fun adFreeGrantsStack() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(Ads.isAdFree(act))
        Ads.grantAdFree(act, 10); Ads.grantAdFree(act, 30)
        // 10 + 30 = 40 minutes; the range allows for time passing during the test.
        assertTrue(Ads.adFreeLeftSec(act) in 39 * 60L..40 * 60L)
    }

    @Test fun beforePlayContinuesAtOnceWithoutAnAd() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        Ads.init(act.application)
        var continued = 0
        Ads.beforePlay(act) { continued++ }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)   // the load's "no ad" answer, then the next poll
        assertEquals(1, continued)
    }

    @Test fun expiredInterstitialIsReplacedAndTheNextPulseShowsOne() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        DCloudAdManager.filled += DCloudAdManager.INTERSTITIAL
        Ads.init(act.application); Ads.attach(act)
        ShadowLooper.idleMainLooper()
        assertEquals(Ads.Interstitial.St.READY, Ads.Interstitial.state)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31))   // the preloaded ad expires
        var continued = 0
        // The looper is idled after the first two entries only, which lets the replacement load
        // finish before the third.
        repeat(3) { Ads.beforePlay(act) { continued++ }; if (it < 2) ShadowLooper.idleMainLooper() }
        // 1st entry: stale ad, play goes on; 3rd (next pulse): the fresh ad is shown and consumed
        assertEquals(Ads.Interstitial.St.IDLE, Ads.Interstitial.state)
        ShadowLooper.idleMainLooper()
        assertEquals(3, continued)
    }
}
