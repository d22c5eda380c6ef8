// Stands in for Anko's logging (org.jetbrains.anko:anko-commons, not served): AnkoLogger and
// debug(), which write to android.util.Log under the class's simple name.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.debug(message: Any?) {
    Log.d(loggerTag, message?.toString() ?: "null")
}
