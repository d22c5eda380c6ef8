/*
 * Request carrying the host and channel ids for a moderator lookup.
 */
package net.prilevel.app.entry

data class GetModeratorsEntity(
    val host_id: String,
    val channel_id: String               // 频道id
)
