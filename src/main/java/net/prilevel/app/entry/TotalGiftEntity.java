package net.prilevel.app.entry;

import java.io.Serializable;

public class TotalGiftEntity implements Serializable {
    /**
     * diamonds : string
     * gift : string
     * golds : string
     */

    public String diamonds;
    /**
     * All three totals are strings; parse before doing arithmetic.
     */
    public String gift;
    public String golds;
}
