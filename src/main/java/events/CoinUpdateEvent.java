package events;

/** The user's coin balance changed; coin is the new balance as text. */
public class CoinUpdateEvent {
    public String coin;

    public CoinUpdateEvent(String coin) {
        this.coin = coin;
    }
}
