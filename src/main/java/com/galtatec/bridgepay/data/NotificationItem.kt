/*
 * Maps one JSON notification object onto NotificationItem, reading each text field through jStr.
 */
package com.galtatec.bridgepay.data

import org.json.JSONObject

/** A notification entry; [read] marks whether it has been read. */
data class NotificationItem(
    val id: Int, val title: String, val body: String, val category: String,
    val icon: String, val route: String, val ref: String, val date: String, val read: Boolean,
) {
    companion object {
        /**
         * A missing id becomes 0 and a missing read flag becomes false, so the entry counts as
         * unread.
         */
        fun from(o: JSONObject) = NotificationItem(o.optInt("id"), jStr(o, "title"), jStr(o, "body"), jStr(o, "category"),
            jStr(o, "icon"), jStr(o, "route"), jStr(o, "ref"), jStr(o, "date"), o.optBoolean("read"))
    }
}
