/*
 * Groups a list of videos under a title, with layout kept as a plain string.
 */
package com.pellevio.ledou

data class Section(val title: String, val layout: String, val videos: List<Video>)
