package events;

/** A quiz answer picked, sent once the round closes. */
public class QuizSendEvent {
    public int optionId;

    public QuizSendEvent(int optionId) {
        this.optionId = optionId;
    }
}
