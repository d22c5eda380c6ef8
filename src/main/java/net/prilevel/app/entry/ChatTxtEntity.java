/*
 * Holds one chat text line with sender details and extra data. my_role starts at 4 and
 * cohost_state at -1 until they are set.
 */
package net.prilevel.app.entry;

public class ChatTxtEntity {

    public String guid;
    public String content;
    public String username;
    public String avatar;
    public String boldText;
    public Object extendData;
    public int type;
    public int my_role = 4;

    public int cohost_state = -1;
    //是否静音住自己的麦克风
    public boolean isMutedMic = false;

}
