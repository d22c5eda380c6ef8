/*
 * Request parameters for one page of a channel's audience list.
 */
package net.prilevel.app.entry

import constants.IntentExtras

data class GetAudiencesEntity(
    val channel_id: String,
    val page: Int,
    val page_size: Int = IntentExtras.DEFAULT_PAGE_SIZE
)
