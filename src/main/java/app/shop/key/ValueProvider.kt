/*
 * Common contract of NameKey and TypeKey: each exposes its key as a String value.
 */
package app.shop.key

interface ValueProvider {
    val value: String
}
