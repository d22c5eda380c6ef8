package app.common;

import net.prilevel.app.R;
import net.prilevel.app.app.App;

/**
 * The keys RequestSigner signs with. Settings, not constants: the system properties
 * prilevel.api.key and prilevel.api.keyFallback, else the api_key and api_key_fallback strings.
 */
public class ApiKeys {

    public static String getApiKey() {
        return System.getProperty("prilevel.api.key", App.instance.getString(R.string.api_key));
    }

    public static String getApiKeyFallback() {
        return System.getProperty("prilevel.api.keyFallback", App.instance.getString(R.string.api_key_fallback));
    }
}
