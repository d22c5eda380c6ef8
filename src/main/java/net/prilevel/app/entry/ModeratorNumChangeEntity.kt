package net.prilevel.app.entry

//用于管理员数量改变事件
data class ModeratorNumChangeEntity (
    //当前管理员数
    val moderator_num : Int
)
