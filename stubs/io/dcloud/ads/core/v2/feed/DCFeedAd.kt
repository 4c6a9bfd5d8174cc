// Stand-in for the uni-ad SDK's feed ad (see stubs/io/dcloud/ads/core/DCloudAdManager.kt):
// a filled ad renders a plain view.
package io.dcloud.ads.core.v2.feed

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import io.dcloud.ads.core.DCloudAdManager
import io.dcloud.ads.core.entry.DCloudAdSlot
import org.json.JSONArray

interface DCFeedAdLoadListener {
    fun onFeedAdLoad(list: MutableList<DCFeedAd>?)
    fun onError(code: Int, msg: String?, errMsgs: JSONArray?)
}

interface DCFeedAdListener {
    fun onRenderSuccess(); fun onRenderFail(); fun onShowError(); fun onClick(); fun onShow()
    fun onClosed(closeInfo: String?)
}

class DCFeedAd {
    private var listener: DCFeedAdListener? = null
    fun setFeedAdListener(l: DCFeedAdListener) { listener = l }
    /**
     * This returns a fixed grey label instead of the ad's own content, and reports render success
     * and show as soon as its posted task runs.
     */
    fun getFeedAdView(act: Activity): View? = TextView(act).apply {
        text = "广告位"; setBackgroundColor(Color.LTGRAY); setTextColor(Color.BLACK); setPadding(24, 48, 24, 48)
        post { listener?.onRenderSuccess(); listener?.onShow() }
    }
}

class DCFeedAdLoader(private val act: Activity) {
    fun load(slot: DCloudAdSlot, l: DCFeedAdLoadListener) {
        if (DCloudAdManager.FEED in DCloudAdManager.filled) l.onFeedAdLoad(MutableList(slot.count) { DCFeedAd() })
        else l.onError(-5005, "no ad", null)
    }
}
