// Stand-in for the uni-ad SDK's reward ad (see stubs/io/dcloud/ads/core/DCloudAdManager.kt):
// a filled ad shows, rewards and closes at once.
package io.dcloud.ads.core.v2.reward

import android.app.Activity
import io.dcloud.ads.core.DCloudAdManager
import io.dcloud.ads.core.entry.DCloudAdSlot
import org.json.JSONArray
import org.json.JSONObject

interface DCRewardAdLoadListener {
    fun onRewardAdLoad()
    fun onError(code: Int, msg: String?, detail: JSONArray?)
}

interface DCRewardAdListener {
    fun onShow(); fun onClick(); fun onSkip(); fun onClose(); fun onVideoPlayEnd()
    fun onReward(data: JSONObject?)
    fun onShowError(code: Int, msg: String?)
}

class DCRewardAd(private val act: Activity) {
    private var listener: DCRewardAdListener? = null
    private var loaded = false
    fun load(slot: DCloudAdSlot, l: DCRewardAdLoadListener) {
        loaded = DCloudAdManager.REWARD in DCloudAdManager.filled
        if (loaded) l.onRewardAdLoad() else l.onError(-5005, "no ad", null)
    }
    fun setRewardAdListener(l: DCRewardAdListener) { listener = l }
    /**
     * This fires show, play end, reward and close at once with no video, while the real ad rewards
     * only after viewing.
     */
    fun show(a: Activity) {
        val l = listener ?: return
        if (!loaded) { l.onShowError(-1, "not loaded"); return }
        l.onShow(); l.onVideoPlayEnd(); l.onReward(JSONObject().put("isValid", true)); l.onClose()
    }
}
