/*
 * View extensions for visibility, price rendering, Fresco URI loading, input length limits and dp
 * conversion. setPriceText builds "R$ ", then the integer part grouped with dots, then smaller
 * superscript cents, through SpanUtils. setSuperscriptPrice instead takes an already formatted
 * string, removes its decimal separator, and shrinks and raises the decimals.
 */
package app.util

import android.graphics.Paint
import android.os.Parcel
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.facebook.drawee.view.SimpleDraweeView
import net.prilevel.app.app.App
import net.prilevel.app.widget.TypefaceHelper

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun TextView.setPriceText(price: Double, bold: Boolean = false, strikethrough: Boolean = false, showCurrency: Boolean = true) {
    if (strikethrough) {
        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    val priceFmt = formatPrice(price)
    var reais: String
    val cents: String
    if (priceFmt.contains(".")) {
        val parts = priceFmt.split(".")
        // The lookahead puts a dot before each group of three digits from the right. So
        // "1234567.89" gives a reais part of "1.234.567" and cents of "89".
        reais = parts[0].trim().replace(("([0-9])(?=([0-9]{3})+$)").toRegex(), "$1.").replace("\\.$".toRegex(), "").trim()
        cents = parts[1]
    } else {
        reais = priceFmt.trim().replace(("([0-9])(?=([0-9]{3})+$)").toRegex(), "$1.").replace("\\.$".toRegex(), "").trim()
        cents = "00";
    }

    val spanUtils = SpanUtils.with(this)
    if (showCurrency) {
        spanUtils.append("R$ ")
    }
    // SpanUtils setters style the most recently appended text, so this styling applies to the "R$
    // " prefix when it is shown.
    if (bold) {
        spanUtils
                .setVerticalAlign(2)
                .setFontProportion(.525f)
                .setTypeface(TypefaceHelper.getNormalTypeface(App.instance))
    }
    // The size and superscript setters follow append(cents), so only the cents are shrunk and
    // raised; the integer part keeps normal size.
    spanUtils.append(reais)
            .append(cents)
            .setFontProportion(.525f)
            .setSuperscript()

    // The builder was bound to this TextView, so create() sets the built text on it.
    spanUtils.create()
}


fun SimpleDraweeView.loadUri(url: String?) {
    if (url.isNullOrEmpty()) {
        return
    }

    if (url.startsWith("http")) {
        setImageURI(url)
    } else {
        setImageURI("file:///$url")
    }
}

fun setMaxLength(editText: EditText, maxLength: Int) {
    // Replaces all existing input filters with this single length limit.
    editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
}

fun TextView.setSuperscriptPrice(srcMoneyText: String) {
    val moneyText = srcMoneyText.trim()

    var fracIdx = moneyText.length - 1

    var char = fracIdx

    // Walks back past trailing digits to the decimal separator; for "R$ 12,50" it stops at the
    // comma, index 5.
    while (char >= 0 && moneyText[char] in '0'..'9') {
        char--
    }

    fracIdx = char
    if (fracIdx == -1) {
        text = moneyText // no decimals
        return
    }

    // More than two trailing digits means the separator is not a decimal one, so for example
    // "1.234" stays plain.
    if (fracIdx < moneyText.length - 3) {
        text = moneyText // more than 2 decimals
        return
    }

    // "R$ 12,50" becomes "R$ 1250", and both spans cover indices 5 to 7, which is the "50".
    val newMoneyText = moneyText.substring(0, fracIdx) + moneyText.substring(fracIdx + 1)


    val ss = SpannableString(newMoneyText)

    ss.setSpan(
            RelativeSizeSpan(.60f),
            fracIdx,
            moneyText.length - 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    val p = Parcel.obtain()
    p.writeString(moneyText.substring(fracIdx + 1))

    val parcelableSuperspan =
            SuperscriptSpan(p)
    ss.setSpan(
            parcelableSuperspan,
            fracIdx,
            moneyText.length - 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )

    p.recycle()

    text = ss

    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * The flag is inverted: true sets GONE and false sets VISIBLE.
 */
inline fun View.setVisibleOrGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

inline fun View.setVisibleOrInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

/**
 * This many dp in pixels, e.g. 24.dp.
 */
val Int.dp: Int
    get() = DensityUtil.dp(this)

fun dpToPx(dp: Int): Int = DensityUtil.dp(dp)

/**
 * The float version keeps fractional pixels instead of returning an Int.
 */
fun dpToPx(dp: Float): Float = DensityUtil.dpF(dp)
