package com.galtatec.bridgepay.data

import org.json.JSONObject

// A named category and the services listed under it
data class ServiceCategory(
    val category: String,
    val services: List<ServiceItem>
) {
    companion object {
        fun from(o: JSONObject) = ServiceCategory(jStr(o, "category"),
            o.optJSONArray("services")?.let { a -> List(a.length()) { ServiceItem.from(a.getJSONObject(it)) } } ?: emptyList())
    }
}
