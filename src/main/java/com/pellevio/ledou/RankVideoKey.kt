/*
 * Uses a video's id as its key, so videos with equal ids share a key.
 */
package com.pellevio.ledou

internal object RankVideoKey : (Video) -> Any {
    override fun invoke(video: Video): Any = video.id
}
