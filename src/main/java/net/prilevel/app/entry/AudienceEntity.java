/*
 * Extends the base user info with audience fields such as apply status, apply time and a selection
 * flag, and treats two instances as equal when their guid strings match.
 */
package net.prilevel.app.entry;

import net.prilevel.app.entry.user.BaseUserInfo;

public class AudienceEntity extends BaseUserInfo {

    public int id;

    public int select_num = 0;
    public int apply_status = 0;
    public long apply_time = 0;

    public int query_role;

    public String user_id;

    public boolean select; //是否被选中

    public AudienceEntity() {
    }


    public AudienceEntity(String guid, int query_role) {
        super(guid, query_role);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof AudienceEntity){
            // Calls equals on the other object's guid, so that guid must be non-null or this
            // throws.
            return ((AudienceEntity) o).guid.equals(guid);
        }
        return false;
    }
}
