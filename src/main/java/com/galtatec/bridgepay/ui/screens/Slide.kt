/*
 * Holds one slide's title and body text, plus an integer image value.
 */
package com.galtatec.bridgepay.ui.screens

internal data class Slide(val title: String, val body: String, val image: Int)
