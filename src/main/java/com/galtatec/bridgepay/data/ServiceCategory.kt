package com.galtatec.bridgepay.data

// A named category and the services listed under it
data class ServiceCategory(
    val category: String,
    val services: List<ServiceItem>
)
