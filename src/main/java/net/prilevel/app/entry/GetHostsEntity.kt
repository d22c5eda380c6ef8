/*
 * Request body carrying the single user_id used to look up hosts.
 */
package net.prilevel.app.entry

data class GetHostsEntity(
    val user_id: String
)
