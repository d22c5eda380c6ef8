/*
 * Request parameters for fetching one page of a follow list; only page is required, and page_size
 * defaults to IntentExtras.PAGE_SIZE.
 */
package net.prilevel.app.entry

import constants.IntentExtras

data class GetFollowListEntity(
    val page: Int,
    //加密玩家id
    val query_id: String="",
    //筛选方式:follow_user-关注，fans-粉丝，am_follow_user-我关注的用户
    val action: Int=1,
    //通用必传
    val need_role: Int = 1,
    //按名字搜索
    val search_name: String = "",

    val page_size: Int = IntentExtras.PAGE_SIZE //	每页正常展示5个，自己的关注列表和查看别人的关注列表为20个用来展示是否关注
)
