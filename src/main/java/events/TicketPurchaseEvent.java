package events;

import com.android.billingclient.api.Purchase;

/** A ticket purchase to show in the ticket screen. */
public class TicketPurchaseEvent {
    public Purchase purchase;

    public TicketPurchaseEvent(Purchase purchase) {
        this.purchase = purchase;
    }
}
