package com.galtatec.bridgepay.data

/**
 * Groups internet plans under a category, identified by key, shown with label.
 */
data class InternetCategory(val key: String, val label: String, val plans: List<InternetPlan>)
