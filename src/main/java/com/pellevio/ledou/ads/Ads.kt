/*
 * Wraps an ad SDK behind one object that serves three kinds of ad: an interstitial offered as each
 * round starts, a feed ad hosted in a FrameLayout and exposed through Compose state, and a
 * rewarded video. The SDK must be initialised first; bootAfterFirstFrame defers init until after
 * the next frame, then attach stores the Activity weakly and preloads an interstitial. SDK
 * callbacks are re-posted to the main-thread Handler, and generation counters (genId, feedGen)
 * make results from superseded loads do nothing. An ad-free expiry time kept in SharedPreferences
 * suppresses interstitials and feeds. beforePlay and reward each report to their caller once,
 * through guarded callbacks, with timers covering loads or shows that never call back.
 */
package com.pellevio.ledou.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Choreographer
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import io.dcloud.ads.core.DCloudAdManager
import io.dcloud.ads.core.entry.DCloudAdSlot
import io.dcloud.ads.core.v2.feed.DCFeedAd
import io.dcloud.ads.core.v2.feed.DCFeedAdListener
import io.dcloud.ads.core.v2.feed.DCFeedAdLoadListener
import io.dcloud.ads.core.v2.feed.DCFeedAdLoader
import io.dcloud.ads.core.v2.interstitial.DCInterstitialAd
import io.dcloud.ads.core.v2.interstitial.DCInterstitialAdListener
import io.dcloud.ads.core.v2.interstitial.DCInterstitialAdLoadListener
import io.dcloud.ads.core.v2.reward.DCRewardAd
import io.dcloud.ads.core.v2.reward.DCRewardAdListener
import io.dcloud.ads.core.v2.reward.DCRewardAdLoadListener

import java.lang.ref.WeakReference

import org.json.JSONArray
import org.json.JSONObject

/**
 * 广告门面。三种广告：
 *   - Interstitial（插屏，全屏弹层）：每局入场时消费，预加载 + 节流 + 频控 + 超时静默放行；
 *   - Feed（信息流）：由 requestFeed / feedState 驱动；
 *   - Reward（激励视频）：reward()。
 */
object Ads {
    private const val TAG = "ZGAds"
    private var app: Application? = null
    @Volatile private var started = false
    /**
     * Compose state, so observing UI recomposes when init succeeds; nothing here sets it back to
     * false.
     */
    val ready = mutableStateOf(false)          // init 成功后置 true
    /**
     * SDK callbacks are re-posted through this Handler, so the shared vars below are read and
     * written on the main thread.
     */
    internal val main = Handler(Looper.getMainLooper())

    // ===== 去广告 =====
    // adfree_until 为免广告截止时间（ms）；叠加授予时从较晚者起算。
    fun adFreeLeftSec(c: Context): Long =
        ((prefs(c).getLong("adfree_until", 0L) - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
    /**
     * Integer division truncates: with 90,500 ms left this is 90 s, but with 500 ms left it is 0,
     * so isAdFree is already false; a past or missing timestamp is clamped to 0.
     */
    fun isAdFree(c: Context): Boolean = adFreeLeftSec(c) > 0L
    fun grantAdFree(c: Context, minutes: Int) {
        // Grants stack: with 10 minutes still left, granting 30 gives 40 from now; once expired,
        // counting starts from now. minutes * 60_000L is computed as Long, so large grants do not
        // overflow Int.
        val base = maxOf(System.currentTimeMillis(), prefs(c).getLong("adfree_until", 0L))
        prefs(c).edit().putLong("adfree_until", base + minutes * 60_000L).apply()
    }
    private fun prefs(c: Context) = c.getSharedPreferences("ads", Context.MODE_PRIVATE)
    /**
     * Weak, so this object does not keep a destroyed Activity alive; preload quietly returns once
     * the reference is cleared.
     */
    private var actRef = WeakReference<Activity?>(null)
    /**
     * Built from AdsConfig values; beforePlay asks onEnter whether this round may show an ad and
     * calls recordShown only when one actually appears.
     */
    private val gate = InterstitialGate(everyN = AdsConfig.INTERSTITIAL_EVERY_N, minGapMs = AdsConfig.INTERSTITIAL_MIN_GAP_MS)   // 插屏本地频控

    fun log(s: String) { Log.i(TAG, s) }

    fun init(application: Application) {
        // started is set before the SDK call, and the catch below resets it, so a failed init can
        // be retried.
        if (!AdsBoot.shouldInit(started)) return    // 防止重复 init
        started = true
        app = application
        try {
            val config = DCloudAdManager.InitConfig()
                .setAppId("YOUR_UNI_APPID")
                .setAdId("YOUR_AD_ID") as DCloudAdManager.InitConfig
            config.setDebug(false)
            // Initialised with the application context, not the Activity, so the SDK holds nothing
            // tied to a screen.
            DCloudAdManager.init(application.applicationContext, config)
            // 关闭 SDK 的位置、已装应用列表、运行进程与录音权限采集
            DCloudAdManager.setPrivacyConfig(object : DCloudAdManager.PrivacyConfig() {
                override fun isCanUseLocation(): Boolean = false
                override fun isCanGetInstallAppList(): Boolean = false
                override fun isCanGetRunningApps(): Boolean = false
                override fun isCanUseRecordPermission(): Boolean = false
            })
            log("SDK init success (uni-ad ${DCloudAdManager.getVersion()}, appid=YOUR_UNI_APPID)")
            // ready flips only after the SDK init and the privacy config both complete without
            // throwing.
            ready.value = true
        } catch (e: Throwable) {        // 不用 Exception：Error 也得兜住
            // app is left assigned here; usable() also depends on started, so it still reports
            // unusable.
            started = false             // 失败回滚，允许下次 init 重试
            log("SDK init failed: ${e.message}")
        }
    }

    private fun usable() = AdsBoot.usable(started, app != null)

    /** 首帧后调：延后 init + 预加载插屏。reward 自己懒建。 */
    fun bootAfterFirstFrame(act: Activity) {
        actRef = WeakReference(act)
        // The frame callback runs as the next frame is prepared, and the extra post pushes init
        // after that frame's work. init is a no-op once started, but attach still runs and stores
        // the Activity.
        Choreographer.getInstance().postFrameCallback {     // 等下一帧再 init
            main.post {
                init(act.application)
                attach(act)
            }
        }
    }

    /** 记录当前 Activity；SDK 可用时预加载插屏。 */
    fun attach(act: Activity) {
        actRef = WeakReference(act)
        if (usable()) Interstitial.preload()
    }

    /**
     * 每局入场时调：插屏就绪且频控放行则先弹一次，结束后继续；无/频控/超时→静默放行
     * （onContinue）。返回 cancel（开始后调，避免迟到弹层搅局）。
     */
    fun beforePlay(act: Activity, onContinue: () -> Unit): () -> Unit {
        // Locals captured by go and step; advanced makes onContinue fire at most once even when
        // show's onDone, the wait limit and the fallbacks race.
        var cancelled = false
        var advanced = false
        var waited = 0L
        fun go() { if (!cancelled && !advanced) { advanced = true; onContinue() } }
        // 轮询等 LOADING→READY，最多 3s；非 READY 一律静默放行，IDLE/FAILED 时顺带重新预加载。
        fun step() {
            if (cancelled || advanced) return
            // Polls in 200 ms steps. With a 3000 ms limit, checks run at 0, 200, … 3000 ms,
            // sixteen in all. waited counts the scheduled delays, not real elapsed time.
            when (Interstitial.state) {
                Interstitial.St.READY -> {
                    // The gate records a display only when the SDK reports onShow, and the round
                    // continues through go only after the ad closes or fails.
                    val shown = Interstitial.show(act, onShown = { gate.recordShown(System.currentTimeMillis()) }, onDone = ::go)
                    if (!shown) go()
                }
                Interstitial.St.LOADING -> {
                    if (waited >= AdsConfig.WAIT_READY_MS) { log("interstitial 未就绪，静默放行"); go() }
                    else { waited += 200; main.postDelayed({ step() }, 200) }
                }
                else -> { Interstitial.preload(); log("interstitial 无可用广告，静默放行"); go() }  // IDLE/FAILED：重新预加载 + 放行
            }
        }
        // Short-circuit order matters: gate.onEnter is consulted only when the SDK is usable and
        // the user is not ad-free, so those rounds do not count toward the gate.
        if (!usable() || isAdFree(act) || !gate.onEnter(System.currentTimeMillis())) { go(); return { cancelled = true } }   // 不可用/免广告/频控不放行 → 静默放行
        // Refreshes the stored Activity and may start a preload before the state is polled.
        attach(act)
        step()
        // The caller invokes this once play has started; any later step or onDone then finds
        // cancelled set and does not call onContinue again.
        return { cancelled = true }
    }

    /** 激励视频。onResult(是否已获奖励)。 */
    fun reward(act: Activity, onResult: (Boolean) -> Unit) {
        if (!usable()) {
            Toast.makeText(act, "广告服务正在初始化，请稍后再试", Toast.LENGTH_SHORT).show(); onResult(false); return
        }
        // deliveredGain guards the single result; loaded stops the 10 s timeout from failing a
        // loaded ad; rewarded is set by onReward and read at close.
        var deliveredGain = false; var loaded = false; var rewarded = false
        // The result is always posted to the main thread and delivered at most once, whichever
        // path arrives first.
        fun deliver(v: Boolean) { if (!deliveredGain) { deliveredGain = true; main.post { onResult(v) } } }
        fun fail(why: String) {
            log("reward fail: $why")
            // The toast appears only if no result has gone out yet, so repeated failures show it
            // once.
            if (!deliveredGain) main.post { Toast.makeText(act, "暂时没有可观看的广告，请稍后再试", Toast.LENGTH_SHORT).show() }
            deliver(false)
        }
        val ad = try { DCRewardAd(act) } catch (e: Throwable) { fail("create ${e.message}"); return }   // Error 也兜
        // Fires after 10 s only if the ad neither loaded nor produced a result; a later load
        // callback then sees deliveredGain and skips showing.
        val timeout = Runnable { if (!loaded && !deliveredGain) fail("load timeout") }
        main.postDelayed(timeout, 10_000)
        log("reward load() adpid=YOUR_REWARD_ADPID")
        try {
            ad.load(
                DCloudAdSlot.Builder().adpid("YOUR_REWARD_ADPID")
                    .userId("demo_user").build(),
                object : DCRewardAdLoadListener {
                    override fun onRewardAdLoad() {
                        main.post {
                            // When the timeout has already reported failure, the loaded ad is not
                            // shown.
                            if (deliveredGain) return@post
                            loaded = true; main.removeCallbacks(timeout)
                            ad.setRewardAdListener(object : DCRewardAdListener {
                                override fun onShow() { log("reward shown") }
                                override fun onClick() {}
                                override fun onSkip() { log("reward skipped") }
                                // Pays out only if onReward arrived before close; closing after a
                                // skip delivers false.
                                override fun onClose() { log("reward closed rewarded=$rewarded"); deliver(rewarded) }
                                override fun onVideoPlayEnd() {}
                                override fun onReward(data: JSONObject?) { rewarded = true; log("reward verified") }
                                override fun onShowError(code: Int, msg: String?) { main.post { fail("show error $code $msg") } }
                            })
                            try { ad.show(act) } catch (e: Throwable) { fail("show threw ${e.message}") }
                        }
                    }
                    override fun onError(code: Int, msg: String?, detail: JSONArray?) {
                        // The timeout is removed before failing, since a result is now final.
                        main.post { main.removeCallbacks(timeout); fail("load code=$code msg=$msg detail=${detail?.toString()?.take(300)}") }
                    }
                },
            )
        } catch (e: Throwable) { main.removeCallbacks(timeout); fail("load threw ${e.message}") }
    }

    /** 插屏状态机：预加载、广告实例与加载看门狗。 */
    internal object Interstitial {
        enum class St { IDLE, LOADING, READY, FAILED }
        /**
         * Volatile because beforePlay reads it while load callbacks change it.
         */
        @Volatile var state = St.IDLE
        private var ad: DCInterstitialAd? = null
        private var watchdog: Runnable? = null
        // 节流：两次加载至少间隔 20s（展示后清零，可立即重拉）。
        private var lastLoadAt = 0L
        /**
         * Each preload takes a new value; load callbacks and the watchdog act only while their
         * captured value is still current.
         */
        internal var genId = 0      // 代次：递增后旧加载的迟到回调作废

        /** IDLE/FAILED → LOADING；节流间隔内不重复加载。 */
        fun preload() {
            val act = actRef.get() ?: return
            // 已在加载或已就绪则不重拉，避免清掉已缓存的 ad/state。
            if (state == St.LOADING || state == St.READY) return
            val now = System.currentTimeMillis()
            // Throttle: after an attempt at t=0, a preload at t=12 s returns, and one at t=20 s
            // proceeds, even if the first attempt failed. lastLoadAt of 0 means never loaded, or
            // just consumed.
            if (lastLoadAt != 0L && now - lastLoadAt < 20_000L) return
            lastLoadAt = now
            state = St.LOADING
            val gen = ++genId
            // 建实例失败也收敛到 FAILED，避免 state 停在 LOADING。
            val freshAd = try {
                // Stored immediately, so show() later uses this instance once READY arrives.
                DCInterstitialAd(act).also { ad = it }
            } catch (t: Throwable) {
                state = St.FAILED; log("interstitial create failed: ${t.message}"); return
            }
            // Only the newest load keeps a pending watchdog.
            watchdog?.let { main.removeCallbacks(it) }
            // Turns a silent load into FAILED so a later preload can retry instead of staying in
            // LOADING.
            val wd = Runnable { if (gen == genId && state == St.LOADING) { state = St.FAILED; log("interstitial load timeout") } }
            watchdog = wd; main.postDelayed(wd, 15_000)     // 15s 未回调则置 FAILED，不永停 LOADING
            val t0 = System.currentTimeMillis()
            log("interstitial load() adpid=YOUR_INTERSTITIAL_ADPID")
            try {
                freshAd.load(
                    DCloudAdSlot.Builder().adpid("YOUR_INTERSTITIAL_ADPID").build(),
                    object : DCInterstitialAdLoadListener {
                        // READY is set on the main thread, and only for the current generation.
                        override fun onInterstitialAdLoad() { main.post { if (gen == genId) { state = St.READY; log("interstitial loaded cost=${System.currentTimeMillis() - t0}ms") } } }
                        override fun onError(code: Int, msg: String?, errMsgs: JSONArray?) {
                            main.post { if (gen == genId) { state = St.FAILED; log("interstitial load fail code=$code msg=$msg detail=${errMsgs?.toString()?.take(300)}") } }
                        }
                    },
                )
            } catch (t: Throwable) { state = St.FAILED; log("interstitial load threw: ${t.message}") }
        }

        /** READY 且广告有效才 show；返回 false 表示未展示。onDone 只回调一次。 */
        fun show(act: Activity, onShown: () -> Unit, onDone: () -> Unit): Boolean {
            // Captured before the expiry check, so the check below still sees the old, invalid
            // instance and returns false.
            val a = ad
            // An ad that expired while READY is dropped like a consumed one, and a fresh one is
            // preloaded; otherwise READY would stay and preload would never run again.
            if (state == St.READY && a != null && !a.isValid) { state = St.IDLE; ad = null; lastLoadAt = 0L; preload() }
            if (state != St.READY || a == null || !a.isValid) return false
            state = St.IDLE; ad = null; lastLoadAt = 0L         // 广告已消费，允许立即重新预加载
            var entered = false
            var doneFired = false
            // Fires onDone at most once across close, show error, a throwing show and the
            // watchdog, then preloads the next ad 800 ms later.
            fun finish() { if (!doneFired) { doneFired = true; onDone(); main.postDelayed({ preload() }, 800) } }   // 结束后 800ms 预加载下一个
            // This fires only if onShow never arrives. After the ad has entered, the caller waits
            // for close with no time limit.
            val wd = Runnable { if (!entered) { log("interstitial show timeout → continue"); finish() } }
            main.postDelayed(wd, AdsConfig.SHOW_TIMEOUT_MS)
            a.setInterstitialAdListener(object : DCInterstitialAdListener {
                // Entering cancels the watchdog; from then on only onClose or onShowError ends the
                // show.
                override fun onShow() { main.post { entered = true; main.removeCallbacks(wd); log("interstitial shown"); onShown() } }
                override fun onClick() {}
                override fun onClose() { main.post { main.removeCallbacks(wd); log("interstitial closed"); finish() } }
                override fun onSkip() {}
                override fun onVideoPlayEnd() {}
                override fun onShowError(code: Int, msg: String?) {
                    main.post { main.removeCallbacks(wd); log("interstitial show error $code $msg"); finish() }
                }
            })
            // onDone has already run through finish, so reporting true keeps the caller from
            // continuing a second time.
            try { a.show(act) } catch (t: Throwable) { main.removeCallbacks(wd); log("interstitial show threw: ${t.message}"); finish(); return true }
            return true
        }
    }

    // ===== 信息流广告（Feed）=====
    internal const val FEED_IDLE = 0; internal const val FEED_LOADING = 1; internal const val FEED_OK = 2
    /**
     * Failure timestamp drives the 60 s cooldown in requestFeed.
     */
    internal const val FEED_FAILED = 3   // 失败；冷却 60s 后可重拉
    /**
     * requestFeed returns early in this state; only feedContainer with a new Activity resets it to
     * IDLE.
     */
    internal const val FEED_CLOSED = 4   // 用户关闭后不再重拉
    /**
     * Compose state, so UI can react to LOADING, OK, FAILED or CLOSED.
     */
    val feedState = mutableIntStateOf(FEED_IDLE)
    private var feedFailedAt = 0L
    private var feedBox: FrameLayout? = null
    /**
     * Bumped by a container swap and by each request; callbacks that captured an older value do
     * nothing.
     */
    internal var feedGen = 0   // 代次：换容器或重拉时作废旧回调

    /** 返回当前 Activity 的信息流容器；Activity 变化时换新容器并重置为 IDLE（会写 feedState）。 */
    fun feedContainer(act: Activity): FrameLayout {
        val b = feedBox
        // Same Activity instance: the box and the current state are kept, so repeated calls are
        // cheap.
        if (b != null && b.context === act) return b
        // New Activity: callbacks bound to the old box are invalidated and the state returns to
        // IDLE, so the feed may be requested again.
        feedGen++
        feedState.intValue = FEED_IDLE
        return FrameLayout(act).also { feedBox = it }
    }

    /** 请求信息流广告：加载中/已展示/已关闭时不重复请求；失败后冷却 60s 再重拉。 */
    fun requestFeed(act: Activity, widthDp: Int) {
        val box = feedContainer(act)
        if (feedState.intValue == FEED_LOADING || feedState.intValue == FEED_OK || feedState.intValue == FEED_CLOSED) return     // 幂等 no-op
        if (!usable() || isAdFree(act)) { log("feed skip: started=$started adFree=${isAdFree(act)}"); return }     // 未起/免广告：不请求
        // Cooldown: after a failure at t=0, a request at 45 s returns and one at 60 s proceeds.
        if (feedState.intValue == FEED_FAILED && System.currentTimeMillis() - feedFailedAt < 60_000L) return   // 失败冷却内不请求
        val gen = ++feedGen
        feedState.intValue = FEED_LOADING
        val t0 = System.currentTimeMillis()
        log("feed load() adpid=YOUR_FEED_ADPID width=${widthDp}dp")
        // 20s 内未渲染成功则置 FAILED；旧代次的 watchdog 跳过，不覆盖 OK/CLOSED。
        val watchdog = Runnable {
            // A stale watchdog is skipped, and it never overwrites OK or CLOSED.
            if (gen != feedGen) return@Runnable
            if (feedState.intValue == FEED_LOADING) { log("feed timeout (20s, 无 onRenderSuccess)"); feedFailedAt = System.currentTimeMillis(); feedState.intValue = FEED_FAILED }
        }
        main.postDelayed(watchdog, 20_000L)
        try {
            val loader = DCFeedAdLoader(act)
            val slot = DCloudAdSlot.Builder()
                .adpid("YOUR_FEED_ADPID")
                .count(1)
                .width(widthDp)     // 宽度单位 dp
                .build()
            loader.load(slot, object : DCFeedAdLoadListener {
                override fun onFeedAdLoad(list: MutableList<DCFeedAd>?) {
                    main.post {
                        // Runs on the main thread; a container swap or newer request since load()
                        // drops this result.
                        if (gen != feedGen) return@post                      // 过时的结果丢弃
                        val loadMs = System.currentTimeMillis() - t0
                        log("feed loaded cost=${loadMs}ms n=${list?.size}")
                        // An empty or null list is treated as a failure, which starts the
                        // cooldown.
                        val ad = list?.firstOrNull() ?: run { failFeed(gen, box, "empty list"); return@post }
                        ad.setFeedAdListener(object : DCFeedAdListener {
                            override fun onRenderSuccess() {
                                main.post {
                                    if (gen != feedGen) return@post
                                    main.removeCallbacks(watchdog)
                                    log("feed render ok h=${box.height}px")
                                    feedState.intValue = FEED_OK
                                }
                            }
                            // failFeed posts to the main thread and checks the generation itself.
                            override fun onRenderFail() = failFeed(gen, box, "render fail")
                            override fun onShowError() = failFeed(gen, box, "show error")
                            override fun onClick() { log("feed click") }
                            override fun onShow() { log("feed shown") }
                            override fun onClosed(closeInfo: String?) {           // 用户关闭：清空容器并置 CLOSED
                                // The container is emptied and the state set to CLOSED only if
                                // this load is still current.
                                main.post { if (gen == feedGen) { log("feed closed by user"); box.removeAllViews(); feedState.intValue = FEED_CLOSED } }
                            }
                        })
                        try {
                            val view = ad.getFeedAdView(act)
                            if (view == null) { failFeed(gen, box, "null view"); return@post }
                            (view.parent as? ViewGroup)?.removeView(view)
                            box.removeAllViews()
                            box.addView(view, FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ))
                        } catch (e: Throwable) { failFeed(gen, box, "getFeedAdView ${e.message}") }
                    }
                }
                override fun onError(code: Int, msg: String?, errMsgs: JSONArray?) {
                    failFeed(gen, box, "load code=$code msg=$msg detail=${errMsgs?.toString()?.take(300)}")
                }
            })
        } catch (e: Throwable) { failFeed(gen, box, "load threw ${e.message}") }
    }

    /**
     * Clears the container and stamps the cooldown start, but only while gen matches feedGen, so
     * late errors cannot override a newer load.
     */
    private fun failFeed(gen: Int, box: FrameLayout, why: String) {
        main.post {
            if (gen != feedGen) return@post         // 过时：丢弃（与 timeout 的 gen 校验一致）
            log("feed fail: $why")
            box.removeAllViews()
            feedFailedAt = System.currentTimeMillis()   // 失败时刻：冷却基点
            feedState.intValue = FEED_FAILED
        }
    }
}
