package app.shop.key

class TypeKey(private val type: xd.c_2<*>) : ValueProvider {

    override val value: String = ng.a_2.a(type)

    override fun toString(): String {
        return "q:'$value'"
    }

    /**
     * Equality compares type, not the derived value string, and hashCode follows type to match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is TypeKey && type == other.type
    }

    override fun hashCode(): Int = type.hashCode()

}
