package com.galtatec.bridgepay.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galtatec.bridgepay.data.KycFieldSpec

/** Label of a KYC select field. */
class KycDropdownLabel(private val f: KycFieldSpec) {
    @Composable
    operator fun invoke() { Text(f.label) }
}
