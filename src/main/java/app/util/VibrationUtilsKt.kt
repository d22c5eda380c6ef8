/*
 * Vibrates once, only if the device has a vibrator.
 */
@file:JvmName("VibrationUtilsKt")

package app.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

fun Context.vibrate(
        amplitude: Int = 255,
        duration: Long = 100
) {
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

    vibrator
            ?.takeIf { it.hasVibrator() }
            ?.apply {
                // The amplitude is used only from API 26 on; older devices vibrate for the
                // duration alone.
                if (Build.VERSION.SDK_INT >= 26) {
                    vibrate(VibrationEffect.createOneShot(duration, amplitude))
                } else {
                    vibrate(duration)
                }
            }
}
