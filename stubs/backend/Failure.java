// Stands in for the app's backend, which can't be had here: a reply other than success.
package backend;

/** A reply with a code other than 200; a token error instead answers with an HTTP status. */
public class Failure extends Exception {
    final int code;
    final int status;

    public Failure(int code, String message) {
        this(code, message, 200);
    }

    Failure(int code, String message, int status) {
        super(message);
        this.code = code;
        this.status = status;
    }
}
