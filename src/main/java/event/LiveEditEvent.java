package event;

/** A live was edited. */
public class LiveEditEvent {
}
