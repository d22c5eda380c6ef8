/*
 * URL checks and scheme normalization, keyboard hiding, and conversion between a seconds count and
 * the "1h30m" / "30m" text that parseDurationSeconds reads back.
 */
@file:JvmName("TextUtilsKt")

package app.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.regex.Pattern

fun isInstagramUrl(url: String?): Boolean =
        url?.lowercase()?.contains("instagram.com") ?: false

fun isSpotifyUrl(url: String?): Boolean =
        url?.lowercase()?.contains("spotify.com") ?: false

/**
 * The dot in the regex matches any character, so both "youtu.be" and "youtube.com" match.
 */
fun isYoutubeUrl(url: String?): Boolean =
        url?.lowercase()?.contains("youtu(be)?.".toRegex()) ?: false

fun Activity.hideKeyboard(view: View? = null) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.let { manager ->
        manager.hideSoftInputFromWindow(
                (view ?: currentFocus ?: window.peekDecorView()).windowToken, 0)
    }
}

fun String.normalizeUrlScheme(): String {
    val pattern = "(?i)^(ht|f)tps?"
    var url = this
    val matcher = Pattern.compile(pattern).matcher(url)
    if (matcher.find()) {
        url =
                matcher.group().lowercase() + url.replace(pattern.toRegex(), "")
    }

    return url
}

fun formatDuration(seconds: Long): String {
    val totalSeconds = 3600
    // Exactly 3600 gives "60m", and 5430 gives "1h30m". Leftover seconds are dropped in both
    // branches.
    return if (totalSeconds < seconds) {
        val hours: Long = seconds / totalSeconds
        val minutes: Long = seconds % totalSeconds / 60
        "${hours}h${minutes}m"
    } else {
        "${seconds / 60}m"
    }
}

/**
 * Drops everything before the first digit, so "abc12x" becomes "12x". A string with no digit is
 * returned unchanged.
 */
fun String.extractDigits(): String {
    return "[^0-9]*([0-9]+.*)".toRegex().replace(this, "$1")
}

fun String.isValidUrl(): Boolean {
    // The host needs at least one dot, so "example.com" passes and "localhost" fails.
    val regex = "^(((ht|f)tps?)://)?[\\w-]+(\\.[\\w-]+)+([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?$"
    return lowercase().matches(regex.toRegex())
}

fun String.parseDurationSeconds(): Long {
    val regex = "([0-9]+h)?([0-9]+)m".toRegex(RegexOption.IGNORE_CASE)

    // For "1h30m", group 1 gives "1h", which becomes 1 hour, and group 2 gives 30 minutes, for
    // 5400 s in total. A missing part parses to null and counts as 0.
    val hours = regex.replace(this, "$1").replace("h", "").toIntOrNull() ?: 0
    val minuts = regex.replace(this, "$2").toIntOrNull() ?: 0

    return (hours * 3600L) + (minuts * 60)
}
