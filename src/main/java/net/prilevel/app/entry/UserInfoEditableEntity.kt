/*
 * Holds editable, serializable user profile strings, each defaulting to empty, and builds them
 * from a UserInfoEntity below.
 */
package net.prilevel.app.entry

import java.io.Serializable

data class UserInfoEditableEntity(
        var username: String = "",
        var first_name: String = "",
        var last_name: String = "",
        var email: String = "",
        var intro: String = "",
        var instagram: String = "",
        var youtube: String = "",
        var spotify: String = ""
) : Serializable

/**
 * Null username, names and intro become empty strings; email and the social links pass through
 * unchanged.
 */
fun UserInfoEntity.getEditableValue(): UserInfoEditableEntity {
    return UserInfoEditableEntity(
            username ?: "",
            first_name ?: "",
            last_name ?: "",
            email,
            intro ?: "",
            instagram,
            youtube,
            spotify
    )
}
