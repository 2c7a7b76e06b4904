package com.galtatec.bridgepay.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.galtatec.bridgepay.vm.AppViewModel
import kotlin.jvm.functions.Function3

// Restarts the login screen on recomposition with the caller's changed flags.
private fun loginScreenRecompose(
  model: AppViewModel,
  controller: NavController,
  changed: Int,
  composer: Composer,
  unused: Int,
) {
  // Setting bit 0 of the changed flags forces this restart to recompose instead of skipping;
  // updateChangedFlags then adjusts the remaining bits for the new call.
  LoginScreen(model, controller, composer, updateChangedFlags(changed or 1))
}

/**
 * The msisdn field is backed by a MutableState, so reading it here subscribes the caller to
 * recomposition when it changes.
 */
private fun loginMsisdn(msisdnDelegate: MutableState<String>): String {
  return msisdnDelegate.value
}

private fun setLoginMsisdn(msisdnDelegate: MutableState<String>, msisdn: String) {
  // Writing the state invalidates every scope that read it, so the next frame shows the new
  // number.
  msisdnDelegate.value = msisdn
}

private fun loginPin(pinDelegate: MutableState<String>): String {
  return pinDelegate.value
}

private fun setLoginPin(pinDelegate: MutableState<String>, pin: String) {
  // Writing the PIN state triggers recomposition the same way as the msisdn field does.
  pinDelegate.value = pin
}

// Restarts the auth scaffold on recomposition with the caller's changed flags.
private fun authScaffoldRecompose(
  nav: NavController,
  hero: Function3<ColumnScope, Composer?, Int, Unit>,
  changed: Int,
  composer: Composer,
  unused: Int,
) {
  AuthScaffold(nav, hero, composer, updateChangedFlags(changed or 1))
}

// Restarts a floating screen on recomposition; `defaults` is passed through unchanged.
private fun floatingScreenRecompose(
  res: Int?,
  url: String?,
  transition: String?,
  pageOffset: Float,
  entrance: Float,
  modifier: Modifier,
  changed: Int,
  defaults: Int,
  composer: Composer,
  unused: Int,
) {
  // Only the changed flags get the forced bit; defaults passes through untouched, so parameters
  // the caller left at their defaults stay at their defaults on restart.
  FloatingScreen(res, url, transition, pageOffset, entrance, modifier, composer, updateChangedFlags(changed or 1), defaults)
}

private fun identityScreenRecompose(
  vm: AppViewModel,
  nav: NavController,
  changed: Int,
  composer: Composer,
  unused: Int,
) {
  IdentityScreen(vm, nav, composer, updateChangedFlags(changed or 1))
}

private fun registerScreenRecompose(
  vm: AppViewModel,
  nav: NavController,
  changed: Int,
  composer: Composer,
  unused: Int,
) {
  RegisterScreen(vm, nav, composer, updateChangedFlags(changed or 1))
}

private fun setPinScreenRecompose(
  vm: AppViewModel,
  nav: NavController,
  changed: Int,
  composer: Composer,
  unused: Int,
) {
  SetPinScreen(vm, nav, composer, updateChangedFlags(changed or 1))
}

private fun welcomeScreenRecompose(
  nav: NavController,
  changed: Int,
  composer: Composer,
  unused: Int,
) {
  WelcomeScreen(nav, composer, updateChangedFlags(changed or 1))
}
