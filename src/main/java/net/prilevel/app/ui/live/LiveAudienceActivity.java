/*
 * Runs the viewer side of a live broadcast. It takes the broadcast from the launching intent or
 * asks the presenter to join, then shows either a looping preview video or the live RTC video.
 * Once the RTC channel is joined, and again on an RTM reconnect or login event, it logs into and
 * joins the RTM channel. Messages on that channel drive chat, gifts, likes, quizzes, votes,
 * moderation and co-host changes. RTM text arrives through onMessageReceived or the EventBus, is
 * moved to the UI thread and is routed by an op code in handleChatRoomMessage. Coin purchases run
 * in order: fetch the package list, set up billing, purchase, verify on the server, then consume.
 */
package net.prilevel.app.ui.live;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.adapter.AudienceAdapter2;
import app.adapter.QuizOptionAdapter;
import app.adapter.VoteOptionAdapter;
import app.live.room.LiveRoomViewModel;
import app.live.room.LiveRoomViewModel2;

import kotlin.Unit;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelAttribute;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.common.AppSession;
import app.common.AnalyticsLogger;
import app.common.KeyboardUtils2;
import app.common.Navigator;
import app.common.MessageIdGenerator;
import app.common.ShareHelper;
import app.common.TimeUtils;
import app.common.UserSession;

import net.prilevel.app.R;
import net.prilevel.app.agora.AgoraService;
import net.prilevel.app.agora.RtmManager;
import net.prilevel.app.base.HttpObserver;
import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.AudienceListEntity;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.ChatRoomEventEntity;
import net.prilevel.app.entry.ChatRoomMsgEntity;
import net.prilevel.app.entry.ChatTxtEntity;
import net.prilevel.app.entry.CoHostEventEntity;
import net.prilevel.app.entry.CoinBuyEntity;
import net.prilevel.app.entry.ContactEntity;
import net.prilevel.app.entry.FootHost;
import net.prilevel.app.entry.GiftDetailEntity;
import net.prilevel.app.entry.GiftListInfoEntity;
import net.prilevel.app.entry.GroupVideoEntity;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.LeaveLiveEntity;
import net.prilevel.app.entry.ModeratorEntry;
import net.prilevel.app.entry.ModeratorNumChangeEntity;
import net.prilevel.app.entry.QuizItemEntity;
import net.prilevel.app.entry.QuizListEntity;
import net.prilevel.app.entry.UserEntity;
import net.prilevel.app.entry.UserVoteListEntity;
import net.prilevel.app.entry.WalletDetailEntity;
import net.prilevel.app.entry.paidbattle.BattleUser;
import net.prilevel.app.entry.rtm.BaseRtmPeerInnerMsg;
import net.prilevel.app.entry.trivia.TriviaEntity;
import net.prilevel.app.entry.user.BaseUser;
import net.prilevel.app.widget.CommRecyclerView;
import net.prilevel.app.widget.MessageUtils;
import net.prilevel.app.widget.PeriscopeLayout;
import net.prilevel.app.widget.PriceTextView;
import net.prilevel.app.widget.ScrollableDateTimeView;
import net.prilevel.app.widget.dialog.BranchBottomDialog;
import net.prilevel.app.widget.dialog.CoHostDialog;
import net.prilevel.app.widget.dialog.CoinRechargeBottomImDialog;
import net.prilevel.app.widget.dialog.CommonDialog;
import net.prilevel.app.widget.dialog.CustomTextDialog;
import net.prilevel.app.widget.dialog.GiftBottomImDialog;
import net.prilevel.app.widget.dialog.GiftTipsDialog;
import net.prilevel.app.widget.dialog.LiveHostPreviewDialog;
import net.prilevel.app.widget.dialog.MiniProfileDialog;
import net.prilevel.app.widget.dialog.SubstituteListDialog;
import net.prilevel.app.widget.gift.CustomLottieView;

import app.util.ImageLoaderKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.event.ActionEvent;
import events.BlockEvent;
import events.CoinUpdateEvent;
import events.LiveActionEvent;
import events.LoginSuccessEvent;
import events.LogoutEvent;
import events.ModeratorCountEvent;
import event.PurchaseRequestEvent;
import event.PurchaseResultEvent;
import events.QuizSendEvent;
import events.QuizSubmitEvent;
import events.RtmMessageEvent;
import events.ShareEvent;
import event.AddCalendarEvent;
import events.TicketPurchaseEvent;
import events.VoteSendEvent;

import listener.PeerMessageListener;

import billing.BillingListener;
import billing.BillingManager;

import app.api2.WalletApi;
import cache.GiftCache;

import constants.IntentExtras;
import constants.ModerationActions;
import constants.Permissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.trello.rxlifecycle3.android.ActivityEvent;

/**
 * Besides the presenter's LiveView callbacks, this activity receives RTM peer messages and
 * gift-dialog callbacks. Shared state lives in broadcast, groupVideoList, agoraService and the two
 * view models, and every RTM message is posted to the UI thread before it reaches any of them.
 */
public class LiveAudienceActivity extends LiveBaseActivity<LivePresenter2>
        implements LiveView, PeerMessageListener, GiftBottomImDialog.onTouchListener {
    /**
     * Created on the first share tap and reused for later shares of the same broadcast.
     */
    private BranchBottomDialog branchDialog;
    private Bundle intentExtras;
    private LiveApiImpl liveApi;
    private WalletApi walletApi;
    private CoinRechargeBottomImDialog coinRechargeDialog;
    /**
     * Repeating lookup of co-host profiles that failed to load; null or disposed when no lookup is
     * pending, which is what lets startPollTimer skip a second start.
     */
    private Disposable pollDisposable;
    /**
     * A single slot shared by every countdown: quiz results, correct-answer list and vote results.
     * Each starter calls cancelCountdown first, so at most one countdown ticks at a time.
     */
    private Disposable correctTimerDisposable;
    /**
     * Created on the first like and never cleared, so each later like only increments
     * pendingLikeCount and reuses the same batching timer.
     */
    private Disposable likeTimerDisposable;
    /**
     * Seconds left in whichever countdown owns correctTimerDisposable. Starters set it to 16 and
     * every tick decrements it before deciding, so the label shows 15 down to 1.
     */
    private int countdownSeconds;
    /**
     * Preview player, used only while the live RTC video has not taken over. handlerVideoView2
     * stops it and nulls it once the host video arrives.
     */
    private SimpleExoPlayer player;
    private BillingManager billingManager;
    /**
     * Coin packages returned by the server; onQuerySuccess writes store prices into these same
     * objects before the recharge dialog shows them.
     */
    private List<CoinBuyEntity> coinBuyList;
    /**
     * Built once from the broadcast and reused each time the ticket view is placed in the purchase
     * container.
     */
    private LiveTicketFragment ticketFragment;
    private LiveChannelFragment paidTicketFragment;

    @BindView(R.id.img_avatar1)
    ImageView avatar1Img;
    @BindView(R.id.img_avatar2)
    ImageView avatar2Img;
    @BindView(R.id.img_avatar)
    ImageView avatarImg;
    @BindView(R.id.tv_coin)
    PriceTextView coinTv;
    @BindView(R.id.recycler_correct)
    CommRecyclerView correctList;
    @BindView(R.id.tv_stop_correct)
    TextView correctStopTv;
    @BindView(R.id.llayout_correct)
    LinearLayout correctUserLayout;
    @BindView(R.id.img_bg)
    ImageView coverImg;
    @BindView(R.id.live_schedule_time)
    ScrollableDateTimeView dataTimeView;
    @BindView(R.id.img_follow)
    ImageView followImg;
    @BindView(R.id.llayout_follow)
    LinearLayout followLayout;
    @BindView(R.id.tv_follow)
    TextView followTv;
    @BindView(R.id.img_full)
    View fullStreamImg;
    @BindView(R.id.tv_name)
    TextView hostUsername;
    @BindView(R.id.llayout_like)
    PeriscopeLayout likeLayout;
    @BindView(R.id.live_status_frame)
    View liveRedLayout;
    @BindView(R.id.lottie_follow)
    CustomLottieView lottieViewFollow;
    @BindView(R.id.img_mute)
    ImageView muteImg;
    @BindView(R.id.live_status_audience_num)
    TextView numTv;
    @BindView(R.id.playerview)
    PlayerView playerView2;
    @BindView(R.id.video_loading)
    ProgressBar progressBar;
    @BindView(R.id.quiz_creator_tips)
    View quizCreatorTips;
    @BindView(R.id.llayout_quiz)
    LinearLayout quizLayout;
    @BindView(R.id.recycler_quiz)
    CommRecyclerView quizList;
    @BindView(R.id.tv_stop_quiz)
    TextView quizStopTitleTv;
    @BindView(R.id.tv_quiz)
    TextView quizTitleTv;
    @BindView(R.id.tv_quiz_total)
    TextView quizTotalTv;
    @BindView(R.id.img_share)
    ImageView shareImg;
    @BindView(R.id.tv_status_duration)
    Chronometer timeLongTv;
    @BindView(R.id.llayout_upcoming)
    LinearLayout upcomingLayout;
    @BindView(R.id.vote_creator_tips)
    View voteCreatorTips;
    @BindView(R.id.llayout_vote)
    LinearLayout voteLayout;
    @BindView(R.id.recycler_vote)
    CommRecyclerView voteList;
    @BindView(R.id.tv_stop_vote)
    TextView voteStopTv;
    @BindView(R.id.tv_vote)
    TextView voteTitleTv;
    @BindView(R.id.tv_vote_total)
    TextView voteTotalTv;

    private CommonDialog coHostDialog;
    private QuizOptionAdapter quizAdapter;
    private VoteOptionAdapter voteAdapter;
    private AudienceAdapter2 correctAdapter;
    /**
     * Id of the option this viewer picked. It is restored from server data when the quiz or vote
     * was already answered, and used to mark the chosen row when vote results arrive.
     */
    private int selectedOptionId;
    /**
     * Latest option selection posted by the vote list. sendVoteResult reads its optionId; it stays
     * null until the viewer taps an option.
     */
    private VoteSendEvent voteSendEvent;
    private QuizSendEvent quizSendEvent;
    /**
     * Id of the quiz on screen; set whenever a quiz is shown and sent with answer or stop
     * requests.
     */
    private int quizId;
    private int voteId;
    /**
     * Counts failed RTM logins. retryRtmLogin gives up and shows the connection-lost state when
     * the count reaches 10.
     */
    private int rtmLoginRetries;
    /**
     * Counts failed RTM channel joins. It is reset to 0 on a successful join and capped at 10 by
     * retryRtmJoin.
     */
    private int rtmJoinRetries;
    /**
     * True once the RTM channel is joined, or error 6 came back. It is cleared on RTM disconnect
     * so the next connect rejoins, and it stops retryRtmJoin from rejoining needlessly.
     */
    private boolean rtmJoined;
    private MiniProfileDialog miniProfileDialog;
    /**
     * Remembers whether the open co-host invitation came as a replacement (type 9) or a plain
     * request (type 1); onCoHostInviteConfirm picks its presenter call by it.
     */
    private boolean isReplaceInvite = false;
    /**
     * Highest apply-list version applied from type-20 co-host events. Starting at -1 lets version
     * 0 through.
     */
    private int coHostEventVersion = -1;
    private boolean isOwnLive = false;
    // client message ids already handled, to drop duplicate RTM deliveries
    private final List<String> handledMessageIds = new ArrayList<>();
    /**
     * Likes tapped since the last send; sendPendingLikes sends them as one message and resets the
     * count.
     */
    private int pendingLikeCount = 0;
    /**
     * Volume the preview player had when built; onMuteClick toggles between this value and 0.
     */
    private float playerVolume = 0.0F;
    /**
     * Store product ids given to BillingManager. onCoinRechargeClick appends the ids of each
     * fetched package list.
     */
    private List<String> productIds = new ArrayList<>();
    /**
     * Guid from the launching intent. For a broadcast whose my_role is 2, its contact card is
     * loaded once the broadcast is known.
     */
    private String inviteUserId = "";
    /**
     * Set as soon as a ticket purchase result arrives, before server verification. It changes
     * checkTicketState for live broadcasts and is passed to the paid ticket view.
     */
    private boolean ticketJustPurchased = false;

    /**
     * Confirm action of the type-3 co-host prompt; the confirmed flag is not read. With no
     * refusing user it reopens the co-host list; otherwise it opens the substitute list for that
     * user.
     */
    private Unit onCoHostRefuseConfirm(CoHostEventEntity item, Boolean confirmed) {
        if (TextUtils.isEmpty(item.refuses_user)) {
            showCoHostDialog();
        } else {
            showSubstituteList(item.refuses_user, item.refuses_user_full_name);
        }
        return null;
    }

    /**
     * Runs after handleChatRoomEvent has already rewritten my_role (1 for type 6, 4 for type 7),
     * so isModerator() here reads the new role. It then shows the matching dialog, switches the
     * moderator UI and reloads the goods list.
     */
    private void onModeratorRoleChanged() {
        boolean isModerator = broadcast.isModerator();
        new CommonDialog.Builder(this)
                .setTitleRes(isModerator ? R.string.dialog_moderator_become_title : R.string.dialog_moderator_remove_title)
                .setDesc(String.format(getString(isModerator ? R.string.dialog_moderator_become_msg : R.string.dialog_moderator_remove_msg),
                        broadcast.user_info.first_name + " " + broadcast.user_info.last_name))
                .setConfirmTextRes(R.string.dialog_moderation_confirm)
                .show();
        // The moderator flag also turns on the mic state, the duration chronometer and the
        // audience button, so removing the role hides all three.
        setModeratorUi(isModerator);
        refreshAudienceButton();
        if (commerceViewModel != null) {
            commerceViewModel.loadGoodsList(1, 1, false);
        }
    }

    private void onCoinRechargeBtnClick(View view) {
        onCoinRechargeClick();
    }

    /**
     * Applies a quiz update (op 2101) for non-moderators. The adapter is built only if missing, so
     * a viewer's earlier selection in the existing adapter is kept. An update with no options
     * leaves the old rows in place.
     */
    private void showQuizToAudience(QuizListEntity item) {
        quizId = item.quiz_id;
        quizTitleTv.setText(item.title);
        if (quizAdapter == null) {
            quizAdapter = new QuizOptionAdapter(this, 1);
            quizList.setAdapter(quizAdapter);
        }
        quizAdapter.setTotal(item.total_num);
        if (!item.options.isEmpty()) {
            quizAdapter.replaceAll(item.options);
        }
    }

    private void shareLiveLink() {
        handleShareLink(broadcast.share_url);
    }

    /**
     * Sends the store receipt and signature to the server. Only after the server accepts or
     * reports a repeat does it consume the purchase, so a purchase the server never saw stays
     * unconsumed.
     */
    private void verifyPurchase(Purchase purchase) {
        showBaseLoading(null, false);
        addSubscriber(walletApi.verifyCoinPurchase(purchase.getOriginalJson(), purchase.getSignature()),
                new HttpObserver<HttpResult<WalletDetailEntity>>() {
                    @Override
                    protected void onFail(String error) {
                        // A repeat order already credited on the server is consumed anyway, so the
                        // store stops returning it from queryPurchases on later setups.
                        if (error != null && error.equals("repeat order")) {
                            consumePurchase(purchase);
                        } else {
                            LiveAudienceActivity.this.showToast(error);
                        }
                        LiveAudienceActivity.this.hideBaseLoading();
                    }

                    @Override
                    protected void onSuccess(HttpResult<WalletDetailEntity> result) {
                        AnalyticsLogger.logPurchaseVerified(currentUser.guid, purchase);
                        // The server call can finish after the user left. A finishing activity
                        // skips the balance, consume and dialog steps, so the purchase stays
                        // unconsumed until the next billing setup restores it.
                        if (!LiveAudienceActivity.this.isFinishing()) {
                            if (result != null && result.data != null) {
                                updateCoinBalance(result.data.coin);
                            }
                            consumePurchase(purchase);
                            LiveAudienceActivity.this.hideBaseLoading();
                            // After a successful top-up the confirm button closes the recharge
                            // dialog and reopens the gift panel if it exists and is hidden,
                            // returning the user to gifting.
                            new CommonDialog.Builder(LiveAudienceActivity.this)
                                    .setTitle(LiveAudienceActivity.this.getString(R.string.recharge_success_title))
                                    .setDesc(LiveAudienceActivity.this.getString(R.string.recharge_success_des))
                                    .setConfirmTextRes(R.string.dialog_moderation_confirm)
                                    .setConfirmClick(confirmed -> {
                                        if (coinRechargeDialog != null) {
                                            coinRechargeDialog.dismiss();
                                        }
                                        Dialog dialog = giftBottomDialog;
                                        if (dialog != null && !dialog.isShowing()) {
                                            giftBottomDialog.show();
                                        }
                                        return null;
                                    })
                                    .show();
                        }
                    }
                });
    }

    /**
     * Observer of coHostManager's ready flag; only an explicit true opens the gift panel, and
     * false or null do nothing.
     */
    private void onGiftConfirm(Boolean show) {
        if (true == show) {
            showGiftPanel();
        }
    }

    /**
     * Sends every unconsumed purchase to the server in one request. For two purchases the body is
     * a JSON array of two objects, each holding inapp_purchase_data and inapp_data_signature. On
     * success it updates the balance and consumes all of them.
     */
    private void restorePurchases(List<Purchase> purchases) {
        showLoading(Boolean.TRUE, Boolean.FALSE);
        JsonArray array = new JsonArray();
        for (Purchase purchase : purchases) {
            JsonObject object = new JsonObject();
            object.addProperty("inapp_purchase_data", purchase.getOriginalJson());
            object.addProperty("inapp_data_signature", purchase.getSignature());
            array.add(object);
        }
        addSubscriber(liveApi.restorePurchases(array.toString()), new HttpObserver<HttpResult<WalletDetailEntity>>() {
            @Override
            protected void onFail(String error) {
                LiveAudienceActivity.this.showToast(error);
                LiveAudienceActivity.this.hideBaseLoading();
            }

            @Override
            protected void onSuccess(HttpResult<WalletDetailEntity> result) {
                if (!LiveAudienceActivity.this.isFinishing()) {
                    LiveAudienceActivity.this.showToast(result.message);
                    if (result.data != null) {
                        updateCoinBalance(result.data.coin);
                    }
                    consumePurchases(purchases);
                    LiveAudienceActivity.this.hideBaseLoading();
                }
            }
        });
    }

    /**
     * Observer of coHostManager's initialized flag; each true value counts as one like tap.
     */
    private void onLikeConfirm(Boolean like) {
        if (true == like) {
            startLikeTimer();
        }
    }

    /**
     * Shows at most the first two entries of groupVideoList as small avatars, so a third co-host
     * gets no avatar here. query_role 1 picks the subscriber frame and any other role the host
     * frame. It returns early while the avatar views are not bound.
     */
    private void refreshCoHostAvatars() {
        if (avatar1Img == null) {
            return;
        }
        List<GroupVideoEntity> users = groupVideoList;
        if (users.size() > 0) {
            avatar1Img.setVisibility(View.VISIBLE);
            GroupVideoEntity item = users.get(0);
            ImageLoaderKt.loadSmallAvatar(avatar1Img, this, item.avatar);
            avatar1Img.setBackgroundResource(item.query_role == 1 ? R.drawable.rectangle_subscriber : R.drawable.rectangle_host);
            avatar1Img.setOnClickListener(view -> openCoHostProfile(item));
        } else {
            avatar1Img.setVisibility(View.GONE);
        }
        if (users.size() > 1) {
            avatar2Img.setVisibility(View.VISIBLE);
            GroupVideoEntity item2 = users.get(1);
            ImageLoaderKt.loadSmallAvatar(avatar2Img, this, item2.avatar);
            avatar2Img.setBackgroundResource(item2.query_role == 1 ? R.drawable.rectangle_subscriber : R.drawable.rectangle_host);
            avatar2Img.setOnClickListener(view -> openCoHostProfile(item2));
        } else {
            avatar2Img.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a chat line about the current user with message kind 2, the same kind removeCoHost uses
     * when a remote co-host leaves. onCoHostLeft uses it to announce this viewer's own step-down.
     */
    private void sendCoHostJoinedMsg() {
        AudienceEntity item = new AudienceEntity();
        item.avatar = currentUser.avatar_small;
        item.guid = currentUser.guid;
        item.username = currentUser.username;
        addChatMessage(MessageUtils.getCoHostTextMsg(this, item, 2));
    }

    /**
     * Checks the UI-state flags in a fixed order and acts on the first one set, so a state with
     * several flags triggers only the earliest branch. Reordering the branches changes which
     * action wins.
     */
    private void handleLiveUiEvent(LiveRoomViewModel.UiState uiState) {
        if (uiState.getHandRaised()) {
            requestCameraPermission();
        } else if (uiState.getChatOpen()) {
            if (agoraService != null && agoraService.isHosting()) {
                showPaidLiveConfirm();
            }
        } else if (uiState.getRecording()) {
            onCoHostListRequest();
        } else if (uiState.getReconnecting()) {
            onRecordAction();
        } else if (uiState.getPaused()) {
            onMicAction();
        } else if (uiState.getFinished()) {
            onHostAction();
        } else if (uiState.getReady()) {
            onWatchAction();
        } else if (uiState.getCoHost() != null) {
            // Mutes the public audio of a co-host entry only when it is not the broadcast owner's
            // id, so the host is never muted through this path.
            if (uiState.getCoHost().shortId != broadcast.user_info.id) {
                if (agoraService != null) {
                    agoraService.muteRemotePublicAudioStream(uiState.getCoHost(), true);
                }
            }
        } else if (uiState.getEnded()) {
            hideVideoPanel();
        } else if (uiState.getErrorFlag() != null) {
            if (shareLinkView != null) {
                shareLinkView.setVisibility(uiState.getErrorFlag() ? View.VISIBLE : View.GONE);
                View container = findViewById(R.id.live_interaction_root);
                if (container != null) {
                    container.setElevation(uiState.getErrorFlag() ? 100.0F : 0.0F);
                }
            }
        } else if (uiState.getKicked()) {
            // A trivia game with serial_number above 0 opens the dialog for that game in mode 1.
            // Otherwise the dialog opens in mode 0 with no game; trivia_game must be non-null
            // here.
            TriviaEntity trivia = broadcast.trivia_game;
            if (trivia.serial_number > 0) {
                showTriviaDialog(trivia, 1);
            } else {
                showTriviaDialog(null, 0);
            }
        } else if (uiState.getExtraFlag() != null) {
            videoLayoutAdapter.setVideoOverlay(uiState.getExtraFlag());
        }
    }

    /**
     * Copies vote counts from an update onto the current rows by matching user_id, then redraws.
     * Rows missing from the update keep their old counts, and updates arriving before any vote
     * panel exists are dropped.
     */
    private void applyVoteResultsToAudience(UserVoteListEntity item) {
        if (voteAdapter != null) {
            List<AudienceEntity> options = voteAdapter.getData();
            for (AudienceEntity option : options) {
                for (AudienceEntity newOption : item.options) {
                    if (option.user_id.equals(newOption.user_id)) {
                        option.select_num = newOption.select_num;
                        break;
                    }
                }
            }
            voteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Duplicate short ids are ignored, so the same co-host reported twice (SDK callback and
     * profile load) appears once. The new entry copies name, avatar, guid, id and role from the
     * audience record.
     */
    private void addCoHost(AudienceEntity item) {
        for (GroupVideoEntity video : groupVideoList) {
            if (video.id == item.id) {
                return;
            }
        }
        GroupVideoEntity video = new GroupVideoEntity();
        video.name = item.username;
        video.first_name = item.first_name;
        video.last_name = item.last_name;
        video.avatar = item.avatar;
        video.guid = item.guid;
        video.id = item.id;
        video.query_role = item.query_role;
        groupVideoList.add(video);
    }

    /**
     * Runs every 2 seconds from startLikeTimer. For example, five taps within one interval send
     * one like message with count 5. The count is cleared even when nothing could be sent, so
     * likes tapped while agoraService or broadcast is null are dropped.
     */
    private void sendPendingLikes(Long time) throws Exception {
        if (pendingLikeCount > 0) {
            if (agoraService != null && broadcast != null) {
                agoraService.sendLikeMsg(broadcast.n_xdg, pendingLikeCount);
            }
            pendingLikeCount = 0;
        }
    }

    /**
     * Shows a newly started vote for a non-moderator; it hides the quiz panel and always builds a
     * fresh adapter in audience mode. For an already answered vote the last option flagged select
     * becomes selectedOptionId and the button shows the stopped text.
     */
    private void showVoteToAudience(UserVoteListEntity vote) {
        voteId = vote.vote_id;
        quizLayout.setVisibility(View.GONE);
        voteStopTv.setText(R.string.send);
        voteLayout.setVisibility(View.VISIBLE);
        voteCreatorTips.setVisibility(View.GONE);
        voteTitleTv.setText(vote.title);
        voteAdapter = new VoteOptionAdapter(this, 1);
        voteAdapter.showPercent = true;
        voteList.setAdapter(voteAdapter);
        voteAdapter.setAnswered(vote.is_answered == 1);
        if (vote.is_answered == 1) {
            for (AudienceEntity option : vote.options) {
                if (option.select) {
                    selectedOptionId = option.id;
                }
            }
            voteStopTv.setText(R.string.vote_stopped);
        }
        voteAdapter.setTotal(vote.total_num);
        if (!vote.options.isEmpty()) {
            voteAdapter.replaceAll(vote.options);
        }
    }

    /**
     * Switches this viewer into or out of co-hosting through agoraService. Stepping down also runs
     * replacement bookkeeping and removes the viewer's own entry by user id from the co-host list.
     * Nothing happens when agoraService is null.
     */
    private void setHostingState(boolean hosting) {
        if (agoraService != null) {
            setAudienceVisible(hosting);
            agoraService.setHosting(this, hosting);
            if (!hosting) {
                handleCoHostReplacement(false, currentUser.id);
                removeCoHostById(currentUser.id);
            }
        }
    }

    /**
     * Used as the dismiss listener of the substitute list, so closing that list returns to the
     * co-host list.
     */
    private void reopenCoHostDialog() {
        showCoHostDialog();
    }

    /**
     * Shows a quiz to its moderator, with the stop button and the total label. For example, a
     * total of 1 uses vote_total, 3 uses votes_total, and 0 hides the label. A fresh moderator
     * adapter is built only when quizAdapter was nulled, as op 2100 does.
     */
    private void showQuizToModerator(QuizListEntity item) {
        quizId = item.quiz_id;
        quizLayout.setVisibility(View.VISIBLE);
        quizCreatorTips.setVisibility(View.VISIBLE);
        quizStopTitleTv.setText(R.string.stop_games_title);
        quizTitleTv.setText(item.title);
        quizTotalTv.setText(getString(item.total_num > 1 ? R.string.votes_total : R.string.vote_total, item.total_num));
        quizTotalTv.setVisibility(item.total_num == 0 ? View.GONE : View.VISIBLE);
        if (quizAdapter == null) {
            quizAdapter = new QuizOptionAdapter(this, 0);
            quizList.setAdapter(quizAdapter);
        }
        quizAdapter.setTotal(item.total_num);
        if (!item.options.isEmpty()) {
            quizAdapter.replaceAll(item.options);
        }
    }

    /**
     * Only called with isMuted false from chat-room event type 10, so in practice it shows the
     * remove title and the remove-success message for the named user.
     */
    private void showCoHostStatusDialog(boolean isMuted, String name) {
        new CommonDialog.Builder(this)
                .setTitleRes(isMuted ? R.string.dialog_moderator_become_title : R.string.dialog_moderator_remove_title)
                .setDesc(String.format(getString(isMuted ? R.string.dialog_moderator_become_msg : R.string.dialog_remove_moderator_success_msg), name))
                .setConfirmTextRes(R.string.dialog_moderation_confirm)
                .show();
    }

    /**
     * Opens the substitute list and reopens the co-host list when it closes, so the moderator
     * returns to where the request started.
     */
    private void showSubstituteDialog(String userId, String userName) {
        showSubstituteList(userId, userName).setOnDismissListener(() -> reopenCoHostDialog());
    }

    /**
     * Moderator version of the vote update. It matches rows by user_id like the audience version,
     * and also refreshes the total label and the adapter's total so percentages use the new count.
     */
    private void updateVoteResultsModerator(UserVoteListEntity item) {
        if (voteAdapter != null) {
            List<AudienceEntity> optionsOld = voteAdapter.getData();
            for (AudienceEntity option : optionsOld) {
                for (AudienceEntity newOption : item.options) {
                    if (option.user_id.equals(newOption.user_id)) {
                        option.select_num = newOption.select_num;
                        break;
                    }
                }
            }
            voteTotalTv.setText(getString(item.total_num > 1 ? R.string.votes_total : R.string.vote_total, item.total_num));
            voteTotalTv.setVisibility(View.VISIBLE);
            voteAdapter.setTotal(item.total_num);
            voteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards only the apply list to the room view model; the null first argument leaves the
     * co-host list for refreshCoHostList to supply.
     */
    private void updateApplyList(List<AudienceEntity> list) {
        if (roomViewModel != null) {
            roomViewModel.updateLists(null, list);
        }
    }

    /**
     * Every RTM message reaches the handlers through here. Exceptions are caught and logged so one
     * malformed message cannot crash the activity, and nothing is handled once the activity is
     * finishing.
     */
    private void handleRtmMessageSafe(String peerId, String text) {
        try {
            if (!isFinishing()) {
                handleChatRoomMessage(peerId, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes the co-host lookup timer if it is still running and always clears the field, so
     * startPollTimer can start a new one.
     */
    private void cancelPollTimer() {
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
        pollDisposable = null;
    }

    /**
     * Ticks the correct-answer list shown after a quiz. With countdownSeconds at 16 the first tick
     * shows 15; when it reaches 0 the list hides, the timer is cancelled and the request flag is
     * set back to true.
     */
    private void tickCorrectCountdown(Long time) throws Exception {
        if (--countdownSeconds > 0) {
            correctUserLayout.setVisibility(View.VISIBLE);
            correctStopTv.setText(getString(R.string.stop_quiz_countdown, countdownSeconds));
        } else {
            correctUserLayout.setVisibility(View.GONE);
            cancelCountdown();
            coHostManager.setRequestFlag(true);
        }
    }

    /**
     * Stops whichever countdown currently owns correctTimerDisposable. countdownSeconds is zeroed
     * only when a timer existed, so callers set it to 16 after calling this.
     */
    private void cancelCountdown() {
        if (correctTimerDisposable != null) {
            correctTimerDisposable.dispose();
            correctTimerDisposable = null;
            countdownSeconds = 0;
        }
    }

    private Unit onRestartConfirm(Boolean confirmed) {
        presenter.showCoHostMessage(channelId);
        return null;
    }

    /**
     * Retries co-host profile lookups every 6 seconds for at most 10 ticks, about one minute. The
     * first check runs after 6 seconds, not at once. It is tied to the activity's destroy event,
     * and a running timer is not restarted.
     */
    private void startPollTimer() {
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            return;
        }
        pollDisposable = Observable.interval(6L, TimeUnit.SECONDS)
                .take(10L)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .subscribe(this::pollCoHosts);
    }

    private Unit onLeaveConfirm(Boolean confirmed) {
        presenter.cancelCoHost(channelId);
        return null;
    }

    /**
     * Asks for the camera permission from the hand-raised UI state. Only a grant calls the
     * presenter, with the current channel; a denial shows a toast and sends nothing.
     */
    private void requestCameraPermission() {
        PermissionUtils.permission(Permissions.CAMERA)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        if (presenter != null) {
                            presenter.cancelCoHost(channelId);
                        }
                    }

                    @Override
                    public void onDenied() {
                        LiveAudienceActivity.this.showToast("Permiss\u00e3o da c\u00e2mera n\u00e3o obtida\uff01");
                    }
                })
                .request();
    }

    private Unit onCoHostInviteConfirm2(Boolean confirmed) {
        presenter.cancelCoHost(channelId);
        return null;
    }

    /**
     * Picks the purchase-area view for the broadcast. An own paid broadcast gets the host preview
     * and an own free one the ticket view. A free broadcast that is not live (type other than 1)
     * gets the ticket view. A paid broadcast with ticket_purchased 1 goes to the paid view unless
     * live, and when live the ticket view is removed only right after a purchase. An unpurchased
     * one shows the ticket view only if it has a product id.
     */
    private void checkTicketState() {
        if (broadcast != null) {
            if (isOwnLive) {
                if (broadcast.isPaidLive()) {
                    showHostPreview();
                } else {
                    showTicketFragment();
                }
            } else if (!broadcast.isPaidLive()) {
                if (broadcast.type != 1) {
                    showTicketFragment();
                }
            } else {
                if (broadcast.ticket_purchased == 1) {
                    if (broadcast.type == 1) {
                        if (ticketJustPurchased) {
                            removeTicketFragment();
                        }
                    } else {
                        removeTicketFragment();
                        showPaidTicketFragment();
                    }
                } else if (broadcast.ticket_purchased == 0 && !TextUtils.isEmpty(broadcast.ticket_product_id)) {
                    showTicketFragment();
                }
            }
        }
    }

    private Unit onInviteAccept(Boolean confirmed) {
        presenter.approveCoHost(channelId);
        return null;
    }

    /**
     * Recharge dialog callback; starts the store flow for the package's product id unless the
     * activity is closing.
     */
    private void purchaseCoinPackage(CoinBuyEntity entity) {
        if (!isFinishing()) {
            billingManager.purchase(this, entity.product_id);
        }
    }

    /**
     * Applies a moderation event for this channel in a fixed order. A block closes the screen. A
     * kick of this user opens the end screen, and a kick of someone else goes to handleKick. An
     * unmute of this user clears the mute, and a mute is applied to this user before the shared
     * mute handling runs. An unmute for another user does nothing.
     */
    private void handleModeratorEvent(ChatRoomEventEntity item) {
        if (!isFinishing()) {
            if (ModerationActions.OP_BLOCK.equals(item.moderators_op)) {
                showToast(item.content);
                finish();
                return;
            }
            if (ModerationActions.OP_KICK.equals(item.moderators_op)) {
                if (item.user_id.equals(currentUser.guid)) {
                    Navigator.openLiveEndWithNotice(this);
                    return;
                }
                handleKick(item);
                return;
            }
            if (ModerationActions.OP_UNMUTE.equals(item.moderators_op) && item.user_id.equals(currentUser.guid)) {
                scheduleMuteTimer(-1L);
                broadcast.mute_status = 0;
                broadcast.mute_expire_time = -1L;
                return;
            }
            if (ModerationActions.OP_MUTE.equals(item.moderators_op)) {
                if (item.user_id.equals(currentUser.guid)) {
                    // A muted user who had applied to co-host also gets the request-cancelled
                    // dialog.
                    if (1 == item.is_apply_cohost) {
                        onCoHostCancelled();
                    }
                    scheduleMuteTimer(item.mute_expire_time);
                    broadcast.mute_expire_time = item.mute_expire_time;
                    // An expire time of 0 stores mute_status 2; any other expire time stores 1,
                    // which scheduleMuteTimer later clears when the time passes.
                    broadcast.mute_status = item.mute_expire_time == 0L ? 2 : 1;
                }
                handleSomeoneMuted(item);
            }
        }
    }

    /**
     * Confirms that the viewer wants to leave co-hosting; only the confirm button calls
     * leaveCoHost on the presenter.
     */
    private void showPaidLiveConfirm() {
        new CommonDialog.Builder(this)
                .setTitle(getString(R.string.disable_cohost_by_self_tile))
                .setDesc(getString(R.string.disable_cohost_by_self_desc))
                .setCancelText(getString(R.string.bt_cancel))
                .setConfirmText(getString(R.string.disable_cohost_by_self_confirm))
                .setConfirmClick(this::onLeaveCoHostConfirm)
                .show();
    }

    /**
     * Called when a non-host RTC user leaves. When the service knows the profile, a leave line is
     * added to chat before the profile is removed. Replacement bookkeeping and list removal run
     * either way. Synchronized on the activity so overlapping leave callbacks do not interleave.
     */
    private synchronized void removeCoHost(int remoteUid) {
        if (agoraService != null) {
            if (agoraService.getCoHostInfo(remoteUid) != null) {
                addChatMessage(MessageUtils.getCoHostTextMsg(this, agoraService.getCoHostInfo(remoteUid), 2));
                agoraService.removeCoHostInfo(remoteUid);
            }
            handleCoHostReplacement(false, remoteUid);
            removeCoHostById(remoteUid);
        }
    }

    /**
     * Brings the screen in line with a joined, paid broadcast: live or upcoming badge, RTC join
     * through bindBroadcast, a welcome dialog for moderators outside trivia games, and any quiz or
     * vote already running. A running quiz takes precedence over a vote. broadcast must be
     * non-null.
     */
    private void refreshLiveState() {
        liveRedLayout.setVisibility(broadcast.type == 1 ? View.VISIBLE : View.GONE);
        upcomingLayout.setVisibility(broadcast.type == 0 ? View.VISIBLE : View.GONE);
        bindBroadcast(broadcast);
        if (broadcast.isModerator() && broadcast.is_trivia_game != 1) {
            new CommonDialog.Builder(this)
                    .setTitleRes(R.string.dialog_moderator_welcome_title)
                    .setDescRes(R.string.dialog_moderator_welcome_msg)
                    .setConfirmTextRes(R.string.dialog_moderation_confirm).show();
        }
        if (broadcast.quiz_data != null && broadcast.quiz_data.title != null) {
            if (broadcast.isModerator())
                showQuizToModerator(broadcast.quiz_data);
            else
                showActiveQuiz(broadcast.quiz_data);
            // The request flag is turned off while a quiz or vote panel is up; the countdown
            // handlers turn it back on when the panel closes.
            coHostManager.setRequestFlag(false);
        } else if (broadcast.vote_data != null && broadcast.vote_data.vote_id != 0) {
            if (broadcast.isModerator())
                showActiveVote(broadcast.vote_data);
            else
                showVoteToAudience(broadcast.vote_data);
            coHostManager.setRequestFlag(false);
        }
        showGiftTipsIfNeeded();
        // Reapplies the mute stored on the broadcast so a mute that was in force before joining
        // still takes effect on screen.
        scheduleMuteTimer(broadcast.mute_expire_time);
    }

    /**
     * With no broadcast data it starts the engine and asks the presenter to join. For types 0 and
     * 1 a positive my_role means the data already came from a join, so onJoined runs directly. Any
     * other type closes the screen.
     */
    private void initLiveSession() {
        if (broadcast == null) {
            initLiveEngine();
            presenter.joinLiveStream(channelId);
        } else if (broadcast.type == 0 || broadcast.type == 1) {
            initLiveEngine();
            if (broadcast.my_role > 0) {
                onJoined(broadcast);
            } else {
                presenter.joinLiveStream(channelId);
            }
        } else {
            finish();
        }
    }

    /**
     * Asks the presenter for every RTC host id except the owner's short id whose profile the
     * service lacks. The results arrive in showAudienceInfo or showAudienceInfoError.
     */
    private void loadMissingCoHosts() {
        for (Integer shortId : agoraService.getAllHostShorId()) {
            if (shortId != broadcast.short_id && agoraService.getCoHostInfo(shortId) == null) {
                presenter.loadAudienceInfo(shortId, channelId);
            }
        }
    }

    /**
     * Shows the gift tip once per user for live broadcasts. gift_message is set to 1 in memory and
     * in the stored user info, and the server is told, so the tip does not return on later visits.
     */
    private void showGiftTipsIfNeeded() {
        if (broadcast.type == 1 && currentUser.gift_message < 1) {
            new GiftTipsDialog(this, false, () -> onGiftTipsConfirm()).show();
            currentUser.gift_message = 1;
            UserSession.getUserInfo(this).gift_message = 1;
            presenter.enableGiftMessage();
        }
    }

    /**
     * expireTime is an absolute time in epoch milliseconds, or a flag. 0 posts rank 2. -1 posts
     * rank 0 and, when the user was timed-muted, drops every pending callback on mainHandler,
     * including other delayed posts. Above 10 posts rank 1 and schedules resetMuteStatus: an
     * expiry 60000 ms from now fires in 60 seconds.
     */
    private void scheduleMuteTimer(long expireTime) {
        if (expireTime == 0L) {
            if (coHostManager != null) coHostManager.postRank(2);
        } else if (expireTime == -1L) {
            if (coHostManager != null) coHostManager.postRank(0);
            if (broadcast.mute_status == 1) {
                mainHandler.removeCallbacksAndMessages(null);
            }
        } else if (expireTime > 10L) {
            if (coHostManager != null) coHostManager.postRank(1);
            mainHandler.postDelayed(this::resetMuteStatus, expireTime - System.currentTimeMillis());
        }
    }

    /**
     * canShowPanel is false while a vote or quiz panel is visible, so a second panel is refused
     * with a tip instead of opening over the first.
     */
    private void onMicAction() {
        if (canShowPanel()) {
            showCreateTriviaDialog();
        } else {
            showPanelBlockedTip();
        }
    }

    /**
     * Shows the co-host invitation. It cannot be dismissed by tapping outside, so the viewer must
     * accept or decline, and the dialog is kept in coHostDialog so a type-8 event can close it.
     */
    private void showCoHostRequest(CoHostEventEntity entity, boolean replace) {
        isReplaceInvite = replace;
        coHostDialog = new CommonDialog.Builder(this)
                .setTitle(getString(R.string.audience_agree_co_host_title))
                .setDesc(getString(R.string.audience_agree_co_host_desc))
                .setCancelTextRes(R.string.bt_cancel)
                .setCancelClick(d -> onCoHostKickConfirm(entity, d))
                .setDismissOnTouchOutside(false)
                .setConfirmText(getString(R.string.audience_agree_co_host_confirm))
                .setConfirmClick(this::onCoHostInviteConfirm)
                .build();
        coHostDialog.show();
    }

    /**
     * Parses a co-host event from the host or the system sender. Moderators first get the apply
     * list handling for types 2, 3 and 20. Every viewer then gets the second switch for types 1,
     * 5, 8, 9 and 10. A moderator event of type 1 therefore runs both switches.
     */
    private void handleCoHostEvent(String peerId, String text) {
        if (!isValidRtmSender(peerId)) {
            return;
        }
        CoHostEventEntity item = jsonParser.fromJson(text, CoHostEventEntity.class);
        if (item == null) {
            return;
        }
        if (broadcast.isModerator()) {
            switch (item.type) {
                case 2:
                    updateApplyCount(item.apply_num);
                    updateApplyList(item.apply_list);
                    break;
                case 3:
                    new CommonDialog.Builder(this)
                            .setTitleRes(R.string.dialog_pick_co_host_title)
                            .setDescRes(R.string.dialog_pick_co_host_des)
                            .setConfirmTextRes(R.string.bt_go)
                            .setCancelTextRes(R.string.bt_no)
                            .setConfirmClick(d -> onCoHostRefuseConfirm(item, d))
                            .show();
                    updateApplyCount(item.apply_num);
                    updateApplyList(item.apply_list);
                    break;
                case 20:
                    // stale versions of the apply list are ignored
                    if (coHostEventVersion < item.version) {
                        coHostEventVersion = item.version;
                        updateApplyCount(item.apply_num);
                        updateApplyList(item.apply_list);
                        if (item.request == 1 && item.current_apply != null
                                && !TextUtils.isEmpty(item.current_apply.username)) {
                            addChatMessage(MessageUtils.getCoHostTextMsg(this, item.current_apply, 0));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        switch (item.type) {
            case 1:
                if (broadcast != null) {
                    showCoHostRequest(item, false);
                }
                break;
            case 5:
                onCoHostRemoved(item);
                break;
            case 8:
                Dialog dialog = coHostDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                showEndLiveDialog();
                break;
            case 9:
                // Records new co-host guid to old co-host guid. handleCoHostReplacement uses this
                // when the new one's video appears to know whose slot to take. The first mapping
                // for a guid wins.
                if (!TextUtils.isEmpty(item.new_co_host) && !stringParams.containsKey(item.new_co_host)) {
                    stringParams.put(item.new_co_host, item.old_co_host);
                }
                if (broadcast != null) {
                    showCoHostRequest(item, true);
                }
                break;
            case 10:
                if (!TextUtils.isEmpty(item.new_co_host) && !stringParams.containsKey(item.new_co_host)) {
                    stringParams.put(item.new_co_host, item.old_co_host);
                }
                break;
            default:
                break;
        }
    }

    /**
     * RTM callbacks can arrive on SDK threads; everything downstream touches views, so it is
     * posted to the UI thread.
     */
    private void dispatchRtmMessage(String peerId, String text) {
        runOnUiThread(() -> handleRtmMessageSafe(peerId, text));
    }

    /**
     * When the service has no profile for the new video yet, profile loads are started for every
     * unknown host. Otherwise the entry either takes over a replaced co-host's slot or is
     * appended, and the list views are refreshed.
     */
    private void onCoHostJoined(int shortId) {
        AudienceEntity coHostInfo = agoraService.getCoHostInfo(shortId);
        if (coHostInfo == null) {
            loadMissingCoHosts();
        } else {
            if (!handleCoHostReplacement(true, shortId)) {
                addCoHost(coHostInfo);
            }
            refreshCoHostList();
        }
    }

    /**
     * The viewer was removed from co-hosting: step down locally, then offer the reapply dialog.
     */
    private void onCoHostRemoved(CoHostEventEntity item) {
        setHostingState(false);
        showCoHostKickedDialog();
    }

    /**
     * Counts join failures. Failures 1 through 9 rejoin at once, and the 10th shows the
     * connection-lost state. Nothing happens once rtmJoined is already true.
     */
    private void retryRtmJoin() {
        if (!rtmJoined) {
            if (++rtmJoinRetries < 10) {
                joinRtmChannel();
            } else {
                showConnectionLost();
            }
        }
    }

    /**
     * Chat-room events are accepted only from the host or the system sender. Types 3 to 5
     * (moderation) and 6, 7 (role change) apply only to this channel; 8 shows a dialog and 12 logs
     * out. Those types return early. Types 10 and 11 fall through and also post the event text as
     * a chat line.
     */
    private void handleChatRoomEvent(String peerId, String text) {
        if (isValidRtmSender(peerId) && !isFinishing()) {
            ChatRoomEventEntity item = jsonParser.fromJson(text, ChatRoomEventEntity.class);
            if (item != null) {
                switch (item.type) {
                    case 3:
                    case 4:
                    case 5:
                        if (!isFinishing() && !TextUtils.isEmpty(item.channel_id) && item.channel_id.equals(channelId)) {
                            handleModeratorEvent(item);
                        }
                        return;
                    case 6:
                        if (item.channel_id.equals(channelId)) {
                            broadcast.my_role = 1;
                            onModeratorRoleChanged();
                        }
                        return;
                    case 7:
                        if (item.channel_id.equals(channelId)) {
                            broadcast.my_role = 4;
                            onModeratorRoleChanged();
                        }
                        return;
                    case 8:
                        new CommonDialog.Builder(this)
                                .setTitleRes(R.string.dialog_add_moderator_success_title)
                                .setDesc(String.format(getString(R.string.dialog_add_moderator_success_msg), item.username))
                                .setConfirmTextRes(R.string.dialog_moderation_confirm)
                                .show();
                        return;
                    case 10:
                        if (broadcast.isModerator()) {
                            showCoHostStatusDialog(false, item.username);
                        }
                        break;
                    case 11:
                        break;
                    case 12:
                        AppSession.logout(this);
                        Navigator.openLiveEndForced(this, true);
                        return;
                    default:
                        return;
                }
                ChatTxtEntity showMsg = new ChatTxtEntity();
                showMsg.content = item.content;
                // Kind 5000 marks a system line in the chat list; sender guid and avatar come from
                // the event.
                showMsg.type = 5000;
                showMsg.guid = item.user_id;
                showMsg.avatar = item.avatar_small;
                addChatMessage(showMsg);
            }
        }
    }

    /**
     * Retries login up to 9 times and shows the connection-lost state on the 10th failure. A
     * successful login arrives as LoginSuccessEvent, which calls loginRtmThenJoin again and this
     * time joins.
     */
    private void retryRtmLogin() {
        if (++rtmLoginRetries < 10) {
            loginRtmThenJoin();
        } else {
            showConnectionLost();
        }
    }

    private void handleChatRoomMessage(String peerId, String text) {
        Log.d("rtm_msg", "===text=" + text);
        // The raw text goes to handleRoomMessage before the op switch, whether or not it parses
        // as a chat-room message.
        handleRoomMessage(peerId, text);
        ChatRoomMsgEntity item = jsonParser.fromJson(text, ChatRoomMsgEntity.class);
        if (item != null && !isFinishing() && broadcast != null) {
            // The body is turned back into JSON so each op can parse it with its own entity type.
            String msg = jsonParser.toJson(item.body);
            switch (item.op) {
                case 500: {
                    int moderatorNum = jsonParser.fromJson(msg, ModeratorNumChangeEntity.class).getModerator_num();
                    EventBus.getDefault().post(new ModeratorCountEvent(moderatorNum));
                    break;
                }
                case 510:
                    // Ops 510 and 520 can arrive twice, directly and through the EventBus path, so
                    // already handled client ids are skipped. Messages without an id are always
                    // handled.
                    if (item.client_message_id == null || !handledMessageIds.contains(item.client_message_id)) {
                        handledMessageIds.add(item.client_message_id);
                        handleChatRoomEvent(peerId, msg);
                    }
                    break;
                case 520:
                    if (item.client_message_id == null || !handledMessageIds.contains(item.client_message_id)) {
                        handledMessageIds.add(item.client_message_id);
                        handleCoHostEvent(peerId, msg);
                    }
                    break;
                case 600: {
                    List<GiftListInfoEntity> dataList = jsonParser.fromJson(msg,
                            new TypeToken<List<GiftListInfoEntity>>() {}.getType());
                    // Each gift message adds one chat line per receiver. The cached gift with the
                    // same guid is filled with sender and count, and animated gifts of type 2 with
                    // file_type 1 are queued when loadGift accepts them.
                    List<GiftDetailEntity> allGifts = GiftCache.load(this);
                    for (GiftListInfoEntity gift : dataList) {
                        for (UserEntity userInfo : gift.receivers) {
                            ChatTxtEntity showMsg = new ChatTxtEntity();
                            showMsg.type = 7;
                            showMsg.username = userInfo.username;
                            showMsg.content = getString(R.string.live_send_gift, gift.username, gift.gift_name);
                            showMsg.guid = gift.guid;
                            showMsg.avatar = gift.avatar_small;
                            addChatMessage(showMsg);
                        }
                        for (GiftDetailEntity e : allGifts) {
                            if (e.guid.equals(gift.gift_guid)) {
                                e.username = gift.username;
                                e.user_id = gift.guid;
                                e.avatar = gift.avatar_small;
                                e.num = gift.num;
                                e.repeat = e.num;
                                if (giftRootLayout.loadGift(e) && e.type == 2 && e.file_type == 1) {
                                    giftQueue.offer(e);
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
                case 700: {
                    AudienceListEntity countItem = jsonParser.fromJson(msg, AudienceListEntity.class);
                    // The like count adds timed hearts and the audience count updates the viewer
                    // number in one message.
                    addTimedHeart(likeLayout, countItem.like_num);
                    updateAudienceCount(countItem.audience_count);
                    break;
                }
                // The host ended the broadcast: the session is closed in the view model, then the
                // viewer leaves as audience.
                case 777:
                    if (liveSessionViewModel != null) {
                        liveSessionViewModel.endSession(channelId);
                    }
                    onLeftLive(null, false);
                    break;
                case 2100: {
                    QuizListEntity quizListEntity = jsonParser.fromJson(msg, QuizListEntity.class);
                    // Nulling the adapter makes showQuizToModerator build a fresh one for the new
                    // quiz; showActiveQuiz always builds its own.
                    quizAdapter = null;
                    if (broadcast.isModerator()) {
                        showQuizToModerator(quizListEntity);
                    } else {
                        showActiveQuiz(quizListEntity);
                    }
                    coHostManager.setRequestFlag(false);
                    break;
                }
                case 2101: {
                    QuizListEntity quizListEntity1 = jsonParser.fromJson(msg, QuizListEntity.class);
                    if (broadcast.isModerator()) {
                        showQuizToModerator(quizListEntity1);
                    } else {
                        showQuizToAudience(quizListEntity1);
                    }
                    break;
                }
                case 2102:
                    showQuiz(jsonParser.fromJson(msg, QuizListEntity.class));
                    break;
                case 2200: {
                    UserVoteListEntity vote = jsonParser.fromJson(msg, UserVoteListEntity.class);
                    if (broadcast.isModerator()) {
                        showActiveVote(vote);
                    } else {
                        showVoteToAudience(vote);
                    }
                    coHostManager.setRequestFlag(false);
                    break;
                }
                case 2201: {
                    UserVoteListEntity vote2 = jsonParser.fromJson(msg, UserVoteListEntity.class);
                    if (broadcast.isModerator()) {
                        updateVoteResultsModerator(vote2);
                    } else {
                        applyVoteResultsToAudience(vote2);
                    }
                    break;
                }
                case 2202:
                    showVoteResults(jsonParser.fromJson(msg, UserVoteListEntity.class));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Chat action 1 handler; only moderators act, passing the co-host's short id on to
     * removeModeratorCoHost.
     */
    private void onModeratorAction(ActionEvent event) {
        int shortId = event.shortId;
        if (broadcast.isModerator()) {
            removeModeratorCoHost(shortId);
        }
    }

    /**
     * Back button and close icon both end here. A live broadcast closes its session and goes
     * through onLeftLive so paid viewers see the end screen; any other state just finishes.
     */
    private void closeLiveClick() {
        KeyboardUtils2.hideKeyboard(this);
        if (broadcast != null && broadcast.type == 1) {
            if (liveSessionViewModel != null) {
                liveSessionViewModel.endSession(channelId);
            }
            onLeftLive(null, false);
        } else {
            finish();
        }
    }

    /**
     * commitAllowingStateLoss lets removal run from network or SDK callbacks after state was saved
     * without throwing.
     */
    private void removePaidTicketFragment() {
        if (paidTicketFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(paidTicketFragment).commitAllowingStateLoss();
        }
    }

    private void removeModeratorCoHost(int shortId) {
        BaseUser user = agoraService.getCoHostInfo(shortId);
        presenter.inviteCoHost(channelId, user.guid);
    }

    private void removeTicketFragment() {
        if (ticketFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(ticketFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Removes the first entry with the given short id, then refreshes avatars and lists even when
     * nothing matched, so callers can use it to force a redraw.
     */
    private void removeCoHostById(int remoteUid) {
        int removeIndex = -1;
        for (int i = 0; i < groupVideoList.size(); i++) {
            if (remoteUid == groupVideoList.get(i).id) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex > -1) {
            groupVideoList.remove(removeIndex);
        }
        refreshCoHostList();
    }

    // Returns true when the joined co-host replaces a waiting one.
    private boolean handleCoHostReplacement(boolean joined, int shortId) {
        if (agoraService != null && !isFinishing()) {
            List<GroupVideoEntity> coHost = agoraService.getCoHost();
            GroupVideoEntity joinedEntity = null;
            if (joined) {
                for (GroupVideoEntity entity : coHost) {
                    if (entity.id == shortId) {
                        joinedEntity = entity;
                        break;
                    }
                }
            }
            log("rtm_msg,coHost replace mode, waiting:" + stringParams);
            // The joined co-host was recorded as replacing someone. The mapping is consumed so it
            // applies once, and when the replaced user is this viewer, the viewer steps down and
            // sees the removal dialog.
            if (joinedEntity != null && stringParams.containsKey(joinedEntity.guid)) {
                String oldGuid = stringParams.get(joinedEntity.guid);
                stringParams.remove(joinedEntity.guid);
                if (currentUser.guid.equals(oldGuid)) {
                    log("rtm_msg,coHost replace mode = myself replaced");
                    agoraService.setHosting(this, false);
                    setAudienceVisible(false);
                    showCoHostKickedDialog();
                } else if (joinedEntity.guid.equals(currentUser.guid)) {
                    log("rtm_msg,coHost replace mode = someone replaced");
                }
                replaceCoHost(oldGuid, joinedEntity);
                return true;
            }
            // Without a replacement, the service's co-host list is adopted only when it differs
            // and the co-host who left was not its first entry.
            if (!isSameVideoList(coHost, groupVideoList)) {
                int leftCoHostShortId = agoraService.getLeftCoHostShortId();
                if (coHost.size() > 1 && leftCoHostShortId != -1 && leftCoHostShortId != coHost.get(0).id) {
                    groupVideoList = coHost;
                }
            }
        }
        return false;
    }

    /**
     * A replacement takes the old co-host's position and surface, so for a list [A, B] where B is
     * replaced by C the result is [A, C]. If the old one is absent and the new one is not yet
     * listed, the new one is appended.
     */
    private void replaceCoHost(String oldGuid, GroupVideoEntity entity) {
        boolean alreadyListed = false;
        int oldIndex = -1;
        for (int i = 0; i < groupVideoList.size(); i++) {
            if (oldGuid.equals(groupVideoList.get(i).guid)) {
                oldIndex = i;
            } else if (groupVideoList.get(i).guid.equals(entity.guid)) {
                alreadyListed = true;
            }
        }
        if (oldIndex > -1) {
            replaceCoHostSurface(groupVideoList.get(oldIndex).id, entity.id);
            groupVideoList.set(oldIndex, entity);
        } else if (!alreadyListed) {
            groupVideoList.add(entity);
        }
        refreshCoHostList();
    }

    private void initLiveEngine() {
        agoraService.initLiveEngine(this, this, 2, 1, true, false);
    }

    /**
     * Only purchases in state 1 (purchased) are consumed; pending ones are left for a later
     * restore. Errors are logged so one bad purchase does not stop the others in consumePurchases.
     */
    private void consumePurchase(Purchase purchase) {
        try {
            if (purchase.getPurchaseState() == 1) {
                billingManager.consume(this, purchase.getPurchaseToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the channel attributes, applies them to the service and redraws. A second layout pass
     * 500 ms later catches surfaces that were not ready on the first pass. Failures are ignored.
     */
    private void loadRtmChannelAttributes() {
        if (agoraService != null) {
            agoraService.getRtmChannelAttributes(broadcast.channel_id, new ResultCallback<List<RtmChannelAttribute>>() {
                @Override
                public void onSuccess(List<RtmChannelAttribute> list) {
                    agoraService.handleChannelAttributes(list);
                    LiveAudienceActivity.this.refreshVideoLayout();
                    LiveAudienceActivity.this.refreshAudienceButton();
                    mainHandler.postDelayed(() -> LiveAudienceActivity.this.refreshVideoLayout(), 500L);
                }

                @Override
                public void onFailure(ErrorInfo info) {
                }
            });
        }
    }

    private void consumePurchases(List<Purchase> list) {
        for (Purchase purchase : list) {
            consumePurchase(purchase);
        }
    }

    /**
     * Creates both view models and the interaction fragment before registering observers and
     * starting the session. onJoined writes to roomViewModel, so initLiveSession must come last.
     */
    private void initLiveViews() {
        liveStatusView = findViewById(R.id.live_rtmp_wait);
        liveApi = new LiveApiImpl();
        coHostManager = ViewModelProviders.of(this).get(LiveRoomViewModel.class);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.live_interaction_root, LiveInteractionFragment.Companion.newInstance(false), LiveInteractionFragment.class.getSimpleName())
                .commit();
        roomViewModel = ViewModelProviders.of(this).get(LiveRoomViewModel2.class);
        roomViewModel.setChannelId(channelId);
        coHostManager.getReady().observe(this, this::onGiftConfirm);
        coHostManager.getInitialized().observe(this, this::onLikeConfirm);
        // Trivia join results: the alternate result updates the user type, replaces the trivia
        // dialog and shows the count. A plain result updates the type, or cancels the pick when
        // the type is -1.
        roomViewModel.getUiState().observe(this, new Observer<LiveRoomViewModel2.UiState>() {
            @Override
            public void onChanged(LiveRoomViewModel2.UiState uiState) {
                if (uiState.getJoinResultAlt() != null) {
                    if (broadcast != null && broadcast.trivia_game != null) {
                        broadcast.trivia_game.user_type = uiState.getJoinResultAlt().getUser_type();
                    }
                    triviaGameMonitor.updateUserType(uiState.getJoinResultAlt().getUser_type());
                    LiveAudienceActivity.this.dismissTriviaAudience();
                    activeDialog = new CustomTextDialog(LiveAudienceActivity.this, 1);
                    activeDialog.show();
                    LiveAudienceActivity.this.showTriviaCount();
                } else if (uiState.getJoinResult() != null) {
                    if (uiState.getJoinResult().getUser_type() != -1) {
                        triviaGameMonitor.updateUserType(uiState.getJoinResult().getUser_type());
                    } else {
                        triviaGameMonitor.cancelPickOption();
                    }
                }
            }
        });
        // Coin changes from the view model are stored, broadcast over the EventBus and shown; null
        // values are ignored.
        roomViewModel.getCoins().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long coins) {
                if (coins != null) {
                    UserSession.saveCoin(LiveAudienceActivity.this, String.valueOf(coins));
                    EventBus.getDefault().post(new CoinUpdateEvent(String.valueOf(coins)));
                    updateCoinBalance(coins);
                }
            }
        });
        coHostManager.getState().observe(this, this::handleLiveUiEvent);
        initLiveSession();
    }

    /**
     * Toggles the moderator controls. Off-stage, the audience buttons are forced to selected and
     * hidden. On stage, they follow the service's audience visibility, and the duration
     * chronometer starts from live_start_time. When live_start_time is 0, the current time is
     * stored first so later calls keep the same base.
     */
    private void setModeratorUi(boolean isOnStage) {
        coHostManager.setMicEnabled(isOnStage);
        if (paidBattleMonitor != null) {
            paidBattleMonitor.updateMyRole(isOnStage);
        }
        if (audienceButton != null) {
            if (isOnStage) {
                audienceButton.setSelected(agoraService.getAudienceVisible());
                audienceIcon.setSelected(agoraService.getAudienceVisible());
            } else {
                audienceButton.setSelected(true);
                audienceIcon.setSelected(true);
            }
            audienceButton.setVisibility(agoraService.getAudienceVisible() && isOnStage ? View.VISIBLE : View.GONE);
        }
        if (isOnStage) {
            if (broadcast.live_start_time == 0L) {
                broadcast.live_start_time = MessageIdGenerator.INSTANCE.now();
            }
            timeLongTv.setBase(broadcast.live_start_time);
            timeLongTv.start();
            timeLongTv.setVisibility(View.VISIBLE);
        } else {
            timeLongTv.stop();
            timeLongTv.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the preview player only once; later calls return early. It loops the video, shows the
     * view when playback starts and records the starting volume for the mute toggle.
     */
    private void initializePlayer(String url) {
        if (player != null) {
            player.isPlaying();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        player = new SimpleExoPlayer.Builder(this).build();
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        playerView2.setPlayer(player);
        player.addListener(new Player.EventListener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    if (playerView2 != null) {
                        progressBar.setVisibility(View.GONE);
                        playerView2.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LiveAudienceActivity.this.showToast(error.getMessage());
            }
        });
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        player.setMediaItem(mediaItem);
        player.setPlayWhenReady(true);
        player.prepare();
        playerVolume = player.getVolume();
    }

    /**
     * Configures BillingManager with the fetched product ids and starts it. A finished setup
     * restores any unconsumed purchases, and a product query fills coin package prices from
     * matching store SKUs before showing the recharge dialog.
     */
    private void initBilling() {
        String[] ids = new String[productIds.size()];
        BillingManager.setDebug(false);
        BillingManager.setProductIds(productIds.toArray(ids), null);
        billingManager = BillingManager.getInstance()
                .setListener(this, new BillingListener() {
                    @Override
                    public void onCancel(boolean isSelf) {
                        super.onCancel(isSelf);
                        LiveAudienceActivity.this.hideBaseLoading();
                    }

                    @Override
                    public void onDisconnected() {
                        super.onDisconnected();
                        LiveAudienceActivity.this.hideBaseLoading();
                    }

                    @Override
                    public void onConsumeSuccess(String purchaseToken, boolean isSelf) {
                        super.onConsumeSuccess(purchaseToken, isSelf);
                        LiveAudienceActivity.this.hideBaseLoading();
                        Log.e("billing", "=======onConsumeSuccess====");
                    }

                    @Override
                    public void onError(BillingManager.Tag tag, boolean isSelf) {
                        super.onError(tag, isSelf);
                        LiveAudienceActivity.this.hideBaseLoading();
                        AnalyticsLogger.purchaseError(currentUser.guid, tag.name());
                        Log.e("billing", "=======onError=====responseCode=" + tag.name());
                        LiveAudienceActivity.this.showToast("onError responseCode=" + tag.name());
                    }

                    @Override
                    public void onFail(BillingManager.Tag tag, int responseCode, boolean isSelf) {
                        super.onFail(tag, responseCode, isSelf);
                        AnalyticsLogger.purchaseFail(currentUser.guid, responseCode);
                        LiveAudienceActivity.this.hideBaseLoading();
                        Log.e("billing", "=======onFail=====responseCode=" + responseCode + " tag=" + tag.name() + " isself=" + isSelf);
                        // Response codes map to user messages: 1 cancelled, 2 and 6 network, 3 and
                        // 5 app update, 4 product unavailable, 7 already owned, 8 not owned. Other
                        // codes show nothing.
                        switch (responseCode) {
                            case 1:
                                LiveAudienceActivity.this.showToast("Transaction Canceled");
                                break;
                            case 2:
                            case 6:
                                LiveAudienceActivity.this.showToast("Purchase not processed, please connect to a stable network");
                                break;
                            case 3:
                            case 5:
                                LiveAudienceActivity.this.showToast("Purchase not processed, please download the latest version of the app in Google Playstore.");
                                break;
                            case 4:
                                LiveAudienceActivity.this.showToast("Purchase not processed, the product you purchased is not yet available.");
                                break;
                            case 7:
                                LiveAudienceActivity.this.showToast("Purchase not processed, you already owned the product you're trying to purchase");
                                break;
                            case 8:
                                LiveAudienceActivity.this.showToast("Usage of product is not allowed because you havent purchase the product");
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onPurchaseSuccess(List<Purchase> list, boolean isSelf) {
                        super.onPurchaseSuccess(list, isSelf);
                        LiveAudienceActivity.this.hideBaseLoading();
                        Log.e("billing", "=======onPurchaseSuccess====size=" + (list == null ? 0 : list.size()));
                        if (list != null) {
                            // Every purchase in the result is logged and sent to the server
                            // separately; consumption waits for each server answer.
                            for (Purchase purchase : list) {
                                AnalyticsLogger.purchaseSuccess(currentUser.guid, purchase);
                                verifyPurchase(purchase);
                            }
                        }
                    }

                    @Override
                    public void onQuerySuccess(String tag, List<SkuDetails> list, boolean isSelf) {
                        LiveAudienceActivity.this.hideBaseLoading();
                        super.onQuerySuccess(tag, list, isSelf);
                        Log.e("billing", "=======onQuerySuccess====list=" + list);
                        if (list != null && !list.isEmpty()) {
                            List<SkuDetails> dels = new ArrayList<>();
                            // Only packages whose product_id matches a returned SKU get a store
                            // price; the dialog still lists all fetched packages.
                            if (coinBuyList != null && !coinBuyList.isEmpty()) {
                                for (CoinBuyEntity coinBuyEntity : coinBuyList) {
                                    for (SkuDetails skuDetails : list) {
                                        if (coinBuyEntity.product_id.equals(skuDetails.getSku())) {
                                            coinBuyEntity.price = skuDetails.getPrice();
                                            dels.add(skuDetails);
                                            break;
                                        }
                                    }
                                }
                                showCoinRechargeDialog(coinBuyList);
                            }
                        }
                    }

                    @Override
                    public void onSetupSuccess(boolean isSelf) {
                        super.onSetupSuccess(isSelf);
                        LiveAudienceActivity.this.hideBaseLoading();
                        Log.e("billing", "=======onSetupSuccess====");
                        // Purchases left unconsumed by an earlier session are restored right after
                        // setup, so a top-up paid but not credited is sent to the server again.
                        if (billingManager != null) {
                            List<Purchase> list = billingManager.queryPurchases(LiveAudienceActivity.this);
                            if (list != null && !list.isEmpty()) {
                                restorePurchases(list);
                            }
                        }
                    }
                }).start(this);
    }

    private void setMuteSelected(boolean isMute) {
        if (muteImg != null) {
            muteImg.setSelected(isMute);
        }
    }

    /**
     * Shows a newly started quiz to a viewer and hides any vote panel; a fresh adapter clears
     * earlier answers. For an already answered quiz the last selected option is marked and the
     * button shows the stopped text; otherwise it offers send.
     */
    private void showActiveQuiz(QuizListEntity item) {
        quizId = item.quiz_id;
        voteLayout.setVisibility(View.GONE);
        quizLayout.setVisibility(View.VISIBLE);
        quizTotalTv.setVisibility(View.GONE);
        quizCreatorTips.setVisibility(View.GONE);
        quizTitleTv.setText(item.title);
        quizAdapter = new QuizOptionAdapter(this, 1);
        quizList.setAdapter(quizAdapter);
        quizAdapter.setTotal(item.total_num);
        if (item.is_answered == 1) {
            for (QuizItemEntity option : item.options) {
                if (option.select) {
                    selectedOptionId = option.id;
                }
            }
            quizStopTitleTv.setText(R.string.quiz_stopped);
            quizAdapter.setAnswered(true, selectedOptionId);
        } else {
            quizStopTitleTv.setText(R.string.send);
        }
        if (!item.options.isEmpty()) {
            quizAdapter.replaceAll(item.options);
        }
    }

    /**
     * The gift panel is hidden while the recharge dialog is up and shown again when the dialog
     * closes, whether or not a purchase happened.
     */
    private void showCoinRechargeDialog(List<CoinBuyEntity> itemList) {
        if (!isFinishing()) {
            if (giftBottomDialog != null) giftBottomDialog.dismiss();
            coinRechargeDialog = new CoinRechargeBottomImDialog(this, this::purchaseCoinPackage, itemList);
            coinRechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (giftBottomDialog != null) giftBottomDialog.show();
                }
            });
            coinRechargeDialog.show();
        }
    }

    /**
     * Moderator view of a new vote, with creator tips and stop button. The total label only
     * changes when the total is above zero, so a new vote with zero votes keeps whatever the label
     * showed before.
     */
    private void showActiveVote(UserVoteListEntity item) {
        voteId = item.vote_id;
        quizLayout.setVisibility(View.GONE);
        voteLayout.setVisibility(View.VISIBLE);
        if (item.total_num > 0) {
            voteTotalTv.setText(getString(item.total_num > 1 ? R.string.votes_total : R.string.vote_total, item.total_num));
            voteTotalTv.setVisibility(View.VISIBLE);
        }
        voteTitleTv.setText(item.title);
        voteCreatorTips.setVisibility(View.VISIBLE);
        voteStopTv.setText(R.string.stop_games_title);
        voteAdapter = new VoteOptionAdapter(this, 0);
        voteList.setAdapter(voteAdapter);
        voteAdapter.setTotal(item.total_num);
        if (!item.options.isEmpty()) {
            voteAdapter.replaceAll(item.options);
        }
    }

    /**
     * Returns the already attached co-host list when one exists, so repeated requests do not stack
     * copies, and callers can still attach listeners to the instance returned.
     */
    private CoHostDialog showCoHostDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CoHostDialog.class.getSimpleName());
        if (fragment != null) {
            return (CoHostDialog) fragment;
        }
        CoHostDialog dialog = CoHostDialog.Companion.newInstance(broadcast, true, false);
        dialog.show(getSupportFragmentManager(), CoHostDialog.class.getSimpleName());
        return dialog;
    }

    /**
     * Only the broadcast owner's id or the system sender, compared without case, may send room and
     * co-host events. broadcast must already be set.
     */
    private boolean isValidRtmSender(String guid) {
        return guid != null && (guid.equals(broadcast.user_id) || guid.equalsIgnoreCase("system-messager"));
    }

    /**
     * Lists viewers who answered correctly and starts a 16-second countdown on the shared timer,
     * ticking immediately and then every second on the main thread.
     */
    private void showCorrectUsers(List<AudienceEntity> users) {
        correctAdapter = new AudienceAdapter2(this);
        correctList.setAdapter(correctAdapter);
        correctAdapter.replaceAll(users);
        countdownSeconds = 16;
        correctTimerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::tickCorrectCountdown);
    }

    /**
     * RTM work needs a live activity, an agora service and broadcast data; each entry point checks
     * this first.
     */
    private boolean canJoinRtm() {
        return !isFinishing() && agoraService != null && broadcast != null;
    }

    private void openProfile(String guid) {
        EventBus.getDefault().post(new ActionEvent(5, guid));
    }

    /**
     * A join counts as joined on success or error 6, and error 6 also reloads channel attributes.
     * Error 102 goes back to the login step, and any other error rejoins through the capped retry.
     */
    private void joinRtmChannel() {
        if (canJoinRtm()) {
            log("start join rtm channel");
            AnalyticsLogger.rtmJoinStart(currentUser.guid);
            agoraService.setRtmListener(this);
            agoraService.joinRtm(broadcast.channel_id, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    LiveAudienceActivity.this.log("join rtm channel success" + Thread.currentThread().getName());
                    AnalyticsLogger.rtmJoinSuccess(channelId, currentUser.guid);
                    rtmJoinRetries = 0;
                    rtmJoined = true;
                    if (coHostManager != null) coHostManager.pinChat();
                    LiveAudienceActivity.this.dismissConnectionLostDialogOnUi();
                }

                @Override
                public void onFailure(ErrorInfo info) {
                    AnalyticsLogger.rtmJoinError(channelId, info);
                    LiveAudienceActivity.this.log("========join rtm channel==onFailure=" + info.getErrorCode() + " "
                            + info.getErrorDescription());
                    if (info.getErrorCode() == 6) {
                        rtmJoinRetries = 0;
                        rtmJoined = true;
                        if (coHostManager != null) coHostManager.pinChat();
                        LiveAudienceActivity.this.dismissConnectionLostDialogOnUi();
                        loadRtmChannelAttributes();
                    } else if (info.getErrorCode() == 102) {
                        retryRtmLogin();
                    } else {
                        retryRtmJoin();
                    }
                }
            });
        } else {
            AnalyticsLogger.rtmNoReadyLogin(currentUser.guid);
        }
    }

    private void openCoHostProfile(GroupVideoEntity item) {
        openProfile(item.guid);
    }

    /**
     * Joins at once when RTM is already logged in. Otherwise it starts a login and returns; the
     * join happens when LoginSuccessEvent arrives.
     */
    private void loginRtmThenJoin() {
        if (canJoinRtm()) {
            RtmManager manager = RtmManager.INSTANCE;
            if (manager.isLiveRtmLogin()) {
                joinRtmChannel();
            } else {
                manager.loginOrRefreshRtm(UserSession.getUserInfo(this));
                AnalyticsLogger.rtmNoLogin(currentUser.guid);
            }
        } else {
            AnalyticsLogger.rtmNoReadyLogin(currentUser.guid);
        }
    }

    /**
     * The host of a paid broadcast sees a preview in the purchase container instead of a ticket
     * offer.
     */
    private void showHostPreview() {
        LiveHostPreviewDialog dialog = LiveHostPreviewDialog.Companion.newInstance(broadcast);
        getSupportFragmentManager().beginTransaction().replace(R.id.flayout_purchase, dialog).commit();
    }

    /**
     * Timer tick from startPollTimer. It requests profiles of RTC hosts the service does not know
     * yet, excluding the owner. With no agoraService the timer is stopped.
     */
    private void pollCoHosts(Long time) throws Exception {
        if (agoraService != null) {
            for (Integer shortId : agoraService.getAllHostShorId()) {
                if (shortId != broadcast.short_id && agoraService.getCoHostInfo(shortId) == null) {
                    presenter.loadAudienceInfo(shortId, channelId);
                }
            }
        } else {
            cancelPollTimer();
        }
    }

    private void showEndLiveDialog() {
        new CommonDialog.Builder(this)
                .setTitleRes(R.string.co_host_removed_approved_title)
                .setDescRes(R.string.co_host_removed_approved_des)
                .setCancelTextRes(R.string.co_host_removed_approved_reapply)
                .setConfirmTextRes(R.string.dialog_success_confirm)
                .setUseSmallerConfirmButton(true)
                .setCancelClick(this::onLeaveConfirm)
                .show();
    }

    /**
     * Quiz result countdown: after 15 visible seconds the panel hides. When the quiz has an
     * answer, the correct-user list follows, else the request flag is restored. cancelCountdown
     * runs before showCorrectUsers starts its own timer, otherwise the new timer would be
     * disposed.
     */
    private void tickQuizCountdown(QuizListEntity item, Long time) throws Exception {
        countdownSeconds -= 1;
        if (countdownSeconds > 0) {
            quizStopTitleTv.setText(getString(R.string.stop_quiz_countdown, countdownSeconds));
        } else {
            quizLayout.setVisibility(View.GONE);
            cancelCountdown();
            if (item.answer_id != 0) {
                showCorrectUsers(item.correct_user);
            } else {
                coHostManager.setRequestFlag(true);
            }
        }
    }

    private void showCoHostKickedDialog() {
        new CommonDialog.Builder(this)
                .setTitleRes(R.string.co_host_removed_title)
                .setDescRes(R.string.co_host_removed_des)
                .setCancelTextRes(R.string.co_host_removed_reapply)
                .setConfirmTextRes(R.string.dialog_success_confirm)
                .setUseSmallerConfirmButton(true)
                .setCancelClick(this::onCoHostInviteConfirm2)
                .show();
    }

    /**
     * Vote result countdown for viewers; when it reaches 0 the vote panel hides and the request
     * flag is restored.
     */
    private void tickVoteCountdown(Long time) throws Exception {
        countdownSeconds -= 1;
        if (countdownSeconds > 0) {
            voteStopTv.setText(getString(R.string.stop_quiz_countdown, countdownSeconds));
        } else {
            voteLayout.setVisibility(View.GONE);
            cancelCountdown();
            coHostManager.setRequestFlag(true);
        }
    }

    private SubstituteListDialog showSubstituteList(String userId, String userName) {
        SubstituteListDialog dialog = SubstituteListDialog.Companion.newInstance(userId, userName);
        dialog.show(getSupportFragmentManager(), SubstituteListDialog.class.getSimpleName());
        return dialog;
    }

    /**
     * Vote result countdown for the vote's creator, started by showVoteResults; it ends the same
     * way as the viewer countdown.
     */
    private void tickVoteStopCountdown(Long time) throws Exception {
        countdownSeconds -= 1;
        if (countdownSeconds > 0) {
            voteStopTv.setText(getString(R.string.stop_quiz_countdown, countdownSeconds));
        } else {
            voteLayout.setVisibility(View.GONE);
            cancelCountdown();
            coHostManager.setRequestFlag(true);
        }
    }

    /**
     * The ticket view is created once and placed with replace, so showing it again swaps out any
     * preview or paid view in the container.
     */
    private void showTicketFragment() {
        if (ticketFragment == null) {
            ticketFragment = LiveTicketFragment.Companion.newInstance(broadcast);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.flayout_purchase, ticketFragment).commit();
    }

    private Unit onCloseLiveConfirm(Boolean confirmed) {
        presenter.showCoHostMessage(channelId);
        return null;
    }

    /**
     * Moves the viewer from the ticket view to the paid view, carrying the price shown by the
     * ticket view when one exists, else the broadcast's ticket price.
     */
    private void showPaidTicketFragment() {
        if (broadcast != null) {
            String price = broadcast.ticket_price;
            if (ticketFragment != null) {
                price = ticketFragment.getPrice();
                getSupportFragmentManager().beginTransaction().remove(ticketFragment).commit();
            }
            paidTicketFragment = LiveChannelFragment.Companion.newInstance(broadcast, price, ticketJustPurchased);
            getSupportFragmentManager().beginTransaction().replace(R.id.flayout_purchase, paidTicketFragment).commit();
        }
    }

    private Unit onLeaveCoHostConfirm(Boolean confirmed) {
        presenter.leaveCoHost(channelId);
        return null;
    }

    private void onGiftTipsConfirm() {
        showGiftPanel();
    }

    /**
     * Stores the new balance, then updates the recharge dialog and the wallet label when they
     * exist.
     */
    private void updateCoinBalance(long total) {
        UserSession.saveCoin(this, String.valueOf(total));
        if (coinRechargeDialog != null) coinRechargeDialog.updateCoin(total);
        TextView tv = findViewById(R.id.live_status_wallet_coin);
        if (tv != null) {
            tv.setText(String.valueOf(total));
        }
    }

    /**
     * Scheduled by scheduleMuteTimer for a timed mute; clears the mute fields and posts rank 0
     * when the time passes.
     */
    private void resetMuteStatus() {
        broadcast.mute_status = 0;
        broadcast.mute_expire_time = -1L;
        if (coHostManager != null) coHostManager.postRank(0);
    }

    private void updateApplyCount(int applyNum) {
        coHostManager.setViewerCount(applyNum);
    }

    private Unit onCoHostKickConfirm(CoHostEventEntity entity, Boolean confirmed) {
        presenter.setCoHostMuted(channelId, false, 0, entity.moderator_id);
        return null;
    }

    private void refreshCoHostList() {
        refreshCoHostAvatars();
        if (roomViewModel != null) {
            roomViewModel.updateLists(groupVideoList, null);
        }
        updateVideoList(groupVideoList);
        updateCoHostList(groupVideoList);
    }

    /**
     * Sends the current co-host count with the acceptance, read from the room view model's list
     * and 0 when it has none. A replacement invitation calls removeCoHost on the presenter; a
     * plain one calls setCoHostMuted with true.
     */
    private Unit onCoHostInviteConfirm(Boolean confirmed) {
        int coSize = 0;
        if (roomViewModel.getGroupVideos().getValue() != null) {
            coSize = roomViewModel.getGroupVideos().getValue().size();
        }
        if (isReplaceInvite) {
            presenter.removeCoHost(channelId, coSize, "");
        } else {
            presenter.setCoHostMuted(channelId, true, coSize, "");
        }
        return null;
    }

    private void updateAudienceCount(int count) {
        if (!isFinishing()) {
            numTv.setText(String.valueOf(count));
        }
    }

    public void hideQuiz() {
        Navigator.showHouseRulesDialog(this, true);
    }

    @Override
    public void onCoHostApproved() {
        if (!isFinishing()) {
            setHostingState(true);
        }
    }

    /** The viewer took the invitation to the stage (types 4 and 10) and goes on it. */
    @Override
    public void onCoHostUpdated() {
        onCoHostApproved();
    }

    /**
     * Relation status 1 or 5 counts as followed. Only a change for the broadcast owner updates the
     * follow button, and an open profile card is updated for any user.
     */
    @Override
    public void updateFollowState(int status, String hostId) {
        if (hostId.equals(broadcast.user_id)) {
            broadcast.user_info.relation_status = status;
            if (status != 1 && status != 5) {
                followTv.setVisibility(View.VISIBLE);
                followImg.setImageResource(R.drawable.ic_follow_add);
            } else {
                followTv.setVisibility(View.GONE);
                followImg.setImageResource(R.drawable.ic_followed);
            }
        }
        if (miniProfileDialog != null && miniProfileDialog.isShowing()) {
            miniProfileDialog.updateFollow(status);
        }
    }

    /**
     * Opens the gift panel with the given id as the vote target, so the next gift goes to that
     * battle player.
     */
    public void showHostName(String hostId) {
        showGiftPanel();
        giftBottomDialog.setVotePlayer(hostId);
    }

    /**
     * Marks the current user as no longer co-hosting in the room view model and shows the
     * request-sent dialog; its cancel button asks the presenter for the co-host message again.
     */
    @Override
    public void onLiveEnded() {
        if (roomViewModel != null) {
            AudienceEntity audienceEntity = new AudienceEntity();
            audienceEntity.guid = UserSession.getGuid(this);
            roomViewModel.updateCoHostStatus(audienceEntity.guid, false);
            new CommonDialog.Builder(this)
                    .setTitle(getString(R.string.co_host_request_sent_title))
                    .setDesc(getString(R.string.co_host_request_sent_des))
                    .setConfirmTextRes(R.string.requsted_cohost_pop_confirm)
                    .setCancelTextRes(R.string.requsted_cohost_pop_cancel)
                    .setCancelClick(this::onCloseLiveConfirm)
                    .show();
        }
    }

    @Override
    public void showJoinError(String message) {
        showToast(message);
        finish();
    }

    /**
     * Paying viewers, and creators, get an end screen; otherwise the activity just closes.
     */
    @Override
    public void onLeftLive(LeaveLiveEntity leaveLiveEntity, boolean isCreator) {
        if (broadcast != null && broadcast.hasPaid()) {
            if (isCreator) {
                Navigator.openLiveEndAsHost(this);
            } else {
                Navigator.openLiveEndAsAudience(this);
            }
            return;
        }
        finish();
    }

    @Override
    void onFootHostChanged(FootHost host) {
        refreshCoHostAvatars();
        if (coHostManager != null) {
            coHostManager.setFootHost(host);
        }
    }

    /**
     * Shows quiz results to viewers other than the creator when a quiz adapter exists, then starts
     * the shared 16-second result countdown for everyone.
     */
    @Override
    public void showQuiz(QuizListEntity item) {
        if (quizAdapter != null && !item.creator_guid.equals(UserSession.getGuid(this))) {
            quizAdapter.showResult(true, item.answer_id);
            quizAdapter.setTotal(item.total_num);
            quizAdapter.replaceAll(item.options);
        }
        cancelCountdown();
        countdownSeconds = 16;
        correctTimerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> tickQuizCountdown(item, tick));
    }

    /**
     * Applies join data: it stores the broadcast in the view models and service, fills the header,
     * price and follow views, and picks the purchase view. Own broadcasts stop before
     * refreshLiveState, and so do unpaid ones, so only paying viewers join the RTC channel here.
     */
    @Override
    public void onJoined(BroadCastJoinEntity item) {
        if (TextUtils.isEmpty(item.channel_id)) {
            ToastUtils.showShort("Data Error!");
            finish();
            return;
        }
        roomViewModel.setBroadcast(item);
        roomViewModel.loadModerators();
        broadcast = item;
        channelId = item.channel_id;
        // pendingCount mirrors rtmp; a value of 1 switches the video to landscape and, for a live
        // paid broadcast, shows the waiting view until the host video appears.
        pendingCount = item.rtmp;
        numTv.setVisibility(item.type == 1 ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(inviteUserId) && broadcast.my_role == 2) {
            presenter.loadContact(inviteUserId, channelId, false);
        }
        if (item.rtmp == 1) {
            videoLayoutAdapter.onLandscapeChanged(true);
        }
        agoraService.setLiveData(broadcast);
        if (broadcast.type == 0) {
            ImageLoaderKt.loadImageWithOptions(coverImg, this, broadcast.cover_image, null);
        }
        ImageLoaderKt.loadSmallAvatar(avatarImg, this, item.user_info.avatar_small);
        hostUsername.setText(item.user_info.username);
        if (broadcast != null && broadcast.type == 0) {
            long time = broadcast.scheduled_time;
            dataTimeView.setDateTime(TimeUtils.formatDateLabel(time), TimeUtils.formatHourMinute(time));
        }
        if (item.ticket_price != null && !item.ticket_price.isEmpty()) {
            coinTv.setVisibility(View.VISIBLE);
            // Viewers who already bought a ticket see the purchased label instead of the price;
            // the owner always sees the price.
            if (item.ticket_purchased != 0 && !isOwnLive) {
                coinTv.setText(R.string.purchased_title);
            } else {
                coinTv.setMoneyText(item.ticket_price);
            }
        } else {
            coinTv.setVisibility(View.GONE);
        }
        if (broadcast.type != 0 && broadcast.hasPaid()) {
            if (pendingCount == 1 && broadcast.type == 1) {
                liveStatusView.setVisibility(View.VISIBLE);
            }
        } else {
            // Viewers who cannot watch the live video yet get the preview video and the reminder
            // state instead.
            if (!TextUtils.isEmpty(item.video_url)) {
                initializePlayer(item.video_url);
            }
            upcomingLayout.setSelected(item.is_notify);
            if (item.is_notify) {
                lottieViewFollow.setProgress(1.0F);
            }
        }
        if (item.user_info != null) {
            followLayout.setVisibility(View.VISIBLE);
            updateFollowState(item.user_info.relation_status, item.user_info.guid);
        }
        checkTicketState();
        if (isOwnLive) {
            upcomingLayout.setVisibility(broadcast.type == 0 ? View.VISIBLE : View.GONE);
            initCommerceViewModel();
            return;
        }
        if (broadcast.my_role == 1) {
            initCommerceViewModel();
        }
        if (!broadcast.hasPaid()) {
            return;
        }
        refreshLiveState();
    }

    /**
     * A profile is accepted only for the current channel, only when its video surface exists, and
     * only when the service stores it. A join line is added to chat and the entry joins the list.
     * The lookup timer is cancelled for this channel either way.
     */
    @Override
    public void showAudienceInfo(AudienceEntity item, String channel) {
        if (agoraService != null && channel.equals(channelId)) {
            if (agoraService.getSurfaceById(item.id) != null && agoraService.updateCoHostInfo(item.id, item)) {
                addChatMessage(MessageUtils.getCoHostTextMsg(this, item, 1));
                if (!handleCoHostReplacement(true, item.id)) {
                    addCoHost(item);
                }
                refreshCoHostList();
            }
            cancelPollTimer();
        }
    }

    @Override
    public void onQuizAnswered() {
        quizStopTitleTv.setText(R.string.quiz_stopped);
    }

    @Override
    public void onCoHostCancelled() {
        new CommonDialog.Builder(this)
                .setTitle(getString(R.string.cohost_request_canceled_title))
                .setDesc(getString(R.string.cohost_request_canceled_desc))
                .setConfirmText(getString(R.string.cohost_request_canceled_confirm))
                .show();
    }

    /**
     * Stores the broadcast, shows share and the audience count, and joins the RTC channel; the RTC
     * join callback then starts the RTM login.
     */
    public void bindBroadcast(BroadCastJoinEntity item) {
        broadcast = item;
        shareImg.setVisibility(View.VISIBLE);
        updateAudienceCount(item.audience_count);
        agoraService.joinRtc(broadcast.channel_key, broadcast.channel_id);
    }

    @Override
    protected LivePresenter2 createPresenter() {
        return new LivePresenter2();
    }

    @Override
    public void onVoteSubmitted() {
        voteStopTv.setText(R.string.vote_stopped);
        if (voteAdapter != null) {
            voteAdapter.setAnswered(true);
        }
    }

    public void onWatchAction() {
        if (canShowPanel()) {
            showPlayerSelector();
        } else {
            showPanelBlockedTip();
        }
    }

    public void showGiftPanel() {
        if (giftBottomDialog == null) {
            giftBottomDialog = new GiftBottomImDialog(this, roomViewModel.getModeratorIds(), this, broadcast.battle);
        }
        giftBottomDialog.show();
    }

    /**
     * Each tap shows a heart and counts one like at once, while sending is batched every 2 seconds
     * by sendPendingLikes.
     */
    public void startLikeTimer() {
        addHeart(likeLayout);
        pendingLikeCount++;
        if (likeTimerDisposable == null) {
            likeTimerDisposable = Observable.interval(2L, 2L, TimeUnit.SECONDS)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::sendPendingLikes);
        }
    }

    /**
     * Only moderators open the co-host list, and substitute requests from it open the substitute
     * list.
     */
    public void onCoHostListRequest() {
        if (broadcast != null && broadcast.isModerator()) {
            showCoHostDialog().setOnSubstituteWantedListener(this::showSubstituteDialog);
        }
    }

    public void onHostAction() {
        if (canShowPanel()) {
            showCreateQuizDialog();
        } else {
            showPanelBlockedTip();
        }
    }

    public void onRecordAction() {
        if (canShowPanel()) {
            showCreateUserVoteDialog();
        } else {
            showPanelBlockedTip();
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * RTM login and join start only after the RTC channel join succeeds.
     */
    @Override
    public void channelJoinSuccess(String uid) {
        super.channelJoinSuccess(uid);
        loginRtmThenJoin();
    }

    @Override
    public void showCoHostApply() {
        new CommonDialog.Builder(this)
                .setTitle(getString(R.string.request_cohost_title))
                .setDesc(String.format(getString(R.string.request_cohost_desc), broadcast.user_info.username))
                .setCancelText(getString(R.string.bt_cancel))
                .setConfirmText(getString(R.string.request_cohost_confirm))
                .setConfirmClick(this::onInviteAccept)
                .show();
    }

    @Override
    public void showLiveRestricted() {
        Navigator.openLiveEndWithReport(this);
    }

    @Override
    protected void onBackNotHandled() {
        closeLiveClick();
    }

    @Override
    public void onCoHostEventLoaded(CoHostEventEntity item) {
        if (item != null) {
            updateApplyList(item.apply_list);
            updateApplyCount(item.apply_num);
        }
    }

    @OnClick(R.id.img_avatar)
    public void goProfile() {
        if (broadcast != null) {
            openProfile(broadcast.user_id);
        }
    }

    /**
     * Peer messages from the RTM listener go through the same UI-thread dispatch as EventBus
     * messages.
     */
    @Override
    public void onMessageReceived(String peerId, String message) {
        if (!isFinishing()) {
            dispatchRtmMessage(peerId, message);
        }
    }

    /**
     * The owner leaving with reason 0 ends the broadcast for this viewer; other reasons are
     * ignored. Any other user leaving is handled as a co-host leaving.
     */
    @Override
    public void onUserLeft(int remoteUid, int reason) {
        super.onUserLeft(remoteUid, reason);
        if (broadcast != null) {
            if (broadcast.short_id == remoteUid) {
                if (reason == 0) {
                    if (liveSessionViewModel != null) {
                        liveSessionViewModel.endSession(channelId);
                    }
                    onLeftLive(null, true);
                }
            } else {
                removeCoHost(remoteUid);
            }
        }
    }

    /**
     * Called when a video for shortId appears. For the owner's video it drops the preview, shows
     * the wallet, loads attributes and marks the broadcast live if it was not. It also removes
     * purchase views, restores trivia, battle and commerce state, and schedules the share and gift
     * tip. Any other id is a co-host joining.
     */
    @Override
    public void handlerVideoView2(int shortId) {
        numTv.setVisibility(View.VISIBLE);
        liveRedLayout.setVisibility(View.VISIBLE);
        upcomingLayout.setVisibility(View.GONE);
        coverImg.setVisibility(View.GONE);
        if (player != null) {
            playerView2.setVisibility(View.GONE);
            player.stop();
            player = null;
        }
        if (agoraService != null) {
            if (shortId == broadcast.short_id) {
                View coinView = findViewById(R.id.live_status_wallet);
                if (coinView != null) {
                    coinView.setVisibility(View.VISIBLE);
                    coinView.setOnClickListener(this::onCoinRechargeBtnClick);
                }
                TextView coinNumTv = findViewById(R.id.live_status_wallet_coin);
                if (coinNumTv != null) {
                    coinNumTv.setText(currentUser.u_coin);
                }
                loadRtmChannelAttributes();
                // The first owner frame for a broadcast not marked live reports the start once and
                // sets type 1, so later frames skip this.
                if (broadcast.type != 1) {
                    presenter.markLiveStarted(broadcast.channel_id);
                    broadcast.type = 1;
                }
                if (groupVideoList.isEmpty()) {
                    updateVideoList(null);
                } else {
                    updateVideoList(groupVideoList);
                }
                if (broadcast.rtmp == 1) {
                    videoLayoutAdapter.onLandscapeChanged(true);
                    if (liveStatusView != null) {
                        liveStatusView.setVisibility(View.GONE);
                    }
                }
                if (broadcast.isModerator()) {
                    setModeratorUi(true);
                    presenter.loadCoHostEvent(channelId);
                }
                coHostManager.setTimerValue(broadcast.my_role);
                removeTicketFragment();
                removePaidTicketFragment();
                handleTriviaStart();
                restoreBattle();
                initCommerceViewModel();
                mainHandler.postDelayed(this::shareLiveLink, 1000L);
                mainHandler.postDelayed(this::showGiftTipsIfNeeded, 3000L);
            } else {
                onCoHostJoined(shortId);
            }
        }
    }

    @Override
    public void showCoHostPending() {
        new CommonDialog.Builder(this)
                .setTitle(getString(R.string.requested_cohost_pop_title))
                .setDesc(getString(R.string.requsted_cohost_pop_desc))
                .setCancelText(getString(R.string.requsted_cohost_pop_cancel))
                .setConfirmText(getString(R.string.requsted_cohost_pop_confirm))
                .setCancelClick(this::onRestartConfirm)
                .show();
    }

    /**
     * Intent extras are read first. A broadcast passed in overrides the channel extra with its own
     * channel id and decides whether this user owns the broadcast. Views and the session start
     * last.
     */
    @Override
    public void initViews() {
        super.initViews();
        Bundle extras = getIntent().getExtras();
        intentExtras = extras;
        if (extras != null) {
            inviteUserId = extras.getString(IntentExtras.INVITE_USER_ID, "");
            channelId = intentExtras.getString("channel");
            broadcast = (BroadCastJoinEntity) intentExtras.getSerializable("item");
        }
        if (broadcast != null) {
            pendingCount = broadcast.rtmp;
            channelId = broadcast.channel_id;
            isOwnLive = broadcast.user_id.equals(currentUser.guid);
        }
        ImageView back = findViewById(R.id.img_close);
        back.setImageResource(R.drawable.ic_live_close);
        back.setOnClickListener(v -> closeLiveClick());
        initLiveViews();
    }

    public void resetLayout() {
        new CommonDialog.Builder(this)
                .setTitle(getString(R.string.request_cohost_sent_pop_title))
                .setDesc(getString(R.string.request_cohost_sent_pop_desc))
                .setConfirmText(getString(R.string.request_cohost_sent_pop_confirm))
                .show();
    }

    /**
     * Only mirrorMode is read, with value 1 enabling mirroring of the owner's video. Any non-empty
     * update triggers two layout passes and an audience button refresh.
     */
    @Override
    public void onAttributesUpdated(List<RtmChannelAttribute> list) {
        if (list != null && !list.isEmpty()) {
            for (RtmChannelAttribute attr : list) {
                Log.i("LiveVideoLayout", "onAttributesUpdates: key=" + attr.getKey() + "  .. value=" + attr.getValue());
                if ("mirrorMode".equals(attr.getKey())) {
                    boolean mirrorEnable = "1".equals(attr.getValue());
                    agoraService.changeRemoteMirrorMode(mirrorEnable, broadcast.short_id);
                    break;
                }
            }
            refreshVideoLayout();
            refreshVideoLayout();
            refreshAudienceButton();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        showConnectionLost();
    }

    /**
     * Only moderators forward block events; type 0 is passed to promoteAudience as true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlockEvent(BlockEvent event) {
        if (broadcast.isModerator()) {
            presenter.promoteAudience(event.getAudience(), channelId, event.getType() == 0);
        }
    }

    /**
     * Chat actions: 1 routes through onModeratorAction, 5 opens a profile card via loadContact, 6
     * opens the co-host list; other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatClickEvent(ActionEvent event) {
        if (event != null) {
            switch (event.action) {
                case 1:
                    onModeratorAction(event);
                    break;
                case 5:
                    presenter.loadContact(event.userId, channelId, event.flag);
                    break;
                case 6:
                    onCoHostListRequest();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches the coin package list on each tap and then sets up billing; the dialog opens only
     * after the store query returns prices.
     */
    @Override
    public void onCoinRechargeClick() {
        if (walletApi == null) {
            walletApi = new WalletApi();
        }
        showLoading(Boolean.TRUE);
        addSubscriber(walletApi.getCoinBuyList(new java.util.HashMap<>(java.util.Collections.singletonMap("type", 1))), new HttpObserver<HttpResult<List<CoinBuyEntity>>>() {
            @Override
            protected void onFail(String error) {
                LiveAudienceActivity.this.showLoading(Boolean.FALSE);
                LiveAudienceActivity.this.showToast(error);
            }

            @Override
            protected void onSuccess(HttpResult<List<CoinBuyEntity>> result) {
                coinBuyList = result.data;
                for (CoinBuyEntity coinBuyEntity : result.data) {
                    productIds.add(coinBuyEntity.product_id);
                }
                initBilling();
            }
        });
    }

    /**
     * Stops the timers, closes dialogs, releases the player and stops billing before the base
     * class tears down the rest.
     */
    @Override
    protected void onDestroy() {
        cancelPollTimer();
        cancelCountdown();
        if (miniProfileDialog != null) {
            miniProfileDialog.dismiss();
        }
        if (branchDialog != null) {
            branchDialog.dismiss();
        }
        if (giftBottomDialog != null) giftBottomDialog.dismiss();
        if (coinRechargeDialog != null) coinRechargeDialog.dismiss();
        if (player != null) {
            player.release();
            player = null;
        }
        if (billingManager != null) {
            billingManager.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * Sends 0 (unfollow) when the owner is followed, status 1 or 5, and 1 otherwise.
     */
    @OnClick(R.id.llayout_follow)
    public void onFollowClick() {
        if (broadcast != null) {
            int relationStatus = broadcast.user_info.relation_status;
            int follow = relationStatus == 1 || relationStatus == 5 ? 0 : 1;
            presenter.followInfluencerAction(broadcast.user_id, follow, false);
        }
    }

    /**
     * Profile card actions: 1 follows, 3 blocks or unblocks (relation 2 means unblock), 6 removes,
     * 7 kicks, 8 mutes or unmutes by current mute status, 9 toggles moderator by query role.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveFollowEvent(LiveActionEvent event) {
        if (event != null) {
            switch (event.action) {
                case 1:
                    presenter.followInfluencerAction(event.userId, event.followType, true);
                    break;
                case 3:
                    presenter.changeModerator(event.contact, channelId,
                            event.contact.relation_status == 2 ? ModerationActions.OP_UNBLOCK : ModerationActions.OP_BLOCK);
                    break;
                case 6:
                    presenter.changeModerator(event.contact, channelId, ModerationActions.OP_REMOVE);
                    break;
                case 7:
                    presenter.changeModerator(event.contact, channelId, ModerationActions.OP_KICK);
                    break;
                case 8:
                    presenter.changeModerator(event.contact, channelId,
                            event.contact.mute_status > 0 ? ModerationActions.OP_UNMUTE : ModerationActions.OP_MUTE);
                    break;
                case 9: {
                    ContactEntity contact = event.contact;
                    // Query roles 1 and 2 lose the moderator role and role 4 gains it. The card is
                    // updated right away and expects miniProfileDialog to exist.
                    if (contact.query_role == 1 || contact.query_role == 2) {
                        presenter.removeModeratorAction(contact.guid, contact.channel_id, "remove_mod");
                        miniProfileDialog.updateModerator(0);
                    } else if (contact.query_role == 4) {
                        presenter.addModeratorAction(contact.guid, contact.channel_id, "add_mod");
                        miniProfileDialog.updateModerator(1);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * With the preview playing, the volume toggles between 0 and the stored level. For a live
     * broadcast, or the owner's own, all remote audio is muted or unmuted too. The second
     * selection call wins, so the icon then follows hostMute.
     */
    @OnClick(R.id.img_mute)
    public void onMuteClick() {
        if (player != null && player.isPlaying()) {
            if (player.getVolume() != playerVolume) {
                player.setVolume(playerVolume);
            } else {
                player.setVolume(0.0F);
            }
            setMuteSelected(player.getVolume() == 0.0F);
        }
        if (broadcast != null && (broadcast.type == 1 || broadcast.user_id.equals(currentUser.guid))) {
            broadcast.hostMute = !broadcast.hostMute;
            agoraService.muteAllRemoteAudioStream(broadcast.hostMute);
            setMuteSelected(broadcast.hostMute);
        }
    }

    /**
     * A new invite link is handled only when the current broadcast's my_role is 2; the contact
     * card then opens for the invited user.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intentExtras = intent.getExtras();
        if (intentExtras == null) {
            return;
        }
        inviteUserId = intentExtras.getString(IntentExtras.INVITE_USER_ID, "");
        if (!TextUtils.isEmpty(inviteUserId) && broadcast.my_role == 2) {
            presenter.loadContact(inviteUserId, channelId, false);
        }
    }

    /**
     * The preview pauses when the screen is left and resumes in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Marks the agora service as in use and registers for the EventBus handlers below.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AgoraService.isWorking = true;
        EventBus.getDefault().register(this);
    }

    /**
     * Verifies a ticket purchase on the server. On success it announces the purchase, removes the
     * ticket view for a live broadcast or shows the paid view and subscribes to reminders
     * otherwise. It then runs refreshLiveState, which joins the RTC channel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseSuccessEvent(PurchaseResultEvent event) {
        if (event != null) {
            ticketJustPurchased = true;
            showLoading("");
            addSubscriber(liveApi.verifyTicketPurchase(event.purchase.getOriginalJson(), event.purchase.getSignature(),
                    event.channelId, event.productId), new HttpObserver<HttpResult>() {
                @Override
                protected void onFail(String error) {
                    LiveAudienceActivity.this.hideLoading();
                    LiveAudienceActivity.this.showToast(error);
                }

                @Override
                protected void onSuccess(HttpResult result) {
                    EventBus.getDefault().post(new TicketPurchaseEvent(event.purchase));
                    LiveAudienceActivity.this.hideLoading();
                    if (broadcast == null) {
                        return;
                    }
                    broadcast.ticket_purchased = 1;
                    if (broadcast.type == 1) {
                        removeTicketFragment();
                    } else {
                        showPaidTicketFragment();
                        upcomingLayout.setVisibility(View.VISIBLE);
                        if (!broadcast.is_notify) {
                            toggleSubscribe();
                        }
                    }
                    refreshLiveState();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null && !player.isPlaying()) {
            player.play();
        }
    }

    /**
     * A reconnect rejoins only when not already joined, and a disconnect clears the joined flag so
     * the next connect rejoins.
     */
    @Override
    public void onRtmConnectChanged(boolean connected) {
        super.onRtmConnectChanged(connected);
        log("connected=" + connected);
        if (connected) {
            if (!rtmJoined) {
                loginRtmThenJoin();
            }
        } else {
            rtmJoined = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRtmLoginSuccessEvent(LoginSuccessEvent event) {
        loginRtmThenJoin();
    }

    /**
     * EventBus RTM messages are dispatched only when their body carries this broadcast's channel
     * id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRtmMessageRec(RtmMessageEvent event) {
        ChatRoomMsgEntity<BaseRtmPeerInnerMsg> msg = jsonParser.fromJson(event.text,
                new TypeToken<ChatRoomMsgEntity<BaseRtmPeerInnerMsg>>() {}.getType());
        if (broadcast.channel_id.equals(msg.body.channel_id)) {
            dispatchRtmMessage(event.peerId, event.text);
        }
    }

    /**
     * Remembers the chosen quiz option and shows the send button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendQuizEvent(QuizSendEvent event) {
        if (event != null) {
            quizSendEvent = event;
            quizStopTitleTv.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendVoteEvent(VoteSendEvent event) {
        if (event != null) {
            voteSendEvent = event;
            voteStopTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The share dialog is created once and reused with the same broadcast.
     */
    @OnClick(R.id.img_share)
    public void onShareClick() {
        if (branchDialog == null) {
            branchDialog = ShareHelper.createBranchShareDialog(this, broadcast);
        }
        branchDialog.showDialog(broadcast, 0, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareEvent event) {
        onShareClick();
    }

    /**
     * Purchase requests go to the ticket view only when one exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseRequestEvent(PurchaseRequestEvent event) {
        if (ticketFragment != null) ticketFragment.launchPurchase(event.productId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTicketPurchaseEvent(TicketPurchaseEvent event) {
        if (event != null && ticketFragment != null) {
            ticketFragment.acknowledgePurchase(event.purchase);
            AnalyticsLogger.logTicketPurchase(event.purchase, null);
        }
    }

    /**
     * Only code 0 makes the viewer leave.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenEvent(LogoutEvent event) {
        if (event != null && event.code == 0) {
            onLeftLive(null, true);
        }
    }

    @OnClick(R.id.live_status_audience_count)
    public void onViewsClick() {
        showAudienceDialog();
    }

    @Override
    public void onVoteBattlePlayer(BattleUser user) {
        if (roomViewModel != null) {
            roomViewModel.giftBattleUser(user);
        }
    }

    /**
     * A null event shows the panel-blocked tip; otherwise the quiz is created on the server with
     * the event's title, options and type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoteCreateEvent(QuizSubmitEvent event) {
        if (event != null) {
            presenter.createQuizAction(event.title, event.options, channelId, event.type);
        } else {
            showPanelBlockedTip();
        }
    }

    /**
     * Steps down and announces the current user's leave in chat.
     */
    @Override
    public void onCoHostLeft() {
        setHostingState(false);
        sendCoHostJoinedMsg();
    }

    /**
     * Adds to the base check: no panel may open while a vote or quiz panel is visible.
     */
    @Override
    protected boolean canShowPanel() {
        return super.canShowPanel() && voteLayout.getVisibility() == View.GONE && quizLayout.getVisibility() == View.GONE;
    }

    @Override
    public void showError(String message) {
        new CommonDialog.Builder(this)
                .setTitle(getString(R.string.error_pop_title))
                .setDesc(message)
                .setConfirmText(getString(R.string.error_pop_confirm))
                .show();
    }

    /**
     * Sends a gift for the given player. On success the returned coin string is stored and
     * broadcast, and the balance label is updated only when it parses as a number.
     */
    @Override
    public void sendGift(GiftDetailEntity gift, String votePlayer) {
        addSubscriber(liveApi.sendGift(broadcast.channel_id, gift.guid, votePlayer), new HttpObserver<HttpResult<GiftDetailEntity>>() {
            @Override
            protected void onFail(String error) {
                ToastUtils.showShort(error);
            }

            @Override
            public void onOtherFail(String message) {
                LiveAudienceActivity.this.showToast(message);
            }

            @Override
            protected void onSuccess(HttpResult<GiftDetailEntity> result) {
                UserSession.saveCoin(LiveAudienceActivity.this, String.valueOf(result.data.coin));
                EventBus.getDefault().post(new CoinUpdateEvent(result.data.coin));
                try {
                    updateCoinBalance(Long.parseLong(result.data.coin));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Moderators stop the quiz and load its results. Viewers send the last chosen option, if any,
     * and lock the list to it.
     */
    @OnClick(R.id.tv_stop_quiz)
    public void sendQuizResult() {
        if (broadcast != null && broadcast.isModerator()) {
            presenter.loadQuiz(quizId, channelId);
            return;
        }
        if (quizSendEvent != null) {
            presenter.answerQuizAction(quizSendEvent.optionId, quizId, channelId);
            quizAdapter.setAnswered(true, quizSendEvent.optionId);
        }
    }

    /**
     * Moderators load vote results; viewers submit the last chosen option, and nothing is sent
     * before one is chosen.
     */
    @OnClick(R.id.tv_stop_vote)
    public void sendVoteResult() {
        if (broadcast != null && broadcast.isModerator()) {
            presenter.loadVoteResults(voteId, channelId);
            return;
        }
        if (voteSendEvent != null) {
            presenter.submitVoteAction(voteSendEvent.optionId, voteId, channelId);
        }
    }

    /**
     * Not offered on the user's own broadcast. After the notification permission is granted, a
     * calendar event is posted and the reminder flag and animation toggle; a denial changes
     * nothing.
     */
    @OnClick(R.id.llayout_upcoming)
    public void toggleSubscribe() {
        if (broadcast != null && !broadcast.user_info.guid.equals(currentUser.guid)) {
            PermissionUtils.permission(Permissions.NOTIFICATION)
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            EventBus.getDefault().post(new AddCalendarEvent(broadcast, false));
                            if (broadcast.is_notify) {
                                lottieViewFollow.cancelAnimation();
                                lottieViewFollow.setProgress(0.0F);
                                upcomingLayout.setSelected(false);
                                broadcast.is_notify = false;
                            } else {
                                upcomingLayout.setSelected(true);
                                lottieViewFollow.playAnimation();
                                broadcast.is_notify = true;
                            }
                        }

                        @Override
                        public void onDenied() {
                        }
                    }).request();
        }
    }

    public void setAudienceVisible(boolean visible) {
        coHostManager.setHostingMode(visible);
    }

    /**
     * Updates an open profile card only when it shows the affected user: removal or kick closes
     * it, mute changes its mute state, moderator changes set its role.
     */
    @Override
    public void onModeratorChanged(ModeratorEntry result, String op, String guid, String fullName) {
        if (ModerationActions.OP_REMOVE.equals(op)) {
            if (miniProfileDialog != null && result.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.dismiss();
            }
        } else if (ModerationActions.OP_KICK.equals(op)) {
            if (miniProfileDialog != null && result.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.dismiss();
            }
        } else if (ModerationActions.OP_MUTE.equals(op) || ModerationActions.OP_UNMUTE.equals(op)) {
            if (miniProfileDialog != null && result.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.updateMute(op);
            }
        } else if (ModerationActions.OP_ADD_MOD.equals(op)) {
            if (miniProfileDialog != null && result.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.updateModerator(1);
            }
        } else if (ModerationActions.OP_REMOVE_MOD.equals(op)) {
            if (miniProfileDialog != null && result.user_id.equals(miniProfileDialog.getGuid())) {
                miniProfileDialog.updateModerator(0);
            }
        }
    }

    /**
     * A failed profile lookup for this channel starts the repeating retry, unless one is already
     * running.
     */
    @Override
    public void showAudienceInfoError(String channel) {
        if (!isFinishing() && channelId.equals(channel)) {
            startPollTimer();
        }
    }

    /**
     * One profile card is reused. When opened from the audience list, closing it reopens that
     * list.
     */
    @Override
    public void showContact(ContactEntity item, boolean showAudience) {
        if (miniProfileDialog == null) {
            miniProfileDialog = new MiniProfileDialog(this);
        }
        if (!isFinishing() && broadcast != null) {
            miniProfileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (showAudience && !LiveAudienceActivity.this.isFinishing()) {
                        LiveAudienceActivity.this.showAudienceDialog();
                    }
                }
            });
            miniProfileDialog.setData(item, broadcast.my_role).showDialog();
        }
    }

    /**
     * The vote's creator only sees the result total and a closing countdown. Other viewers get
     * results with their own choice marked, then the same 16-second countdown before the panel
     * hides.
     */
    @Override
    public void showVoteResults(UserVoteListEntity item) {
        if (item.creator_guid.equals(UserSession.getGuid(this))) {
            voteTotalTv.setText(getString(R.string.vote_result_show, item.total_num));
            cancelCountdown();
            countdownSeconds = 16;
            correctTimerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::tickVoteStopCountdown);
            return;
        }
        if (voteAdapter != null) {
            voteAdapter.setTotal(item.total_num);
            for (AudienceEntity option : item.options) {
                if (option.id == selectedOptionId) {
                    option.select = true;
                }
            }
            voteAdapter.showResult(true);
            voteAdapter.replaceAll(item.options);
        }
        cancelCountdown();
        countdownSeconds = 16;
        correctTimerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::tickVoteCountdown);
    }

    @Override
    public void onBroadcastStarted(BroadCastJoinEntity item) {
    }

    @Override
    public void onLeaveLiveResult(LeaveLiveEntity item) {
    }

    @Override
    protected int createLayout() {
        return R.layout.activity_live_audience;
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
    }

    @Override
    protected boolean shouldAutoHiddenKeyBroad() {
        return false;
    }

    @Override
    public void onQuizCreated(QuizListEntity item) {
    }
}
