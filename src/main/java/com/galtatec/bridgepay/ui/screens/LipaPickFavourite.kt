/*
 * Acts as a no-argument click callback that copies the chosen favourite's ref into the field of
 * the selected tab.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.data.Favourite

/** Copies the favourite's reference into the field of the active tab. */
internal class LipaPickFavourite(
    private val f: Favourite,
    private val tabState: MutableState<Int>,
    private val tillState: MutableState<String>,
    private val paybillState: MutableState<String>,
    private val phoneState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Tab 0 writes the till field and tab 1 the paybill field, while any other index,
        // negatives included, writes the phone field.
        when (tabState.value) {
            0 -> tillState.value = f.ref
            1 -> paybillState.value = f.ref
            else -> phoneState.value = f.ref
        }
    }
}
