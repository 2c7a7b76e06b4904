package com.galtatec.bridgepay.data

/** A notification entry; [read] marks whether it has been read. */
data class NotificationItem(
    val id: Int, val title: String, val body: String, val category: String,
    val icon: String, val route: String, val ref: String, val date: String, val read: Boolean,
)
