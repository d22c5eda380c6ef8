package app.common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.prilevel.app.entry.trivia.TriviaEntity;

/**
 * The rooms whose trivia questions a screen listens to, besides the questions the room's channel
 * brings. A question delivered for a channel reaches every listener of that channel on the main
 * thread; unsubscribeAll drops them all when the screen goes.
 */
public class TriviaSubscriptions {

    public static final TriviaSubscriptions instance = new TriviaSubscriptions();

    public interface Listener {
        void onQuestion(TriviaEntity trivia);
    }

    private final Map<String, List<Listener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public synchronized void subscribe(String channelId, Listener listener) {
        List<Listener> channelListeners = listeners.get(channelId);
        if (channelListeners == null) {
            channelListeners = new ArrayList<>();
            listeners.put(channelId, channelListeners);
        }
        if (!channelListeners.contains(listener)) {
            channelListeners.add(listener);
        }
    }

    public synchronized void unsubscribeAll() {
        listeners.clear();
    }

    public synchronized void deliver(String channelId, TriviaEntity trivia) {
        List<Listener> channelListeners = listeners.get(channelId);
        if (channelListeners == null) return;
        for (Listener listener : new ArrayList<>(channelListeners)) {
            mainHandler.post(() -> listener.onQuestion(trivia));
        }
    }
}
