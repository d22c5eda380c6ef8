package session;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import net.prilevel.app.R;
import net.prilevel.app.app.App;

/**
 * The Google sign-in session: the client the entry screen signs in with, and its sign-out when the
 * user logs out.
 */
public class SessionManager {
    private static SessionManager instance;

    private GoogleSignInClient signInClient;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Asks Google for the account's e-mail and a one-time code for the backend, which is set up
     * for the server client id setting.
     */
    public GoogleSignInClient getSignInClient() {
        if (signInClient == null) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(App.getInstance().getString(R.string.google_server_client_id))
                    .requestEmail()
                    .build();
            signInClient = GoogleSignIn.getClient(App.getInstance(), options);
        }
        return signInClient;
    }

    /**
     * Signs out of Google, so the next Google sign-in asks for the account again.
     */
    public void clearSession() {
        getSignInClient().signOut();
    }
}
