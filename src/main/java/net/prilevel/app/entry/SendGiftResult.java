/*
 * Serializable holder for a single long coin value, zero by default.
 */
package net.prilevel.app.entry;

import java.io.Serializable;

public class SendGiftResult implements Serializable {
    /**
     * coin : 0
     */

    public long coin;
}
