package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.data.Favourite

// Fills the phone field with the chosen favourite's reference.
internal class RequestPickFavourite(
    private val f: Favourite,
    private val phone: MutableState<String>,
) : () -> Unit {
    /**
     * f.ref goes in unfiltered, unlike typed input; RequestMoneyScreen passes it through
     * normalizeMsisdn before use.
     */
    override fun invoke() {
        // Overwrites whatever was typed, so the phone field holds exactly the favourite's
        // reference.
        phone.value = f.ref
    }
}
