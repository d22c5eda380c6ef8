package event;

/** The user signed out: the home screen closes. */
public class LoginOutEvent {
}
