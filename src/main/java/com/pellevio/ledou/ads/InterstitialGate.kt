package com.pellevio.ledou.ads

/**
 * 间隔插页的触发节奏。
 *
 * 两个闸门组合：
 * - 脉冲：每进 [everyN] 次页面才考虑一次（非每次），避免频繁打断；
 * - 冷却：本次距上次展示不足 [minGapMs] 则不弹。
 *
 * 注意：真正「显示」由调用方在 [onEnter] 返回 true 时执行并回调 [recordShown]；
 * 本类只管"要不要弹"的决策 + 节奏记账。
 */
class InterstitialGate(
    private val everyN: Int,
    private val minGapMs: Long,
) {
    private var entries: Int = 0
    private var lastShownAt: Long = 0L

    /** 记录一次进页；返回是否应弹插页。首次进页即命中脉冲。随后调用方需在弹出时 [recordShown]。 */
    fun onEnter(now: Long): Boolean {
        // Checks the count before incrementing, so with everyN 2 the 1st, 3rd and 5th entries
        // pulse; everyN 0 throws.
        val pulse = entries++ % everyN == 0
        // Zero means never shown, so the first show skips the cooldown.
        val cooled = lastShownAt == 0L || (now - lastShownAt) >= minGapMs
        return pulse && cooled
    }

    /** 标记一次展示，刷新冷却起点。 */
    fun recordShown(now: Long) {
        lastShownAt = now
    }
}
