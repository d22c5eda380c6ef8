package event;

import com.android.billingclient.api.Purchase;

/** A ticket was bought in the store; the purchase still has to be verified by the backend. */
public class PurchaseResultEvent {
    public Purchase purchase;
    public String channelId;
    public String productId;

    public PurchaseResultEvent(Purchase purchase, String channelId, String productId) {
        this.purchase = purchase;
        this.channelId = channelId;
        this.productId = productId;
    }
}
