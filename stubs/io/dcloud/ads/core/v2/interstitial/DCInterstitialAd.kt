// Stand-in for the uni-ad SDK's interstitial ad (see stubs/io/dcloud/ads/core/DCloudAdManager.kt):
// a filled ad shows and closes at once.
package io.dcloud.ads.core.v2.interstitial

import android.app.Activity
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
    var isValid = false; private set
    fun load(slot: DCloudAdSlot, l: DCInterstitialAdLoadListener) {
        isValid = DCloudAdManager.INTERSTITIAL in DCloudAdManager.filled
        if (isValid) l.onInterstitialAdLoad() else l.onError(-5005, "no ad", null)
    }
    fun setInterstitialAdListener(l: DCInterstitialAdListener) { listener = l }
    fun show(a: Activity) {
        val l = listener ?: return
        isValid = false
        l.onShow(); l.onClose()
    }
}
