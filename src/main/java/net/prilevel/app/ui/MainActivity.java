/*
 * Runs the app's home screen: it shows upcoming and current live broadcasts in a banner and a
 * horizontal list, fills ticket prices from store billing data, and lets the user toggle reminders
 * that also add or remove calendar events. initViews wires the views and view model, registers for
 * EventBus, and starts the version, user-info, default-setting, gift and live-list requests.
 * loadLiveList binds results through applyPricesAndBind or bindLiveList and then runs a billing
 * query at most once per successful callback. RTM global messages, bus events and network changes
 * all reload the list, or set pendingRefresh when the screen is not in front, and onResume then
 * reloads it. selectedLive is shared state: click handlers and bus events write it, and
 * toggleNotify and setLiveNotify read it.
 */
package net.prilevel.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.SkuDetails;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;
import com.onesignal.OSPermissionStateChanges;
import com.onesignal.OneSignal;
import com.youth.banner.Banner;
import com.youth.banner.indicator.Indicator;

import app.adapter.BroadcastBannerAdapter;
import app.adapter.BroadcastJoinAdapter;

import io.embrace.android.embracesdk.Embrace;

import java.util.List;

import app.common.AnalyticsLogger;
import app.common.AppSession;
import util.CacheStore;
import util.CalendarHelper;
import app.common.InitPrefs;
import app.common.JumpRouter;
import app.common.MessageIdGenerator;
import app.common.Navigator;
import util.UrlDownloader;
import app.common.UserSession;

import constants.IntentExtras;
import constants.Permissions;

import app.util.ImageLoaderKt;

import event.AddCalendarEvent;
import event.LiveChangeEvent;
import event.LoginOutEvent;
import events.LogoutEvent;
import event.MainFinishEvent;
import event.PurchaseSuccessEvent;

import api.ApiService;
import live.TriviaViewModel;
import cache.GiftCache;
import billing.BillingListener;
import billing.BillingManager;
import kotlin.Unit;
import app.listener.OnItemClickListener;
import viewmodel.MainViewModel;

import net.prilevel.app.R;
import net.prilevel.app.agora.AgoraService;
import net.prilevel.app.agora.RtmManager;
import net.prilevel.app.app.App;
import net.prilevel.app.base.BaseActivity;
import net.prilevel.app.base.HttpObserver;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.BroadCastListEntity;
import net.prilevel.app.entry.ChannelGlobalEntity;
import net.prilevel.app.entry.DefaultSettingEntity;
import net.prilevel.app.entry.GiftDetailEntity;
import net.prilevel.app.entry.GlobalEventEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.JumpEntity;
import net.prilevel.app.entry.LiveEditResultEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.entry.VersionEntity;
import net.prilevel.app.ui.me.SignCompletionActivity;
import net.prilevel.app.ui.search.topic.SearchActivity;
import net.prilevel.app.widget.LiveDecoration;
import net.prilevel.app.widget.dialog.CommonDialog;
import net.prilevel.app.widget.dialog.GiftTipsDialog;
import net.prilevel.app.widget.dialog.LiveEditResultDialog;
import net.prilevel.app.widget.dialog.LiveThumbnailDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Static handle to this activity's ViewModelStore, assigned in initViews; it keeps pointing at
     * the last store assigned until another initViews overwrites it.
     */
    public static ViewModelStore sharedViewModelStore;

    private MainViewModel mainViewModel;

    private ImageView avatarView;
    private RecyclerView liveListView;
    private Banner<BroadCastJoinEntity, BroadcastBannerAdapter> bannerView;
    private SwipeRefreshLayout refreshLayout;
    private BroadcastJoinAdapter liveListAdapter;
    private BroadcastBannerAdapter bigCardAdapter;
    private LiveThumbnailDialog thumbnailDialog;
    /**
     * Built from deep-link parameters in parseJumpParams and routed at once by handlePendingJump.
     */
    private JumpEntity jumpEntity;
    private FirebaseAnalytics analytics;
    private Gson gson;
    /**
     * Service used for the default-setting, user-info, version and gift-list requests.
     */
    private ApiService jsonParser;
    private TriviaViewModel triviaViewModel;
    /**
     * Starts true and is cleared in the first onQuerySuccess; after that queryBillingPrices
     * returns early, so later list loads reuse the prices already in the App price map.
     */
    private boolean needBillingQuery = true;
    /**
     * The live that toggleNotify acts on; it is set by banner ticket clicks, list schedule clicks
     * and AddCalendarEvent.
     */
    private BroadCastJoinEntity selectedLive;

    /**
     * Created while the activity is constructed on the main thread, so callbacks posted here run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Reloaded from UserSession in each onResume; while null, every live counts as someone else's
     * in liveItemClickListener and in suspend handling.
     */
    private UserInfoEntity currentUser;
    /**
     * Set when a refresh is requested while the screen is not in front; onResume consumes it, and
     * loadLiveList clears it.
     */
    private boolean pendingRefresh = false;

    // Flags a time resync when the system time, date or timezone changes
    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {

        // Marks message-id time as needing a resync; onConnected clears the same flag.
        private void refreshClock() {
            MessageIdGenerator.INSTANCE.setSyncNeeded(true);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("current", "onTime changed: ");
            // Moves the flag change from the receiver callback onto the main-thread handler.
            handler.post(() -> refreshClock());
        }
    };

    /**
     * Global RTM messages are parsed on the main thread through handleRtmMessage; shouldReLogin
     * reloads user info, whose success path logs into RTM again.
     */
    private final RtmManager.RtmEventHandler rtmEventHandler = new RtmManager.RtmEventHandler() {
        @Override
        public void handlerGlobalMessageReceive(String messageData) {
            handler.post(() -> handleGlobalMessage(messageData));
        }

        private void handleGlobalMessage(String messageData) {
            handleRtmMessage(messageData);
        }

        @Override
        public void shouldReLogin() {
            loadUserInfo();
        }
    };

    private final OnItemClickListener<BroadCastJoinEntity> liveItemClickListener = new OnItemClickListener<BroadCastJoinEntity>() {
        @Override
        public void onItemClicked(int position, BroadCastJoinEntity obj) {
            // A live with no logged-in user, or one hosted by another user, is joined through the
            // view model, and the result comes back through handleUiState; for the user's own live
            // a thumbnail dialog opens and is kept so onPause can dismiss it.
            if (currentUser == null || !currentUser.guid.equals(obj.user_id)) {
                mainViewModel.joinChannel(obj.channel_id);
            } else {
                thumbnailDialog = Navigator.showLiveThumbnail(MainActivity.this, obj);
            }
        }
    };

    @Override
    protected int createLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initStatusBar() {
        // The receiver registered below on time, date and timezone changes is unregistered in
        // onDestroy.
        ImmersionBar.with(this).titleBar(R.id.toolbar_main).init();

        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        this.registerReceiver(timeChangedReceiver, filter);
        Log.i("current", "registerReceiver, time");

    }

    @Override
    public void initViews() {
        super.initViews();

        // Loading stays visible until the live-list callbacks hide it.
        showLoading(true);

        ViewModelStore viewModelStore = getViewModelStore();
        sharedViewModelStore = viewModelStore;
        // The view model is taken from this activity's own store with the application factory, so
        // it lives as long as the activity.
        mainViewModel = new ViewModelProvider(viewModelStore, ViewModelProvider.AndroidViewModelFactory.getInstance(this.getApplication())).get(MainViewModel.class);

        findViewById(R.id.iv_search).setOnClickListener(view -> openSearch());
        avatarView = findViewById(R.id.btn_profile);
        avatarView.setOnClickListener(view -> Navigator.openProfile(this, UserSession.getGuid(this)));
        liveListView = findViewById(R.id.rv_live);
        bannerView = findViewById(R.id.banner);
        bannerView.setIndicator((Indicator) findViewById(R.id.indicator), false);

        refreshLayout = findViewById(R.id.swl_layout);
        // The refresh spinner ends 260 px from the top of the layout.
        refreshLayout.setProgressViewOffset(true, 0, 260);
        refreshLayout.setColorSchemeResources(R.color.primaryColor, R.color.greenColor, R.color.liveColor, R.color.orangeColor);
        refreshLayout.setOnRefreshListener(() -> loadLiveList());

        // UI state drives the loading overlay, toasts and navigation to a joined channel.
        mainViewModel.uiState().observe(this, this::handleUiState);
        // Resetting this flag lets handleRtmMessage process global messages again.
        AppSession.loggedOut = false;
        // Paired with unregister in onDestroy; each @Subscribe handler below runs on the main
        // thread.
        EventBus.getDefault().register(this);
        showBaseLoading(null);

        this.analytics = FirebaseAnalytics.getInstance(this);

        // A sign-up event with method "phone" is logged each time initViews runs.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, "phone");
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        // Deep-link parameters are read after a 2-second delay.
        fetchBranchParams();

        gson = new Gson();
        jsonParser = new ApiService();
        triviaViewModel = new TriviaViewModel();

        // The handler is installed before loadUserInfo can trigger an RTM login, so no callback
        // from that login is missed.
        RtmManager.INSTANCE.setEventHandler(rtmEventHandler);

        loadVersion();
        loadUserInfo();

        // Default settings decide whether gift resources must be downloaded again.
        addSubscriber(jsonParser.fetchDefaultSetting(), new HttpObserver<HttpResult<DefaultSettingEntity>>() {
            @Override
            protected void onSuccess(HttpResult<DefaultSettingEntity> result) {
                int giftVersion = InitPrefs.getCheckGift(MainActivity.this);
                DefaultSettingEntity data = result.data;

                // Skips only when the server version is nonzero and equals the stored one: stored
                // 3 and server 3 skips, server 4 reloads and stores 4, and server 0 always
                // reloads.
                if (data.gift_version != 0 && (giftVersion == data.gift_version)) {
                    return;
                }

                loadGiftResources(data.gift_version);
            }

            @Override
            protected void onFail(String errorMsg) {
            }
        });

        // The gift tips dialog appears only when the launching intent sets EXTRA_SHOW_GIFT_TIPS to
        // true.
        Bundle bundle2 = getIntent().getExtras();
        if (bundle2 != null && bundle2.getBoolean(IntentExtras.EXTRA_SHOW_GIFT_TIPS, false)) {
            new GiftTipsDialog(this, true, null).show();
        }

        loadLiveList();

        // Only a toast; the requests above are still sent, and onConnected reloads the list later
        // if no adapter was ever created.
        if (NetworkUtils.getNetworkType() == NetworkUtils.NetworkType.NETWORK_NO) {
            showResToast(R.string.network_error);
        }
    }

    /**
     * Saves the user before the completeness check, so an incomplete profile is still stored; a
     * complete one tags analytics, push and crash reporting with the guid, refreshes the view
     * model and logs into RTM.
     */
    private void loadUserInfo() {
        addSubscriber(jsonParser.fetchUserInfo(), new HttpObserver<HttpResult<UserInfoEntity>>() {
            @Override
            protected void onSuccess(HttpResult<UserInfoEntity> result) {
                UserSession.saveUserInfo(MainActivity.this, result.data);

                // isProfileComplete finishes this activity on failure, so nothing after this runs
                // for an incomplete profile.
                if (!isProfileComplete(result.data)) {
                    return;
                }

                analytics.setUserId(result.data.guid);
                OneSignal.sendTag(IntentExtras.KEY_GUID, result.data.guid);
                OneSignal.sendTag(IntentExtras.KEY_NOTIFY_TYPE, String.valueOf(result.data.notify_type));

                if (mainViewModel != null) {
                    mainViewModel.refreshData();
                }

                Embrace.getInstance().setUserIdentifier(result.data.guid);
                loginRtm(result.data);
            }

            @Override
            protected void onFail(String errorMsg) {
            }
        });
    }

    private void loadVersion() {
        addSubscriber(jsonParser.fetchVersion(), new HttpObserver<HttpResult<VersionEntity>>() {
            @Override
            protected void onSuccess(HttpResult<VersionEntity> result) {
                VersionEntity version = result.data;

                // The callback can arrive after this activity has finished, for example after
                // isProfileComplete finished it.
                if (isFinishing() || version == null) {
                    return;
                }

                int updateType = version.type;
                // Every update type except 2 shows the dialog; the type also chooses the cancel
                // label in showUpdateDialog.
                if (updateType != 2) {
                    showUpdateDialog(version, updateType);
                }
            }

            @Override
            protected void onFail(String errorMsg) {
            }
        });
    }

    private void handleDeepLink(JSONObject referringParams) {
        // Parameters without linkPage are ignored, so no jump is built.
        if (referringParams != null && referringParams.has("linkPage")) {
            parseJumpParams(referringParams);
        }
    }

    private void handleRtmMessage(String messageData) {
        // After a logout is flagged, global messages are dropped.
        if (AppSession.loggedOut) {
            return;
        }

        // A message that parses to null or has no channel is sent raw to AnalyticsLogger; channels
        // other than "globalChannel" are ignored.
        ChannelGlobalEntity globalMessage = gson.fromJson(messageData, ChannelGlobalEntity.class);
        if (globalMessage != null && globalMessage.channel != null) {
            switch (globalMessage.channel) {
                case "globalChannel":
                    int op = globalMessage.op;

                    // 180 refreshes the live list, 190 carries a global event such as a suspension
                    if (180 == op) {
                        // isFront is set true in onResume; when it is false the reload waits for
                        // the next resume.
                        if (isFront) {
                            loadLiveList();
                        } else {
                            pendingRefresh = true;
                        }
                    } else if (190 == op) {
                        // The body goes back to JSON and is parsed again to get a typed
                        // GlobalEventEntity.
                        GlobalEventEntity eventEntity = gson.fromJson(gson.toJson(globalMessage.body), GlobalEventEntity.class);

                        if (eventEntity.isSuspendEvent()) {
                            // If the current user is the one suspended, logout runs after 2
                            // seconds through enterLive; any other user's guid is stored in
                            // AgoraService.
                            if (currentUser != null && currentUser.guid.equals(eventEntity.getUser_id())) {
                                handler.postDelayed(() -> this.enterLive(), 2000);
                            } else {
                                AgoraService.getInstance().setSuspendUserGuid(eventEntity.getUser_id());
                            }
                        }
                    }
                    break;
            }
        } else {
            AnalyticsLogger.globalMsg(messageData);
        }
    }

    /**
     * Each field is filled only when its key is present; missing keys leave JumpEntity defaults. A
     * JSONException prints its trace and skips the jump.
     */
    private void parseJumpParams(JSONObject referringParams) {
        try {
            jumpEntity = new JumpEntity();

            if (referringParams.has("linkPage")) {
                jumpEntity.openWindow = referringParams.getString("linkPage");
            }

            if (referringParams.has("userId")) {
                jumpEntity.guid = referringParams.getString("userId");
            }

            if (referringParams.has("$canonical_identifier")) {
                jumpEntity.channelId = referringParams.getString("$canonical_identifier");
            }

            handlePendingJump();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list JSON and the version are saved first, then each gift's json_url is fetched on its
     * own thread and stored under its guid; 12 gifts start 12 threads.
     */
    private void loadGiftResources(int version) {
        addSubscriber(jsonParser.fetchGiftList(), new HttpObserver<HttpResult<List<GiftDetailEntity>>>() {
            @Override
            protected void onSuccess(HttpResult<List<GiftDetailEntity>> result) {
                GiftCache.saveGiftList(MainActivity.this, new Gson().toJson(result.data));
                InitPrefs.setCheckGift(MainActivity.this, version);

                for (GiftDetailEntity gift : result.data) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String jsonData = UrlDownloader.fetchText(gift.json_url);
                            InitPrefs.setGift(MainActivity.this, gift.guid, jsonData);
                        }
                    }).start();
                }
            }

            @Override
            protected void onFail(String errorMsg) {
            }
        });
    }

    /**
     * Starts billing with auto-connect off and queries products; on success it maps each SKU to
     * its price in the App price map, rebinds the list with those prices and caches a JSON array
     * of product_id/price pairs under "price_temp".
     */
    private void queryBillingPrices(BroadCastListEntity broadCastListEntity) {
        if (!needBillingQuery)
            return;

        BillingManager.setAutoConnect(false);
        BillingManager.getInstance().start(CacheStore.getContext());

        BillingManager.getInstance().setListener(this, new BillingListener() {
            @Override
            public void onQuerySuccess(String itemType, List<SkuDetails> skuDetailsList, boolean isProdEnv) {
                super.onQuerySuccess(itemType, skuDetailsList, isProdEnv);
                Log.e("billing", "=======onQuerySuccess====list=" + skuDetailsList);

                // An empty result leaves the list and cache untouched, but the flag below is still
                // cleared.
                if (!skuDetailsList.isEmpty()) {
                    JsonArray priceArray = new JsonArray();

                    for (SkuDetails detail : skuDetailsList) {
                        App.getInstance().getPriceMap().put(detail.getSku(), detail.getPrice());
                        JsonObject priceItem = new JsonObject();
                        priceItem.addProperty("product_id", detail.getSku());
                        priceItem.addProperty("price", detail.getPrice());
                        priceArray.add(priceItem);
                    }
                    applyPricesAndBind(broadCastListEntity);

                    CacheStore.putString("price_temp", priceArray.toString());
                }

                // Cleared even when no products came back, so no later load queries again.
                needBillingQuery = false;
            }
        }).queryProducts(this);
    }

    /**
     * Logs the user out and opens the pre-login screen.
     */
    private void enterLive() {
        AppSession.logout(this);
        Navigator.openPreLogin(this, true);
    }

    /**
     * A non-null entity opens the audience screen and takes precedence over the house-rules
     * dialog.
     */
    private void handleUiState(MainViewModel.UiState uiState) {
        if (uiState.isLoading()) {
            showBaseLoading("");
        } else {
            hideBaseLoading();
        }

        if (uiState.getMessage() != null) {
            showToast(uiState.getMessage());
        }

        if (uiState.getEntity() != null) {
            Navigator.openLiveAudienceFromEntity(this, uiState.getEntity());
        } else if (uiState.needsHouseRules()) {
            Navigator.showHouseRulesDialog(this, false);
        }
    }

    /**
     * Returns Unit for the dialog's Kotlin callback; the second argument is unused. It opens
     * version.link, or the store page for this package when the link is null or empty, ignores
     * launch failures and always finishes the activity.
     */
    private Unit openAppStore(VersionEntity version, Boolean notUsed) {
        String storeUrl = version.link;

        if (storeUrl != null && !storeUrl.isEmpty()) {
            Intent storeIntent = new Intent();
            storeIntent.setAction(Intent.ACTION_VIEW);
            storeIntent.setData(Uri.parse(version.link));

            try {
                startActivity(storeIntent);
            } catch (Exception e) {
                // No activity can open the link
            }
        } else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=net.prilevel.app"));

            try {
                startActivity(marketIntent);
            } catch (Exception e) {
                // No activity can open the link
            }
        }

        finish();
        return null;
    }

    /**
     * Banner ticket click: selects the live and toggles its reminder.
     */
    private void onBigCardSelected(int index, BroadCastJoinEntity liveEntity) {
        selectedLive = liveEntity;
        toggleNotify();
    }

    /**
     * List schedule click: same flow as the banner ticket.
     */
    private Unit onListItemSelected(BroadCastJoinEntity liveEntity, Integer itemId) {
        selectedLive = liveEntity;
        toggleNotify();
        return null;
    }

    /**
     * Registered as the list's join callback; it opens the host's profile.
     */
    private Unit openUserProfile(BroadCastJoinEntity liveEntity, Integer itemId) {
        Navigator.openProfile(this, liveEntity.user_info.guid);
        return null;
    }

    private void loginRtm(UserInfoEntity userInfo) {
        RtmManager.INSTANCE.loginOrRefreshRtm(userInfo);
    }

    /**
     * Optimistic toggle: the UI shows the new state at once, and a failure restores the opposite
     * state with a toast. For example, a live with is_notify false gets value 1 and shows as
     * notified; a failed request sets it back to not notified.
     */
    private void setLiveNotify(int notifyValue) {
        // Captured locally so a later change of selectedLive cannot redirect the callbacks.
        final BroadCastJoinEntity live = selectedLive;
        addSubscriber(triviaViewModel.setNotify(live.channel_id, notifyValue), new HttpObserver<HttpResult>() {
            @Override
            protected void onFail(String errorMsg) {
                refreshNotifyState(notifyValue != 1, live.channel_id);
                showToast(errorMsg);
            }

            @Override
            protected void onSuccess(HttpResult result) {
                if (live != null) {
                    live.is_notify = (notifyValue == 1);
                }

                // Success with 1 adds a calendar entry with lead value 5; success with 0 removes
                // the entry matched by title.
                if (notifyValue == 1) {
                    CalendarHelper.addCalendarEvent(MainActivity.this, live.title, live.description, live.scheduled_time, 5);
                } else {
                    CalendarHelper.removeCalendarEvent(MainActivity.this, live.title);
                }
            }
        });

        refreshNotifyState(notifyValue == 1, live.channel_id);
    }

    private void showUpdateDialog(VersionEntity version, int updateType) {
        // Type 0 passes an empty cancel text instead of the localized cancel label; outside
        // touches do not dismiss the dialog.
        new CommonDialog.Builder(this)
                .setTitle(version.title)
                .setDesc(version.content)
                .setCancelText(updateType == 0 ? "" : getString(R.string.cancel))
                .setConfirmTextRes(R.string.update)
                .setConfirmClick(result -> openAppStore(version, result))
                .setUseSmallerConfirmButton(true)
                .setUseRawTextCancelButton(false)
                .setDismissOnTouchOutside(false)
                .show();
    }

    private void fetchBranchParams() {
        // A new Handler on the calling thread delays the read by 2 seconds; each emitted
        // JSONObject goes to handleDeepLink, and errors are ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.getBranchParams(new io.reactivex.observers.DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject referringParams) {
                        Log.d("BranchSDK", referringParams.toString());
                        MainActivity.this.handleDeepLink(referringParams);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        }, 2000);
    }

    /**
     * Called only from parseJumpParams, right after the entity is built.
     */
    private void handlePendingJump() {
        if (jumpEntity != null) {
            JumpRouter.openJumpTarget(this, jumpEntity);
        }
    }

    private void bindLiveList(BroadCastListEntity broadCastListEntity) {
        // The banner is updated only for a non-empty big_card, so an empty or missing one leaves
        // the previous banner items in place.
        if (bannerView != null && broadCastListEntity.big_card != null && broadCastListEntity.big_card.size() > 0) {
            // Adapters are built once and reused; later loads only replace their items.
            if (bigCardAdapter == null) {
                bigCardAdapter = new BroadcastBannerAdapter(this, broadCastListEntity.big_card);
                bigCardAdapter.setOnItemClickListener(liveItemClickListener);
                bigCardAdapter.setOnTicketClickListener((pos, liveEntity) -> onBigCardSelected(pos, liveEntity));
                bannerView.setAdapter(bigCardAdapter);
            } else {
                bigCardAdapter.setItems(broadCastListEntity.big_card);
            }
        }

        if (broadCastListEntity.list != null) {
            if (liveListAdapter == null) {
                liveListAdapter = new BroadcastJoinAdapter(this);
                liveListAdapter.setItemClickListener2(liveItemClickListener);
                liveListAdapter.setScheduleClickListener((liveEntity, pos) -> onListItemSelected(liveEntity, pos));
                liveListAdapter.setJoinClickListener((liveEntity, pos) -> openUserProfile(liveEntity, pos));
                // Horizontal layout; the decoration is added only when the adapter is first
                // created, so decorations do not stack.
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, 0, false);
                liveListView.setLayoutManager(layoutManager);
                liveListView.addItemDecoration(new LiveDecoration(liveListAdapter));
                liveListView.setAdapter(liveListAdapter);
            }

            liveListAdapter.replaceAll(broadCastListEntity.list);
        }
    }

    /**
     * Replaces ticket_price with the store price whenever the price map holds the item's
     * ticket_product_id; other items keep the server price.
     */
    private void applyPricesAndBind(BroadCastListEntity data) {
        if (data.big_card != null) {
            for (BroadCastJoinEntity bannerLive : data.big_card) {
                if (App.getInstance().getPriceMap().containsKey(bannerLive.ticket_product_id)) {
                    bannerLive.ticket_price = (String) App.getInstance().getPriceMap().get(bannerLive.ticket_product_id);
                }
            }
        }

        if (data.list != null) {
            for (BroadCastJoinEntity listLive : data.list) {
                if (App.getInstance().getPriceMap().containsKey(listLive.ticket_product_id)) {
                    listLive.ticket_price = (String) App.getInstance().getPriceMap().get(listLive.ticket_product_id);
                }
            }
        }

        bindLiveList(data);
    }

    private boolean isProfileComplete(UserInfoEntity userInfo) {
        // Empty email, first or last name, a zero date_of_birth or a zero username_change sends
        // the user to sign completion and finishes this screen.
        if (TextUtils.isEmpty(userInfo.email) || userInfo.date_of_birth == 0 ||
                TextUtils.isEmpty(userInfo.first_name) || TextUtils.isEmpty(userInfo.last_name) ||
                userInfo.username_change == 0) {
            startActivity(SignCompletionActivity.class);
            finish();
            return false;
        }
        return true;
    }

    private void loadLiveList() {
        // Cleared before the request, so a refresh requested while this one runs sets the flag
        // again.
        pendingRefresh = false;

        addSubscriber(triviaViewModel.fetchLiveList(), new HttpObserver<HttpResult<BroadCastListEntity>>() {
            @Override
            protected void onFail(String errorMsg) {
                hideBaseLoading();
                showToast(errorMsg);
                refreshLayout.setRefreshing(false);
            }

            @Override
            protected void onSuccess(HttpResult<BroadCastListEntity> result) {
                // On the first load the price map is empty, so the list binds plain and
                // queryBillingPrices rebinds it once prices arrive.
                if (App.getInstance().getPriceMap().isEmpty()) {
                    bindLiveList(result.data);
                } else {
                    applyPricesAndBind(result.data);
                }
                refreshLayout.setRefreshing(false);
                hideBaseLoading();
                queryBillingPrices(result.data);
            }
        });
    }

    public void openSearch() {
        startActivity(SearchActivity.class);
    }

    /**
     * Both adapters are updated for the given live's channel.
     */
    public void refreshNotifyState(boolean isNotified, String channelId) {
        // Either adapter may still be null before the first bind and is skipped.
        if (liveListAdapter != null) {
            liveListAdapter.updateNotifyByChannelId(isNotified, channelId);
        }

        if (bigCardAdapter != null) {
            bigCardAdapter.updateNotifyState(isNotified, channelId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddCalendarEvent(AddCalendarEvent addCalendarEvent) {
        selectedLive = addCalendarEvent.entity;

        // fromNotify means the entity already carries its new is_notify, so only the UI and
        // calendar are synced and no request is sent; otherwise the reminder is toggled through
        // the server.
        if (addCalendarEvent.fromNotify) {
            this.refreshNotifyState(selectedLive.is_notify, selectedLive.channel_id);

            if (selectedLive.is_notify) {
                CalendarHelper.addCalendarEvent(this, selectedLive.title,
                        selectedLive.description, selectedLive.scheduled_time, 5);
            } else {
                CalendarHelper.removeCalendarEvent(this, selectedLive.title);
            }
        } else {
            toggleNotify();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing the home screen.
        moveTaskToBack(false);
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        super.onConnected(networkType);

        // Only when the list was never bound does reconnecting load it now or defer it to the next
        // resume.
        if (liveListAdapter == null) {
            if (isFront) {
                showLoading(true);
                loadLiveList();
            } else {
                pendingRefresh = true;
            }
        }

        // Clears the resync flag set by the time receiver, then logs into RTM again or refreshes
        // it with the stored user.
        MessageIdGenerator.INSTANCE.setSyncNeeded(false);
        RtmManager.INSTANCE.loginOrRefreshRtm(UserSession.getUserInfo(this));
    }

    @Override
    protected void onDestroy() {
        // The bus is unregistered before teardown; the time receiver is unregistered last.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        this.unregisterReceiver(timeChangedReceiver);
    }

    public void onOSPermissionChanged(OSPermissionStateChanges stateChanges) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveChangeEvent(LiveChangeEvent liveChangeEvent) {
        // Same now-or-defer rule as the op 180 message.
        if (liveChangeEvent != null) {
            if (isFront) {
                loadLiveList();
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutEvent(LoginOutEvent loginOutEvent) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity receives new links here, so deep-link parameters are read again.
        fetchBranchParams();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainFinish(MainFinishEvent mainFinishEvent) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // The thumbnail dialog is dismissed and banner autoplay stops; onResume restarts the
        // banner.
        if (thumbnailDialog != null) {
            thumbnailDialog.dismiss();
        }

        bannerView.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseSuccessEvent(PurchaseSuccessEvent purchaseSuccessEvent) {
        if (purchaseSuccessEvent != null) {
            loadLiveList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isFront = true;
        bannerView.start();

        // Reloaded on each resume so ownership checks use the latest saved user.
        currentUser = UserSession.getUserInfo(this);

        if (currentUser != null) {
            ImageLoaderKt.loadAvatar(avatarView, this, currentUser.avatar_small);
        }

        // A refresh deferred while in the background runs now.
        if (pendingRefresh) {
            showLoading(true);
            loadLiveList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenEvent(LogoutEvent logoutEvent) {
        // Only code 0 logs out and opens the token error screen.
        if (logoutEvent != null && logoutEvent.code == 0) {
            AppSession.logout(this);
            startActivity(TokenErrorActivity.class);
        }
    }

    @Override
    public void permissionsGranted(int requestCode) {
        super.permissionsGranted(requestCode);

        // 110 is the code toggleNotify passes to hasPermission, so a later grant retries the
        // toggle; 106 opens search.
        if (requestCode == 106) {
            openSearch();
        } else if (requestCode == 110) {
            toggleNotify();
        }
    }

    public void toggleNotify() {
        // Does nothing without a selected live or when hasPermission returns false; 1 turns a
        // reminder on and 0 turns it off.
        if (selectedLive != null && hasPermission(Permissions.LIVE_PERMISSION, 110)) {
            setLiveNotify(selectedLive.is_notify ? 0 : 1);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // Only live-edit results with data are handled: the result dialog appears when the extra
        // is present, and the list reloads either way.
        if (reqCode == IntentExtras.REQUEST_LIVE_EDIT && data != null) {
            LiveEditResultEntity result = (LiveEditResultEntity) data.getSerializableExtra(IntentExtras.EXTRA_LIVE_EDIT_RESULT);

            if (result != null) {
                new LiveEditResultDialog(this, result).show();
            }

            loadLiveList();
        }
    }
}
