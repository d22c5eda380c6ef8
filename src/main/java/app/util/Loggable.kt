/*
 * Gives implementers a default logging tag: the runtime class's simple name.
 */
package app.util

interface Loggable {
    fun getLoggerTag(): String = this.javaClass.simpleName
}
