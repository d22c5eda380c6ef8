package net.prilevel.app.entry;

import java.io.Serializable;

public class QuizItemEntity implements Serializable {
    /**
     * id : int
     * content : string
     * select_num : int
     * is_answer : boolean
     * select : false 自定义 问答是否选中
     */
    public int id;
    public String content;
    public int select_num;
    public int is_answer;
    /**
     * Client-side flag for whether this option is chosen; starts false.
     */
    public boolean select;

}
