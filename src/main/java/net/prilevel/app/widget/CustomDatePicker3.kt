/*
 * Shows a bottom dialog with three wheels for picking a future day, hour and five-minute slot,
 * then passes the chosen moment in epoch milliseconds to onSelected. The constructor builds the
 * dialog and finds the wheels, then fills the day list with midnights and builds the hour and
 * minute adapters. selectedIndex holds the position on each wheel. onDay, onHour and onMinute keep
 * it in step while swapping between the full adapters and today's trimmed ones, so slots before
 * the earliest allowed one can't be picked for today. show applies a default timestamp through the
 * same handlers, and the OK button reads selectedIndex against whatever adapters are current.
 */
package net.prilevel.app.widget

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.Gravity
import android.view.View
import android.view.Window
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import app.common.TimeUtils
import net.prilevel.app.R
import net.prilevel.app.app.App
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CustomDatePicker3(
    val context: Context,
    val onSelected: ((Long) -> Unit)?
) : AnkoLogger {
    private var dayPicker: WheelView? = null
    private var hourPicker: WheelView? = null
    private var minutePicker: WheelView? = null
    private var datePickerDialog: Dialog? = null
    private val weekFormat: Format = SimpleDateFormat("E", Locale.getDefault())
    private val dayFormat: Format = SimpleDateFormat("d", Locale.getDefault())
    private val monthFormat: Format = SimpleDateFormat("MMM.", Locale.getDefault())
    private val textTypeface by lazy {
        TypefaceHelper.get(
            App.instance,
            "fonts/WorkSans-Regular.ttf"
        )
    }
    /**
     * Midnight timestamps of the selectable days; index 0 is today unless the earliest slot rolls
     * over into the next day.
     */
    private val mMixedDateList = mutableListOf<Long>()
    /**
     * Positions on the day, hour and minute wheels, each relative to the adapter currently on that
     * wheel rather than to the full hour or minute arrays.
     */
    private val selectedIndex = intArrayOf(0, 0, 0)
    private val hoursItem = arrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23)
    private val minutesItem = arrayOf(0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55)
    /**
     * Trimmed arrays that apply only to index 0 of the day list; the trimmed minutes apply only
     * while that day's first listed hour is selected.
     */
    private var todayMinutesItem = minutesItem
    private var todayHoursItem = hoursItem

    private var todayMinutesAdapter: StringItemAdapter? = null
    private var todayHoursAdapter: StringItemAdapter? = null

    private val fullHoursAdapter by lazy {
        StringItemAdapter(hoursItem)
    }

    private val fullMinutesAdapter by lazy {
        StringItemAdapter(minutesItem)
    }

    /**
     * Order matters: initDialog assigns the wheels, and initDate configures them only through safe
     * calls, so swapping these two calls would leave the wheels unconfigured.
     */
    init {
        initDialog()
        initDate()
    }


    inner class ItemAdapter(private val date: List<Long>) : WheelAdapter<String> {
        override fun getItemsCount(): Int {
            return date.size
        }

        override fun getItem(index: Int): String {
            return if (TimeUtils.isToday(date[index])) {
                "Hoje"
            } else {
                val week = weekFormat.format(date[index])
                val result: String =
                    week.substring(0, if (week.length > 3) 3 else week.length) + ". "
                result + "${dayFormat.format(date[index])}" + " de ${monthFormat.format(date[index])}"
            }
        }

        override fun indexOf(s: String): Int {
            return -1
        }
    }


    inner class StringItemAdapter(val date: Array<Int>) : WheelAdapter<String> {
        override fun getItemsCount(): Int {
            return date.size
        }

        override fun getItem(index: Int): String {
            // Pads single digits to two characters, so 5 shows as 05 and 12 as 12; indexOf always
            // reports no match.
            return if (date[index] < 10) "0${date[index]}" else "${date[index]}"
        }

        override fun indexOf(s: String): Int {
            return -1
        }
    }


    private fun initDate() {
        val currentDate = Calendar.getInstance()

        var hour = currentDate.get(Calendar.HOUR_OF_DAY)
        // Worked cases at 14:37, 14:52 and 14:57: temp is 7, 10 and 11. These give minute index 9
        // (14:45), index 0 with hour 15 (15:00), and index 1 with hour 15 (15:05).
        val temp = (currentDate.get(Calendar.MINUTE) / 5)

        // Skip the current and the next five-minute slot; overflow moves to the next hour
        var minute = if ((2 + temp) < minutesItem.size) {
            temp + 2
        } else {
            if ((2 + temp) >= minutesItem.size + 1) {
                1
            } else {
                0
            }.also {
                hour++
            }
        }

        currentDate.set(Calendar.HOUR_OF_DAY, 0)
        currentDate.set(Calendar.MINUTE, 0)
        currentDate.set(Calendar.SECOND, 0)
        currentDate.set(Calendar.MILLISECOND, 0)

        // If the hour increment reached 24, no slot is left today: today is left out of the day
        // list and the hour restarts at 0, while the trimmed minutes still apply to the first
        // listed day.
        if (hour != hoursItem.size) {
            mMixedDateList.add(currentDate.timeInMillis)
        } else {
            hour = 0
        }

        // Appends the following 365 midnights, so the list holds 365 or 366 days.
        for (i in 0 until 365) {
            currentDate.add(Calendar.DATE, 1)
            mMixedDateList.add(currentDate.timeInMillis)
        }

        // The trimmed adapters are built only here, so the earliest slot stays as computed at
        // construction even if the dialog is shown much later.
        todayMinutesItem = minutesItem.copyOfRange(minute, minutesItem.size)
        todayHoursItem = hoursItem.copyOfRange(hour, hoursItem.size)

        todayMinutesAdapter = StringItemAdapter(todayMinutesItem)
        todayHoursAdapter = StringItemAdapter(todayHoursItem)
        val dividerColor = context.resources.getColor(R.color.picker_delimiter)

        dayPicker?.apply {
            setTypeface(textTypeface)
            setGravity(Gravity.RIGHT)
            setDividerColor(dividerColor)
            setDividerWidth(0)
            setCyclic(false)
            setItemsVisibleCount(7)
            setOnItemSelectedListener({ onDay(it) })
            adapter = ItemAdapter(mMixedDateList)
            currentItem = selectedIndex[0]
        }
        hourPicker?.apply {
            setTypeface(textTypeface)
            setDividerColor(dividerColor)
            setDividerWidth(0)
            setCyclic(false)
            setItemsVisibleCount(7)
            setOnItemSelectedListener({ onHour(it) })
            adapter = todayHoursAdapter
            currentItem = selectedIndex[1]
        }
        minutePicker?.apply {
            setTypeface(textTypeface)
            setDividerColor(dividerColor)
            setDividerWidth(0)
            setCyclic(false)
            setItemsVisibleCount(7)
            setOnItemSelectedListener({ onMinute(it) })
            adapter = todayMinutesAdapter
            currentItem = selectedIndex[2]
        }
    }

    private fun initDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = Dialog(context, R.style.NoBackgroundDialog)
            datePickerDialog?.apply {
                setCancelable(false)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.item_picker_dialog)
                window?.apply {
                    setGravity(Gravity.BOTTOM)
                    val params = attributes
                    // Stretches the dialog window to the full display width.
                    params.width = Resources.getSystem().displayMetrics.widthPixels
                    attributes = params
                }

                findViewById<View>(R.id.btn_cancel).setOnClickListener {
                    datePickerDialog?.dismiss()
                }
                findViewById<View>(R.id.btn_ok).setOnClickListener {
                    val calendar = Calendar.getInstance()
                    // Seconds and milliseconds stay zero from the stored midnight. The hour and
                    // minute are read from the adapter now on each wheel at selectedIndex, which
                    // is why the handlers must keep positions and adapters in step.
                    calendar.timeInMillis = mMixedDateList[selectedIndex[0]]
                    calendar.set(
                        Calendar.HOUR_OF_DAY,
                        (hourPicker!!.adapter as StringItemAdapter).date[selectedIndex[1]]
                    )
                    calendar.set(
                        Calendar.MINUTE,
                        (minutePicker!!.adapter as StringItemAdapter).date[selectedIndex[2]]
                    )
                    debug(
                        "on selected = ${
                            TimeUtils.formatTime(
                                calendar.timeInMillis,
                                "yyyyMMdd HH:mm"
                            )
                        }"
                    )
                    onSelected?.invoke(calendar.timeInMillis)
                    datePickerDialog?.dismiss()
                }
                dayPicker = findViewById(R.id.day_pick)
                hourPicker = findViewById(R.id.hour_minute)
                minutePicker = findViewById(R.id.hour_minute2)
            }
        }
    }

    /**
     * Runs when the day wheel changes. Only moving off or onto index 0 does more than store the
     * position, since every other day uses the full hour and minute adapters.
     */
    private fun onDay(index: Int) {
        hourPicker?.let {
            val lastDayIndex = selectedIndex[0]
            val lastHourIndex = selectedIndex[1]
            selectedIndex[0] = index
            // Leaving the first day converts the hour position from the trimmed list to the full
            // list by value. For example, trimmed hours starting at 15 with position 2 (hour 17)
            // become full position 17.
            if (lastDayIndex == 0 && index != 0) {
                it.adapter = fullHoursAdapter
                val lastHour = todayHoursItem[selectedIndex[1]]
                val posHour = hoursItem.indexOf(lastHour)
                if (selectedIndex[1] != posHour) {
                    it.currentItem = posHour
                    onHour(posHour)
                }
                // Minutes were trimmed only while the first listed hour was selected, so only in
                // that case are they remapped by value to the full minutes.
                if (lastHourIndex == 0) {
                    minutePicker?.let { picker ->
                        val lastMinute = todayMinutesItem[selectedIndex[2]]
                        val posMinute = minutesItem.indexOf(lastMinute)
                        picker.adapter = fullMinutesAdapter
                        if (posMinute != selectedIndex[2]) {
                            picker.currentItem = posMinute
                            onMinute(posMinute)
                        }
                    }
                }
            } else if (index == 0) {
                // Returning to the first day resets hour and minute to the earliest allowed slot
                // instead of remapping, because the earlier values may now be too early.
                it.adapter = todayHoursAdapter
                if (selectedIndex[1] != 0) {
                    it.currentItem = 0
                    onHour(0)
                }
                minutePicker?.let { picker ->
                    picker.adapter = todayMinutesAdapter
                }
                if (selectedIndex[2] != 0) {
                    minutePicker?.currentItem = 0
                    onMinute(0)
                }
            }
        }
    }

    /**
     * Runs when the hour wheel changes. The minute wheel is swapped only when the first day's
     * first listed hour is entered or left.
     */
    private fun onHour(index: Int) {
        minutePicker?.let {
            val lastHourIndex = selectedIndex[1]
            selectedIndex[1] = index
            // Leaving that first hour widens the minutes but keeps the minute value; for example,
            // trimmed position 0 holding 45 maps to full position 9.
            if (selectedIndex[0] == 0 && lastHourIndex == 0 && index != 0) {
                it.adapter = fullMinutesAdapter
                val lastMinute = todayMinutesItem[selectedIndex[2]]
                val posMinute = minutesItem.indexOf(lastMinute)
                if (selectedIndex[2] != posMinute) {
                    it.currentItem = posMinute
                    onMinute(posMinute)
                }
            } else if (index == 0 && selectedIndex[0] == 0 && lastHourIndex != 0) {
                // Entering that first hour narrows the minutes again. A minute that is now too
                // early is missing from the trimmed list, so indexOf gives -1 and the position
                // falls back to 0.
                it.adapter = todayMinutesAdapter
                val lastMinute = minutesItem[selectedIndex[2]]
                val posMinute = todayMinutesItem.indexOf(lastMinute)
                val minute = if (posMinute < 0) 0 else posMinute
                it.currentItem = minute
                onMinute(minute)
            }
        }
    }

    private fun onMinute(index: Int) {
        selectedIndex[2] = index
    }

    /**
     * Timestamps in the past, including the default 0 from show, are ignored. Otherwise day, hour
     * and minute are set in that order, because each step can swap the adapter that the next step
     * searches.
     */
    private fun setDefaultTs(ts: Long) {
        if (ts < Date().time) return
        val calendar = Calendar.getInstance()
        calendar.time = Date(ts)

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // A day not in the list falls back to position 0.
        val dayIndex = mMixedDateList.indexOf(calendar.timeInMillis).coerceAtLeast(0)
        calendar.time = Date(ts)
        dayPicker?.apply {
            currentItem = dayIndex
        }
        onDay(dayIndex)

        hourPicker!!.apply {
            val adapter = adapter as StringItemAdapter
            val hourIndex = adapter.date.indexOf(calendar.get(Calendar.HOUR_OF_DAY)).coerceAtLeast(0)
            currentItem = hourIndex
            onHour(hourIndex)
        }

        minutePicker!!.apply {
            val adapter = adapter as StringItemAdapter
            // A minute off the five-minute grid, or a value missing from a trimmed adapter, gives
            // -1 and falls back to position 0.
            val minuteIndex = adapter.date.indexOf(calendar.get(Calendar.MINUTE)).coerceAtLeast(0)
            currentItem = minuteIndex
            onMinute(minuteIndex)
        }
    }

    /**
     * Shows the dialog, then applies ts. A ts in the past leaves the wheels at their current
     * positions.
     */
    fun show(ts: Long = 0L) {
        datePickerDialog?.let {
            it.show()
        }
        setDefaultTs(ts)
    }

}
