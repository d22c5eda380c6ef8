package events;

/**
 * The session ended on the server's side: code 0 for an expired token, 1 when another login
 * replaced it (with the server's message).
 */
public class LogoutEvent {
    public int code;
    public String message;

    public LogoutEvent(int code) {
        this.code = code;
    }

    public LogoutEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
