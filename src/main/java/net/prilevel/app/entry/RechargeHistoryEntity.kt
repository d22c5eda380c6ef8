/*
 * One recharge history record, with the amount kept as a display string and a numeric timestamp.
 */
package net.prilevel.app.entry

data class RechargeHistoryEntity (
        val guid: String, //唯一id，是加密用户id
        val get_gold: String, //获得钻石（只会是显示数字）
        val img_url: String, //商品图片
        val create_ts: Long, //创建时间
        val action_note: String //描述是什么礼物（比如送了你：XXX）
)
