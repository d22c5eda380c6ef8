/*
 * Holds a number with its label and description, plus an is_use flag that starts false.
 */
package net.prilevel.app.entry;

public class CashParamEntity {
    public String number;
    public String number_label;
    public String des;

    public boolean is_use = false;
}
