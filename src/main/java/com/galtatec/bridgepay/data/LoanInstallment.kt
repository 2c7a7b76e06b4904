/*
 * Holds one schedule row of a Loan, built only in Loan.from here.
 */
package com.galtatec.bridgepay.data

data class LoanInstallment(
    val sequence: Int,
    val dueDate: String,
    val principal: Double,
    val interest: Double,
    val total: Double,
    val paid: Double,
    val balance: Double,
    val state: String,
)
