/*
 * Pairs cpf_account, payee name and last_payment_method code with a list of BankingInfoEntity
 * records.
 */
package net.prilevel.app.entry

data class BankingInfoList (
    val cpf_account: String,
    val payee_name: String,
    val last_payment_method: Int,
    val list: List<BankingInfoEntity>
)
