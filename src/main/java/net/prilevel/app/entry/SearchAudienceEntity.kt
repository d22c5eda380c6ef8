/*
 * Pairs a channel id and query text with explicit paging.
 */
package net.prilevel.app.entry

import constants.IntentExtras

data class SearchAudienceEntity(
    val channel_id: String,
    val query_text: String,
    val page: Int,
    val page_size: Int = IntentExtras.DEFAULT_PAGE_SIZE
)
