package com.pellevio.ledou.ads

/**
 * 启动期「首次才调 uni.adSdk.init」的防重 + 可用判定的纯逻辑。
 */
object AdsBoot {

    /**
     * 是否应执行 `uni.adSdk.init`：尚未初始化过时才执行。
     */
    fun shouldInit(started: Boolean): Boolean = !started

    /**
     * SDK 是否可用（可请求真实广告）：已初始化且有 App 时才放行。
     */
    fun usable(started: Boolean, hasApp: Boolean): Boolean = started && hasApp
}
