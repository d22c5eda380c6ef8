package event;

import net.prilevel.app.entry.GiftDetailEntity;

/** A gift picked in the gift panel. */
public class GiftSelectEvent {
    public GiftDetailEntity gift;

    public GiftSelectEvent(GiftDetailEntity gift) {
        this.gift = gift;
    }
}
