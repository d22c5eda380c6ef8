package events;

/** Asks the live room to open its share dialog. */
public class ShareEvent {
}
