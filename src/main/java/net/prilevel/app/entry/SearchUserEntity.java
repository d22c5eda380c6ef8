/*
 * Pairs a since_id string with a list of user records for one search result. The list's elements
 * use the UserInfoEntity shape.
 */
package net.prilevel.app.entry;

import java.util.List;

public class SearchUserEntity {
    /**
     * since_id : string
     * list : [{"rtm_token_globalChannel":"string","email":"string","oauth_provider":"string","ig_public":"int","payee_name":"string","guid":"string","online":"int","first_name":"string","username_change":"bool","cellphone":"string","username":"string","notify_type":"int","access_token":"string","gender":"int","type":"int","received_total_diamond":"int","stream_key":"string","age":"int","bg_image":"string","token":"string","avatar":"string","receiving_account":"string","avatar_small":"string","country_code":"string","gift_message":"bool","last_name":"string","rtm_token":"string","following_number":"int","follower_number":"int","stream_server":"string","date_of_birth":"int|float","id":"int","receive_diamond":"int"}]
     */

    public String since_id;
    /**
     * Not every key in the sample above has a field in UserInfoEntity, so keys with no matching
     * field are not stored.
     */
    public List<UserInfoEntity> list;
}
