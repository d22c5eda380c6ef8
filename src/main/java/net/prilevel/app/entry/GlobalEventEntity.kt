/*
 * Carries a moderator operation code and the affected user id; isSuspendEvent checks whether the
 * operation is the forced-stop one.
 */
package net.prilevel.app.entry

class GlobalEventEntity(
    //管理员操作事件类型：
    //assign-添加管理员，cancel-取消管理员，suspend-直播间强制停播
    val moderators_op : String,
    //被处理的用户 id
    val user_id : String
){
    //是否是被强制停播的事件
    fun isSuspendEvent() : Boolean{
        return "suspend"==moderators_op
    }
}
