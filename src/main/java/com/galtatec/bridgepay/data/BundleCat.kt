package com.galtatec.bridgepay.data

import org.json.JSONObject

/** One tab of the bundle catalogue: a category and its offers. */
data class BundleCat(val name: String, val bundles: List<BundleItem>) {
    /**
     * A missing "bundles" array gives an empty list; the !! runs only when the array exists.
     */
    companion object {
        fun from(o: JSONObject) = BundleCat(
            jStr(o, "name"),
            o.optJSONArray("bundles").let { a -> List(a?.length() ?: 0) { BundleItem.from(a!!.getJSONObject(it)) } },
        )
    }
}
