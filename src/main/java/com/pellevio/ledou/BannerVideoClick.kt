/*
 * Wraps one video and its handler as a no-argument callback that hands over that video.
 */
package com.pellevio.ledou

internal class BannerVideoClick(private val onVideo: (Video) -> Unit, private val v: Video) : () -> Unit {
                    override fun invoke() {
                        onVideo(v)
                    }
                }
