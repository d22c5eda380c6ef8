/*
 * Wraps a name as a key whose text, hash and equality all use that string, so equal names give
 * equal keys.
 */
package app.shop.key

class NameKey(override val value: String) : ValueProvider {

    override fun toString(): String {
        return value
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            other is NameKey && value == other.value
        }
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

}
