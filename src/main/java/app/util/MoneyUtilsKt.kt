/*
 * Formats prices with a dot decimal separator and looks up currency symbols by default locale or
 * by ISO code.
 */
package app.util

import java.util.Currency
import java.util.Locale

fun formatPrice(price: Double): String {
    val priceFmt = String.format("%.2f", price)
    return priceFmt.replace(",", ".")
}

fun getCurrencySymbol(): String {
    return Currency.getInstance(Locale.getDefault()).symbol
}

fun String.getCurrencySymbolByCode(): String {
    return Currency.getInstance(this).symbol
}
