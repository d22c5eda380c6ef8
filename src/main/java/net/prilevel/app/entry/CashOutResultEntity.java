/*
 * Carries the receive_diamond value, kept as a string.
 */
package net.prilevel.app.entry;

public class CashOutResultEntity {

    public String receive_diamond;
}
