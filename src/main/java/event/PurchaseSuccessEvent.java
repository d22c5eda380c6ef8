package event;

/** A purchase went through. */
public class PurchaseSuccessEvent {
}
