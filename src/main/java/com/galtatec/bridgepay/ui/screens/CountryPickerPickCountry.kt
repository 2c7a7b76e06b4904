/*
 * A no-argument click callback that stores one country as the view model's pick and then pops the
 * back stack to leave the picker.
 */
package com.galtatec.bridgepay.ui.screens

import androidx.navigation.NavController
import com.galtatec.bridgepay.data.IntlCountry
import com.galtatec.bridgepay.vm.AppViewModel

internal class CountryPickerPickCountry(
    private val vm: AppViewModel,
    private val country: IntlCountry,
    private val nav: NavController,
) : () -> Unit {
    override fun invoke() {
        vm.intlPicked = country
        nav.popBackStack()
    }
}
