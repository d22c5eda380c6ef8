/*
 * Groups a trivia loss reason code with join and cost times.
 */
package net.prilevel.app.entry.trivia

data class TriviaLoseReason(
    val lost_reason: Int,
    val join_time: Long,
    val cost_time: Float
)
