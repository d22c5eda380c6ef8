/*
 * Key for a Kotlin class: value is the class's full name from Koin, toString shows it as q:'name',
 * and equality and hash use the class itself, not the string.
 */
package app.shop.key

import org.koin.ext.getFullName

class TypeKey(private val type: kotlin.reflect.KClass<*>) : ValueProvider {

    override val value: String = type.getFullName()

    override fun toString(): String {
        return "q:'$value'"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is TypeKey && type == other.type
    }

    override fun hashCode(): Int = type.hashCode()

}
