package net.prilevel.app.entry;

import java.io.Serializable;
import java.util.List;

public class UserVoteListEntity implements Serializable {
    /**
     * total_num : int
     * vote_id : int
     * title : string
     * creator_guid : string
     * options : [{"guid":"string","first_name":"string","username":"string"}]
     */

    /**
     * is_answered : bool
     */

    public int total_num;
    public int vote_id;
    public String title;
    public String creator_guid;
    /**
     * is_answered is an int, not a boolean.
     */
    public int is_answered;
    /**
     * Elements are AudienceEntity, matching the guid and username shape in the sample above.
     */
    public List<AudienceEntity> options;

}
