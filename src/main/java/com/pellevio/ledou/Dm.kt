/*
 * Immutable value holding t, a text string and an ARGB colour integer.
 */
package com.pellevio.ledou

data class Dm(val t: Double, val text: String, val argb: Int)
