package events;

/** A peer message received over RTM, with the sender's id. */
public class RtmMessageEvent {
    public String peerId;
    public String text;

    public RtmMessageEvent(String peerId, String text) {
        this.peerId = peerId;
        this.text = text;
    }
}
