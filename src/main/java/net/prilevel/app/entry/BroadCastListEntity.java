/*
 * Groups broadcast entries into big_card and list collections, next to a since_id string.
 */
package net.prilevel.app.entry;

import java.util.List;

public class BroadCastListEntity {

    public String since_id;

    public List<BroadCastJoinEntity> big_card;
    public List<BroadCastJoinEntity> list;
}
