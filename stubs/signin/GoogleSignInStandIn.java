// Stands in for Google's sign-in screen (Play services' account chooser), which can't run here: it
// answers the app's sign-in request with the Google account a test hands it, in the form the
// screen returns it.
package signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignInStandIn {
    private GoogleSignInStandIn() {
    }

    /**
     * The result of the sign-in screen when the user picks this account: its Google id and e-mail,
     * and the one-time code for the app's backend.
     */
    public static Intent signedIn(String id, String email, String serverAuthCode) {
        try {
            JSONObject account = new JSONObject()
                    .put("id", id)
                    .put("email", email)
                    .put("serverAuthCode", serverAuthCode)
                    .put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
                    .put("obfuscatedIdentifier", id)
                    .put("grantedScopes", new JSONArray().put("email").put("profile"));
            // The library's own way to restore an account it saved.
            return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(account.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
