package com.galtatec.bridgepay.data

import org.json.JSONObject

/** Null-safe string read: JSON null and the literal "null" both yield the fallback. */
fun jStr(o: JSONObject, key: String, fallback: String = ""): String =
    if (o.isNull(key)) fallback else o.optString(key, fallback).let { if (it == "null") fallback else it }

/** Extension form of [jStr]. */
@JvmName("jStrOf")
fun JSONObject.jStr(key: String, fallback: String = ""): String = jStr(this, key, fallback)
