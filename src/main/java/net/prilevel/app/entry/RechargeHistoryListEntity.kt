/*
 * Wraps one page of recharge history records together with a since_id string.
 */
package net.prilevel.app.entry

data class RechargeHistoryListEntity(
        val list: List<RechargeHistoryEntity>,
        val since_id: String,
)
