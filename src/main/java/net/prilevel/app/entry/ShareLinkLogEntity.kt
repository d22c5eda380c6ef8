/*
 * Immutable, serializable record tying a user and link id to a channel.
 */
package net.prilevel.app.entry

import java.io.Serializable

data class ShareLinkLogEntity(
    val user_id: String,
    val url_id: String,
    val channel_id: String
) : Serializable
