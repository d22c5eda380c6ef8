package network;

import app.common.UserSession;

import net.prilevel.app.R;
import net.prilevel.app.app.App;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit services of the app's backend. The base URL is a setting: the system
 * property prilevel.api.baseUrl, else the api_base_url string. Each request carries the signed-in
 * user's token and language as the token and language headers.
 */
public class ApiServiceFactory {
    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static <T> T create(Class<T> service) {
        return retrofit().create(service);
    }

    public static String baseUrl() {
        return System.getProperty("prilevel.api.baseUrl", App.instance.getString(R.string.api_base_url));
    }

    /**
     * Built again only when the base URL setting has changed since the last build.
     */
    private static synchronized Retrofit retrofit() {
        String baseUrl = baseUrl();
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request().newBuilder()
                                .header("token", UserSession.getToken(App.instance))
                                .header("language", UserSession.getLanguage(App.instance))
                                .build();
                        return chain.proceed(request);
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
