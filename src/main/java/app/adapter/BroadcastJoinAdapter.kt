/*
 * Binds broadcast entries into list rows: cover, host name, price, and a layout that depends on
 * type. Type 1 shows the paid-ticket area, and any other type shows the scheduled-reminder area
 * with its date. Clicks go out through three listeners set by the setters, and the join and
 * schedule callbacks are dropped when the row belongs to the signed-in user. Reminder changes go
 * through updateNotifyByChannelId or updateNotifyAt, which flip is_notify and post a payload
 * change, so onItemContentChanged replays only the clock animation while a full onUpdate sets it
 * without animation.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import app.common.TimeUtils
import app.common.UserSession
import app.listener.OnItemClickListener
import app.util.DensityUtil
import app.util.Loggable
import app.util.hide
import app.util.loadImageWithOptions
import app.util.loadSmallAvatar
import app.util.setSuperscriptPrice
import app.util.setVisibleOrGone
import app.util.show
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.app.App
import net.prilevel.app.entry.BroadCastJoinEntity
import net.prilevel.app.widget.ScrollableDateTimeView
import net.prilevel.app.widget.gift.CustomLottieView

class BroadcastJoinAdapter(context: Context) : BaseAdapter<BroadCastJoinEntity>(context,R.layout.item_broadcast_join), Loggable {
    private fun onScheduleClick(item: BroadCastJoinEntity, position: Int, view: android.view.View) {
        // When the signed-in user's id equals the entry owner's id, the schedule callback is
        // skipped.
        val currentUserId = currentUser.id
        val ownerUserId = item.user_info?.id
        if (currentUserId == ownerUserId) {
            return
        }
        this.scheduleClickListener?.invoke(item, position)
    }


    private fun onJoinClick(item: BroadCastJoinEntity, position: Int, view: android.view.View) {
        // Same owner check as the schedule path: the owner tapping join on their own entry gets no
        // callback.
        val currentUserId = currentUser.id
        val ownerUserId = item.user_info?.id
        if (currentUserId == ownerUserId) {
            return
        }
        this.joinClickListener?.invoke(item, position)
    }

    private fun onItemClick(item: BroadCastJoinEntity, position: Int, view: android.view.View) {
        itemClickListener?.onItemClicked(position, item)
    }

    /**
     * Read from the session on first access and then cached for the adapter's lifetime, so a later
     * change in the session is not seen here.
     */
    private val currentUser by lazy {
        UserSession.getUserInfo(mContext)
    }
    val hostContext: Context
    init {
        this.hostContext = context
    }
    private var scheduleClickListener: ((BroadCastJoinEntity, Int) -> Unit)? = null
    private var joinClickListener: ((BroadCastJoinEntity, Int) -> Unit)? = null
    private var itemClickListener: OnItemClickListener<BroadCastJoinEntity>? = null

    private fun playClockAnimation(calendarView: CustomLottieView) {
        // 设置时钟转圈动画

        calendarView.playAnimation()

    }

    private fun updateNotifyState(helper: BaseViewHolder2, entity: BroadCastJoinEntity, animate: Boolean) {

        // There are three outcomes. If notified and animate is set, the clock plays after a post.
        // If notified without animate, it jumps to the last frame (progress 1f). If not notified,
        // any running animation is cancelled and it resets to frame 0. Full binds pass false, so a
        // recycled row scrolled back in does not replay the animation.
        val calendarView = helper.getView<CustomLottieView>(R.id.lottie_clock) as CustomLottieView
        if(entity.is_notify){
            if (animate) {
                calendarView.post {
                    playClockAnimation(calendarView)
                }
            } else {
                calendarView.progress = 1f
            }
        }else{
            calendarView.cancelAnimation()
            calendarView.progress = 0f
        }

        // The pending layout's selected flag mirrors is_notify on every call, animated or not.
        helper.setSelectedState(R.id.layout_pending_join, entity.is_notify)
    }


    /**
     * Covers are center-cropped, then given 6dp rounded corners, and requested at 120 by 190 dp
     * converted to pixels.
     */
    private val coverOptions: RequestOptions = RequestOptions()
        .optionalCenterCrop()
        .transform(
            CenterCrop(),
            RoundedCorners(DensityUtil.dp(6))
        )
        .override(DensityUtil.dp(120), DensityUtil.dp(190))
    private val cateOptions: RequestOptions = RequestOptions()
        .override(DensityUtil.dp(20))
    override fun onUpdate(helper: BaseViewHolder2, item: BroadCastJoinEntity, position: Int) {
        // 加载图片
        helper.getView<ImageView>(R.id.img_content).loadImageWithOptions(mContext, item.cover_image, coverOptions)
        helper.getView<ImageView>(R.id.img_cate).loadImageWithOptions(mContext, item.cate_img, cateOptions)
        helper.getView<ImageView>(R.id.img_avatar).loadSmallAvatar(mContext, item.user_info.avatar_small)

        //是否显示状态标记
        helper.setVisibleOrGone(R.id.status_badge, item.visible==0)
        // 设置文本
        helper.setText2(R.id.title, item.title)
        helper.setText2(R.id.subtitle, hostContext.getString(R.string.text_live_host_display_name, item.user_info.first_name, item.user_info.last_name))
        // 先从映射中获取价格
        if (App.getInstance().getPriceMap().containsKey(item.ticket_product_id)) {
            item.ticket_price = App.getInstance().getPriceMap().get(item.ticket_product_id)
        }
        val priceText = helper.getView<TextView>(R.id.txt_ticket_price)
        val productId = item.ticket_product_id
        priceText.setVisibleOrGone(productId.isNullOrEmpty())
        // A purchased ticket shows the paid label instead of any price.
        if (item.ticket_purchased > 0) {
            priceText.setText(R.string.broadcast_join_paid)
        } else {
            priceText.setSuperscriptPrice(item.ticket_price)
        }


        val paidTitle = helper.getView<TextView>(R.id.paid_watch)
        val paidTicket = helper.getView<View>(R.id.layout_paid_ticket)
        val pendingJoin = helper.getView<View>(R.id.layout_pending_join)
        // Type 1 shows the paid-ticket area and hides the reminder layout; every other type does
        // the reverse and also hides the paid title.
        if(item.type == 1){
            pendingJoin.hide()
            paidTicket.show()
            //是否付费
            if(item.isPaidLive() && item.ticket_purchased==0){
                paidTitle.show()
                paidTitle.setSuperscriptPrice(item.ticket_price)
            }else{
                paidTitle.hide()
            }
        }else{
            pendingJoin.show()
            paidTicket.hide()
            paidTitle.hide()
            // 设置预约时间
            val txtDate = helper.getView<ScrollableDateTimeView>(R.id.txt_cal_schedule)
            // The date label and the hour-minute text both come from scheduled_time.
            txtDate.setDateTime(
                TimeUtils.formatDateLabel(item.scheduled_time),
                TimeUtils.formatHourMinute(item.scheduled_time)
            )
            // 设置付费样式
            if(item.isPaidLive()){
                pendingJoin.setBackgroundResource(R.drawable.shape_subscribe_paid_bg)
            }else{
                pendingJoin.setBackgroundResource(R.drawable.shape_subscribe_bg)
            }
            // 设置预约回调
            pendingJoin.setOnClickListener {
                view -> onScheduleClick(item, position, view)
            }

        }
        // 设置参与按钮点击事件
        helper.setOnClick(R.id.join_watch) { view ->
            onJoinClick(item, position, view)
        }
        // 设置封面点击事件
        helper.setOnClick(R.id.img_content) { view ->
            onItemClick(item, position, view)
        }
        // 更新提醒状态
        updateNotifyState(helper, item, false)
        //设置是否显示购买
        helper.setVisibilityValue(R.id.txt_buy_cart, if(item.is_commerce==1) View.VISIBLE else View.GONE)
    }

    override fun onItemContentChanged(
        helper: BaseViewHolder2,
        position: Int,
        payloads: List<Any>
    ) {
        // Payloads are ignored, so any partial change, such as the 1 sent by updateNotifyAt, only
        // refreshes the reminder state with animation and leaves images and text as they were.
        val item = mData[position]
        updateNotifyState(helper, item, true)
    }

    fun setJoinClickListener(listener: ((BroadCastJoinEntity, Int) -> Unit)?) {
        this.joinClickListener = listener
    }

    fun setItemClickListener2(listener: OnItemClickListener<BroadCastJoinEntity>?) {
        this.itemClickListener = listener
    }

    fun setScheduleClickListener(listener: ((BroadCastJoinEntity, Int) -> Unit)?) {
        this.scheduleClickListener = listener
    }

    /**
     * 更新指定房间的提醒状态（最小化更新，仅改动列表中的单个对象）
     */
    fun updateNotifyByChannelId( isNotify: Boolean , channelId: String): BroadCastJoinEntity? {
        // Finds the first row with this channel_id and returns null when none matches; otherwise
        // it returns the updated entity.
        val data = mData
        val index = data.indexOfFirst {
            it.channel_id == channelId
        }
        if (index != -1) return updateNotifyAt( isNotify, index)
        return null
    }

    /**
     * 更新指定位置的提醒状态（最小化更新，仅改动列表中的单个对象）
     */
    fun updateNotifyAt(isNotify: Boolean, position: Int): BroadCastJoinEntity {
        // Position must be a valid index. For example, row 2 with is_notify false and isNotify
        // true becomes true and sends notifyItemChanged(2, 1), which plays the clock. Repeating
        // the call changes nothing and sends no notify, so the animation is not replayed.
        if (mData[position].is_notify != isNotify) {
            mData[position].is_notify = isNotify
            notifyItemChanged(position, 1)
        }
        return mData[position] as BroadCastJoinEntity
    }
}
