package com.galtatec.bridgepay.data

import org.json.JSONObject

/** White-label settings served by the wallet's config endpoint. */
data class BrandConfig(val name: String) {
    companion object {
        val DEFAULT = BrandConfig("PesaBridge")

        /**
         * DEFAULT's name is the fallback for a missing brand_name.
         */
        fun from(o: JSONObject) = BrandConfig(name = jStr(o, "brand_name", DEFAULT.name))
    }
}
