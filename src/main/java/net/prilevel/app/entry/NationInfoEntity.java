/*
 * Country entry with name, code, dial code, the sortLetters key that NationComparator reads, and
 * an integer type. The two-argument constructor sets only the sort key and the type.
 */
package net.prilevel.app.entry;

public class NationInfoEntity {
    public String name;
    public String code;
    public String dial_code;

    public String sortLetters;
    public int type;

    public NationInfoEntity(String sortLetters, int type) {
        this.sortLetters = sortLetters;
        this.type = type;
    }

    public NationInfoEntity() {
    }
}
