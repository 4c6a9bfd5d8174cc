package com.pellevio.ledou.ads

/**
 * 广告相关常量。
 */
object AdsConfig {
    /** 间隔插页：每进 N 次页面才出一次（非每次），避免频繁打断。 */
    const val INTERSTITIAL_EVERY_N = 2
    /** 间隔插页：距上次展示不足该毫秒则本次不再弹（与 [InterstitialGate] 节奏一致）。 */
    const val INTERSTITIAL_MIN_GAP_MS: Long = 120_000L

    /** 广告展示超时（ms）。 */
    const val SHOW_TIMEOUT_MS: Long = 8_000L

    /** 视频激励奖励的免费分钟数。 */
    const val REWARD_FREE_MINUTES = 30

    /** 插屏广告位 adpid。 */
    const val ADPID_INTERSTITIAL = "YOUR_ADPID_INTERSTITIAL"
    /** 信息流广告位 adpid。 */
    const val ADPID_FEED = "YOUR_ADPID_FEED"
    /** 激励视频广告位 adpid。 */
    const val ADPID_REWARD = "YOUR_ADPID_REWARD"

    /** 广告渠道列表（展示用）。 */
    val VENDORS = listOf("uni-ad（DCloud 聚合）", "章鱼", "倍孜", "泛连", "华夏乐游", "旺脉", "美数")

    /** 隐私政策地址。 */
    const val PRIVACY_URL = "https://docs.example/privacy.html"

    /** 联盟 App ID。 */
    const val UNION_ID = "YOUR_UNION_ID"
    /** uni-ad appID，uni.adSdk.init 用。 */
    const val UNIAD_APP_ID = "YOUR_UNIAD_APP_ID"

    /** 等待广告就绪的超时（ms）。 */
    const val WAIT_READY_MS: Long = 3000
}
