/*
 * Wraps one ExoPlayer around an episode list. play() resolves an episode's stream URL in a
 * coroutine on the given scope and hands it to the player. When the main source fails, or is in
 * its shared cooldown, play() switches to a list of backup lines and walks through them on errors
 * or stalls. A generation counter, bumped by every play and release, makes late coroutine results
 * and timers drop themselves instead of overriding newer playback. Compose state fields report
 * progress to the UI, and progress is saved before each switch, at episode end and on release.
 */
package com.pellevio.ledou

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayerCtl(
    private val ctx: Context,
    val store: Store,
    var video: Video,
    var episodes: List<Episode>,
) {
    /** scope 会被弹幕引擎一起持有 —— 设 scope 自动接上 */
    var scope: CoroutineScope? = null
        set(v) { field = v; dm.scope = v }
    /**
     * Each coroutine captures the value from ++gen and compares it again after every suspension,
     * so only the latest play request may touch the player or UI state.
     */
    private var gen = 0  // 代数令牌：每次起播/释放递增，旧协程据此作废
    var epIndex by mutableIntStateOf(0)
    var message by mutableStateOf<String?>(null)
    var failed by mutableStateOf(false)
    var loadingUrl by mutableStateOf(false)
    /** 主源限流冷却的到期时刻(ms)，期间直接走备用线路 */
    private companion object { @Volatile var wallUntil: Long = 0L }

    val exo: ExoPlayer = ExoPlayer.Builder(ctx)
        .setMediaSourceFactory(
            DefaultMediaSourceFactory(
                DefaultDataSource.Factory(ctx, OkHttpDataSource.Factory(Api.http))
            )
        ).build().apply {
            setPlaybackSpeed(store.speed)
            addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(state: Int) {
                    when (state) {
                        Player.STATE_ENDED -> {
                            save(finished = true)
                            // A count of 0 means the total is unknown, so auto-next always tries
                            // the next episode. With count 12, episode index 10 advances to 11,
                            // while index 11 stops. Passing 0L starts the next episode from the
                            // beginning rather than from history.
                            if (store.autoNext && (count == 0 || epIndex + 1 < count)) this@PlayerCtl.play(epIndex + 1, 0L)
                        }
                    }
                }
                override fun onPlayerError(error: PlaybackException) {
                    // 备源播放出错：还有下一条备源就从当前位置接着播
                    if (fbLines.isNotEmpty() && fbIdx + 1 < fbLines.size) {
                        // An empty fbLines means the main source is playing, so its errors fail at
                        // once. A backup error continues on the next line from the current
                        // position.
                        fbResume = exo.currentPosition; fbIdx++; playFb(gen); return
                    }
                    failed = true; message = "播放失败：${error.errorCodeName}"
                }
                // Speed changes made through the player are written back to the store, so the next
                // PlayerCtl starts at the same speed.
                override fun onPlaybackParametersChanged(p: PlaybackParameters) { store.speed = p.speed }
            })
        }

    /** 点播第 index 集；startAt 为空时从历史进度续播 */
    fun play(index: Int, startAt: Long? = null, gateRetry: Int = 0) {
        // save runs before epIndex changes, so progress is recorded under the outgoing episode.
        // Clearing the backup lines keeps an error on the new main-source item from jumping to the
        // previous episode's backups.
        val g = ++gen; save(false); fbLines = emptyList(); fbIdx = 0
        epIndex = maxOf(0, index)
        failed = false; message = "加载中…"; loadingUrl = true; exo.pause()
        dm.reset(video.id, epIndex)
        dm.enabled = store.danmakuOn
        // History is used only for the same episode and past 5 s. A record of episode 3 at 120000
        // ms resumes episode 3 at 120000 ms, a record at 4000 ms starts at 0, and any other
        // episode starts at 0.
        val resume = startAt ?: store.lastWatched(video.id)?.let { if (it.epIndex == epIndex && it.position > 5000L) it.position else null } ?: 0L
        scope?.launch {
            try {
                // Only debuggable builds read a URL from the launching intent. Such a URL skips
                // both the cooldown check and the main-source request.
                val src = if (ctx.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
                    (ctx as? Activity)?.intent?.getStringExtra("debug_play_url") else null
                // 限流冷却中不再请求主源，直接转备用线路
                if (src == null && System.currentTimeMillis() < wallUntil) throw Api.AdWall("主源限流中")
                val url = src ?: Api.playUrl(ctx, video.id, episodes.getOrNull(epIndex), epIndex)
                if (g != gen) return@launch
                val item = MediaItem.fromUri(Uri.parse(url))
                exo.setMediaItem(item, resume)
                exo.prepare(); exo.playWhenReady = true
                message = null; loadingUrl = false
            } catch (e: Exception) {
                if (g != gen) return@launch
                // NoMore past the first episode steps epIndex back so the UI stays on the last
                // existing episode. NoMore at index 0 takes the plain failure branch below.
                if (e is Api.NoMore && epIndex > 0) {
                    epIndex -= 1
                    message = "已经是最后一集"; failed = true; loadingUrl = false
                } else if (e is Api.AdWall) {
                    // Ten-minute cooldown (600,000 ms), shared by every instance through the
                    // companion, so later plays skip the main source too. A play inside the
                    // cooldown throws AdWall itself and leaves the expiry as it is.
                    if (System.currentTimeMillis() >= wallUntil) wallUntil = System.currentTimeMillis() + 10 * 60_000L
                    playFallback(g, resume, "主源限流")
                } else if (e is Api.NoMore) {
                    message = e.message; failed = true; loadingUrl = false
                } else {
                    // Any other failure, such as a network error, also goes to the backup lines,
                    // with its message as the reason.
                    playFallback(g, resume, e.message ?: "主源网络错误")
                }
            }
        }
    }
    val epName: String
        get() = episodes.getOrNull(epIndex)?.let { e ->
            val no = if (e.name.toIntOrNull() != null) "第${e.name}集" else e.name
            val note = if (e.note.isNotEmpty()) " ${e.note}" else ""
            "$no$note"
        } ?: if (video.type == "电影") "正片" else "第${epIndex + 1}集"
    /**
     * Falls back to video.episodeCount when no episode list is loaded, which may be 0.
     */
    val count get() = if (episodes.isNotEmpty()) episodes.size else video.episodeCount

    // 备用线路：候选直链、正在播的下标和续播位置
    private var fbLines: List<String> = emptyList(); private var fbIdx = 0
    private var fbResume = 0L

    /** 主源失败：取备用线路，从 resume 处接着播 */
    private suspend fun playFallback(g: Int, resume: Long, why: String) {
        message = "$why，正在切换备用线路…"
        try {
            val lines = Fallback.lines(video, epIndex)
            // Repeats the generation check because Fallback.lines suspends and a newer play may
            // have started meanwhile.
            if (g != gen) return; fbLines = lines; fbIdx = 0; fbResume = resume
            playFb(g)
        } catch (e: Exception) {
            if (g != gen) return
            message = "${e.message ?: "备用源不可用"}（主源：$why）"; failed = true; loadingUrl = false
        }
    }

    private fun playFb(g: Int) {
        if (g != gen || fbIdx >= fbLines.size) return
        exo.setMediaItem(MediaItem.fromUri(Uri.parse(fbLines[fbIdx])), fbResume); exo.prepare(); exo.playWhenReady = true
        message = null; loadingUrl = false; failed = false
        // 播但冻结不报错的幽灵源：12 秒仍不进 READY 就切下一个备源。
        val myIdx = fbIdx
        scope?.launch {
            delay(12_000)
            // The watchdog advances only if no newer play started, no error already moved to
            // another line (myIdx still matches), the player is not READY, and a further line
            // exists.
            if (g == gen && myIdx == fbIdx && exo.playbackState != Player.STATE_READY && fbIdx + 1 < fbLines.size) {
                fbIdx++; playFb(g)
            }
        }
    }

    /** 记下播放进度；看完的记为 0 */
    fun save(finished: Boolean) {
        // A duration that is not yet known, or is negative, counts as 0.
        val dur = exo.duration.takeIf { it > 0L } ?: 0L
        val pos = exo.currentPosition
        // Skipping when both values are 0 keeps an idle player, as on the first play() call, from
        // overwriting stored history.
        if (dur <= 0L && pos <= 0L) return
        store.record(video, epIndex, epName, if (finished) 0L else pos, dur)
    }

    val dm = DanmakuEngine()

    /**
     * Progress is saved while the player still holds its position. The gen bump then makes pending
     * URL loads and watchdogs ignore the released player.
     */
    fun release() { save(finished = false); gen++; exo.release() }
}
