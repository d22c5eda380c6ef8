/*
 * Base screen for a live room. It resolves the shared views, hooks the Agora and RTM callbacks and
 * the keyboard watcher, and observes the room view models. Chat-room messages in handleRoomMessage
 * and RTC stream messages in onStreamMessage are dispatched by op or type into the trivia game,
 * paid battle, moderator, share-link and chat handlers, and the handlers update views and dialogs
 * on the main thread. Gifts play through a producer/consumer pipeline: a worker thread blocks on
 * giftQueue, and each finished or failed animation schedules the next take. Subclasses create the
 * presenter and fill in hooks such as onChannelJoinFailed, onBackNotHandled, onUserLeft and
 * onFootHostChanged. initData dereferences roomViewModel, which nothing here assigns, so it must
 * be set before initData runs, and onDestroy tears everything down.
 */
package net.prilevel.app.ui.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.adapter.GroupVideoAdapter;

import app.live.battle.BattleUserDrawerFragment;
import app.live.battle.PlayerSelectorFragment;

import app.address.CommerceStartFragment;
import app.address.CheckoutViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import keyboard.KeyboardWatcher;

import kotlin.Unit;

import net.prilevel.app.R;
import net.prilevel.app.agora.AgoraLiveListener;
import net.prilevel.app.agora.AgoraService;
import net.prilevel.app.agora.RtmManager;
import net.prilevel.app.app.App;
import net.prilevel.app.base.BaseActivity;
import net.prilevel.app.base.BasePresenter;
import net.prilevel.app.base.LayoutBackHandler;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.ChatRoomEventEntity;
import net.prilevel.app.entry.ChatRoomMsgEntity;
import net.prilevel.app.entry.ChatTxtEntity;
import net.prilevel.app.entry.FootHost;
import net.prilevel.app.entry.GiftDetailEntity;
import net.prilevel.app.entry.GroupVideoEntity;
import net.prilevel.app.entry.ModeratorStatusEvent;
import net.prilevel.app.entry.RtcMsg;
import net.prilevel.app.entry.ShareLinkEntity;
import net.prilevel.app.entry.TriviaOptionEntity;
import net.prilevel.app.entry.TriviaSendEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.entry.commerce.GoodsList;
import net.prilevel.app.entry.paidbattle.BattleEntity;
import net.prilevel.app.entry.paidbattle.BattleVoteMsg;
import net.prilevel.app.entry.trivia.TriviaEntity;
import net.prilevel.app.entry.trivia.TriviaPlayer;
import net.prilevel.app.ui.MainActivity;
import net.prilevel.app.widget.LiveVideoLayout;
import net.prilevel.app.widget.MessageUtils;
import net.prilevel.app.widget.PaidBattleMonitor;
import net.prilevel.app.widget.PeriscopeLayout;
import net.prilevel.app.widget.TriviaGameMonitor;
import net.prilevel.app.widget.dialog.CommonDialog;
import net.prilevel.app.widget.dialog.CreateQuizDialog;
import net.prilevel.app.widget.dialog.CreateUserVoteDialog;
import net.prilevel.app.widget.dialog.CustomTextDialog;
import net.prilevel.app.widget.dialog.GiftBottomImDialog;
import net.prilevel.app.widget.dialog.LiveAudienceDialog;
import net.prilevel.app.widget.dialog.TriviaAudienceDialog;
import net.prilevel.app.widget.dialog.TriviaDialogEntity;
import net.prilevel.app.widget.dialog.TriviaResultDialog;
import net.prilevel.app.widget.gift.GiftRootLayout;

import org.greenrobot.eventbus.EventBus;

import app.common.AnalyticsLogger;
import app.common.EmailValidator;
import app.common.InitPrefs;
import app.common.KeyboardUtils2;
import app.common.LiveComponentInitializer;
import app.common.MessageIdGenerator;
import app.common.Navigator;
import app.common.ScreenUtils;
import app.common.ShareHelper;
import app.common.TriviaSubscriptions;
import app.common.UserSession;

import app.live.room.LiveRoomViewModel;
import app.live.room.LiveRoomViewModel2;
import viewmodel.MainViewModel;

public abstract class LiveBaseActivity<T extends BasePresenter> extends BaseActivity implements
        AgoraLiveListener, KeyboardWatcher.KeyboardListener, RtmManager.ConnectionListener {
    /**
     * Created once by createPresenter in onCreate, attached to this view, and detached in
     * onDestroy.
     */
    protected T presenter;
    /**
     * The R.id.layout_video list. A layout may lack it, so every use checks for null first.
     */
    private RecyclerView videoListView;
    protected AgoraService agoraService;
    protected View liveStatusView;
    protected View layoutPanelView;
    protected UserInfoEntity currentUser;
    /**
     * Receives chat messages, co-host lists, share links and switch/action flags. Several paths
     * check it for null before use.
     */
    protected LiveRoomViewModel coHostManager;
    protected LottieAnimationView giftAnimationView;
    /**
     * Single slot for a generic dialog. It is dismissed and nulled when a trivia question appears
     * or the trivia ready countdown ends, so a new dialog should be stored here to be closed by
     * those paths.
     */
    protected Dialog activeDialog;
    protected GiftRootLayout giftRootLayout;
    protected GiftBottomImDialog giftBottomDialog;
    /**
     * Built lazily on the first connection loss and reused afterwards, so repeated losses never
     * stack dialogs.
     */
    protected Dialog connectionLostDialog;
    protected View shareLinkView;
    protected PaidBattleMonitor paidBattleMonitor;
    protected TriviaGameMonitor triviaGameMonitor; // Reference to the TriviaGameMonitor view
    protected MainViewModel liveSessionViewModel;
    protected BroadCastJoinEntity broadcast;
    protected String channelId;
    protected TextView triviaCountText;
    protected LottieAnimationView triviaIntroAnimation;
    protected TriviaResultDialog triviaResultDialog;
    protected TriviaAudienceDialog triviaAudienceDialog;
    private MediaPlayer joinSoundPlayer;
    private KeyboardWatcher keyboardWatcher;
    /**
     * Mirrors the last keyboard state from onKeyboardChanged. While it is true, back only hides
     * the keyboard.
     */
    protected boolean minSizeEnabled = false;
    /**
     * Shared Gson used to re-serialize generic message bodies (parsed as Object) and parse them
     * again into concrete entity types.
     */
    protected Gson jsonParser = new Gson();
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which for an
     * activity is the main thread. Worker-thread code posts view work here, and onDestroy clears
     * all pending posts.
     */
    protected Handler mainHandler = new Handler();
    protected final HashMap<String, String> stringParams = new HashMap<>();
    /**
     * hideVideoPanel only enters edit mode while this is true. refreshVideoLayout sets it back to
     * true.
     */
    private boolean videoSortEnabled = true;
    /**
     * Reacts to the trivia terms dialog. Agreeing clears the protocol flag and reloads the join
     * result, while disagreeing shows the player count and a CustomTextDialog in the activeDialog
     * slot.
     */
    private final TriviaAudienceDialog.TriviaTermListener termListener = new TriviaAudienceDialog.TriviaTermListener() {
        @Override
        public void onClickTerm() {
            Navigator.openWebView(LiveBaseActivity.this, "https://terms.example/quiz", "");
        }

        @Override
        public void onAgreeTerm() {
            AnalyticsLogger.triviaTerm(channelId, true);
            // With show_protocol at 0, the show_protocol == 1 checks in handleTriviaStart and
            // onTriviaReadyCountdownEnd no longer force the audience terms dialog.
            broadcast.trivia_game.show_protocol = 0;
            roomViewModel.loadJoinResult();
        }

        @Override
        public void onDisagreeTerm() {
            AnalyticsLogger.triviaTerm(channelId, false);
            showTriviaCount();
            // Stored in activeDialog so that the next trivia question or ready-countdown end
            // dismisses it.
            activeDialog = new CustomTextDialog(LiveBaseActivity.this, 0);
            activeDialog.show();
        }
    };
    protected GroupVideoAdapter videoLayoutAdapter = new GroupVideoAdapter(this);
    /**
     * Producer/consumer queue of gifts. playNextGift blocks on take() on a pool thread.
     * resetGiftQueue clears it and onDestroy clears and nulls it.
     */
    protected LinkedBlockingQueue<GiftDetailEntity> giftQueue = new LinkedBlockingQueue<>();
    /**
     * A cached pool, so each blocking take() gets its own thread instead of starving other tasks.
     * onDestroy nulls it, and the animation listeners check for null to stop rescheduling.
     */
    protected ExecutorService workExecutor = Executors.newCachedThreadPool();
    protected int pendingCount = 0;
    protected boolean isBroadcaster = false;
    /**
     * Holds the last total passed to addTimedHeart, so the same total reported twice adds nothing.
     */
    private long lastHeartTime = 0;
    /**
     * Running count of hearts already shown, from both reported totals and local taps.
     */
    private long heartCount = 0;
    protected List<GroupVideoEntity> groupVideoList = new ArrayList<>();
    /**
     * Latest trivia from the UI state or showTriviaDialog. showTriviaWinner builds the winner
     * dialog from it.
     */
    private TriviaEntity pendingTriviaEntity;
    protected TriviaDialogFragment triviaQuestionDialog;
    protected int triviaState = 0;
    /**
     * Set when the winner dialog is confirmed. With phase_state 2, it picks the question dialog
     * over the winner dialog.
     */
    protected boolean phaseCompleted = false;
    protected CheckoutViewModel commerceViewModel;
    protected View audienceButton, audienceIcon;
    protected LiveRoomViewModel2 roomViewModel;
    /**
     * Shared by every TriviaResultDialog created in showTriviaResultDialog.
     */
    private final TriviaResultDialog.ActionHandler resultActionHandler = new TriviaResultDialog.ActionHandler() {
        @Override
        public void onShare() {
            ShareHelper.createBranchShareDialog(LiveBaseActivity.this, broadcast).show();
        }

        @Override
        public void onEmail(String email) {
            Navigator.sendEmail(LiveBaseActivity.this, email);
        }

        @Override
        public void onJoinCoHost() {
            coHostManager.joinCoHost();
        }
    };

    /**
     * Runs the base setup first, then resolves views, starts the gift pipeline, configures the
     * video tile list, joins the shared view model and registers for RTM connection changes.
     */
    @Override
    public void initViews() {
        super.initViews();
        currentUser = UserSession.getUserInfo(this);
        agoraService = App.getInstance().getLiveService();
        videoListView = findViewById(R.id.layout_video);
        liveStatusView = findViewById(R.id.status_view);
        layoutPanelView = findViewById(R.id.layout_panel);
        ScreenUtils.applyTopInset(this, layoutPanelView);
        audienceIcon = findViewById(R.id.audience_icon);
        audienceButton = findViewById(R.id.btn_audience);
        shareLinkView = findViewById(R.id.share_banner);
        triviaGameMonitor = findViewById(R.id.triviaGameMonitor);
        triviaIntroAnimation = findViewById(R.id.triviaIntroAnimation);
        triviaCountText = findViewById(R.id.txtTriviaCount);
        // Tapping the player count opens the trivia rules.
        triviaCountText.setOnClickListener(view -> showTriviaRulesDialog());
        giftAnimationView = findViewById(R.id.giftAnimationView);
        // Watches the content view for keyboard changes. Results arrive in onKeyboardChanged.
        keyboardWatcher = new KeyboardWatcher(this, getWindow().getDecorView()
                .findViewById(android.R.id.content));
        keyboardWatcher.addListener(this);
        paidBattleMonitor = findViewById(R.id.paidBattleView);
        giftRootLayout = findViewById(R.id.giftLayout);
        // Safe mode plus a failure listener keeps a broken gift animation from stalling the queue.
        giftAnimationView.setSafeMode(true);
        giftAnimationView.setFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                log("animation = onResult");
                // workExecutor is null after onDestroy, which ends the retry chain.
                if (workExecutor != null) {
                    // The view is hidden only when nothing is queued. Otherwise the next gift
                    // makes it visible again.
                    if (giftAnimationView != null && giftQueue.size() < 1) {
                        giftAnimationView.setVisibility(View.INVISIBLE);
                    }
                    // A failed gift still schedules the next blocking take, so the consumer chain
                    // continues.
                    workExecutor.execute(this::retryGift);
                }
            }

            private void retryGift() {
                playNextGift();
            }
        });
        giftAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                log("animation = onAnimationEnd");
                if (workExecutor != null) {
                    giftAnimationView.setVisibility(View.INVISIBLE);
                    workExecutor.execute(this::retryGift);
                }
            }

            private void retryGift() {
                playNextGift();
            }
        });
        // Starts the first consumer. Because take() blocks, this parks a pool thread until a gift
        // is queued.
        workExecutor.execute(this::playNextGift);

        if (videoListView != null) {
            // Vertical scrolling is disabled so the video tiles stay in fixed positions.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            videoListView.setLayoutManager(layoutManager);

            videoListView.setAdapter(videoLayoutAdapter);
            videoLayoutAdapter.setLayoutRequestListener(new LiveVideoLayout.LayoutRequestListener() {
                @Override
                public void onRequestLayout(String layoutType) {
                    log("onRequestLayout .. ");
                    if (agoraService != null && broadcast != null) {
                        agoraService.sendChangeVideoLayoutRequest(layoutType, true);
                        agoraService.setVideoLayout(layoutType, true);
                    }

                }

                @Override
                public void onCloseEditMode() {
                    if (layoutPanelView != null)
                        layoutPanelView.setVisibility(View.VISIBLE);
                }
            });
            videoListView.setHasFixedSize(true);
        }

        // MainViewModel is shared from MainActivity's store when that store exists. Otherwise
        // liveSessionViewModel stays null.
        if (MainActivity.sharedViewModelStore != null)
            liveSessionViewModel = new ViewModelProvider(MainActivity.sharedViewModelStore,
                    ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                    .get(MainViewModel.class);
        // Removed again in onDestroy.
        RtmManager.INSTANCE.addConnectionListener(this);
    }

    /**
     * agoraService stores the type and order first. The adapter then reads back what agoraService
     * holds rather than the arguments.
     */
    protected void updateVideoLayout(int videoType, int sort) {
        agoraService.updateCurrentVideoLayout(videoType, sort, isBroadcaster);
        videoLayoutAdapter.initLayout(agoraService.getVideoType(), agoraService.getVideoSort());
    }

    /**
     * A replacing co-host takes the replaced one's place in the video order, so the tiles keep
     * their positions.
     */
    protected void replaceCoHostSurface(int oldShortId, int newShortId) {
        if (agoraService == null) return;
        // The order is copied so agoraService's list is left untouched. For example,
        // ["1001","2002"] with 2002 replaced by 3003 becomes ["1001","3003"]. An id not in the
        // order changes nothing.
        List<String> sort = new ArrayList<>(agoraService.getVideoSort());
        int index = sort.indexOf(String.valueOf(oldShortId));
        if (index < 0) return;
        sort.set(index, String.valueOf(newShortId));
        videoLayoutAdapter.setLayout(agoraService.getVideoType(), sort);
    }

    /**
     * Hides the panel and puts the tiles into edit mode. onBackPressed or onCloseEditMode restores
     * them.
     */
    protected void hideVideoPanel() {
        if (videoListView != null && layoutPanelView != null && videoSortEnabled) {
            layoutPanelView.setVisibility(View.INVISIBLE);
            videoLayoutAdapter.openEditMode();
        }
    }

    protected void refreshVideoLayout() {
        // May be called from callback threads, so it re-posts itself to the main thread before
        // touching views.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(this::refreshVideoLayout);
            return;
        }

        videoSortEnabled = true;
        if (agoraService != null) {
            List<String> videoSort = agoraService.getVideoSort();
            // With no order yet, the list returned by agoraService is seeded with two ids before
            // it is handed to the adapter.
            if (videoSort.size() == 0) {
                videoSort.add(String.valueOf(broadcast.short_id)); // 创建者的shortId
                videoSort.add(String.valueOf(agoraService.getLeftCoHostShortId())); // 第一联使用人的shortId
            }
            videoLayoutAdapter.setLayout(agoraService.getVideoType(), videoSort);
        }
    }

    protected void refreshAudienceButton() {
        // Re-posts itself to the main thread like refreshVideoLayout.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(this::refreshAudienceButton);
            return;
        }
        if (audienceButton != null) {
            // When my_role is 4, the button is always selected and shown only while the audience
            // is visible. For other roles it is always shown, and its selection follows audience
            // visibility.
            if (broadcast.my_role == 4) {
                audienceButton.setSelected(true);
                audienceIcon.setSelected(true);
                audienceButton.setVisibility(agoraService.getAudienceVisible() ? View.VISIBLE : View.GONE);
            } else {
                audienceButton.setSelected(agoraService.getAudienceVisible());
                audienceIcon.setSelected(agoraService.getAudienceVisible());
                audienceButton.setVisibility(View.VISIBLE);
            }
        }
        // The loading state of roomViewModel mirrors audience visibility.
        if (roomViewModel != null) roomViewModel.setLoading(agoraService.getAudienceVisible());
    }

    @Override
    public void channelJoinFail() {
        runOnUiThread(this::onChannelJoinFailed);
    }

    public void onChannelJoinFailed() {

    }

    public void showLoading(String message) {
        showBaseLoading(message);
    }

    @Override
    public void onKeyboardChanged(boolean minSize, int keyboardHeight) {
        if (triviaGameMonitor != null) triviaGameMonitor.setMinSize(minSize);
        this.minSizeEnabled = minSize;
    }

    public void hideLoading() {
        hideBaseLoading();
    }

    @Override
    protected boolean shouldAutoHiddenKeyBroad() {
        return false;
    }

    // Adds hearts for the difference between the reported total and the hearts already shown
    protected void addTimedHeart(PeriscopeLayout periscopeLayout, int uid) {
        // Tracing the counts: with heartCount 40, a total of 45 adds 5 and sets both fields to 45,
        // so 45 again returns early. A total below heartCount is also ignored. With heartCount 50
        // and a total of 300, the 250 is capped to 100 and heartCount jumps to 300, so the rest is
        // never replayed.
        if (lastHeartTime == uid || heartCount > uid) return;
        if (periscopeLayout != null) {
            int currentCount = (int) (uid - heartCount);
            if (currentCount > 100) {
                currentCount = 100;
            }
            periscopeLayout.addHeart(currentCount);
            heartCount = uid;
            lastHeartTime = heartCount;
        }
    }

    /**
     * A local tap counts toward heartCount, so it is not added again from the next reported total.
     * For example, three taps from 45 give 48, and a reported 50 then adds only 2.
     */
    public void addHeart(PeriscopeLayout periscopeLayout) {
        if (periscopeLayout != null) {
            heartCount++;
            periscopeLayout.addHeart();
        }
    }

    @Override
    public void onBackPressed() {
        if (layoutPanelView != null && layoutPanelView.getVisibility() != View.VISIBLE) {
            layoutPanelView.setVisibility(View.VISIBLE);
            videoLayoutAdapter.closeEditMode();
            return;
        }
        if (minSizeEnabled) {
            KeyboardUtils2.hideKeyboard(this);
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            // Only the last fragment in the manager's list gets the chance to handle back.
            Fragment currentFragment = fragments.get(fragments.size() - 1);
            if (currentFragment instanceof LayoutBackHandler) {
                if (((LayoutBackHandler) currentFragment).onBackPressed()) return;
            }
        }

        onBackNotHandled();
    }

    protected void onBackNotHandled() {

    }

    @Override
    public void initData() {
        super.initData();
        roomViewModel.getStatusState().observe(this, new Observer<LiveRoomViewModel2.BattleState>() {
            @Override
            public void onChanged(LiveRoomViewModel2.BattleState battleState) {
                if (battleState.getCoHostActive() != null && !battleState.getCoHostActive()) {
                    paidBattleMonitor.enableClose();
                }
            }
        });
        roomViewModel.getUiState().observe(this, new Observer<LiveRoomViewModel2.UiState>() {
            @Override
            public void onChanged(LiveRoomViewModel2.UiState uiState) {
                // Errors are toasted on every emission that carries a message.
                if (!TextUtils.isEmpty(uiState.getErrorMessage())) {
                    showToast(uiState.getErrorMessage());
                }

                showLoading(uiState.getLoading());
                // The trivia phase picks the dialog. phase_state 0 shows the question dialog in
                // state 1 and 1 shows the winner dialog. 2 shows the question again only after the
                // winner was confirmed. Any other value only records pendingTriviaEntity.
                if (uiState.getTrivia() != null) {
                    pendingTriviaEntity = uiState.getTrivia();
                    if (uiState.getTrivia().phase_state == 0) {
                        showTriviaDialog(uiState.getTrivia(), 1);
                    } else if (uiState.getTrivia().phase_state == 1) {
                        showTriviaWinner(true);
                    } else if (uiState.getTrivia().phase_state == 2) {
                        if (phaseCompleted) {
                            showTriviaDialog(uiState.getTrivia(), 1);
                        } else {
                            showTriviaWinner(true);
                        }
                    }
                } else if (uiState.getTriviaDetail() != null) {
                    // A trivia detail is only used when no trivia is present. HTML escaping is off
                    // so characters such as < and = go into the stream message as-is, and sending
                    // it also resets the gift queue.
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    sendStreamMessage(gson.toJson(new TriviaSendEntity(uiState.getTriviaDetail())));
                }
            }
        });
    }


    @Override
    public void channelJoinSuccess(String channelID) {

    }

    /**
     * Builds the tile list with the local or host entry at index 0 and query_role 3, then attaches
     * each entry's surface by id. A null list on the broadcaster side resets the adapter, while an
     * empty list goes to setVideos.
     */
    protected void updateVideoList(List<GroupVideoEntity> gVideoList) {
        if (agoraService == null) return;
        ArrayList<GroupVideoEntity> entity = new ArrayList<>();
        if (gVideoList != null && !gVideoList.isEmpty()) {
            entity.addAll(gVideoList);
        }
        GroupVideoEntity localEntity = new GroupVideoEntity();
        // Without a broadcast, the current user fills the first tile and their id is used.
        // Otherwise the broadcast owner fills it with the broadcast short_id.
        UserInfoEntity userInfo = broadcast == null ? currentUser : broadcast.user_info;
        localEntity.avatar = userInfo.avatar_small;
        localEntity.name = userInfo.username;
        localEntity.id = broadcast == null ? userInfo.id : broadcast.short_id;
        localEntity.query_role = 3;
        entity.add(0, localEntity);
        for (GroupVideoEntity bean : entity) {
            bean.textureView = agoraService.getSurfaceById(bean.id);
        }

        if (gVideoList == null && isBroadcaster)
            videoLayoutAdapter.resetVideos(entity);
        else
            videoLayoutAdapter.setVideos(entity);

    }

    protected boolean isSameVideoList(List<GroupVideoEntity> oldList, List<GroupVideoEntity> newList) {
        return EmailValidator.isSameList(oldList, newList);
    }

    protected void showErrorToast() {
        showToast(getString(R.string.hint_error_tip));
    }

    protected void showAudienceDialog() {
        // The loading state follows audience visibility, as in refreshAudienceButton.
        LiveAudienceDialog.Companion.newInstance(broadcast).show(getSupportFragmentManager(), LiveAudienceDialog.class.getSimpleName());
        roomViewModel.setLoading(agoraService.getAudienceVisible());
    }

    protected boolean isBattleUninitialized() {
        // True when there is no battle view or it was never initialised, so no paid battle is on
        // screen.
        return paidBattleMonitor == null || !paidBattleMonitor.getHasInit();
    }

    /**
     * The game panels (poll, quiz, vote, paid battle) open one at a time: not while a trivia game
     * or a paid battle is running. Subclasses add what their own screen shows.
     */
    protected boolean canShowPanel() {
        return broadcast != null && broadcast.is_trivia_game != 1 && isBattleUninitialized();
    }

    protected void showPanelBlockedTip() {
        showToast(getString(R.string.live_panel_blocked));
    }

    public void showError(String msg) {
        showToast(msg);
    }

    /**
     * The stage already holds as many co-hosts as it may.
     */
    public void showCoHostLimitReached() {
        new CommonDialog.Builder(this).setTitle(getString(R.string.cohost_full_title))
                .setDesc(getString(R.string.cohost_full_desc)).setConfirmText(getString(R.string.dialog_moderation_confirm)).show();
    }

    /**
     * A co-host's mute or removal went through: the mute marks shown for the co-hosts are brought
     * up to date.
     */
    public void onCoHostUpdated() {
        refreshCoHostMute();
    }

    public void addChatMessage(ChatTxtEntity messageEntity) {
        // Messages are dropped silently when coHostManager is null.
        if (coHostManager != null) {
            coHostManager.postChatMessage(messageEntity);
        }
    }

    /**
     * Called once in onCreate after super.onCreate. It may return null, and every presenter call
     * checks for that.
     */
    protected abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created only after the base activity and the live component initializer
        // are set up, so the view it attaches to already exists.
        super.onCreate(savedInstanceState);
        new LiveComponentInitializer(this, this);
        presenter = createPresenter();
        if (presenter != null) presenter.attachView(this);
    }

    protected void updateCoHostList(List<GroupVideoEntity> gVideoList) {
        // The first entry becomes role 1 and every later one role 2. Moderator status comes from
        // query_role 1. Mute state is copied from agoraService's last status by matching shortId,
        // and hosts without a match keep the FootHost default. gVideoList and agoraService must
        // both be non-null.
        List<FootHost> footHosts = new ArrayList<>();
        List<FootHost> currentFootHosts = agoraService.getLastCoHostMuteStatus();
        for (int i = 0; i < gVideoList.size(); i++) {
            GroupVideoEntity bean = gVideoList.get(i);
            FootHost host = new FootHost(bean.id, bean.avatar, bean.name, i == 0 ? 1 : 2);
            host.guid = bean.guid;
            host.isModerator = bean.query_role == 1;
            for (FootHost stateFootHost : currentFootHosts) {
                if (stateFootHost.shortId == host.shortId) {
                    host.isMuted = stateFootHost.isMuted;
                    break;
                }
            }
            footHosts.add(host);
        }
        if (coHostManager != null) {
            coHostManager.setCoHosts(footHosts);
        }
    }

    protected void restoreBattle() {
        // Restores a battle that carries an id. The switch flag is set only while the battle is
        // open (closeTime 0 or in the future), but the panel is shown either way.
        if (broadcast != null && broadcast.battle != null &&
                !TextUtils.isEmpty(broadcast.battle.battleId)) {
            if (coHostManager != null && (broadcast.battle.closeTime == 0 ||
                    broadcast.battle.closeTime > MessageIdGenerator.INSTANCE.currentTime()))
                coHostManager.setSwitchFlag(true);
            showPaidBattle(broadcast.battle);
        }
    }

    protected void refreshCoHostMute() {
        // An empty status list posts nothing, so the current marks stay as they are.
        List<FootHost> currentFootHosts = agoraService.getLastCoHostMuteStatus();
        if (coHostManager != null && currentFootHosts.size() > 0) {
            coHostManager.postPendingCoHosts(currentFootHosts);
        }
    }

    private void handleRtcMessage(RtcMsg rtcMsg) {
        // Only stream type 1 (a trivia question) is handled. The payload is parsed as a generic
        // Object, so it is serialized back to JSON and parsed as TriviaEntity. The log shows the
        // milliseconds left before end_time.
        if (rtcMsg == null) return;
        switch (rtcMsg.type) {
            case 1:
                String streamMsg = jsonParser.toJson(rtcMsg.streamEntity);
                TriviaEntity quiz = jsonParser.fromJson(streamMsg, TriviaEntity.class);
                log("rtc_msg:show question endTime remain = " + (quiz.end_time - System.currentTimeMillis()));
                showTriviaQuestion(quiz, false);
                AnalyticsLogger.triviaShow(quiz, 0, channelId);
                break;
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid) {

    }

    @Override
    public void onStreamMessage(int uid, int streamId, String data) {
        log("rtc_msg: stream- " + data);
        RtcMsg rtcMsg = jsonParser.fromJson(data, new TypeToken<RtcMsg<Object>>() {
        }.getType());
        runOnUiThread(() -> handleRtcMessage(rtcMsg));
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {

    }

    @Override
    public void onUserLeave(int uid, int reason) {
        log("onUserLeave,uid=" + uid + " .. reason=" + reason);
        runOnUiThread(() -> handleUserLeave(uid, reason));
    }

    /**
     * Restores an ongoing trivia game from the broadcast. The broadcaster is configured as role
     * 10. After its start countdown, it shows the question dialog once end_time has passed, in
     * state 1 when serial_number is above 0 and state 0 otherwise. Audience members may see the
     * terms dialog, get the question and subscribe for later questions.
     */
    protected void handleTriviaStart() {
        if (broadcast == null || broadcast.is_trivia_game != 1)
            return;
        TriviaEntity trivia = broadcast.trivia_game;
        if (trivia == null) return;
        if (isBroadcaster) {
            configureTriviaMonitor(10);
            // When showTriviaStartCountdown returns false, the current question is shown directly.
            if (!triviaGameMonitor.showTriviaStartCountdown(trivia.three_minutes_countdown))
                triviaGameMonitor.showQuestion(trivia);
            else if (MessageIdGenerator.INSTANCE.currentTime() > trivia.end_time)
                showTriviaDialog(trivia, trivia.serial_number > 0 ? 1 : 0);
        } else {
            configureTriviaMonitor(trivia.user_type);
            // The terms dialog opens when terms are pending, user_type is above 1, or the game was
            // missed. Any open one is replaced.
            if (trivia.show_protocol == 1 || trivia.user_type > 1 || trivia.miss_trivia_game == 1) {
                if (triviaAudienceDialog != null && triviaAudienceDialog.isShowing()) {
                    triviaAudienceDialog.dismiss();
                }
                // A missed game with user_type 0 or 1 uses dialog type 3. Otherwise user_type is
                // used, so user_type 2 gives type 2.
                int type = trivia.user_type <= 1 && trivia.miss_trivia_game == 1 ? 3 : trivia.user_type;
                triviaAudienceDialog = new TriviaAudienceDialog(this, type, termListener);
                triviaAudienceDialog.show();
            }
            if (!triviaGameMonitor.showTriviaStartCountdown(trivia.three_minutes_countdown)) {
                // A selection made for another question is cleared so it is not shown against the
                // current one.
                if (trivia.select_question != trivia.question_id)
                    trivia.select_option = 0;
                triviaGameMonitor.showQuestion(trivia);
            }
            TriviaSubscriptions.instance.subscribe(channelId, this::showTriviaFromCallback);
        }
        // For my_role 4 with user_type other than 1, the count is skipped when the countdown value
        // is at most 1 or now is no more than 180000 ms past it. For example, countdown T and now
        // T+100000 returns early, while now T+200000 shows the count.
        if (broadcast.my_role == 4 && trivia.user_type != 1) {
            if (trivia.three_minutes_countdown <= 1 || trivia.three_minutes_countdown +
                    180000L >= MessageIdGenerator.INSTANCE.currentTime()) return;
        }
        showTriviaCount();
    }

    /**
     * The role is reconfigured on every call. Handlers are installed only while getActionHandler()
     * is null, so the intro listener is added once and the handlers are not replaced later.
     */
    protected void configureTriviaMonitor(int userType) {
        if (triviaGameMonitor == null) return;
        triviaGameMonitor.configMyRole(isBroadcaster, userType, this);
        if (triviaGameMonitor.getActionHandler() == null) {
            if (!isBroadcaster) {
                // On the audience side, the intro animation hides itself when it ends or is
                // cancelled.
                triviaIntroAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        triviaIntroAnimation.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        triviaIntroAnimation.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
            }
            triviaGameMonitor.setActionHandler(new TriviaGameMonitor.ActionHandler() {
                @Override
                public void onInviteWanted() {
                    ShareHelper.createBranchShareDialog(LiveBaseActivity.this, broadcast).show();
                }

                @Override
                public void onPickDurationEnd() {
                    coHostManager.postPickDurationEnd(true);
                }

                @Override
                public void onPickOption(TriviaEntity trivia, TriviaOptionEntity option) {
                    // Answers are ignored once is_trivia_game is no longer 1, which
                    // showWinnerCenter sets.
                    if (broadcast.is_trivia_game != 1) return;
                    AnalyticsLogger.triviaAnswer(channelId, trivia.question_id, option.option_id);
                    roomViewModel.submitTriviaAnswer(trivia.question_id, option.option_id);
                }

                @Override
                public void onPublicQuestionResultWanted(TriviaEntity trivia, boolean published) {
                    // Publishes the result only if not yet published, then refreshes the bottom
                    // count either way.
                    if (trivia != null) {
                        if (!published) {
                            roomViewModel.publishQuestionResult(broadcast.channel_id, trivia.question_id);
                        }
                        requestTriviaBottomCount(true);
                    }
                }

                @Override
                public void onPublicResult(boolean isCorrect) {
                    triviaIntroAnimation.setAnimation(isCorrect ? R.raw.lottie_answer_correct : R.raw.lottie_answer_wrong);
                    triviaIntroAnimation.setVisibility(View.VISIBLE);
                    triviaIntroAnimation.playAnimation();
                }

                @Override
                public void onTriviaReadyCountdownEnd() {
                    // Audience members lose any activeDialog. If terms are still pending for
                    // user_type 0, a type-0 terms dialog is shown, and an already showing type-0
                    // dialog is kept.
                    triviaState = 1;
                    if (isBroadcaster) {
                        requestTriviaBottomCount(true);
                    } else {
                        if (activeDialog != null && activeDialog.isShowing()) {
                            activeDialog.dismiss();
                            activeDialog = null;
                        }
                        TriviaEntity trivia = broadcast.trivia_game;
                        if (trivia != null && trivia.user_type == 0 && trivia.show_protocol == 1) {
                            if (triviaAudienceDialog != null && triviaAudienceDialog.isShowing()) {
                                if (triviaAudienceDialog.getType() == 0) return;
                                triviaAudienceDialog.dismiss();
                            }
                            triviaAudienceDialog = new TriviaAudienceDialog(LiveBaseActivity.this, 0, termListener);
                            triviaAudienceDialog.show();
                        }
                    }
                }

                @Override
                public void onRound2ReadyCountdownEnd() {
                }
            });
        }
    }

    /**
     * Showing the same question again is a no-op. Any other tagged trivia dialog is dismissed
     * first. showNow commits synchronously, so the tag lookup sees the new dialog at once.
     */
    protected void showTriviaDialog(TriviaEntity trivia, int state) {
        Fragment existing = getSupportFragmentManager().findFragmentByTag(TriviaDialogFragment.class.getSimpleName());
        if (existing == triviaQuestionDialog && existing != null && triviaQuestionDialog.getTriviaEntity() != null) {
            if (trivia.question_id == triviaQuestionDialog.getTriviaEntity().question_id) return;
        }
        if (existing instanceof DialogFragment) {
            ((DialogFragment) existing).dismiss();
        }
        boolean isHost = isBroadcaster;
        pendingTriviaEntity = trivia;
        triviaQuestionDialog = TriviaDialogFragment.Companion.newInstance(trivia, isHost, state);
        triviaQuestionDialog.setListener(new TriviaDialogFragment.OnTriviaActionListener() {
            @Override
            public void onCancel() {
                // Cancelling reloads the end time with no trivia, while an action passes the
                // trivia along.
                roomViewModel.loadTriviaEndTime(broadcast.channel_id, null);
            }

            @Override
            public void onAction(int type, TriviaEntity trivia) {
                if (trivia != null) {
                    roomViewModel.loadTriviaEndTime(broadcast.channel_id, trivia);
                }
            }
        });
        triviaQuestionDialog.showNow(getSupportFragmentManager(), TriviaDialogFragment.class.getSimpleName());
    }

    /**
     * triviaState is set before the checks. At most one winner dialog exists per tag, and it is
     * built from pendingTriviaEntity with bottom_count set to isBottom.
     */
    public void showTriviaWinner(boolean isBottom) {
        triviaState = 2;
        if (broadcast == null) return;
        if (getSupportFragmentManager().findFragmentByTag(TriviaWinnerDialogFragment.class.getSimpleName()) != null) {
            return;
        }
        pendingTriviaEntity.bottom_count = isBottom;
        TriviaWinnerDialogFragment winnerDialog = TriviaWinnerDialogFragment.Companion.newInstance(pendingTriviaEntity);
        winnerDialog.setCallback(new TriviaWinnerDialogFragment.WinnerConfirmListener() {
            @Override
            public void onConfirm() {
                phaseCompleted = true;
            }
        });
        winnerDialog.show(getSupportFragmentManager(), TriviaWinnerDialogFragment.class.getSimpleName());
    }

    public void requestTriviaBottomCount(boolean isBottom) {
        // Does nothing until a broadcast is loaded.
        if (broadcast != null) {
            roomViewModel.loadTriviaBottomCount(isBottom);
        }
    }

    protected void showCreateTriviaDialog() {
        // Creation is refused while a trivia game runs whose countdown value is already in the
        // past. showCreateQuizDialog and showCreateUserVoteDialog use the same rule.
        if (broadcast.is_trivia_game == 1 && broadcast.trivia_game != null && broadcast.trivia_game.three_minutes_countdown < MessageIdGenerator.INSTANCE.currentTime())
            return;
        new CreateQuizDialog(this).setType(1).showDialog();
    }

    protected void showCreateQuizDialog() {
        if (broadcast.is_trivia_game == 1 && broadcast.trivia_game != null && broadcast.trivia_game.three_minutes_countdown < MessageIdGenerator.INSTANCE.currentTime())
            return;
        new CreateQuizDialog(this).setType(0).showDialog();
    }

    protected void showCreateUserVoteDialog() {
        if (broadcast.is_trivia_game == 1 && broadcast.trivia_game != null && broadcast.trivia_game.three_minutes_countdown < MessageIdGenerator.INSTANCE.currentTime())
            return;
        new CreateUserVoteDialog(this).setData(channelId).showDialog();
    }

    protected void showPlayerSelector() {
        // At most one selector is shown, checked by tag.
        if (getSupportFragmentManager().findFragmentByTag(PlayerSelectorFragment.class.getSimpleName()) != null) {
            return;
        }
        PlayerSelectorFragment.Companion.newInstance().showNow(getSupportFragmentManager(), PlayerSelectorFragment.class.getSimpleName());
    }

    private void handleNetworkChange(int rx) {
        onNetworkStateChanged(rx);
    }

    public void onNetworkStateChanged(int rx) {

    }

    private void handleTriviaResultEntity(TriviaEntity resultEntity) {
        TriviaEntity data = broadcast.trivia_game;
        // The user's local choice is copied onto the result when it is for the same question.
        // Gifts are re-enabled after showTriviaQuestion disabled them.
        if (data != null && data.select_option > 0) {
            if (resultEntity.question_id == data.question_id) resultEntity.select_option = data.select_option;
        }
        triviaGameMonitor.showQuestionResult(resultEntity);
        coHostManager.postActionFlag(true);
        if (giftRootLayout != null) giftRootLayout.enable(true);
        showTriviaCount();
        // An audience member who hits a stage-2 draw gets a tiebreaker-next dialog. Audience
        // status 1 picks the winner variant.
        if (!isBroadcaster && resultEntity.is_draw == 1 && resultEntity.stage == 2) {
            TriviaResultDialog.DialogType type = triviaGameMonitor.getAudienceStatus() == 1 ?
                    TriviaResultDialog.DialogType.TIEBREAKER_WIN_NEXT : TriviaResultDialog.DialogType.TIEBREAKER_NON_PLAYER_NEXT;
            showTriviaResultDialog(new TriviaDialogEntity(resultEntity.user_avatars, resultEntity.user_count, type, "", null));
        }
    }

    private void handleUserLeave(int uid, int reason) {
        onUserLeft(uid, reason);
    }

    public void onUserLeft(int uid, int reason) {

    }

    @Override
    public void onLeaveChannel() {

    }

    /**
     * Package-private and abstract, so subclasses must be in this package. handleModeratorStatus
     * calls it after a moderator change.
     */
    abstract void onFootHostChanged(FootHost footHost);

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {

    }

    @Override
    public void onConnectionLost() {
        log("onConnectionLost");
        showConnectionLost();
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {

    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackEnabled) {

    }

    @Override
    public void onAudioEffectFinished(int soundId) {

    }

    @Override
    public void onAudioMixingStateChanged(int state, int reason) {

    }

    private void handleModeratorStatus(ModeratorStatusEvent event) {
        // Only event type 9 is handled. The first tile with a matching id gets query_role 1
        // (moderator) or 4, and agoraService, the adapter and the subclass are told. When no tile
        // matches, nothing happens.
        if (event == null || event.type != 9) return;
        for (int i = 0; i < groupVideoList.size(); i++) {
            GroupVideoEntity entity = groupVideoList.get(i);
            if (event.short_id == entity.id) {
                entity.query_role = event.status ? 1 : 4;
                FootHost humanFoot = new FootHost(event.short_id);
                humanFoot.isModerator = event.status;
                agoraService.updateCoHostRole(event.short_id, humanFoot.isModerator);
                videoLayoutAdapter.setFootHost(humanFoot);
                onFootHostChanged(humanFoot);
                break;
            }
        }
    }

    protected void updateTriviaCount(int count) {
        // The count looks selected for the broadcaster or an audience status of 1. Negative counts
        // are shown as 0.
        triviaCountText.setSelected(isBroadcaster || triviaGameMonitor.getAudienceStatus() == 1);
        triviaCountText.setText(String.valueOf(Math.max(0, count)));
    }

    /**
     * Parses the envelope, then re-serializes the generic body and parses it per op. Nothing is
     * done while finishing or before a broadcast is loaded, and unknown ops are ignored.
     */
    protected void handleRoomMessage(String msg, String message) {
        if (isFinishing() || broadcast == null) return;
        ChatRoomMsgEntity<Object> msgEntity = jsonParser.fromJson(message, new TypeToken<ChatRoomMsgEntity<Object>>() {
        }.getType());
        log("handleMsg,base .. entity.op = " + (msgEntity == null ? -1 : msgEntity.op));
        if (msgEntity == null) return;
        String data = jsonParser.toJson(msgEntity.body);
        switch (msgEntity.op) {
            case 500:
                handleModeratorStatus(jsonParser.fromJson(data, ModeratorStatusEvent.class));
                break;
            case 2223:
                ChatTxtEntity chatTxtEntity = jsonParser.fromJson(data, ChatTxtEntity.class);
                handleJoinMessage(chatTxtEntity.content, true, chatTxtEntity.username);
                break;
            case 530:
                handleShareLink(jsonParser.fromJson(data, ShareLinkEntity.class));
                break;
            case 540:
                TriviaEntity triviaEntity = jsonParser.fromJson(data, TriviaEntity.class);
                // A null trivia body returns from the whole handler, not just this case.
                if (triviaEntity == null) return;
                switch (triviaEntity.type) {
                    case 1:
                        // Only the broadcaster shows a type-1 question from here, closing its
                        // question dialog first. Audience members get questions through type 8,
                        // the stream and the subscription callback.
                        if (isBroadcaster) {
                            if (triviaQuestionDialog != null && getSupportFragmentManager().findFragmentByTag(TriviaDialogFragment.class.getSimpleName()) != null) {
                                triviaQuestionDialog.dismiss();
                            }
                            triviaGameMonitor.showQuestion(triviaEntity);
                        }
                        break;
                    case 2:
                        triviaGameMonitor.showTriviaStartCountdown(triviaEntity.three_minutes_countdown);
                        break;
                    case 3:
                        handleTriviaResultEntity(triviaEntity);
                        break;
                    case 4:
                        showWinnerCenter(triviaEntity);
                        break;
                    case 5:
                        if (!isBroadcaster) showTieBreakerResult(triviaEntity);
                        break;
                    case 6:
                        // The count is kept on the broadcast so showTriviaCount shows the same
                        // value later.
                        broadcast.trivia_game.user_count = triviaEntity.user_count;
                        updateTriviaCount(triviaEntity.user_count);
                        break;
                    case 7:
                        triviaGameMonitor.enablePublicResult();
                        break;
                    case 8:
                        if (!isBroadcaster) {
                            showTriviaQuestion(triviaEntity, false);
                            AnalyticsLogger.triviaShow(triviaEntity, 1, channelId);
                        }
                        break;
                }
                break;
            case 550:
                handlePaidBattleMessage(data);
                break;
            case 1800:
                showMicStatusMessage(data);
                break;
        }
    }

    protected void handleShareLink(ShareLinkEntity linkEntity) {
        // Type 3 shows a link preview, hides the banner and drops the interaction panel's
        // elevation. Other types are posted as share links.
        if (linkEntity != null) {
            if (linkEntity.type == 3) {
                coHostManager.showLinkPreview(linkEntity);
                if (shareLinkView != null) {
                    shareLinkView.setVisibility(View.GONE);
                    View linkPanel = findViewById(R.id.live_interaction_root);
                    if (linkPanel != null) linkPanel.setElevation(0);
                }
            } else {
                coHostManager.postShareLink(linkEntity);
            }
        }
    }

    private void showTriviaFromCallback(TriviaEntity trivia) {
        // The analytics source value separates this path (2) from the stream path (0) and the
        // room-message path (1).
        showTriviaQuestion(trivia, false);
        AnalyticsLogger.triviaShow(trivia, 2, channelId);
    }

    /**
     * Clears the screen for a question by hiding the keyboard, stopping and disabling gifts, and
     * closing the generic, gift and rules dialogs. The first question also closes the terms
     * dialog, and later stages close the result dialog.
     */
    private void showTriviaQuestion(TriviaEntity quiz, boolean isHost) {
        closeKeyBoard();
        resetGiftQueue();
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
            activeDialog = null;
        }

        if (giftBottomDialog != null && giftBottomDialog.isShowing()) {
            giftBottomDialog.dismiss();
        }
        removeRulesFragment();
        triviaCountText.setVisibility(View.VISIBLE);
        triviaGameMonitor.showQuestion(quiz);
        coHostManager.postActionFlag(isHost);
        if (quiz.serial_number == 1) dismissTriviaAudience();
        if (quiz.stage > 1) dismissTriviaResult();
    }

    private void removeRulesFragment() {
        String TAG = TriviaRulesDialogFragment.class.getSimpleName();
        Fragment rulesFragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (rulesFragment != null && rulesFragment.isAdded()) {
            // commit() is asynchronous, so the fragment may still be found by tag until the
            // transaction runs.
            getSupportFragmentManager().beginTransaction().remove(rulesFragment).commit();
        }
    }

    protected void dismissTriviaAudience() {
        if (triviaAudienceDialog != null && triviaAudienceDialog.isShowing()) {
            triviaAudienceDialog.dismiss();
            triviaAudienceDialog = null;
        }
    }

    protected void dismissTriviaResult() {
        if (triviaResultDialog != null && triviaResultDialog.isShowing()) {
            triviaResultDialog.dismiss();
            triviaResultDialog = null;
        }
    }

    /**
     * Shown once per tag. Clearing is_trivia_game ends the game locally: panels may open again,
     * answers are ignored and handleTriviaStart returns. The monitor is hidden behind the winner
     * center.
     */
    protected void showWinnerCenter(TriviaEntity winnerEntity) {
        String TAG = TriviaWinnerCenterFragment.class.getSimpleName();
        if (getSupportFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }

        broadcast.is_trivia_game = 0;

        removeRulesFragment();

        dismissTriviaResult();

        TriviaWinnerCenterFragment centerFragment = TriviaWinnerCenterFragment.Companion.newInstance(winnerEntity, triviaGameMonitor.getAudienceStatus() != -1);
        centerFragment.setOnResultListener((dialogType, triviaPlayer) -> handleTriviaResult(winnerEntity, dialogType, triviaPlayer));
        triviaGameMonitor.setVisibility(View.GONE);
        centerFragment.showNow(getSupportFragmentManager(), TAG);
    }

    protected void showTriviaCount() {
        // Requires broadcast.trivia_game to be non-null.
        triviaCountText.setVisibility(View.VISIBLE);
        updateTriviaCount(broadcast.trivia_game.user_count);
    }

    /**
     * Returns Unit for the Kotlin result-listener lambda. The result dialog appears only for
     * my_role 4 while not finishing. The winner and the picked player are listed only when this
     * user is not the winner, a player was picked and audience status is 1.
     */
    private Unit handleTriviaResult(TriviaEntity quiz, TriviaResultDialog.DialogType dialogType,
                                    TriviaPlayer triviaPlayer) {
        if (broadcast.my_role == 4 && !isFinishing()) {
            List<TriviaPlayer> players = new ArrayList<>();
            if ((!currentUser.guid.equals(quiz.winner.guid)) && triviaPlayer != null && triviaGameMonitor.getAudienceStatus() == 1) {
                players.add(quiz.winner);
                players.add(triviaPlayer);
            }
            showTriviaResultDialog(new TriviaDialogEntity(quiz.user_avatars, quiz.user_count, dialogType, quiz.email_address, players));
        }
        return null;
    }

    protected void handleKick(ChatRoomEventEntity event) {
        // No chat line appears for my_role 4 or when the event concerns the current user.
        // handleSomeoneMuted follows the same rule.
        if (broadcast.my_role != 4 && !event.user_id.equals(currentUser.guid))
            addChatMessage(MessageUtils.getSomeoneKick(this, event.avatar_small, event.username));
    }

    protected void handleSomeoneMuted(ChatRoomEventEntity event) {
        if (broadcast.my_role != 4 && !event.user_id.equals(currentUser.guid))
            addChatMessage(MessageUtils.getSomeoneMuted(this, event.avatar_small, event.username));
    }

    public void showMicStatusMessage(String message) {
        // Only moderators see mic changes. Type 1 means muted, and the entry is retyped to 5003
        // before it is posted.
        if (agoraService != null && broadcast != null && broadcast.isModerator()) {
            ChatTxtEntity chatTxtEntity = jsonParser.fromJson(message, ChatTxtEntity.class);
            int type = chatTxtEntity.type;
            chatTxtEntity.isMutedMic = type == 1;
            chatTxtEntity.content = getString(type == 1 ? R.string.live_chat_others_mic_muted : R.string.live_chat_mic_onthers_un_muted, chatTxtEntity.username);
            chatTxtEntity.type = 5003;
            addChatMessage(chatTxtEntity);
        }
    }

    protected void showTriviaRulesDialog() {
        String TAG = TriviaRulesDialogFragment.class.getSimpleName();
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            // The broadcaster opens the rules with role 10, the same value configureTriviaMonitor
            // uses.
            TriviaRulesDialogFragment.Companion.newInstance(isBroadcaster ? 10 : triviaGameMonitor.getAudienceStatus()).showNow(getSupportFragmentManager(), TAG);
        }
    }

    protected void showTriviaResultDialog(TriviaDialogEntity entity) {
        // Only one result dialog exists at a time, and the old one is dismissed before the new
        // one.
        dismissTriviaResult();
        if (!isFinishing()) {
            triviaResultDialog = new TriviaResultDialog(this, entity);
            triviaResultDialog.setListener(resultActionHandler);
            triviaResultDialog.show();
        }
    }

    private void showTieBreakerResult(TriviaEntity resultEntity) {
        TriviaResultDialog.DialogType type = triviaGameMonitor.getAudienceStatus() == 1 ? TriviaResultDialog.DialogType.TIEBREAKER_WIN
                : TriviaResultDialog.DialogType.TIEBREAKER_NON_PLAYER;
        // An identical tiebreaker dialog already showing is left as it is.
        if (triviaResultDialog != null && triviaResultDialog.isShowing() &&
                type == triviaResultDialog.getTriviaDialog().getDialogType())
            return;
        showTriviaResultDialog(new TriviaDialogEntity(resultEntity.user_avatars, resultEntity.user_count, type, "", null));
    }

    /**
     * Dispatches battle updates by type. 1 stores and shows the battle, 3 publishes the result and
     * clears it, and 2 or 9 start a tiebreaker. 4 to 6 update the monitor, 7 shows a vote as a
     * gift banner, and 8 releases and clears the battle.
     */
    private void handlePaidBattleMessage(String msg) {
        BattleEntity battle = jsonParser.fromJson(msg, BattleEntity.class);
        log("handlePaidBattleMsg,battle = " + (battle));
        if (battle == null) return;
        log("handlePaidBattleMsg,battle:" + battle.battleId + " .. " + battle.type);
        switch (battle.type) {
            case 1:
                broadcast.battle = battle;
                if (giftBottomDialog != null) giftBottomDialog.updateBattleData(battle);
                showPaidBattle(battle);
                AnalyticsLogger.rtmPaidBattle(broadcast.channel_id, battle.battleId);
                break;
            case 3:
                if (paidBattleMonitor != null) paidBattleMonitor.publishVoteResult();
                if (giftBottomDialog != null)
                    giftBottomDialog.updateBattleData(null);
                broadcast.battle = null;
                break;
            case 2:
            case 9:
                if (paidBattleMonitor != null)
                    paidBattleMonitor.startTiebreaker(battle.closeTime);
                if (giftBottomDialog != null)
                    giftBottomDialog.updateBattleData(battle);
                if (coHostManager != null) coHostManager.setSwitchFlag(true);
                break;
            case 4:
                if (paidBattleMonitor != null) {
                    paidBattleMonitor.updateVoting(battle);
                }
                break;
            case 5:
                if (paidBattleMonitor != null) paidBattleMonitor.enableClose();
                break;
            case 6:
                if (paidBattleMonitor != null)
                    paidBattleMonitor.updateVotingVisible(battle.showVote);
                break;
            case 7:
                // The same JSON is parsed again as a vote. Its vote count becomes both the gift
                // count and its repeat.
                BattleVoteMsg vote = jsonParser.fromJson(msg, BattleVoteMsg.class);
                if (vote == null) return;
                GiftDetailEntity entity = new GiftDetailEntity();
                entity.username = vote.user.username;
                entity.user_id = vote.user.guid;
                entity.avatar = vote.user.avatar_small;
                entity.num = entity.repeat = vote.votes;
                entity.toGuid = vote.toUser.guid;
                entity.name = "Vote @" + vote.toUser.username;
                giftRootLayout.loadGift(entity);
                if (paidBattleMonitor != null) paidBattleMonitor.animateVotesIncreased(vote.toUser.guid);
                break;
            case 8:
                if (paidBattleMonitor != null) {
                    paidBattleMonitor.release();
                }
                if (giftBottomDialog != null) giftBottomDialog.updateBattleData(null);
                broadcast.battle = null;
                break;
        }
    }

    protected void showPaidBattle(BattleEntity battle) {
        // Needs a user list. Handlers are installed only on first init, with editing allowed when
        // my_role is not 4. After that, each call just updates the shown battle.
        if (paidBattleMonitor == null || battle.userList == null) return;
        if (!paidBattleMonitor.getHasInit()) {
            paidBattleMonitor.initPaidBattle(broadcast.my_role != 4, battle, new PaidBattleMonitor.ActionHandler() {
                @Override
                public void onChangeShowScore(boolean showScore) {
                    roomViewModel.setShowScore(showScore);
                }

                @Override
                public void onCloseWanted() {
                    roomViewModel.closeBattle();
                }

                @Override
                public void onPublishResultWanted() {
                    roomViewModel.publishBattleResult();
                }

                @Override
                public void onShowPlayerList() {
                    showPlayerList();
                }

                @Override
                public void onTiebreakerEnd() {
                    if (giftBottomDialog != null) giftBottomDialog.updateBattleData(null);
                    // The switch flag set at battle or tiebreaker start is cleared when the
                    // tiebreaker ends.
                    if (coHostManager != null) coHostManager.setSwitchFlag(false);
                }

                @Override
                public void onTiebreakerStart() {
                    roomViewModel.startTiebreaker();
                }

                @Override
                public void onVoteWanted(String voteId) {
                    onVoteRequested(voteId);
                }
            });
        }
        paidBattleMonitor.showPaidBattle(battle);
    }

    private void handleJoinMessage(String msg, boolean isSound, String preyer) {
        // Plays the join sound and posts a join line, but not for my_role 4 or before the service
        // and broadcast exist.
        if ((agoraService == null || broadcast == null) || (broadcast.my_role == 4))
            return;
        playJoinSound(preyer);
    }

    protected void showPlayerList() {
        String TAG = BattleUserDrawerFragment.class.getSimpleName();
        // At most one drawer is shown, checked by tag.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            BattleUserDrawerFragment.Companion.newInstance().show(getSupportFragmentManager(), TAG);
        }
    }

    private void handleCommerceState(CheckoutViewModel.UiState state) {
        showToast(state.getMessage());
        showLoading(state.getLoading());
    }

    private void showGoodsFragment(GoodsList list) {
        // An empty or missing goods list shows nothing, and the fragment is added once per tag
        // without a back-stack entry.
        if (list == null || list.list == null || list.list.size() <= 0)
            return;
        String TAG = CommerceStartFragment.class.getSimpleName();
        if (getSupportFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }
        CommerceStartFragment liveGoodsFragment = CommerceStartFragment.Companion.create();
        getSupportFragmentManager().beginTransaction().replace(R.id.commerce_layout, liveGoodsFragment, TAG).disallowAddToBackStack().commit();
    }

    protected void initCommerceViewModel() {
        // Idempotent. The view model is scoped to this activity and is given the broadcast before
        // goods are loaded.
        if (commerceViewModel != null) return;
        commerceViewModel = ViewModelProviders.of(this).get(CheckoutViewModel.class);
        commerceViewModel.getUiState().observe(this, this::handleCommerceState);
        commerceViewModel.getGoodsList().observe(this, this::showGoodsFragment);
        commerceViewModel.setLiveEntity(broadcast);
        commerceViewModel.loadGoodsList(1, 1, false);
    }

    public void onVoteRequested(String voteId) {

    }

    protected void showConnectionLost() {
        // Called from RTC and RTM callbacks, so the dialog is shown on the UI thread.
        runOnUiThread(this::showConnectionLostDialog);
    }

    protected void dismissConnectionLostDialogOnUi() {
        runOnUiThread(this::dismissConnectionLostDialog);
    }

    private void dismissConnectionLostDialog() {
        if (connectionLostDialog != null && connectionLostDialog.isShowing()) {
            connectionLostDialog.dismiss();
        }
    }

    private void showConnectionLostDialog() {
        // No dialog is shown once finishing, and a showing dialog is not shown again.
        if (isFinishing()) return;
        if (connectionLostDialog == null) {
            connectionLostDialog = new CommonDialog.Builder(this).setTitleRes(R.string.title_connection_lost)
                    .setDescRes(R.string.msg_connection_lost).setDismissOnTouchOutside(false).setConfirmTextRes(R.string.dd_text_ok).build();

        }
        if (!connectionLostDialog.isShowing())
            connectionLostDialog.show();
    }

    @Override
    public void onNetworkChange(int rx) {
        runOnUiThread(() -> handleNetworkChange(rx));
    }

    private void showGiftAnimation(LottieComposition composition) {
        // Runs on the main thread through mainHandler.
        giftAnimationView.setVisibility(View.VISIBLE);
        giftAnimationView.setComposition(composition);
        giftAnimationView.playAnimation();
    }

    private void playGiftFromUrl(GiftDetailEntity gift) {
        giftAnimationView.setVisibility(View.VISIBLE);
        // The gift guid is the cache key for the downloaded animation.
        giftAnimationView.setAnimationFromUrl(gift.json_url, gift.guid);
        giftAnimationView.playAnimation();
    }

    private void onGiftCompositionLoaded(LottieComposition composition) {
        // Lottie delivers the composition off this path, so display is posted to the main thread.
        if (giftAnimationView == null) return;
        mainHandler.post(() -> showGiftAnimation(composition));
    }

    // Blocks until the next gift is queued, then plays it from the local cache or its url
    private void playNextGift() {
        try {
            GiftDetailEntity gift = giftQueue.take();
            // A locally stored JSON takes priority over the url. A parse failure or a gift with
            // neither skips to the next take.
            String local = InitPrefs.getGift(this, gift.guid);
            if (!TextUtils.isEmpty(local)) {
                LottieCompositionFactory.fromJsonString(local, gift.guid)
                        .addListener(this::onGiftCompositionLoaded)
                        .addFailureListener(error -> {
                            if (workExecutor != null) workExecutor.execute(this::playNextGift);
                        });
            } else {
                if (!TextUtils.isEmpty(gift.json_url)) {
                    mainHandler.post(() -> playGiftFromUrl(gift));
                } else {
                    workExecutor.execute(this::playNextGift);
                }
            }
        } catch (Exception exception) {
        }
    }

    private void sendStreamMessage(String message) {
        // The stream message is sent, and the gift queue is reset afterwards.
        if (agoraService != null)
            agoraService.sendStreamMsg(message, 1);
        resetGiftQueue();
    }

    @Override
    public void onRtmConnectChanged(boolean isConnected) {
        // Only a disconnect is handled here. Reconnecting does not dismiss the dialog.
        if (!isConnected) {
            showConnectionLost();
        }
    }

    private void playJoinSound(String userName) {
        // The player is created on first use, reused, and released in onDestroy.
        if (joinSoundPlayer == null)
            joinSoundPlayer = MediaPlayer.create(this, R.raw.joinchat);
        joinSoundPlayer.start();
        ChatTxtEntity messageEntity = new ChatTxtEntity();
        messageEntity.type = 8;
        messageEntity.content = getString(R.string.join_message, userName);
        addChatMessage(messageEntity);
    }

    private void resetGiftQueue() {
        // Disables the gift layout and drops queued gifts. A running animation is cancelled and a
        // new take is scheduled so a consumer keeps waiting.
        if (giftRootLayout != null) giftRootLayout.enable(false);
        giftQueue.clear();
        if (giftAnimationView != null) {
            if (giftAnimationView.isAnimating()) {
                giftAnimationView.cancelAnimation();
                workExecutor.execute(this::playNextGift);
            }
            giftAnimationView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        TriviaSubscriptions.instance.unsubscribeAll();
        KeyboardUtils2.hideKeyboardFromFocus(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        RtmManager.INSTANCE.removeConnectionListener(this);
        mainHandler.removeCallbacksAndMessages(null);
        try {
            workExecutor.shutdownNow();
        } catch (Exception e) {
        }
        workExecutor = null;
        if (giftQueue != null)
            giftQueue.clear();
        giftQueue = null;
        if (giftAnimationView != null)
            giftAnimationView.removeAllAnimatorListeners();
        giftAnimationView = null;
        App.getInstance().destroyLive();
        if (keyboardWatcher != null)
            keyboardWatcher.release();
        if (joinSoundPlayer != null) {
            joinSoundPlayer.release();
            joinSoundPlayer = null;
        }
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }
}
