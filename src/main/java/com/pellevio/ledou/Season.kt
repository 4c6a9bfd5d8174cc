/*
 * Plain value holding an integer vid with a name and description.
 */
package com.pellevio.ledou

data class Season(val vid: Int, val name: String, val desc: String)
