package events;

/** The messaging (RTM) login succeeded. */
public class LoginSuccessEvent {
}
