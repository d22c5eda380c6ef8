package event;

/** Sign-in or sign-up finished: the screens of the flow close. */
public class LoginCloseEvent {
}
