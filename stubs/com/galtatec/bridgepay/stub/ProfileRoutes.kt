/* Stand-in wallet server (see StandInServer.kt): the endpoints of issue 14's features (profile and PIN). */
package com.galtatec.bridgepay.stub

import com.galtatec.bridgepay.stub.StandInServer.Fail

object ProfileRoutes {
    fun install(s: StandInServer) {
        val emails = HashMap<String, String>()
        // Name, email and photo; what is left out (blank name, null email or photo) stays as it was.
        s.route("POST", "/profile") { c ->
            val a = c.me()
            val name = c.str("name").trim()
            if (name.isNotEmpty() && name != "null") {
                if (name.length < 2) throw Fail(400, "Enter your full name")
                a.name = name
            }
            if (!c.body.isNull("email")) {
                val email = c.str("email").trim()
                if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Fail(400, "Enter a valid email address")
                emails[a.msisdn] = email
            }
            if (!c.body.isNull("avatar")) {
                val bytes = runCatching { java.util.Base64.getDecoder().decode(c.str("avatar")) }.getOrNull()
                if (bytes == null || bytes.isEmpty()) throw Fail(400, "The photo could not be read")
                if (bytes.size > 2_000_000) throw Fail(400, "The photo is too large")
                a.avatar = c.str("avatar")
            }
            a.wallet()
        }
        s.route("POST", "/security/change-pin") { c ->
            val a = c.me()
            if (c.str("old_pin") != a.pin) throw Fail(403, "Your current PIN is wrong")
            val pin = c.str("new_pin")
            if (!Regex("\\d{4}").matches(pin)) throw Fail(400, "The PIN must be 4 digits")
            if (pin == a.pin) throw Fail(400, "Choose a PIN different from your current one")
            a.pin = pin
            org.json.JSONObject().put("changed", true)
        }
    }
}
