/*
 * Builds a labelled input field that reformats typed digits into card, CPF, date, phone or ZIP
 * layouts and shows a pass/fail mark for the result. The constructor reads the field type and
 * flags from XML attributes, then sets a length filter and key listener for that type before
 * attaching one TextWatcher. On each edit, onTextChanged calls the type's formatter, which may
 * rewrite the text and move the cursor, and each formatter ends in setFiledCheckResult.
 * afterTextChanged then stores value, notifies the ValueListener and applies the empty-input rule.
 * Losing focus expands short dates and runs checkEmpty.
 */
package net.prilevel.app.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo

import androidx.constraintlayout.widget.ConstraintLayout

import app.util.Loggable
import app.util.logDebug
import app.util.show

import com.blankj.utilcode.util.KeyboardUtils

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.xml_commerce_field.view.*

import net.prilevel.app.R

/**
 * Only the AttributeSet constructor exists, so the view is created from XML; the inflated layout
 * supplies field_title, field_value, field_check_result and field_divider.
 */
class CommerceField : ConstraintLayout, Loggable {

    val mContext: Context

    /**
     * Each pattern is used with Pattern.matches, so the whole text must match, e.g. "1234 5678
     * 9012 3456" for CARD_PATTERN; the "+" in CPF_PATTERN also lets repeated dots or dashes pass.
     */
    private val CARD_PATTERN = "[0-9]{4} [0-9]{4} [0-9]{4} [0-9]{4}"
    private val DATA_PATTERN = "[0-9]{2}/[0-9]{4}"
    /**
     * This is the MM/YY form that the focus handler widens to MM/YYYY.
     */
    private val DATA_PATTERN_SIMPLE = "[0-9]{2}/[0-9]{2}"
    private val CPF_PATTERN = "[0-9]{3}\\.+[0-9]{3}\\.+[0-9]{3}-+[0-9]{2}"
    private val CVV_PATTERN = "[0-9]{3}"
    private val ZIP_PATTERN = "[0-9]{5}-[0-9]{3}"
    private val PHONE_PATTERN = "[(][0-9]{2}[)][0-9]{4}-[0-9]{4}"
    private val PHONE_PATTERN_MORE = "[(][0-9]{2}[)][0-9]{5}-[0-9]{4}"

    /**
     * Title colours for a passing and a failing check, held as packed ARGB ints.
     */
    private val enableColor = -8224126
    private val disableColor = -981941

    private var listener: ValueListener? = null
    /**
     * Format codes are compared with formatType; card is 0, and a missing attribute leaves
     * formatType at typeText.
     */
    private var typeCard = 0
    /**
     * Copy of the EditText text, refreshed in afterTextChanged; setValue compares against it to
     * skip redundant setText calls.
     */
    private var value = ""
    private val typeDate = 1
    private val typeCvv = 2
    private val typeText = 3 // default
    private val typeCpf = 4
    private val typePhone = 5
    private val typeZip = 6
    private val typeInteger = 7
    private var formatType = 3
    private var title = ""
    private var hint = ""


    private var allowEmpty = true
    //数据变化 监听器
    private val textChangeListener by lazy {
        // Built on first access, which is the addTextChangedListener call at the end of the
        // constructor, after the layout is inflated.
        return@lazy object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                // Reads the view rather than s, so after a formatter's setText the reformatted
                // string is what gets stored and reported.
                value = field_value.text.toString()
                listener?.run {
                    onChanged(value)
                }
                // Runs after onTextChanged. For fields that disallow empty input, an empty value
                // fails the check; unformatted types take this emptiness result as their check.
                if (!allowEmpty && (value.isEmpty() || formatType == typeText || formatType == typeInteger)) {
                    this@CommerceField.logDebug("check empty=${value.isNotEmpty()}")
                    setFiledCheckResult(value.isNotEmpty())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Text and integer fields have no formatter, and CVV only validates. A formatter's
                // setText re-enters this watcher with the rewritten string, which either matches
                // the pattern or reformats to itself, so no further setText follows.
                if (formatType == typePhone) {
                    formatPhoneNum(s.toString(), start, count)
                } else if (formatType == typeCpf) {
                    formatCpf(s.toString(), start, count)
                } else if (formatType == typeCvv) {
                    formatCVV(s.toString())
                } else if (formatType == typeDate) {
                    formatData(s.toString(), start, count)
                } else if (formatType == typeCard) {
                    formatCARD(s.toString(), start, count)
                } else if (formatType == typeZip) {
                    formatZip(s.toString(), start, count)
                }
            }
        }
    }

    /**
     * Strips spaces and regroups digits in blocks of four, e.g. "123456789" becomes "1234 5678 9".
     */
    private fun formatCARD(s: String, start: Int, count: Int) {
        if (Pattern.matches(CARD_PATTERN, s)) {
            setFiledCheckResult(true)
            return
        }
        val src = Regex(" ").replace(s, "")
        val sb = StringBuilder()
        if (src.length > 12) {
            sb.append(src, 0, 4).append(" ").append(src, 4, 8).append(" ").append(src, 8, 12)
                .append(" ").append(src.substring(12))
        } else if (src.length > 8) {
            sb.append(src, 0, 4).append(" ").append(src, 4, 8).append(" ").append(src.substring(8))
        } else if (src.length > 4) {
            sb.append(src, 0, 4).append(" ").append(src.substring(4))
        } else {
            sb.append(src)
        }
        // Rewrites only when the grouping changed, so the nested watcher call made by setText
        // finds nothing to change.
        if (!TextUtils.equals(s, sb.toString())) {
            field_value.setText(sb)
            // start + count marks the end of the inserted text in s; counting digits up to there
            // and adding one per separator in front of them puts the cursor after the last
            // inserted digit, e.g. 8 digits give 9, just after "1234 5678".
            val sub = Regex(" ").replace(s.substring(0, start + count), "")
            var idx = if (sub.length > 12) {
                sub.length + 3
            } else if (sub.length > 8) {
                sub.length + 2
            } else if (sub.length > 4) {
                sub.length + 1
            } else sub.length
            if (idx >= 0) {
                field_value.setSelection(idx)
            }
        }
        // Passes only at exactly 16 digits in four groups; shorter input shows a failing mark
        // while typing.
        setFiledCheckResult(Pattern.matches(CARD_PATTERN, sb))
    }

    /**
     * Validates only; the 3-character filter and digit key listener limit what can be typed, so
     * three digits pass and fewer fail.
     */
    private fun formatCVV(s: String) {
        val result = Pattern.matches(CVV_PATTERN, s)
        setFiledCheckResult(result)
    }

    //CPF
    private fun formatCpf(s: String, start: Int, count: Int) {
        // Removes dashes and dots, then lays the digits out as 3.3.3-2, e.g. "12345678901" becomes
        // "123.456.789-01".
        if (Pattern.matches(CPF_PATTERN, s)) {
            setFiledCheckResult(true)
            return
        }
        val src = Regex("-").replace(s, "")
        val src2 = Regex("\\.").replace(src, "")
        val sb = StringBuilder()
        if (src2.length > 9) {
            sb.append(src2, 0, 3).append(".").append(src2, 3, 6).append(".").append(src2, 6, 9)
                .append("-").append(src2.substring(9))
        } else if (src2.length > 6) {
            sb.append(src2, 0, 3).append(".").append(src2, 3, 6).append(".")
                .append(src2.substring(6))
        } else if (src2.length > 3) {
            sb.append(src2, 0, 3).append(".").append(src2.substring(3))
        } else {
            sb.append(src2)
        }

        if (!TextUtils.equals(s, sb.toString())) {
            field_value.setText(sb)
            val sub2 = s.substring(0, start + count)
            var sub = Regex("-").replace(sub2, "")
            val src22 = Regex("\\.").replace(sub, "")
            // One position per separator before the edited digits, up to three: 7 digits give 9,
            // after "123.456.7".
            var idx = if (src22.length > 9) {
                src22.length + 3
            } else if (src22.length > 6) {
                src22.length + 2
            } else if (src22.length > 3) {
                src22.length + 1
            } else src22.length
            if (idx >= 0) {
                field_value.setSelection(idx)
            }
        }
        setFiledCheckResult(Pattern.matches(CPF_PATTERN, sb))
    }

    //Data
    private fun formatData(s: String, start: Int, count: Int) {
        // Puts a slash after the first two digits, e.g. "122026" becomes "12/2026". Only MM/YYYY
        // passes here, so "12/26" fails until focus loss expands it.
        if (Pattern.matches(DATA_PATTERN, s)) {
            setFiledCheckResult(true)
            return
        }
        val src = Regex("/").replace(s, "")
        val sb = StringBuilder()
        if (src.length > 2) {
            sb.append(src, 0, 2).append("/").append(src.substring(2))
        } else {
            sb.append(src)
        }
        if (!TextUtils.equals(s, sb.toString())) {
            field_value.setText(sb)
            val sub2 = s.substring(0, start + count)
            var sub = Regex("/").replace(sub2, "")
            // More than two digits before the cursor means the slash sits in front of them: 4
            // digits give 5, after "12/20".
            var idx = if (sub.length > 2) {
                sub.length + 1
            } else sub.length
            if (idx >= 0) {
                field_value.setSelection(idx)
            }
        }
        setFiledCheckResult(Pattern.matches(DATA_PATTERN, sb))
    }

    // Phone
    private fun formatPhoneNum(s: String, start: Int, count: Int) {
        // Accepts both the eight- and nine-digit local forms before reformatting anything.
        if (Pattern.matches(PHONE_PATTERN, s)) {
            setFiledCheckResult(true)
            return
        }
        if (Pattern.matches(PHONE_PATTERN_MORE, s)) {
            setFiledCheckResult(true)
            return
        }
        // All non-digits are stripped; 11 or more digits use a five-digit first block, e.g.
        // "11987654321" becomes "(11)98765-4321", while 7 to 10 digits use four, e.g. "1198765432"
        // becomes "(11)9876-5432".
        val src = Regex("\\D").replace(s, "")
        val sb = StringBuilder()
        if (src.length >= 11) {
            sb.append("(").append(src, 0, 2).append(")").append(src, 2, 7).append("-")
                .append(src.substring(7))
        } else if (src.length > 6) {
            sb.append("(").append(src, 0, 2).append(")").append(src, 2, 6).append("-").append(
                src.substring(
                    6
                )
            )
        } else if (src.length > 2) {
            sb.append("(").append(src, 0, 2).append(")").append(src.substring(2))
        } else if (src.length > 0) {
            // One or two digits get only the opening bracket, e.g. "1" becomes "(1".
            sb.append("(").append(src)
        } else {
            sb.append(src)
        }
        if (!TextUtils.equals(s, sb.toString())) {
            field_value.setText(sb)
            val sub = Regex("\\D").replace(s.substring(0, start + count), "")
            // The first block ends after digit 7 in the 11-digit layout and after digit 6
            // otherwise, so digits past it have "(", ")" and "-" in front: 8 digits of a 10-digit
            // number give 11, after "(11)9876-54".
            var idx = if (sub.length > (if (src.length >= 11) 7 else 6)) {
                sub.length + 3
            } else if (sub.length > 2) {
                sub.length + 2
            } else if (sub.length > 0) {
                sub.length + 1
            } else sub.length

            if (idx >= 0) {
                field_value.setSelection(idx)
            }
        }
        setFiledCheckResult(
            Pattern.matches(PHONE_PATTERN, sb) || Pattern.matches(PHONE_PATTERN_MORE, sb)
        )
    }

    // zip
    private fun formatZip(s: String, start: Int, count: Int) {
        // Inserts a dash after five digits, e.g. "12345678" becomes "12345-678"; the 9-character
        // filter caps input at that layout.
        if (Pattern.matches(ZIP_PATTERN, s)) {
            setFiledCheckResult(true)
            return
        }
        val src = Regex("-").replace(s, "")
        val sb = StringBuilder()
        if (src.length > 5) {
            sb.append(src, 0, 5).append("-").append(src.substring(5))
        } else {
            sb.append(src)
        }
        if (!TextUtils.equals(s, sb.toString())) {
            field_value.setText(sb)
            val sub2 = s.substring(0, start + count)
            var sub = Regex("-").replace(sub2, "")
            var idx = if (sub.length > 5) {
                sub.length + 1
            } else sub.length
            if (idx >= 0) {
                field_value.setSelection(idx)
            }
        }
        setFiledCheckResult(Pattern.matches(ZIP_PATTERN, sb))
    }

    private var isSecret = false
    /**
     * When false, setFiledCheckResult does nothing. It defaults to the inverse of allowEmpty and
     * is forced on for card, date, CPF, phone and ZIP types.
     */
    private var enableChecker = false

    constructor(mContext: Context, attributeSet: AttributeSet) : super(mContext, attributeSet, 0) {
        this.mContext = mContext
        // Attaches the inflated children to this layout, which is what lets the synthetic field_*
        // references resolve.
        LayoutInflater.from(mContext).inflate(R.layout.xml_commerce_field, this, true)
        isClickable = true
        isFocusable = true
        // The numeric indices are positions in the generated R.styleable.CommerceField array, so
        // adding or renaming an attribute there can shift them.
        val ta = mContext.obtainStyledAttributes(attributeSet, R.styleable.CommerceField)
        formatType = ta.getInt(2, typeText)
        title = ta.getString(6) ?: ""
        hint = ta.getString(3)  ?: ""
        isSecret = ta.getBoolean(4, false)
        allowEmpty = ta.getBoolean(0, true)
        enableChecker =
            ta.getBoolean(1, !allowEmpty)
        var maxLength = ta.getInt(5, -1)

        ta.recycle()

        field_title.text = title
        field_value.hint = hint

        if (formatType == typeCard) {
            enableChecker = true
            // 19 = 16 digits plus 3 spaces.
            field_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(19))
            field_value.inputType = InputType.TYPE_CLASS_NUMBER
            field_value.keyListener = DigitsKeyListener.getInstance("0123456789")
        } else if (formatType == typeDate) {
            enableChecker = true
            // 7 = MM/YYYY.
            field_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(7))
            field_value.inputType = InputType.TYPE_CLASS_NUMBER
            field_value.keyListener = DigitsKeyListener.getInstance("0123456789")
        } else if (formatType == typeCvv) {
            field_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
            field_value.keyListener = DigitsKeyListener.getInstance("0123456789")
            field_value.inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        } else if (formatType == typeText) {
            field_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(64))
        } else if (formatType == typeCpf) {
            enableChecker = true
            // 14 = 11 digits plus two dots and a dash.
            field_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(14))
            field_value.inputType = InputType.TYPE_CLASS_NUMBER
            field_value.keyListener = DigitsKeyListener.getInstance("0123456789")
        } else if (formatType == typePhone) {
            enableChecker = true
            field_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))
            field_value.inputType =
                InputType.TYPE_CLASS_PHONE
            // Only digits can be typed; the brackets and dash come from formatPhoneNum.
            field_value.keyListener = DigitsKeyListener.getInstance("0123456789")
        } else if (formatType == typeZip) {
            enableChecker = true
            // 9 = 8 digits plus a dash.
            field_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
            field_value.inputType = InputType.TYPE_CLASS_NUMBER
            field_value.keyListener = DigitsKeyListener.getInstance("0123456789")
        } else if (formatType == typeInteger) {
            field_value.inputType = InputType.TYPE_CLASS_NUMBER
            // Digits, minus and dot are allowed; there is no formatter, so only the empty-input
            // rule marks this type.
            field_value.keyListener = DigitsKeyListener.getInstance("0123456789-.")
        } else if (maxLength != -1) {
            field_value.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }

        // The divider is fully opaque while focused and dimmed to 0.26 otherwise.
        field_value.onFocusChangeListener =
            OnFocusChangeListener { _, hasFocus ->
                field_divider.alpha = if (hasFocus) 1f else 0.26f
                this@CommerceField.logDebug("focus=$hasFocus .. value=$value")
                // setValue passes through the text watcher, so the expanded date is re-validated
                // and value updated before checkEmpty reads it.
                if (!hasFocus) {
                    if (formatType == typeDate
                        && Pattern.matches(DATA_PATTERN_SIMPLE, value)
                    ) {
                        // expand a two-digit year: "MM/YY" -> "MM/20YY"
                        setValue(Regex("([0-9]{2})/([0-9]{2})").replace(value, "\$120\$2"))
                    }
                    checkEmpty()
                }
            }
        field_value.addTextChangedListener(textChangeListener)
        // Consumes every Enter key event, so Enter never inserts a newline; other keys pass
        // through.
        field_value.setOnKeyListener { view, keyCode, _ ->
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_ENTER
        }
        // Done hides the keyboard and is consumed; other actions get default handling.
        field_value.setOnEditorActionListener { view, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideSoftInput(view)
                true
            } else {
                false
            }
        }
    }


    /**
     * A click anywhere on the layout moves focus into the text field.
     */
    override fun performClick(): Boolean {
        setFocus()
        return super.performClick()
    }

    fun setFocus() {
        field_value.requestFocus()
    }

    fun setListener(listener: ValueListener) {
        this.listener = listener
    }

    /**
     * Skips setText when unchanged, which keeps the cursor; otherwise the watcher formats,
     * validates and notifies the listener.
     */
    fun setValue(src: String) {
        if (src == value) return
        field_value.setText(src)
    }

    /**
     * Shows the check mark, uses its selected state for pass or fail, and recolours the title.
     */
    private fun setFiledCheckResult(enable: Boolean) {
        this.logDebug("setFiledCheckResult .. enableChecker=$enableChecker .. enable=$enable")
        if (!enableChecker) return
        field_check_result?.run {
            show()
            isSelected = enable
        }
        field_title?.run {
            setTextColor(
                if (enable) {
                    enableColor
                } else {
                    disableColor
                }
            )
        }
    }

    /**
     * Marks an empty field as failing when empty input is disallowed or checking is on; a
     * non-empty value leaves the current mark as it is.
     */
    fun checkEmpty() {
        this.logDebug("checkEmpty .. allowEmpty=$allowEmpty")
        if (value.isEmpty() && (!allowEmpty || enableChecker)) {
            setFiledCheckResult(false)
        }
    }

    /**
     * Receives the text after each change, including separators the formatters inserted.
     */
    interface ValueListener {
        fun onChanged(value: String)
    }
}
