/*
 * Returns a video's id as its key, the same rule RankVideoKey uses.
 */
package com.pellevio.ledou

internal object SearchVideoKey : (Video) -> Any {
    override fun invoke(video: Video): Any = video.id
}
