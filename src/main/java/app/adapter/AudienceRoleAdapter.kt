package app.adapter

import android.content.Context
import android.view.View
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.entry.AudienceEntity

class AudienceRoleAdapter(mContext: Context, private val selfId: String, hostId: String) : BaseAdapter<AudienceEntity>(mContext, R.layout.item_audience_role) {

    private fun onRoleClick(
        item: AudienceEntity,
        position: Int,
        view: View
    ) {
        // The flag is read from the list at click time, so it reflects the latest role, not the
        // role at bind time.
        this.roleClickListener?.invoke(item, this.mData[position].query_role == 1)
    }

    //角色点击回调
    private var roleClickListener: ((AudienceEntity, Boolean)->Unit)?=null
    private var roleLabelEnabled = true
    private var fullList: List< AudienceEntity>? = null
    /**
     * "ann" + "lee" shows "ann L."; an empty last name leaves "ann " with a trailing space.
     */
    override fun onUpdate(helper: BaseViewHolder2?, item: AudienceEntity, position: Int) {
        helper?.let {
            // 首字母大写处理
            val lastNamePrefix:String = if (!item.last_name.isNullOrEmpty()) {
                "${item.last_name.first().uppercaseChar()}."
            } else {
                ""
            }
            // 加载头像
            it.setImageUrl(R.id.member_avatar, item.avatar_small)
            // 设置姓名
            it.setText2(R.id.member_name, "${item.first_name} $lastNamePrefix")
            // 设置用户名
            it.setText2(R.id.member_username, "@${item.username}")
            // 绑定按钮状态和事件
            bindRoleButton(it, item)
            // 设置按钮点击事件
            it.setOnClick(R.id.toggle_role_btn){ view ->
                onRoleClick(item, position, view)
            }
        }
    }

    override fun onItemContentChanged(
        helper: BaseViewHolder2,
        position: Int,
        payloads: List<Any?>
    ) {
        // Partial rebinds refresh the button, whichever role updateRole wrote.
        bindRoleButton(helper, mData[position])
    }


    /**
     * Hidden for roles 2 and 3 and for the current user. With labels on, role 1 shows the free
     * label and other roles show speak. With labels off, it always shows speaking.
     */
    private fun bindRoleButton(helper: BaseViewHolder2, entity: AudienceEntity) {
        // 角色为3或2的用户以及自己不显示角色按钮
        val shouldShowRoleButton = !(
           entity.query_role == 3 ||
           entity.guid == selfId ||
           entity.query_role == 2)
        // 设置按钮显示或隐藏
        helper.setVisibleState(R.id.toggle_role_btn, shouldShowRoleButton);
        if(!shouldShowRoleButton){
            return
        }
        // 设置按钮文本和状态
        if(entity.query_role == 1){
            helper.setSelectedState(R.id.toggle_role_btn, true);
        }else{
            helper.setSelectedState(R.id.toggle_role_btn, false);
        }
        if(roleLabelEnabled){
            if(entity.query_role == 1){
                helper.setTextRes(R.id.toggle_role_btn, R.string.audience_role_free)
            }else{
                helper.setTextRes(R.id.toggle_role_btn, R.string.audience_role_speak)
            }
        }else{
            helper.setTextRes(R.id.toggle_role_btn, R.string.audience_role_speaking)
        }
    }

    fun updateRole(user: AudienceEntity, showSpeaker: Boolean){
        // Skip when the user is not in the list, unless granting without labels adds them.
        val index = mData.indexOfFirst { it.guid == user.guid }
        if (index < 0 && (roleLabelEnabled || !showSpeaker) || index > mData.size) return

        // Granting sets role 1 and revoking sets role 4; no other value is written here.
        if (index >= 0) mData[index].query_role = if (showSpeaker) 1 else 4
        if (roleLabelEnabled) {
            // Only update the one row.
            notifyItemChanged(index, 1)
        } else {
            // Granting adds a user who is not listed yet; revoking removes the row.
            if (showSpeaker) {
                if (index < 0) add(user.apply { query_role = 1 })
            } else {
                remove(index)
            }
        }
    }

    fun setRoleClickListener(listener: ((AudienceEntity, Boolean) -> Unit)?) {
        this.roleClickListener = listener
    }

    /**
     * Matches first name, last name or username, ignoring case, and sorts the result by first
     * name. fullList keeps the list as it was before the first key, and an empty key restores it.
     */
    fun filterByKey(key: String) {
       if(key.length > 0){
           val all = fullList ?: mData.toList().also { fullList = it }
           var list = all.filter {
               it.first_name.contains(key, true) ||
               it.last_name.contains(key, true) ||
               it.username.contains(key, true)
           }
           replaceAll(list.sortedWith (FirstNameComparator()))
       }else{
           fullList?.let { replaceAll(it) }
           fullList = null
       }
    }

    fun updateList(item: List<AudienceEntity>, labelEnabled: Boolean) {
        // Set before replaceAll so the rebind and later updateRole calls use the new mode.
        roleLabelEnabled = labelEnabled
        fullList = null
        replaceAll(item)
    }

}
