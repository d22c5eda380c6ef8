package event;

import net.prilevel.app.entry.CoinBuyEntity;

/** A coin plan picked in the recharge list. */
public class CoinBuyEvent {
    public CoinBuyEntity entity;

    public CoinBuyEvent(CoinBuyEntity entity) {
        this.entity = entity;
    }
}
