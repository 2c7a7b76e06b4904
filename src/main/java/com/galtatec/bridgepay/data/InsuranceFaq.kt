package com.galtatec.bridgepay.data

/**
 * Each entry pairs one question with one answer under a category, so entries can be grouped by
 * category.
 */
data class InsuranceFaq(
    val category: String,
    val question: String,
    val answer: String
)
