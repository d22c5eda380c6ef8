/*
 * Builds a bottom-sheet result dialog for one trivia round from a TriviaDialogEntity, entirely
 * inside the constructor. The dialogType picks the title, the description text and which buttons
 * appear. A row of overlapping avatars and an optional per-player list are then added, and click
 * handlers are wired. buildDesStyle turns each formatted description into styled text, bolding
 * known fragments and making the last email occurrence a link. User actions go out through the
 * nullable ActionHandler, which is read only at click time, so it may be assigned after
 * construction.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.common.UserSession
import app.util.DensityUtil
import app.util.loadImageWithPlaceholder
import app.util.setVisibleOrGone
import app.util.show
import java.text.SimpleDateFormat
import java.util.Locale
import net.prilevel.app.R
import net.prilevel.app.app.App
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView
import net.prilevel.app.widget.TypefaceHelper

/**
 * The entity supplies dialogType, total, email, avatars and an optional playerList; nothing here
 * changes it.
 */
class TriviaResultDialog(private val mContext: Context, val triviaDialog: TriviaDialogEntity) : Dialog(mContext, R.style.BottomSheetDialogTheme) {
  /**
   * 2dp inset on each avatar ImageView, so the bg_avatar_trivia background shows as a band around
   * the image.
   */
  private val padding = DensityUtil.dpToPx(2)
  var listener: ActionHandler? = null
  /**
   * Lazy, so the font file is read only when a styled span first draws; every span in
   * buildDesStyle shares this one typeface.
   */
  private val boldTypeface by lazy { TypefaceHelper.get(App.getInstance(), "fonts/WorkSans-Bold.ttf") }

  init {
    // Every findViewById below, including those in the helper methods, depends on this layout
    // being set first.
    setContentView(R.layout.trivia_result_dialog)


    // Win types show share, negative and co-host buttons; lose types show only negative;
    // tiebreaker types show only close. Counts are total - 1, e.g. total 8 gives "7 <others>", and
    // 7 is passed on so buildDesStyle can find that exact text again.
    when (triviaDialog.dialogType) {
      DialogType.WIN, DialogType.WIN_BY_TIME -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_win_title)
        findViewById<LinearLayout>(R.id.dialog_trivia_bt_share).show()
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_negative).show()
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_positive).apply {
          show()
          text = mContext.getString(R.string.live_request_co_host).uppercase()
        }
        buildUserAvatar()
        // Win texts take three arguments: the others count, the signed-in user's email from
        // UserSession, and the entity's email, which later becomes the clickable link.
        buildDesStyle(mContext.getString(R.string.trivia_win_des,
            "${triviaDialog.total - 1} ${mContext.getString(R.string.trivia_others)}",
            UserSession.getUserInfo(App.instance).email,
            triviaDialog.email), triviaDialog.total - 1)
      }
      DialogType.WIN_BY_JOIN -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_win_title)
        findViewById<LinearLayout>(R.id.dialog_trivia_bt_share).show()
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_negative).show()
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_positive).apply {
          show()
          text = mContext.getString(R.string.live_request_co_host).uppercase()
        }
        buildUserAvatar()
        buildDesStyle(mContext.getString(R.string.trivia_win_by_join,
            "${triviaDialog.total - 1} ${mContext.getString(R.string.trivia_others)}",
            UserSession.getUserInfo(App.instance).email,
            triviaDialog.email), triviaDialog.total - 1)
      }
      DialogType.WIN_BY_JOIN_INCORRECT -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_win_title)
        findViewById<LinearLayout>(R.id.dialog_trivia_bt_share).show()
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_negative).show()
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_positive).apply {
          show()
          text = mContext.getString(R.string.live_request_co_host).uppercase()
        }
        buildUserAvatar()
        buildDesStyle(mContext.getString(R.string.trivia_win_by_join_incorrect,
            "${triviaDialog.total - 1} ${mContext.getString(R.string.trivia_others)}",
            UserSession.getUserInfo(App.instance).email,
            triviaDialog.email), triviaDialog.total - 1)
      }
      DialogType.LOSE_BY_INCORRECT -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_lose_title)
        buildUserAvatar()
        // Lose texts take only the count argument, so the entity email is styled only if the
        // string resource itself contains it.
        buildDesStyle(mContext.getString(R.string.trivia_lose_by_incorrect,
            "${triviaDialog.total - 1} ${mContext.getString(R.string.trivia_others)}"),
            triviaDialog.total - 1)
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_negative).show()
      }
      DialogType.LOSE_BY_TIME -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_lose_title)
        buildUserAvatar()
        buildDesStyle(mContext.getString(R.string.trivia_lose_by_time,
            "${triviaDialog.total - 1} ${mContext.getString(R.string.trivia_others)}"),
            triviaDialog.total - 1)
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_negative).show()
      }
      DialogType.LOSE_BY_JOIN -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_lose_title)
        buildUserAvatar()
        buildDesStyle(mContext.getString(R.string.trivia_lose_by_join,
            "${triviaDialog.total - 1} ${mContext.getString(R.string.trivia_others)}"),
            triviaDialog.total - 1)
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_negative).show()
      }
      DialogType.LOSE_BY_JOIN_INCORRECT -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_lose_title)
        buildUserAvatar()
        buildDesStyle(mContext.getString(R.string.trivia_lose_by_join_incorrect,
            "${triviaDialog.total - 1} ${mContext.getString(R.string.trivia_others)}"),
            triviaDialog.total - 1)
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_negative).show()
      }
      DialogType.LOSE_BY_NON_PLAYER -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_lose_title_by_non_player)
        buildUserAvatar()
        // This branch bypasses buildDesStyle, so the description gets no bold spans and no email
        // link.
        findViewById<NormalTextView>(R.id.dialog_trivia_des).setText(R.string.trivia_lose_by_non_player)
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_negative).show()

      }
      DialogType.TIEBREAKER_WIN -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_lose_tie_breaker_title)
        buildUserAvatar()
        // The notice is appended after formatting; buildDesStyle later finds this same notice
        // string and bolds it.
        buildDesStyle(mContext.getString(R.string.trivia_lose_tie_breaker,
            "${triviaDialog.total - 1} ${mContext.getString(R.string.trivia_others)}") + mContext.getString(R.string.trivia_lose_tie_breaker_notice),
            triviaDialog.total - 1)
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_close).apply {
          setText(R.string.trivia_got_it)
          show()
        }
      }
      DialogType.TIEBREAKER_WIN_NEXT -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_lose_next_tie_breaker_title)
        buildUserAvatar()
        buildDesStyle(mContext.getString(R.string.trivia_lose_tie_breaker,
            "${triviaDialog.total - 1} ${mContext.getString(R.string.trivia_others)}") + mContext.getString(R.string.trivia_lose_tie_breaker_notice),
            triviaDialog.total - 1)
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_close).apply {
          setText(R.string.trivia_got_it)
          show()
        }
      }
      DialogType.TIEBREAKER_NON_PLAYER -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_lose_tie_breaker_title)
        buildUserAvatar()
        // No count is passed, so the default -1 skips count bolding; the middle detail string is
        // the part bolded.
        buildDesStyle(mContext.getString(R.string.trivia_lose_tie_breaker_by_non_player) + mContext.getString(R.string.trivia_lose_tie_breaker_by_non_player_detail)
            + mContext.getString(R.string.trivia_lose_tie_breaker_by_non_player_sub))
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_close).apply {
          setText(R.string.trivia_close)
          show()
        }
      }
      DialogType.TIEBREAKER_NON_PLAYER_NEXT -> {
        findViewById<BoldTextView>(R.id.dialog_trivia_title).setText(R.string.trivia_lose_next_tie_breaker_title)
        buildUserAvatar()
        buildDesStyle(mContext.getString(R.string.trivia_lose_tie_breaker_by_non_player) + mContext.getString(R.string.trivia_lose_tie_breaker_by_non_player_detail)
            + mContext.getString(R.string.trivia_lose_tie_breaker_by_non_player_sub))
        findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_close).apply {
          setText(R.string.trivia_close)
          show()
        }
      }
    }

    // A null or empty playerList adds no rows and leaves the list container as the layout defines
    // it.
    triviaDialog.playerList?.let {
      if (it.isNotEmpty()) {
        // Index 0 is treated as the winner, and the list order is used as given. With first
        // cost_time 3 and last 5 this is true; with equal values, a tie, it is false and join
        // times are shown instead.
        val showTimeJoin = it.first().cost_time < it.last().cost_time
        // For LOSE_BY_JOIN_INCORRECT, join times are always shown, whatever the cost times are.
        val showTimeJoinFinal = showTimeJoin && triviaDialog.dialogType != DialogType.LOSE_BY_JOIN_INCORRECT
        findViewById<LinearLayout>(R.id.dialog_trivia_player_list).show()
        // Each row is inflated with attachToRoot false so it can be configured first, then added
        // to the list container at the end of the loop.
        it.forEachIndexed { index, it ->
          val itemView = layoutInflater.inflate(R.layout.trivia_player_item, findViewById<LinearLayout>(R.id.dialog_trivia_player_list), false)
          itemView.findViewById<ImageView>(R.id.player_avatar).loadImageWithPlaceholder(context, it.avatar)
          itemView.findViewById<SemiBoldTextView>(R.id.player_full_name).text = "${it.first_name} ${it.last_name}"
          itemView.findViewById<NormalTextView>(R.id.player_user_name).text = it.username
          itemView.findViewById<SemiBoldTextView>(R.id.player_submit_time).apply {
            text = it.getCostTime()
            isSelected = index == 0 || !showTimeJoinFinal
            // Submit time is visible only for LOSE_BY_JOIN_INCORRECT. For that type
            // showTimeJoinFinal is false, so every visible submit time is selected.
            setVisibleOrGone(triviaDialog.dialogType == DialogType.LOSE_BY_JOIN_INCORRECT)
          }
          if (showTimeJoinFinal.not()) {
            itemView.findViewById<NormalTextView>(R.id.player_join_time).apply {
              text = getJoinTime(it.join_time)
              // Only the first row's join time is selected, which marks the winner's entry.
              isSelected = index == 0
              show()
            }
          }
          // The first row gets the crown; every other row swaps its avatar background instead.
          if (index == 0) {
            itemView.findViewById<ImageView>(R.id.player_winner_crown).show()
          } else {
            itemView.findViewById<ImageView>(R.id.player_avatar).setBackgroundResource(R.drawable.avatar_second_bg)
          }
          findViewById<LinearLayout>(R.id.dialog_trivia_player_list).addView(itemView)
        }
      }
    }

    // Negative and close only dismiss. Positive and share call the listener first, then dismiss;
    // with no listener they just dismiss.
    findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_negative).setOnClickListener {
      dismiss()
    }
    findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_close).setOnClickListener {
      dismiss()
    }
    findViewById<SemiBoldTextView>(R.id.dialog_trivia_bt_positive).setOnClickListener {
      listener?.onJoinCoHost()
      dismiss()
    }
    findViewById<LinearLayout>(R.id.dialog_trivia_bt_share).setOnClickListener {
      listener?.onShare()
      dismiss()
    }

    // Tapping outside or pressing back closes the dialog without any listener call.
    setCanceledOnTouchOutside(true)
    setCancelable(true)
  }

  /**
   * Searches des for several fixed fragments and spans the first match of each in black bold. The
   * UnderlineSpan subclasses only repaint: they turn the underline off. A count of 0 or below
   * skips count styling, e.g. total 1 gives 0. When the email appears once, the bold span and the
   * link span cover the same range.
   */
  private fun buildDesStyle(des: String, blueStringCount: Int = -1) {
    val spannableStringBuilder = SpannableStringBuilder(des)
    if (blueStringCount > 0) {
      val count = "$blueStringCount ${mContext.getString(R.string.trivia_others)}"
      // indexOf matches only the first occurrence. If the localized text does not contain this
      // exact "count others" string, nothing is bolded.
      val start = des.indexOf(count)
      if (start != -1) {
        val end = start + count.length
        spannableStringBuilder.setSpan(object : UnderlineSpan() {
          override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLACK
            ds.typeface = boldTypeface
            ds.isUnderlineText = false
          }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    }
    // This check runs on every description, so only texts that contain the notice, which here
    // means the tiebreaker ones, get this span.
    val noticeText = mContext.getString(R.string.trivia_lose_tie_breaker_notice)
    val tieStart = spannableStringBuilder.indexOf(noticeText)
    if (tieStart != -1) {
      val tieEnd = tieStart + noticeText.length
      spannableStringBuilder.setSpan(object : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
          ds.color = Color.BLACK
          ds.typeface = boldTypeface
          ds.isUnderlineText = false
        }
      }, tieStart, tieEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    val bySubText = mContext.getString(R.string.trivia_lose_tie_breaker_by_non_player_detail)
    val bySubStart = spannableStringBuilder.indexOf(bySubText)
    if (bySubStart != -1) {
      val tieEnd = bySubStart + bySubText.length
      spannableStringBuilder.setSpan(object : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
          ds.color = Color.BLACK
          ds.typeface = boldTypeface
          ds.isUnderlineText = false
        }
      }, bySubStart, tieEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // Any description whose resource text includes the trivia_unfortunately string gets that
    // phrase bolded.
    val upsTex = mContext.getString(R.string.trivia_unfortunately)
    val upsStart = spannableStringBuilder.indexOf(upsTex)
    if (upsStart != -1) {
      val upsEnd = upsStart + upsTex.length
      spannableStringBuilder.setSpan(object : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
          ds.color = Color.BLACK
          ds.typeface = boldTypeface
          ds.isUnderlineText = false
        }
      }, upsStart, upsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    val email = triviaDialog.email
    // This bolds the first occurrence of the entity email; the link below targets the last one.
    val emailStart = spannableStringBuilder.indexOf(email)
    if (emailStart != -1) {
      val emailEnd = emailStart + email.length
      spannableStringBuilder.setSpan(object : UnderlineSpan() {
        override fun updateDrawState(ds: TextPaint) {
          ds.color = Color.BLACK
          ds.typeface = boldTypeface
          ds.isUnderlineText = false
        }
      }, emailStart, emailEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // The last occurrence of the email becomes a clickable link
    val emailLinkStart = spannableStringBuilder.lastIndexOf(email)
    // The link is added after the bold span so it sits on top of any bold email range.
    if (emailLinkStart != -1) {
      val emailLinkEnd = emailLinkStart + email.length
      spannableStringBuilder.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
          // The callback receives the entity's email, not the signed-in user's, and the dialog
          // closes right after.
          listener?.onEmail(triviaDialog.email)
          dismiss()
        }

        override fun updateDrawState(ds: TextPaint) {
          ds.color = Color.parseColor("#1868FB")
          ds.typeface = boldTypeface
          ds.isUnderlineText = true
        }
      }, emailLinkStart, emailLinkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan, and
    // onEmail would never fire.
    findViewById<NormalTextView>(R.id.dialog_trivia_des).movementMethod = LinkMovementMethod.getInstance()
    findViewById<NormalTextView>(R.id.dialog_trivia_des).text = spannableStringBuilder
  }

  /**
   * When total exceeds 5, a "+N" badge shows total - 4, e.g. total 9 gives "+5" beside four
   * avatars. Only four avatars are loaded if at least five URLs exist; with fewer URLs all are
   * loaded and the badge still shows. At total 5 or less, every URL in avatars is loaded.
   */
  private fun buildUserAvatar() {
    findViewById<LinearLayout>(R.id.dialog_trivia_players).show()
    if (triviaDialog.total > 5) {
      findViewById<FrameLayout>(R.id.dialog_trivia_players_more).show()
      findViewById<NormalTextView>(R.id.dialog_trivia_players_count).text = "+${triviaDialog.total - 4}"
    }
    if (triviaDialog.total > 5 && triviaDialog.avatars.size >= 5) {
      triviaDialog.avatars.take(4).forEachIndexed { index, s -> loadAvatar(index, s) }
    } else {
      triviaDialog.avatars.forEachIndexed { index, s -> loadAvatar(index, s) }
    }
  }

  /**
   * The Long is formatted as epoch milliseconds in the default locale and time zone, producing
   * separate date and clock strings for the resource template.
   */
  private fun getJoinTime(time: Long): String {
    return mContext.getString(R.string.trivia_join_time_explain, SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(time),
        SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time))

  }

  /**
   * Each avatar is a 41dp square with a negative 21dp end margin, so it overlaps the next one by
   * about half. It is inserted at position index, so avatars keep list order at the start of the
   * row; sequential indices from 0 keep each insert within range.
   */
  private fun loadAvatar(index: Int, url: String) {
    ImageView(mContext).apply {
      id = index
      setPadding(padding, padding, padding, padding)
      setBackgroundResource(R.drawable.bg_avatar_trivia)
      val layoutParams = android.widget.LinearLayout.LayoutParams(DensityUtil.dpToPx(41), DensityUtil.dpToPx(41))
      layoutParams.setMarginEnd(0 - DensityUtil.dpToPx(21))
      this@TriviaResultDialog.findViewById<LinearLayout>(R.id.dialog_trivia_players).addView(this, index, layoutParams)
      loadImageWithPlaceholder(mContext, url)
    }
  }


  /**
   * The constructor's when covers every constant, and groups them by prefix: WIN types get share
   * and co-host buttons, LOSE types a negative button, TIEBREAKER types a close button.
   */
  enum class DialogType {
    WIN,
    WIN_BY_TIME,
    WIN_BY_JOIN,
    WIN_BY_JOIN_INCORRECT,
    LOSE_BY_INCORRECT,
    LOSE_BY_TIME,
    LOSE_BY_JOIN,
    LOSE_BY_JOIN_INCORRECT,
    LOSE_BY_NON_PLAYER,
    TIEBREAKER_WIN,
    TIEBREAKER_WIN_NEXT,
    TIEBREAKER_NON_PLAYER,
    TIEBREAKER_NON_PLAYER_NEXT
  }

  /**
   * onJoinCoHost comes from the positive button, onShare from the share button and onEmail from
   * the email link; the dialog dismisses itself after each call.
   */
  interface ActionHandler {
    fun onJoinCoHost()
    fun onEmail(email: String)
    fun onShare()
  }

}
