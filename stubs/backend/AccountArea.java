// Stands in for the app's backend, which can't be had here: signing in.
package backend;

import com.google.gson.JsonObject;

/**
 * user/sendverifysms {country_code, cellphone} -> SendCodeEntity {request_id}, keeping the code it
 * would text (a test reads it from State.smsCodes); user/login {country_code, cellphone, code} ->
 * UserInfoEntity with a new token (a cellphone counts by its digits, whatever separators it was
 * typed with); user/google-login {code: Google's server auth code} and user/oauthlogin
 * {oauth_provider, oauth_id, email, first_name, last_name} sign in by those identities, making the
 * account the first time.
 */
class AccountArea implements Area {
    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("user/sendverifysms", false, call -> {
            String phone = call.string("country_code") + " " + digits(call.string("cellphone"));
            String requestId = state.newSecret();
            state.smsCodes.put(phone, new String[]{state.newCode(), requestId});
            JsonObject sent = new JsonObject();
            sent.addProperty("request_id", requestId);
            return sent;
        });
        backend.serve("user/login", false, call -> {
            String countryCode = call.string("country_code");
            String cellphone = digits(call.string("cellphone"));
            String[] sent = state.smsCodes.get(countryCode + " " + cellphone);
            if (sent == null || !sent[0].equals(call.string("code"))) {
                throw new Failure(Backend.FAILED, "The verification code is wrong");
            }
            state.smsCodes.remove(countryCode + " " + cellphone);
            State.Account account = state.account("phone:" + countryCode + " " + cellphone);
            account.info.addProperty("country_code", countryCode);
            account.info.addProperty("cellphone", cellphone);
            return state.signIn(account);
        });
        backend.serve("user/google-login", false,
                call -> state.signIn(state.account("google:" + call.string("code"))));
        backend.serve("user/oauthlogin", false, call -> {
            State.Account account = state.account(call.string("oauth_provider") + ":" + call.string("oauth_id"));
            for (String key : new String[]{"email", "first_name", "last_name"}) {
                String value = call.optString(key, "");
                if (account.info.get(key).getAsString().isEmpty() && !value.isEmpty()) {
                    account.info.addProperty(key, value);
                }
            }
            return state.signIn(account);
        });
    }

    private static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }
}
