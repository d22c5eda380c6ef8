package event;

/** The list of lives changed and should be loaded again. */
public class LiveChangeEvent {
}
