package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import app.api.LiveStreamApi;

import com.google.gson.Gson;

import constants.IntentExtras;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import net.prilevel.app.base.HttpObserver;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.HttpResult;

import network.ApiServiceFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The home screen's state while it joins a live: loading, a message to show, the live to open,
 * or the house rules to accept first. Each change emits a whole new UiState. MainActivity shares
 * its store, so the live room reaches the same instance to end the session it opened.
 */
public class MainViewModel extends ViewModel {
    private final MutableLiveData<UiState> uiState = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static class UiState {
        private final boolean loading;
        private final String message;
        private final BroadCastJoinEntity entity;
        private final boolean houseRules;

        UiState(boolean loading, String message, BroadCastJoinEntity entity, boolean houseRules) {
            this.loading = loading;
            this.message = message;
            this.entity = entity;
            this.houseRules = houseRules;
        }

        public boolean isLoading() {
            return loading;
        }

        public String getMessage() {
            return message;
        }

        public BroadCastJoinEntity getEntity() {
            return entity;
        }

        public boolean needsHouseRules() {
            return houseRules;
        }
    }

    public LiveData<UiState> uiState() {
        return uiState;
    }

    /**
     * Joins the live: the answer is the live to open; SPECIAL_ERROR_CODE means the house rules
     * must be accepted first; any other failure is a message.
     */
    public void joinChannel(String channelId) {
        uiState.setValue(new UiState(true, null, null, false));
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel_id", channelId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
        disposables.add(ApiServiceFactory.create(LiveStreamApi.class).joinLivestream(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new HttpObserver<HttpResult<BroadCastJoinEntity>>() {
                    @Override
                    protected void onSuccess(HttpResult<BroadCastJoinEntity> result) {
                        uiState.setValue(new UiState(false, null, result.data, false));
                    }

                    @Override
                    public boolean onEspecialErrorAndIntercept(HttpResult<Object> result) {
                        if (IntentExtras.SPECIAL_ERROR_CODE == result.code) {
                            uiState.setValue(new UiState(false, null, null, true));
                            return true;
                        }
                        return super.onEspecialErrorAndIntercept(result);
                    }

                    @Override
                    protected void onFail(String msg) {
                        uiState.setValue(new UiState(false, msg, null, false));
                    }
                }));
    }

    /**
     * Starts the screen's state afresh for the user just loaded: a live joined or a message from
     * before is not delivered again.
     */
    public void refreshData() {
        if (uiState.getValue() != null) {
            uiState.setValue(new UiState(false, null, null, false));
        }
    }

    /**
     * The live joined from here has ended: its state is not delivered again.
     */
    public void endSession(String channelId) {
        UiState state = uiState.getValue();
        if (state != null && state.entity != null && channelId != null && channelId.equals(state.entity.channel_id)) {
            uiState.setValue(new UiState(false, null, null, false));
        }
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }
}
