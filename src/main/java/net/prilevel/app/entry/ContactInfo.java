/*
 * Holds one contact's name, phonetic spelling and phone number, plus server fields for relation
 * and invite state. The three-argument constructor derives one uppercase index letter from the
 * phonetic spelling, or "#" when it can't. compareTo sorts lettered entries before "#" entries,
 * then by phonetic spelling ignoring case.
 */
package net.prilevel.app.entry;

/**
 * 最终的联系人数据实体类
 */
public class ContactInfo implements Comparable<ContactInfo> {
    //姓名
    public String name;
    //姓名的拼音
    public String name_char;
    //手机号
    public String cellphone;
    /**
     * Index letter, either A to Z or "#". Only the three-argument constructor sets it, so the
     * other constructors leave it null.
     */
    private String firstLetter;
    public String username;
    public String guid;

    public String avatar;

    public int mutual_friends;
    public int relation_status;
    public boolean registered;
    public boolean invite;
    public boolean isSend;

    public int type;

    public ContactInfo(String name, String name_char, String cellphone) {
        this.name = name;
        this.name_char = name_char;
        this.cellphone = cellphone;
        if (name_char == null || name_char.isEmpty()) {
            firstLetter = "#";
        } else {
            // Only the local parameter is cut to its first character; the name_char field keeps
            // the full spelling that compareTo uses. Example: "zhang" gives "Z".
            name_char = name_char.substring(0, 1);
            firstLetter = name_char.toUpperCase();
            // Digits, symbols and non-Latin first characters fail this check, so "3abc" becomes
            // "#".
            if (!firstLetter.matches("[A-Z]")) {
                firstLetter = "#";
            }
        }
    }

    private String getFirstLetter() {
        return firstLetter;
    }

    private String getPinyin() {
        return name_char;
    }

    public ContactInfo() {

    }

    public ContactInfo(String title, int type) {
        name = title;
        this.type = type;
    }

    /**
     * A null index letter counts as "#", so contacts built by the title or no-arg constructors
     * sort last. Null spellings compare as empty strings.
     */
    @Override
    public int compareTo(ContactInfo contactinfo) {
        //#号一律排后面
        String letter = firstLetter == null ? "#" : firstLetter;
        String otherLetter = contactinfo.getFirstLetter() == null ? "#" : contactinfo.getFirstLetter();
        if (letter.equals("#") && !otherLetter.equals("#")) {
            return 1;
        } else if (!letter.equals("#") && otherLetter.equals("#")) {
            return -1;
        } else {
            String pinyin = name_char == null ? "" : name_char;
            String otherPinyin = contactinfo.getPinyin() == null ? "" : contactinfo.getPinyin();
            return pinyin.compareToIgnoreCase(otherPinyin);
        }
    }
}
