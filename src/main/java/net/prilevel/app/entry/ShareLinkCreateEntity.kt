/*
 * Serializable, mutable link record; every field defaults to an empty string.
 */
package net.prilevel.app.entry

import java.io.Serializable

data class ShareLinkCreateEntity(
    var url_id: String = "",
    var url_name: String = "",
    var url: String = "",
    var channel_id: String = ""
) : Serializable
