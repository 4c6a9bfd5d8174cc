// Stand-in for the uni-ad SDK's ad slot (see stubs/io/dcloud/ads/core/DCloudAdManager.kt).
package io.dcloud.ads.core.entry

class DCloudAdSlot private constructor(val adpid: String, val userId: String, val count: Int, val width: Int) {
    class Builder {
        private var adpid = ""; private var userId = ""; private var count = 1; private var width = 0
        fun adpid(v: String) = apply { adpid = v }
        fun userId(v: String) = apply { userId = v }
        fun count(v: Int) = apply { count = v }
        fun width(v: Int) = apply { width = v }
        fun build() = DCloudAdSlot(adpid, userId, count, width)
    }
}
