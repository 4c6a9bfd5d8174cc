package com.pellevio.ledou

/**
 * Ids must be unique in the grid, because Compose rejects duplicate item keys.
 */
object ChannelScreenVideoKey : (Video) -> Any {
    // 网格条目 key：视频 id
    override fun invoke(video: Video): Any = video.id
}
