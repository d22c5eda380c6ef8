/*
 * Wraps Facebook login. The constructor registers a callback with the shared LoginManager, logIn
 * starts the read-permission flow, and on success an asynchronous Graph "me" request fetches the
 * profile. Results reach a LoginListener: onProfile with the token and parsed profile fields, or
 * onError with a title and message. The host activity must pass its activity results to
 * getCallbackManager so that the registered callback fires.
 */
package app.common;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import net.prilevel.app.R;

import org.json.JSONObject;

public class FacebookLogin {

  private Activity activity;

  private LoginListener listener;
  private LoginManager loginManager;
  private CallbackManager callbackManager;

  /**
   * Permissions passed to logInWithReadPermissions in logIn.
   */
  private List<String> readPermissions = Arrays.asList("email", "public_profile");

  public FacebookLogin(final Activity activity, final LoginListener listener) {
    this.activity = activity;
    this.listener = listener;
    callbackManager = CallbackManager.Factory.create();

    getLoginManager().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            // Success does not reach the listener directly; it waits for the profile request in
            // fetchProfile to complete.
            fetchProfile(loginResult.getAccessToken());
          }

          @Override
          public void onCancel() {
            // If the activity is null, the cancel is dropped silently; otherwise the same
            // user_canceled string is used as both title and message.
            if (activity != null) {
              listener.onError(activity.getResources().getString(R.string.user_canceled),
                  activity.getResources().getString(R.string.user_canceled));
            }
          }

          @Override
          public void onError(FacebookException e) {
            // Uses the facebook_error string as the title and the exception's toString as the
            // message.
            if (activity != null) {
              e.printStackTrace();
              listener.onError(activity.getResources().getString(R.string.facebook_error),
                  e.toString());
            }
          }
        });
  }

  /**
   * Caches LoginManager.getInstance() on first use, so callback registration and logIn share one
   * instance.
   */
  private LoginManager getLoginManager() {
    if (loginManager == null) {
      loginManager = LoginManager.getInstance();
    }
    return loginManager;
  }

  /**
   * The callback reads each field with optString, which returns an empty string for a missing key,
   * and takes the avatar from picture.data.url. A missing or malformed picture only leaves avatar
   * empty. A null response object or a null activity field calls onError with title "Error" and
   * message "null".
   */
  private void fetchProfile(final AccessToken token) {
    GraphRequest request = GraphRequest.newMeRequest(token,
        new GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(JSONObject object, GraphResponse response) {
            if (object != null && activity != null) {
              String uid = object.optString("id");
              String name = object.optString("name");
              String gender = object.optString("gender");
              String email = object.optString("email");
              String firstName = object.optString("first_name");
              String lastName = object.optString("last_name");
              String avatar = "";
              try {
                if (object.has("picture")) {
                  avatar = object.getJSONObject("picture")
                      .getJSONObject("data")
                      .getString("url");
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              listener.onProfile(token.getToken(), uid, name, gender, email, avatar, firstName,
                  lastName);
            } else {
              listener.onError("Error", "null");
            }
          }
        });

    Bundle parameters = new Bundle();
    // Of these fields, only id, name, gender, email, picture, first_name and last_name reach the
    // listener.
    parameters.putString("fields",
        "id,name,gender,birthday,email,picture.type(large),locale,updated_time,timezone,first_name,last_name");
    request.setParameters(parameters);
    request.executeAsync();
  }

  public CallbackManager getCallbackManager() {
    return callbackManager;
  }

  public void logOut() {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // Logs out only when a current token exists and has not expired.
    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
    if (isLoggedIn) {
      LoginManager.getInstance().logOut();
    }
  }

  public void logIn() {
    getLoginManager().logInWithReadPermissions(activity, readPermissions);
  }

  public interface LoginListener {

    void onError(String title, String msg);

    void onProfile(String accessToken, String id, String name, String gender, String email,
        String picture, String firstName, String lastName);

  }
}
