/*
 * Builds a full-width dialog, anchored to the bottom of the screen, with two wheels: hours 0 to 23
 * and minutes 0 to 59. Pressing OK hands the chosen hour and minute to onSelected. The init block
 * must run initDialog before initDate, because initDialog looks up the wheel views from the dialog
 * layout and initDate configures them; in the other order both pickers would still be null and the
 * ?.run blocks would skip all setup. Wheel listeners store the selected indexes, and those indexes
 * serve directly as the hour and minute values. The dialog appears only when show is called.
 */
package net.prilevel.app.widget

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.contrarywind.view.WheelView
import app.util.Loggable
import app.util.logDebug
import net.prilevel.app.R
import net.prilevel.app.app.App
import com.contrarywind.adapter.WheelAdapter

class CustomDurationPicker(val context: Context, val defaultSeconds: Long, val onSelected: ((hour: Int, minute: Int) -> Unit)?) : Loggable {
    // 元件
    private var hourPicker: WheelView? = null
    private var minutePicker: WheelView? = null

    // 整點與分鐘 選到的內容
    private var selectedHourIndex: Int = 0
    private var selectedMinuteIndex: Int = 0

    private val hoursItem: Array<Int> = (0..23).toList().toTypedArray()
    private val minutesItem: Array<Int> = (0..59).toList().toTypedArray()

    private var datePickerDialog: Dialog? = null
    /**
     * These adapters are created on first use, which happens inside initDate.
     */
    private val fullHoursAdapter: StringItemAdapter by lazy { StringItemAdapter(hoursItem) }
    private val fullMinutesAdapter: StringItemAdapter by lazy { StringItemAdapter(minutesItem) }

    init {
        initDialog()
        initDate()
    }

    /**
     * 初始化
     */
    private fun initDate() {
        val dividerColor = context.resources.getColor(R.color.lavender)
        hourPicker?.run {
            setTypeface(TypefaceHelper.get(App.instance, "fonts/WorkSans-Regular.ttf"))
            setDividerColor(dividerColor)
            setDividerWidth(0)
            isCyclic = false
            setItemsVisibleCount(7)
            setOnItemSelectedListener { index ->
                this@CustomDurationPicker.logDebug("set hour = $index")
                selectedHourIndex = index
            }
            adapter = fullHoursAdapter
            // Starts at the first item, 00; a positive defaultSeconds moves it afterwards.
            currentItem = 0
        }
        minutePicker?.run {
            setTypeface(TypefaceHelper.get(App.instance, "fonts/WorkSans-Regular.ttf"))
            setDividerColor(dividerColor)
            setDividerWidth(0)
            isCyclic = false
            setItemsVisibleCount(7)
            setOnItemSelectedListener { index ->
                this@CustomDurationPicker.logDebug("set min = $index")
                selectedMinuteIndex = index
            }
            adapter = fullMinutesAdapter
            currentItem = 0
        }

        // Converts the default duration into wheel positions, dropping leftover seconds. For
        // example, 5430 gives 5430 / 3600 = 1 hour and (5430 % 3600) / 60 = 1830 / 60 = 30
        // minutes. A value of zero or less leaves both wheels at 00.
        if (defaultSeconds > 0L){
            hourPicker?.let {
                selectedHourIndex = (defaultSeconds / 3600).toInt()
                it.currentItem = selectedHourIndex
            }

            minutePicker?.let {
                selectedMinuteIndex = ((defaultSeconds % 3600)/60).toInt()
                it.currentItem = selectedMinuteIndex
            }
            
        }
    }

    /**
     * 時長選擇對話框
     */
    private fun initDialog() {
        // Builds the dialog only once, so the views and listeners are not set up twice.
        if (datePickerDialog == null) {
            datePickerDialog =
                Dialog(context, R.style.CustomDarkDialog).apply {
                    // Back and outside taps do not close the dialog; only the cancel and OK
                    // buttons dismiss it.
                    setCancelable(false)
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setContentView(R.layout.room_dialog_continge_date_picker)

                    // 視窗大小
                    window?.run {
                        setGravity(Gravity.BOTTOM)
                        val windowManager =
                            this@apply.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        val displayMetrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(displayMetrics)
                        val lp = attributes
                        // Stretches the window to the full display width in pixels.
                        lp.width = displayMetrics.widthPixels
                        attributes = lp
                    }

                    // 取消按鈕行為
                    findViewById<View>(R.id.btn_cancel_date).setOnClickListener { datePickerDialog?.dismiss() }

                    // 確認按鈕行為
                    findViewById<View>(R.id.btn_ok_date).setOnClickListener {
                        this@CustomDurationPicker.logDebug("selectedHourIndex = $selectedHourIndex .. selectedMinuteIndex=$selectedMinuteIndex")

                        // Reports the last indexes the wheels reported, or the default values if
                        // the user never scrolled, and then closes the dialog.
                        onSelected?.invoke(selectedHourIndex, selectedMinuteIndex)
                        datePickerDialog?.dismiss()
                    }

                    // 元件
                    hourPicker = findViewById(R.id.hour_selector)
                    minutePicker = findViewById(R.id.minute_selector)
                }
        }
    }

    inner class StringItemAdapter(val date: Array<Int>) : WheelAdapter<String> {


        override fun getItemsCount(): Int {
            return date.size
        }

        override fun getItem(index: Int): String {
            // Pads numbers below 10 to two digits, so 5 shows as "05" and 12 shows as "12".
            return if (date[index] < 10) {
                "0${date[index]}"
            }else {
                date[index].toString()
            }
        }

        override fun indexOf(s: String?): Int {

            return -1
        }
    }

    fun show(){
        datePickerDialog?.show()
    }

}
