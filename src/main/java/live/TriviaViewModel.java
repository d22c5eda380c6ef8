package live;

import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import app.api.LiveStreamApi;

import io.reactivex.Observable;

import net.prilevel.app.entry.BroadCastListEntity;
import net.prilevel.app.entry.HttpResult;

import network.ApiServiceFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.Gson;

/**
 * The home screen's requests for its lives: the list, and the reminder of an upcoming one. The
 * caller subscribes and picks the threads.
 */
public class TriviaViewModel extends ViewModel {
    private final LiveStreamApi liveServices = ApiServiceFactory.create(LiveStreamApi.class);

    /**
     * Every live the user may see: those on air in big_card, the upcoming ones in list.
     */
    public Observable<HttpResult<BroadCastListEntity>> fetchLiveList() {
        return liveServices.getBroadcastListSimple();
    }

    /**
     * action 1 asks to be reminded of the live, 0 no longer.
     */
    public Observable<HttpResult> setNotify(String channelId, int action) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel_id", channelId);
        map.put("action", action);
        return liveServices.notifyLivestream(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map)));
    }
}
