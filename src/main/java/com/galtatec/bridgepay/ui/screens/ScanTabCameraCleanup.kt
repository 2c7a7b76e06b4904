/*
 * Undoes a scan tab's camera setup when the Compose effect leaves composition, first detaching the
 * lifecycle observer, then pausing the barcode view if one exists.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.journeyapps.barcodescanner.DecoratedBarcodeView

class ScanTabCameraCleanup(
    private val lifecycleOwner: LifecycleOwner,
    private val obs: LifecycleEventObserver,
    private val barcodeView: DecoratedBarcodeView?,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(obs)
        barcodeView?.pause()
    }
}
