/*
 * Request body for creating an order, bundling address, card details, a source type defaulting to
 * "card", goods id, channel id and count.
 */
package net.prilevel.app.entry.commerce;

import java.io.Serializable;

public class OrderCreate implements Serializable {

    //address
    public AddressInfoEntity addressInfo;
    //card
    public Payment cardInfo;

    public String sourceType="card";

    public String goodsId;
    public String channelId;
    public int count;
}
