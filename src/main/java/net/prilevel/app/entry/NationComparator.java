/*
 * Orders NationInfoEntity items by the first character of sortLetters. Entries starting with a
 * Latin letter A to Z come first and the rest after. Within each group, entries compare by
 * character code after upper-casing.
 */
package net.prilevel.app.entry;

import java.util.Comparator;

public class NationComparator implements Comparator<NationInfoEntity> {

    @Override
    public int compare(NationInfoEntity o1, NationInfoEntity o2) {
        //获取ascii值
        int i = 0;
        int i2 = 0;
        // The hashCode of a one-character string equals that character's code, so 65 to 90 is the
        // range A to Z. A null or empty sortLetters throws here.
        if (("" + o1.sortLetters.charAt(0)).toUpperCase().hashCode() >= 65 &&
                ("" + o1.sortLetters.charAt(0)).toUpperCase().hashCode() <= 90) {
            i = 0;
        } else {
            i = 1;
        }
        if (("" + o2.sortLetters.charAt(0)).toUpperCase().hashCode() >= 65 &&
                ("" + o2.sortLetters.charAt(0)).toUpperCase().hashCode() <= 90) {
            i2 = 0;
        } else {
            i2 = 1;
        }
        if (i != 0 && i2 == 0) {
            return 1;
        } else if (i == 0 && i2 != 0) {
            return -1;
        } else {
            // Difference of the upper-cased codes: "b" against "A" gives 66 - 65 = 1, so "A" sorts
            // first. Only first characters are compared, so entries with the same first letter
            // tie.
            return ("" + o1.sortLetters.charAt(0)).toUpperCase().hashCode() - ("" + o2.sortLetters.charAt(0)).toUpperCase().hashCode();
        }
    }
}
