package net.prilevel.app.app;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import app.koin.KoinStarter;

/** The application: holds the process-wide state that screens share and starts dependency injection. */
public class App extends Application {
    public static App instance;

    /** Ticket prices from the store, by product id. */
    private final Map<String, String> priceMap = new HashMap<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new KoinStarter().initKoin(this);
    }

    public Map<String, String> getPriceMap() {
        return priceMap;
    }
}
