/*
 * Paged response for contact users: a since_id cursor, the list itself and a number field, added
 * to the base pager.
 */
package net.prilevel.app.entry;

import java.util.List;

public class ContactListEntity extends BaseDataPager<ContactUserEntity> {
    public String since_id;
    public List<ContactUserEntity> list;
    public int number;
}
