package app.util

/**
 * The message is still built at the call site even though nothing is logged.
 */
fun Loggable.logDebug(msg: String, tag: String = getLoggerTag()) {
    // Does nothing; no log output is produced.
}

fun Loggable.logInfo(msg: String, tag: String = getLoggerTag()) {
    // Does nothing; no log output is produced.
}

fun Loggable.logVerbose(msg: String, tag: String = getLoggerTag()) {
    // Does nothing; no log output is produced.
}

fun Loggable.logWarn(msg: String, tag: String = getLoggerTag()) {
    // Does nothing; no log output is produced.
}
