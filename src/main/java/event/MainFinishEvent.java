package event;

/** Asks the home screen to finish. */
public class MainFinishEvent {
}
