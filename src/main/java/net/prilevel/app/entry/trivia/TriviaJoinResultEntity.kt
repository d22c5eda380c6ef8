/*
 * Holds the integer user_type carried by a trivia join result.
 */
package net.prilevel.app.entry.trivia

data class TriviaJoinResultEntity(
    val user_type: Int
)
