/*
 * Immutable value holder for an integer payment method code plus a payee name and account.
 */
package net.prilevel.app.entry

data class BankingInfoEntity(

    val payment_method: Int,
    val payee_name: String,
    val payee_account: String
)
