/*
 * Binds chat messages to list rows. It picks a layout from each message's numeric type, then fills
 * that row's text, bold spans and click handling for the type. getLayoutResId and onUpdate both
 * switch on item.type, so they must agree on the codes. For 5006 both also read the vote count
 * from extendData and use the same 10-vote cut. Clicks go either to the ChatListener passed in the
 * constructor or out as ActionEvent objects on the default EventBus. Three MetricAffectingSpan
 * classes make parts of a message bold.
 */
package app.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.BaseMovementMethod
import android.text.method.LinkMovementMethod
import android.text.style.MetricAffectingSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.event.ActionEvent
import app.util.hide
import app.util.loadSmallAvatar
import app.util.show
import net.prilevel.app.R
import net.prilevel.app.adapter.base.BaseAdapter
import net.prilevel.app.adapter.base.BaseViewHolder2
import net.prilevel.app.app.App
import net.prilevel.app.entry.ChatTxtEntity
import net.prilevel.app.entry.commerce.Goods
import net.prilevel.app.entry.paidbattle.BattleVoteMsg
import net.prilevel.app.widget.TypefaceHelper
import org.greenrobot.eventbus.EventBus

class ChatTxtAdapter(context: Context,
                     private val listener: ChatListener) : BaseAdapter<ChatTxtEntity>(context) {

    /**
     * Callbacks the adapter hands to its host instead of posting on the EventBus: report rows call
     * onShowReportList and purchased-item rows pass the goods id.
     */
    interface ChatListener {
        fun onShowReportList()
        fun onGoodsSelected(goodsId: String)
    }

    /**
     * Picks the row layout from item.type; the second parameter is not used. Any type without its
     * own case, including unknown codes, gets item_chat_txt, and the else branch of onUpdate reads
     * txv_name and tag_moderator from that layout.
     */
    override fun getLayoutResId(item: ChatTxtEntity, p2: Int): Int {
        return when (item.type) {
            7 -> {
                R.layout.item_chat_bold_text
            }
            8 -> {
                R.layout.item_chat_notice_txt
            }
            5000 -> {
                R.layout.item_chat_cohost_request
            }
            5001 -> {
                R.layout.item_chat_cohost_starts
            }
            5002 -> {
                R.layout.item_chat_cohost_warning
            }
            5003 -> {
                R.layout.item_chat_cohost_forced_mute_by_moderator
            }
            5004 -> {
                R.layout.item_chat_simple_txt
            }
            5005 -> {
                R.layout.item_purchased_item_chat_txt
            }
            // 1001 shares the simple text layout with 5004, and onUpdate binds both types the same
            // way.
            1001 -> {
                R.layout.item_chat_simple_txt
            }
            5006 -> {
                // the layout depends on the number of votes
                val battleVoteMsg:BattleVoteMsg? = (item.extendData as? BattleVoteMsg)
                // The return statements inside apply leave getLayoutResId directly. Checks run
                // from the highest threshold down, so 150 votes gives md, 75 gives sm and 12 gives
                // xs.
                battleVoteMsg?.apply {
                    when {
                        votes >= 100 -> {
                            return R.layout.item_chat_strength_receive_chatpanel_box_md
                        }
                        votes >= 50 -> {
                            return R.layout.item_chat_strength_receive_chatpanel_box_sm
                        }
                        votes >= 10 -> {
                            return R.layout.item_chat_strength_receive_chatpanel_box_xs
                        }
                    }
                }
                // Reached when votes are below 10 or extendData is not a BattleVoteMsg; onUpdate
                // uses the same cut to decide whether to add spans.
                R.layout.item_chat_bold_text
            }
            else -> {
                R.layout.item_chat_txt
            }
        }
    }

    override fun onUpdate(helper: BaseViewHolder2, item: ChatTxtEntity, position: Int) {
        // txv_context is read without a null check, so each layout returned by getLayoutResId must
        // contain it.
        val txv = helper.getView<TextView>(R.id.txv_context)
        // Not every layout has an avatar view, so the lookup is nullable and the avatar is loaded
        // only when the view exists.
        val imageView: ImageView? = helper.getView(R.id.item_chat_avatar)
        if (imageView != null) {
            imageView.loadSmallAvatar(mContext, item.avatar)
        }
        helper.itemView.isClickable = true
        // Rows are recycled, so the previous listener is cleared first. Types below that set none,
        // such as 7, 8 and 5003, are then left with no click action.
        helper.itemView.setOnClickListener(null)

        when (item.type) {

            7 -> {
                if (!TextUtils.isEmpty(item.boldText)) {
                    val text = SpannableString(item.content)
                    // Only the first occurrence of boldText is bolded. For content "Hi Sam" and
                    // boldText "Sam" the span covers indexes 3 to 6; if boldText is absent the
                    // text is shown without a span.
                    val startIndex = item.content.indexOf(item.boldText)
                    val endIndex = startIndex + item.boldText.length
                    if (startIndex != -1) {
                        text.setSpan(BoldTextSpan(), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    txv.setMovementMethod(LinkMovementMethod())
                    txv.text = text
                } else {
                    txv.text = item.content
                }
            }
            8 -> {
                // Notice rows are set through the holder by view id rather than through txv.
                helper.setText2(R.id.txv_context, item.content)
            }

            5000, 5001 -> {
                // Both cohost types share one handler, and onCohostClick chooses the event from
                // item.cohost_state.
                helper.itemView.setOnClickListener { onCohostClick(item, it) }
                txv.text = item.content
            }

            5002 -> {
                helper.itemView.setOnClickListener { onReportClick(it) }
                txv.text = item.content
            }

            5003 -> {
                // The checkbox's selected state mirrors whether the mic is muted.
                helper.setSelectedState(R.id.checkbox, item.isMutedMic)
                txv.text = item.content
            }

            5004 -> {
                helper.itemView.setOnClickListener { notifyItemGuid(item, it) }
                txv.text = item.content
            }
            // A click listener is attached only when extendData is Goods; otherwise the row keeps
            // the null listener set above.
            5005 -> {
                txv.text = item.content
                (item.extendData as? Goods)?.let { goods ->
                    helper.itemView.setOnClickListener { onGoodsClick(goods, it) }
                }
            }
            1001 -> {
                helper.itemView.setOnClickListener { notifyItemGuid(item, it) }
                txv.text = item.content
            }
            5006-> {
                (item.extendData as? BattleVoteMsg)?.let {
                    helper.itemView.setOnClickListener { v ->
                        onBattleVoteUserClick(it, v)
                    }
                    // This 10-vote cut matches getLayoutResId, so only the boxed layouts receive
                    // the bold spans.
                    if (it.votes >= 10) {
                        val text = SpannableString(item.content)
                        // apply BoldUsernameSpan to username
                        val senderIndex = item.content.indexOf(it.user.username)
                        // Each name is searched separately and only its first match is styled; a
                        // name not found in content is skipped.
                        if (senderIndex != -1) {
                            val senderIndexEnd = senderIndex + it.user.username.length
                            text.setSpan(BoldUsernameSpan(), senderIndex, senderIndexEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        }
                        // apply toUser span
                        val receiverUserIndex = item.content.indexOf(it.toUser.username)
                        if (receiverUserIndex != -1) {
                            val receiverUserLastIndex = receiverUserIndex + it.toUser.username.length
                            text.setSpan(BoldToUserSpan(), receiverUserIndex, receiverUserLastIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        }
                        // With a plain movement method and txv neither focusable nor clickable,
                        // txv does not consume taps, and they reach the row's vote listener.
                        txv.movementMethod = BaseMovementMethod()
                        txv.isFocusable = false
                        txv.isClickable = false
                        txv.isLongClickable = false
                        txv.text = text
                    } else {
                        txv.text = item.content
                    }
                } ?: run {
                    txv.text = item.content
                }
            }
            else -> {
                helper.itemView.setOnClickListener { notifyItemGuidDefault(item, it) }
                txv.text = item.content
                val moderator: TextView = helper.getView(R.id.txv_name)
                // The moderator tag is shown unless my_role equals 4.
                helper.setVisibleOrGone(R.id.tag_moderator, 4 != item.my_role)
                // A non-empty username is shown in the name view; an empty one hides it.
                if (item.username.isNotEmpty()) {
                    moderator.show()
                    moderator.text = item.username
                } else {
                    moderator.hide()
                    txv.text = item.content
                }
            }
        }
    }

    /**
     * Makes the covered text bold when it is both measured and drawn, so layout widths come from
     * the same face that is painted.
     */
    class BoldTextSpan : MetricAffectingSpan() {
        override fun updateDrawState(tp: TextPaint) {
            tp.typeface = TypefaceHelper.getBoldTypeface(App.getInstance())
        }

        override fun updateMeasureState(textPaint: TextPaint) {
            textPaint.typeface = TypefaceHelper.getBoldTypeface(App.getInstance())
        }
    }

    /**
     * Same bold face as BoldTextSpan, applied to the vote sender's name.
     */
    class BoldUsernameSpan : MetricAffectingSpan() {
        override fun updateDrawState(tp: TextPaint) {
            tp.typeface = TypefaceHelper.getBoldTypeface(App.getInstance())
        }

        override fun updateMeasureState(textPaint: TextPaint) {
            textPaint.typeface = TypefaceHelper.getBoldTypeface(App.getInstance())
        }
    }

    /**
     * Same bold face again, applied to the vote receiver's name.
     */
    class BoldToUserSpan : MetricAffectingSpan() {
        override fun updateDrawState(tp: TextPaint) {
            tp.typeface = TypefaceHelper.getBoldTypeface(App.getInstance())
        }

        override fun updateMeasureState(textPaint: TextPaint) {
            textPaint.typeface = TypefaceHelper.getBoldTypeface(App.getInstance())
        }
    }

    /**
     * for cohost request(5000) or cohost start event(5001)
     */
    private fun onCohostClick(item: ChatTxtEntity, v: View) {
        // the cohost state decides which event is posted
        when (item.cohost_state) {
            -1 -> {
                // State -1 posts the same code 5 as states 1 and 2, only state 0 posts 6, and a
                // state outside -1 to 2 posts nothing.
                EventBus.getDefault().post(ActionEvent(5, item.guid))
            }
            0 -> {
                EventBus.getDefault().post(ActionEvent(6, item.guid))
            }
            1, 2 -> {
                EventBus.getDefault().post(ActionEvent(5, item.guid))
            }
        }
    }

    /**
     * for cohost report(5002)
     */
    private fun onReportClick(v: View) {
        // Report rows defer to the host through the listener; the clicked view is not used.
        listener.onShowReportList()
    }

    /**
     * Posts code 5 with the message guid, exactly as notifyItemGuidDefault does; rows of types
     * 5004 and 1001 use this one.
     */
    private fun notifyItemGuid(item: ChatTxtEntity, v: View) {
        EventBus.getDefault().post(ActionEvent(5, item.guid))
    }

    /**
     * Used by the else branch of onUpdate for generic chat rows.
     */
    private fun notifyItemGuidDefault(item: ChatTxtEntity, v: View) {
        EventBus.getDefault().post(ActionEvent(5, item.guid))
    }

    private fun onGoodsClick(goods: Goods, v: View) {
        // Only the goods id reaches the host, not the Goods object.
        listener.onGoodsSelected(goods.goodsId)
    }


    /**
     * Posts the vote sender's guid rather than the message guid, so the tap refers to the user who
     * voted.
     */
    private fun onBattleVoteUserClick(it: BattleVoteMsg, view: View) {
        EventBus.getDefault().post(ActionEvent(5, it.user.guid))
    }
}
