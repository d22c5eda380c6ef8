/*
 * Supplies RandomBase's random from ImplStorage, fetched again on every access.
 */
package app.random

import java.util.Random

internal class PlatformRandom : RandomBase() {
    private val implStorage = ImplStorage()

    override val random: Random
        get() = implStorage.get()
}
