package events;

/** A vote option picked, sent once the round closes. */
public class VoteSendEvent {
    public int optionId;

    public VoteSendEvent(int optionId) {
        this.optionId = optionId;
    }
}
