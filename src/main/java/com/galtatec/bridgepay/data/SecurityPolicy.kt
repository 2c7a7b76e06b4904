/*
 * Holds the app-lock rules read from a JSON object. Each missing key falls back to the value
 * default() returns, so an empty object yields the default policy.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

/** App-lock policy settings. */
data class SecurityPolicy(
    val appLockEnabled: Boolean,
    val lockOnColdStart: Boolean,
    val relockSeconds: Int,
    val biometricAllowed: Boolean,
    val maxPinAttempts: Int,
    val lockoutSeconds: Int
) {
    companion object {
        /**
         * Values present in the JSON are taken as given. The fallbacks 120, 5 and 300 apply only
         * when a key is absent.
         */
        fun from(o: JSONObject): SecurityPolicy = SecurityPolicy(
            appLockEnabled = o.optBoolean("app_lock_enabled", true),
            lockOnColdStart = o.optBoolean("lock_on_cold_start", true),
            relockSeconds = o.optInt("relock_seconds", 120),
            biometricAllowed = o.optBoolean("biometric_allowed", true),
            maxPinAttempts = o.optInt("max_pin_attempts", 5),
            lockoutSeconds = o.optInt("lockout_seconds", 300)
        )

        // Same values as the fallbacks used by from().
        fun default(): SecurityPolicy = SecurityPolicy(
            appLockEnabled = true,
            lockOnColdStart = true,
            relockSeconds = 120,
            biometricAllowed = true,
            maxPinAttempts = 5,
            lockoutSeconds = 300
        )
    }
}
