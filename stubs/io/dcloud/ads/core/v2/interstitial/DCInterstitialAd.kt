// Stand-in for the uni-ad SDK's interstitial ad (see stubs/io/dcloud/ads/core/DCloudAdManager.kt):
// a filled ad stays valid for 30 minutes after it loads, and shows and closes at once.
package io.dcloud.ads.core.v2.interstitial

import android.app.Activity
import android.os.SystemClock
import io.dcloud.ads.core.DCloudAdManager
import io.dcloud.ads.core.entry.DCloudAdSlot
import org.json.JSONArray

interface DCInterstitialAdLoadListener {
    fun onInterstitialAdLoad()
    fun onError(code: Int, msg: String?, errMsgs: JSONArray?)
}

interface DCInterstitialAdListener {
    fun onShow(); fun onClick(); fun onClose(); fun onSkip(); fun onVideoPlayEnd()
    fun onShowError(code: Int, msg: String?)
}

class DCInterstitialAd(private val act: Activity) {
    private var listener: DCInterstitialAdListener? = null
    private var loadedAt = -1L
    val isValid get() = loadedAt >= 0 && SystemClock.elapsedRealtime() - loadedAt < 30 * 60_000L
    fun load(slot: DCloudAdSlot, l: DCInterstitialAdLoadListener) {
        if (DCloudAdManager.INTERSTITIAL in DCloudAdManager.filled) loadedAt = SystemClock.elapsedRealtime()
        if (isValid) l.onInterstitialAdLoad() else l.onError(-5005, "no ad", null)
    }
    fun setInterstitialAdListener(l: DCInterstitialAdListener) { listener = l }
    /**
     * This ignores the activity it is given and calls onShow then onClose at once, while a real
     * interstitial stays up until the user closes it.
     */
    fun show(a: Activity) {
        val l = listener ?: return
        loadedAt = -1L
        l.onShow(); l.onClose()
    }
}
