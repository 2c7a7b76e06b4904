/*
 * Immutable data class holding four Float values, ang, rad, seed and sz, with value-based equality
 * and copy.
 */
package com.galtatec.bridgepay.ui

internal data class Spark(val ang: Float, val rad: Float, val seed: Float, val sz: Float)
