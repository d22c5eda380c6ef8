package event;

/** Asks for the ticket with this store product id to be bought. */
public class PurchaseRequestEvent {
    public String productId;

    public PurchaseRequestEvent(String productId) {
        this.productId = productId;
    }
}
