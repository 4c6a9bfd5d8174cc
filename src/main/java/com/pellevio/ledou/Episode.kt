/*
 * Immutable value holding an episode's ji number, display name and note.
 */
package com.pellevio.ledou

data class Episode(val ji: Int, val name: String, val note: String)
