// Stand-in for the uni-ad SDK (an ad service that can't be had here): only the members the app calls.
// Init succeeds; every ad load answers "no ad" unless a test's own call puts that kind in `filled`.
package io.dcloud.ads.core

import android.content.Context

/**
 * init only keeps the config and ignores the Context, unlike the real SDK, which sets itself up
 * there.
 */
object DCloudAdManager {
    const val REWARD = "reward"; const val INTERSTITIAL = "interstitial"; const val FEED = "feed"
    /** Kinds of ad that load with a fill; empty unless a test sets it. */
    val filled: MutableSet<String> = mutableSetOf()

    open class InitConfig {
        var appId = ""; var adId = ""; var debug = false
        fun setAppId(id: String): InitConfig { appId = id; return this }
        fun setAdId(id: String): InitConfig { adId = id; return this }
        fun setDebug(on: Boolean): InitConfig { debug = on; return this }
    }
    abstract class PrivacyConfig {
        open fun isCanUseLocation() = true
        open fun isCanGetInstallAppList() = true
        open fun isCanGetRunningApps() = true
        open fun isCanUseRecordPermission() = true
    }
    var config: InitConfig? = null; private set
    var privacy: PrivacyConfig? = null; private set
    fun init(ctx: Context, c: InitConfig) { config = c }
    fun setPrivacyConfig(p: PrivacyConfig) { privacy = p }
    fun getVersion() = "stand-in"
}
