/*
 * Bundles a user search query with paging and a role flag; page defaults to 1.
 */
package net.prilevel.app.entry

import constants.IntentExtras

data class RequestSearchUserEntity(
    val query: String,
    val page: Int = 1,
    val need_role: String = "1",
    val page_size: Int = IntentExtras.DEFAULT_PAGE_SIZE
)
