/*
 * Paged list of FindIdolEntity cards, with a since_id cursor for the next page.
 */
package net.prilevel.app.entry;

import java.util.List;

public class FindIdolListEntity {

    public String since_id;
    public List<FindIdolEntity> list;
}
