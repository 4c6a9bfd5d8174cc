/*
 * Schedules timed comments into horizontal lanes as playback advances. Each frame, tick requests
 * 300-second segments for the current and next window. Those segments are fetched in coroutines on
 * scope and merged into a time-sorted pool. A cursor then walks the pool, placing due items into
 * free lanes through place, and active holds what is drawn. reset must run when the context
 * changes, so that stale fetches get discarded.
 */
package com.pellevio.ledou

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 弹幕引擎：
 *  - 按播放位置装载当前与下一段（每段 300 秒）的弹幕分片，按时间顺序投放进滚动轨道；
 *  - 自动避让轨道，全满时丢弃；
 *  - 拖动会重置游标，避免重放或漏放。
 */
class DanmakuEngine {

    /** 一条正在屏幕上飞行的弹幕（绘制用）。 */
    class Active(val text: String, val color: Int, val born: Double,
                 val lane: Int, val width: Float)

    val active: MutableList<Active> = ArrayList()
    var lanes = 6
    var fontPx = 40f      // 用于估弹幕宽度
    var width = 1080f     // 播放器宽（px）
    var enabled = true
    var scope: CoroutineScope? = null

    private var sid = 0
    private var ji = 0
    private val pool = ArrayList<Dm>()
    private val loaded = HashSet<Int>()
    private val loading = HashSet<Int>()
    private var cursor = 0
    /**
     * A value of -1 means no frame has been seen yet, so tick treats it as a seek, and load only
     * repositions cursor once it is non-negative.
     */
    private var last = -1.0
    private var laneFree = DoubleArray(0)

    fun reset(sid: Int, ji: Int) {
        this.sid = sid; this.ji = ji
        pool.clear(); loaded.clear(); loading.clear()
        cursor = 0; last = -1.0; active.clear(); laneFree = DoubleArray(0)
    }

    /** 每帧调用：按播放位置加载分片、投放到期弹幕、清除过期弹幕。 */
    fun tick(t: Double) {
        if (!enabled) { active.clear(); return }

        // 预取当前 + 下一段
        val cur = (t / 300).toInt()
        listOf(cur, cur + 1).forEach { load(it) }

        // 拖动（位置倒退或大幅跳进）→ 重定位游标并清旧屏（避免重放）
        if (last < 0 || t < last - 0.5 || t > last + 3) {
            // Starting 0.3 s before t keeps items stamped just before the jump, since lowerBound
            // returns the first pool index whose time is at least that value.
            cursor = lowerBound(t - 0.3)
            active.clear()
            laneFree = DoubleArray(lanes.coerceAtLeast(1))
        }
        last = t

        // 轨道数变化时重设
        if (laneFree.size != lanes.coerceAtLeast(1)) laneFree = DoubleArray(lanes.coerceAtLeast(1))

        // 投放到期弹幕（每帧最多 3 条，避免刷屏）
        var spawned = 0
        // Items dropped by place still advance cursor, and only placed items count toward the cap
        // of 3.
        while (cursor < pool.size && pool[cursor].t <= t && spawned < 3) {
            val d = pool[cursor]
            if (d.t < t - 1.0) { cursor++ ; continue }   // 已过期（seek 后的旧弹幕直接跳过）
            place(d.text, d.argb, t)?.let { active.add(it); spawned++ }
            cursor++
        }

        // 清过期
        active.removeAll { t - it.born > TRAVEL + 0.5 || t < it.born - 0.5 }
    }

    fun addLocal(text: String, t: Double) {
        place(text, -1, t)?.let { active.add(it) }
    }

    /** 放入第一条空闲轨道；全满则返回 null（丢弃本条）。 */
    private fun place(text: String, argb: Int, t: Double): Active? {
        val w = text.length * fontPx * 1.02f + 8f
        val lane = (0 until laneFree.size).firstOrNull { laneFree[it] <= t } ?: return null
        // For 5 characters at fontPx 40 on width 1080, w = 212, so the lane frees 240/1292×8 ≈
        // 1.49 s after t.
        laneFree[lane] = (28f + w) / (width + w) * TRAVEL + t     // 尾部离开右缘 28px 后释放轨道
        return Active(text, argb or 0xFF000000.toInt(), t, lane, w)
    }

    private fun lowerBound(t: Double): Int {
        var lo = 0; var hi = pool.size
        while (lo < hi) { val mid = (lo + hi) / 2; if (pool[mid].t < t) lo = mid + 1 else hi = mid }
        return lo
    }

    private fun load(seg: Int) {
        if (seg < 0 || seg in loaded || seg in loading) return
        loading.add(seg)
        val s = sid; val j = ji
        scope?.launch {
            val list = Api.danmaku(s, j, seg)
            // Comparing against sid and ji captured before launch keeps results that arrive after
            // a reset to another context out of pool.
            if (s != sid || j != ji) return@launch         // 换了上下文：结果作废
            loading.remove(seg)
            loaded.add(seg)
            if (list.isNotEmpty()) {
                pool.addAll(list)
                if (pool.size > 1) pool.sortBy { it.t }
                // 新分片并入后按当前位置重定位游标
                if (last >= 0) cursor = lowerBound(last)
            }
        }
    }

    companion object {
        /** 一条弹幕横跨屏幕的秒数，轨道释放按此估算。 */
        const val TRAVEL = 8.0
    }
}
