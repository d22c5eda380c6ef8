/*
 * Shows the answer options of one trivia question and moves them through ordered STATE_ values
 * that decide what each row displays. showQuestionOptions, showAggregatedResults and showResults
 * set the state, and a row tap moves it from STATE_SHOW_OPTIONS to STATE_CORRECT. Full rebinds run
 * bind, which sets the text and the click handling. Payload rebinds go only to bindOptionState or
 * bindResultState. Every percentage is divided by totalCount, the sum of the option counts, kept
 * at least 1.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.Loggable
import app.util.hide
import app.util.logDebug
import app.util.makeInvisible
import app.util.show
import app.util.setVisibleOrGone
import kotlinx.android.synthetic.main.item_trivia_option.view.*
import net.prilevel.app.R
import net.prilevel.app.entry.TriviaOptionEntity
import net.prilevel.app.widget.TipsWindow
import net.prilevel.app.widget.TriviaOptionPercent.OptionType
import kotlin.math.floor
import kotlin.math.max

class TriviaOptionAdapter(private val mContext: Context, private val showPercent: Boolean) : RecyclerView.Adapter<TriviaOptionAdapter.OptionViewHolder>(),
    Loggable {

    /**
     * Created on the first tap in STATE_NORMAL and reused; list updates, refreshes and showResults
     * dismiss it.
     */
    private var tipsWindow: TipsWindow? = null

    private var options: List<TriviaOptionEntity> = emptyList()

    // currently selected option index
    private var selectedIndex = -1
    /**
     * Divisor for shares; starts at 1, and both result methods reset it to the sum of the counts,
     * never below 1.
     */
    private var totalCount = 1
    private var state = STATE_SHOW_OPTIONS
    private var selectable = false

    fun getSelectedOption(): TriviaOptionEntity? {
        return if (selectedIndex in 0 until options.size)
            options[selectedIndex] else null
    }

    var optionClickListener: ((TriviaOptionEntity) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    private fun updateOptions(list: List<TriviaOptionEntity>) {
        tipsWindow?.dismiss()
        options = list
        notifyDataSetChanged()
    }

    private fun showTipsWindow(anchor: View) {
        if (tipsWindow == null) {
            tipsWindow = TipsWindow(mContext)
        }
        tipsWindow?.show(anchor)
    }

    /**
     * Null keeps the current list; the STATE_OPTION_ITEM payload routes each row to
     * bindOptionState and leaves the text and handlers from the last full bind.
     */
    private fun refreshOptions(list: List<TriviaOptionEntity>?) {
        tipsWindow?.dismiss()
        list?.let {
            options = it
        }
        notifyItemRangeChanged(0, options.size, STATE_OPTION_ITEM)
    }

    override fun getItemCount(): Int {
        return options.size
    }

    /**
     * Undoes only a choice made in STATE_CORRECT: dropping to STATE_NORMAL makes taps show the
     * tips window, and bindResultState clears the highlight and dimming, while selectedIndex is
     * kept.
     */
    fun resetAnswered() {
        if (selectedIndex != -1 && state == STATE_CORRECT) {
            state = STATE_NORMAL
            if (options.isNotEmpty()) {
                notifyItemRangeChanged(0, options.size, STATE_OPTIONS)
            }
        }
    }

    /**
     * Only STATE_NORMAL or STATE_SHOW_OPTIONS move to STATE_WRONG with a rebind; later states only
     * change the flag.
     */
    fun disableSelection() {
        selectable = false
        if (state < STATE_CORRECT) {
            state = STATE_WRONG
            refreshOptions(null)
        }
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        holder.bind(options[position], position)
    }

    override fun onBindViewHolder(
        holder: OptionViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the last payload counts: STATE_OPTIONS goes to bindResultState and any other value
        // goes to bindOptionState.
        if (payloads.isNotEmpty()) {
            if (payloads.last() == STATE_OPTIONS) {
                holder.bindResultState(options[position], position)
            } else {
                holder.bindOptionState(options[position], position)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        return OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trivia_option, parent, false))
    }

    fun resetOnStatusChange(audienceStatus: Int) {
        if (selectedIndex != -1 && audienceStatus != AUDIENCE_STARTED) {
            resetAnswered()
        }
    }

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(option: TriviaOptionEntity, position: Int) {
            bindOptionState(option, position)

            itemView.run {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this.trivia_option_value, 6, 13, 1, TypedValue.COMPLEX_UNIT_DIP
                )
                this.trivia_option_value.text = option.content

                // The handler keeps the option and position from this full bind.
                setOnClickListener {
                    if (showPercent) {
                        return@setOnClickListener
                    }
                    // STATE_NORMAL only plays splash and shows the tips. STATE_SHOW_OPTIONS
                    // reports the option first, then records the choice and rebinds, so the other
                    // rows dim. All other states ignore taps.
                    if (state == STATE_NORMAL) {
                        itemView.trivia_option.splash()
                        showTipsWindow(itemView)
                    } else if (state == STATE_SHOW_OPTIONS) {
                        optionClickListener?.invoke(option)

                        selectedIndex = position
                        state = STATE_CORRECT
                        refreshOptions(null)
                    }
                }
            }
        }

        /**
         * Lighter rebind used by resetAnswered: it leaves the notes, the percent bar and the
         * status untouched, and its marker flag depends only on selectable.
         */
        fun bindResultState(option: TriviaOptionEntity, position: Int) {
            itemView.trivia_option_selectable.setVisibleOrGone(!selectable)
            itemView.trivia_option.apply {
                this.isEnabled = state != STATE_FINAL
                this.isSelected = position == selectedIndex && state == STATE_CORRECT
                this.alpha = if (!isSelected && state == STATE_CORRECT) {
                    0.3f
                } else {
                    1f
                }
            }
            itemView.trivia_option_value.apply {
                this.isSelected = selectedIndex == position && state == STATE_CORRECT
                this.gravity = if (state < STATE_ALL_OPTIONS) {
                    Gravity.CENTER
                } else {
                    Gravity.START
                }
            }
        }

        /**
         * The selectable marker flag is true when selection is off or the state has passed
         * STATE_SHOW_OPTIONS.
         */
        fun bindOptionState(option: TriviaOptionEntity, position: Int) {
            // The selectable marker is shown only while selection is enabled and the state is at
            // most SHOW_OPTIONS.
            itemView.trivia_option_selectable.setVisibleOrGone(!selectable || state > STATE_SHOW_OPTIONS)
            itemView.trivia_option.apply {
                this.isEnabled = state != STATE_FINAL
                this.isSelected = position == selectedIndex && state == STATE_CORRECT
                // In STATE_CORRECT every row except the chosen one drops to 30% opacity.
                this.alpha = if (!isSelected && state == STATE_CORRECT) {
                    0.3f
                } else {
                    1f
                }
            }
            itemView.trivia_option_note.run {
                if (state < STATE_ALL_OPTIONS) {
                    hide()
                } else {
                    show()
                    // The share is rounded to the nearest whole percent, e.g. counts 1 and 2 out
                    // of 3 give "1(33%)" and "2(67%)".
                    this.text = if (showPercent) {
                        val count = option.count
                        "$count(${floor(1.0f * count/totalCount*100 + 0.5).toInt()}%)"
                    } else {
                        "${option.count} pessoas"
                    }
                }
            }
            itemView.trivia_option_value.run {
                this.isSelected = selectedIndex == position && state == STATE_CORRECT
                this.gravity = if (state < STATE_ALL_OPTIONS) {
                    Gravity.CENTER
                } else {
                    Gravity.START or Gravity.CENTER_VERTICAL
                }
            }

            itemView.trivia_option_percent.run {
                if (state < STATE_ALL_OPTIONS) {
                    makeInvisible()
                } else {
                    // Branch order matters. Without showPercent, if a player picks index 2 while
                    // index 0 is correct, row 2 is INCORRECT and row 0 is NONE. With showPercent
                    // only the correct option is marked.
                    val optionType = when {
                        !showPercent && !option.is_correct && selectedIndex == position -> OptionType.INCORRECT
                        option.is_correct && (showPercent || selectedIndex == position) -> OptionType.CORRECT
                        else -> OptionType.NONE
                    }
                    setPercent(1.0f * option.count/totalCount, optionType)
                    show()
                }
            }

            itemView.trivia_option_my_status.run {
                // Shown only in STATE_FINAL without showPercent, on the player's pick and on the
                // correct option; isSelected tells whether that row is correct.
                if (state == STATE_FINAL && !showPercent && (position == selectedIndex || option.is_correct)) {
                    show()
                    this.isSelected = option.is_correct
                } else {
                    hide()
                }
            }
        }
    }

    companion object {
        /**
         * Rows compare these with < and >, so their numeric order decides which views show.
         */
        private const val STATE_NORMAL = 0
        private const val STATE_SHOW_OPTIONS = 1
        private const val STATE_CORRECT = 2
        private const val STATE_WRONG = 3
        private const val STATE_ALL_OPTIONS = 4
        private const val STATE_FINAL = 5

        // payloads for partial rebinds
        private const val STATE_OPTION_ITEM = 1
        /**
         * Only this payload is tested by value; STATE_OPTION_ITEM, like any other value, goes to
         * bindOptionState.
         */
        private const val STATE_OPTIONS = 2

        private const val AUDIENCE_STARTED = 1
    }

    fun showQuestionOptions(
        options: List<TriviaOptionEntity>,
        myAnswerId: Int,
        audienceStatus: Int,
        selectable: Boolean = true
    ) {
        val list = options.sortedBy { it.option_id }
        // Runs before selectedIndex is cleared, so it acts on the previous question's choice.
        resetOnStatusChange(audienceStatus)
        this.selectable = selectable
        selectedIndex = -1
        logDebug("showQuestionOptions,selectable=$selectable .. audienceStatus=$audienceStatus")
        // e.g. selectable, myAnswerId 0 and status 1 accept taps; answer 7 among option ids 5, 7
        // and 9 gives index 1 in STATE_CORRECT; an unknown id gives STATE_WRONG.
        if (selectable && myAnswerId <= 0) {
            state = if (AUDIENCE_STARTED == audienceStatus) STATE_SHOW_OPTIONS else STATE_NORMAL
        } else if (myAnswerId <= 0) {
            state = STATE_WRONG
        } else if (myAnswerId > 0) {
            selectedIndex = list.indexOfFirst { it.option_id == myAnswerId }
            state = if (selectedIndex == -1) STATE_WRONG else STATE_CORRECT
        } else {
            state = STATE_NORMAL
        }
        updateOptions(list)
    }

    fun showResults(options: List<TriviaOptionEntity>?, myAnswerId: Int?) {
        if (options == null) {
            return
        }
        tipsWindow?.dismiss()
        val list = options.sortedBy { it.option_id }
        // An existing choice is kept; myAnswerId is looked up only when nothing is chosen.
        if (selectedIndex == -1 && myAnswerId != null && myAnswerId > 0) {
            selectedIndex = list.indexOfFirst { it.option_id == myAnswerId }
        }
        state = STATE_FINAL
        totalCount = 0
        list.forEach {
            totalCount += it.count
        }
        totalCount = max(1, totalCount)
        // Partial rebind; STATE_FINAL turns on the notes, the percent bars and the status marks,
        // and taps are ignored.
        refreshOptions(list)
    }

    fun showAggregatedResults(options: List<TriviaOptionEntity>?) {
        if (options == null) {
            return
        }
        // Leaves selectedIndex as it is; a full rebind follows.
        state = STATE_ALL_OPTIONS
        totalCount = 0
        options.forEach {
            totalCount += it.count
        }
        totalCount = max(1, totalCount)
        val list = options.sortedBy { it.option_id }
        updateOptions(list)
    }
}
