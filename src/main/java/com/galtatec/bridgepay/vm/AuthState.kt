package com.galtatec.bridgepay.vm

/** Authentication flow states. */
enum class AuthState { LOADING, LOGGED_OUT, LOGGED_IN }
