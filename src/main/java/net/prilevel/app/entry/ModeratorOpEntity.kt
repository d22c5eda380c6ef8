package net.prilevel.app.entry

//用于添加或取消管理员事件
data class ModeratorOpEntity(
    //用户 id
    val user_id : String,
    //频道 id
    val channel_id : String
)
