package net.prilevel.app.entry;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so every element type held in options and correct_user must be serializable too.
 */
public class QuizListEntity implements Serializable {
    /**
     * total_num : int
     * quiz_id : 92
     * title : string
     * is_answered : true
     * creator_guid : string
     * options : [{"id":"int","content":"string","select_num":"int","is_answer":"bool"}]
     * answer_id : int
     * correct_user : [{"guid":"string","first_name":"string","username":"string"}]
     */

    public int total_num;
    public int quiz_id;
    public String title;
    public int is_answered;
    public String creator_guid;
    public List<QuizItemEntity> options;
    public int answer_id;
    public List<AudienceEntity> correct_user;
}
