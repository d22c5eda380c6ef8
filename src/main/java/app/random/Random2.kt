/*
 * Defines a random source whose ranged nextInt is built from nextBits and nextInt. Its Default
 * companion delegates to one platform instance and serializes as a singleton.
 */
package app.random

import java.io.Serializable

abstract class Random2 {

    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextInt(): Int

    abstract fun nextInt(until: Int): Int

    open fun nextInt(from: Int, until: Int): Int {
        checkRangeNotEmpty(from, until)

        val n = until - from

        // n overflows to Int.MIN_VALUE when the range spans exactly 2^31, for example from=-1 and
        // until=Int.MAX_VALUE. That still counts as a power of two, so log2 gives 31 bits.
        return if (n > 0 || n == Int.MIN_VALUE) {
            if ((n and -n) == n) {  // n is a power of 2
                val bitCount = log2(n)
                from + nextBits(bitCount)
            } else {
                // Rejection sampling
                var rnd: Int
                var value: Int
                do {
                    rnd = nextInt().ushr(1)
                    value = rnd % n
                } while (rnd - value + (n - 1) < 0)
                from + value
            }
        } else {
            // Range is larger than Int, use rejection sampling
            var rnd: Int
            do {
                rnd = nextInt()
            } while (rnd !in from until until)
            rnd
        }
    }

    companion object Default : Random2(), Serializable {
        private val defaultImpl: Random2 = kotlin.internal.IMPLEMENTATIONS.defaultPlatformRandom()

        override fun nextBits(bitCount: Int): Int = defaultImpl.nextBits(bitCount)
        override fun nextInt(): Int = defaultImpl.nextInt()
        override fun nextInt(until: Int) = defaultImpl.nextInt(until)
        override fun nextInt(from: Int, until: Int) = defaultImpl.nextInt(from, until)

        private fun writeReplace(): Any = SerializedDefault

        private object SerializedDefault : Serializable {
            private fun readResolve(): Any = Default
            private const val serialVersionUID: Long = 0
        }
    }
}
