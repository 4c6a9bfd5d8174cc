/*
 * Bundles one video with its episodes, seasons and a dated flag.
 */
package com.pellevio.ledou

data class Detail(
    val video: Video,
    val episodes: List<Episode>,
    val seasons: List<Season>,
    val dated: Boolean,
)
