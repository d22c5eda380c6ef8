/*
 * Holds one queue row: a user's guid, name, avatar, intro and gender, plus an int type, an int num
 * and a cutline flag. Every field is public, so code can read it directly or through the matching
 * getter or setter. Only gender is set and read through a pair that comes after the plain getters.
 * Nothing checks the values; unset ints stay 0, strings stay null and the flag stays false.
 */
package net.prilevel.app.entry;

public class QueueEntity {
    /**
     * type :int
     * avatar_small : string
     * guid : string
     * intro : string
     * username : string
     * num : int
     * is_cutline : boolean
     */
    public int type;
    public String avatar_small;
    public String guid;
    public String intro;
    public String username;
    public int num;
    /**
     * is_cutline has no getter or setter, so callers use the public field directly.
     */
    public boolean is_cutline;
    /**
     * gender is not in the field list above; it stays 0 until it is set or filled.
     */
    public int gender;

    public void setType(int type) {
        this.type = type;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public String getGuid() {
        return guid;
    }

    public String getIntro() {
        return intro;
    }

    public String getUsername() {
        return username;
    }

    public int getNum() {
        return num;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
