/*
 * A click handler that copies a favourite's ref into the phone input state.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.MutableState
import com.galtatec.bridgepay.data.Favourite

internal class SendPickFavourite(private val f: Favourite,
  private val phoneInput: MutableState<String>) : () -> Unit {
  override fun invoke() {
    phoneInput.value = f.ref
  }
}
