/*
 * Carries one amount, kept as a string.
 */
package net.prilevel.app.entry;

public class CashOutEntity {

    public String amount;
}
