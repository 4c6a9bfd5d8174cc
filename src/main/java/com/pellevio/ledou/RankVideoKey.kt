package com.pellevio.ledou

/**
 * Uses the video id as the item key, so duplicate ids give duplicate keys.
 */
internal object RankVideoKey : (Video) -> Any {
    override fun invoke(p1: Video): Any = p1.id
}
