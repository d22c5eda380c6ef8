package app.random

internal fun rangeErrorMessage(from: Any, until: Any): String =
    "Random range is empty: [$from, $until)."

internal fun checkRangeNotEmpty(from: Int, until: Int) {
    require(until > from) { rangeErrorMessage(from, until) }
}

internal fun log2(n: Int): Int {
    // Floor of log2. For example, 8 gives 3. Int.MIN_VALUE gives 31, and zero gives -1.
    return (31 - n.countLeadingZeroBits())
}

fun Random2.nextIntInRange(range: IntRange): Int {
    return when {
        range.isEmpty() -> throw IllegalArgumentException("Cannot get random in empty range: $range")
        // Adding one to last is safe only below Int.MAX_VALUE.
        range.last < Int.MAX_VALUE -> nextInt(range.first, range.last + 1)
        // The range is shifted down by one so that last needs no increment, then the result is
        // shifted back up.
        range.first > Int.MIN_VALUE -> nextInt(range.first - 1, range.last) + 1
        else -> nextInt()
    }
}

internal fun takeUpperBits(value: Int, bitCount: Int): Int {
    // (-bitCount shr 31) is all ones for a positive bitCount and 0 for zero. A zero bitCount
    // therefore returns 0, even though the shift by 32 is a no-op.
    return value ushr (32 - bitCount) and (-bitCount shr 31)
}
