/*
 * Light user record with guid, names, gender, avatars, intro text and two list-display fields,
 * isTitle and isSelect. initLetter derives firstLetter from nickname_char. The private getters
 * return nickname_char and firstLetter.
 */
package net.prilevel.app.entry;

import android.text.TextUtils;

import java.io.Serializable;

public class UserSimpleEntity implements Serializable {


    /**
     * guid : string
     * username : string
     * gender : int
     * avatar : string
     * intru : string
     */

    public String guid;
    public String username;
    public String nickname_char;
    public int gender;
    public String avatar_small;
    public String avatar;
    public String intru;
    public int isTitle;
    public boolean isSelect;
    /**
     * Stays null until initLetter has run.
     */
    private String firstLetter;

    public UserSimpleEntity() {
    }

    /**
     * Sets only username and isTitle; guid and the avatars stay null.
     */
    public UserSimpleEntity(String username, int isTitle) {
        this.username = username;
        this.isTitle = isTitle;
    }

    public UserSimpleEntity(String guid, String username, String avatar_small, String avatar) {
        this.guid = guid;
        this.username = username;
        this.avatar_small = avatar_small;
        this.avatar = avatar;
    }

    public UserSimpleEntity(String guid, String username, String avatar_small, String avatar, String intru) {
        this.guid = guid;
        this.username = username;
        this.avatar_small = avatar_small;
        this.avatar = avatar;
        this.intru = intru;
    }

    /**
     * An empty or null nickname_char gives "#"; otherwise the first character is upper-cased. Only
     * a plain A to Z result is kept, so "bob" gives "B" and "9x" gives "#".
     */
    private void initLetter(){
        if(TextUtils.isEmpty(nickname_char)){
            firstLetter = "#";
            return;
        }
        firstLetter = nickname_char.substring(0,1).toUpperCase();
        // The match covers the whole one-character string, so an upper-cased letter outside A to
        // Z, such as "É", also falls back to "#".
        if(!firstLetter.matches("[A-Z]")){
            firstLetter = "#";
            return;
        }
    }
    private String getPinyin(){
        return nickname_char;
    }

    private String getFirstLetter(){
        return firstLetter;
    }
}
