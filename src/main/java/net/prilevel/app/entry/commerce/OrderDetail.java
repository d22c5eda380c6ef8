/*
 * Order extended with card, address and host email, each non-null by default.
 */
package net.prilevel.app.entry.commerce;

public class OrderDetail extends Order {

    public Payment card = new Payment();
    public AddressInfoEntity address = new AddressInfoEntity();
    public String hostEmail = "";
}
