/*
 * Wraps a name in a NameKey; Java callers reach it as KeyFactory.create.
 */
@file:JvmName("KeyFactory")

package app.shop.key

fun create(name: String): NameKey = NameKey(name)
