/*
 * A bottom-anchored dialog that lets the user either send a gift from a paged grid or buy votes
 * for a player in a running battle. Cached gifts are split into pages of ten and battle players
 * into pages of six, and each page gets its own adapter inside a banner. The send and vote buttons
 * check the balance held in myCoinNum, which is read from the user session on every show and
 * refreshed by EventBus coin and gift-selection events while registered between show and dismiss.
 * Vote counts live on the selected BattleUser itself, so every +/- path writes currentVoteWanted
 * and then redraws the counters and page adapters. Sending, voting and recharging are handed to
 * the onTouchListener callbacks.
 */
package net.prilevel.app.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.android.material.tabs.TabLayout;

import battle.BattleUserBinder;
import app.battle.BattleUserSelectAdapter;
import app.common.MessageIdGenerator;
import app.common.UserSession;
import event.GiftSelectEvent;
import events.CoinUpdateEvent;
import app.adapter.GiftDetailAdapter;
import app.adapter.GiftGridBinder;
import app.listener.OnItemClickListener;
import net.prilevel.app.R;
import net.prilevel.app.adapter.base.BaseAdapter;
import net.prilevel.app.entry.GiftDetailEntity;
import net.prilevel.app.entry.paidbattle.BattleEntity;
import net.prilevel.app.entry.paidbattle.BattleUser;
import net.prilevel.app.widget.GroupEx;
import net.prilevel.app.widget.pwindow.TopVoteCoinPopWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import cache.GiftCache;
import app.util.VibrationUtilsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 *     desc   : 直播间礼物
 * </pre>
 */
public class GiftBottomImDialog extends Dialog {

    private final static String TAG = "GiftBottomImDialog";

    private TextView tvMyCoins;

    private TextView btSendGift;

    private ConvenientBanner<GiftDetailAdapter> banner;

    private TabLayout typeSwitch;

    private Group giftDataGroup;
    private Group voteDataGroup;
    private GroupEx voteBarGroup;

    // 礼物列表(GUID,)
    private final List<String> exclusiveGiftIds;

    /**
     * Cached gifts in pages of ten, built by initGifts; stays null when the cache is null or
     * empty, and then no gift adapters are built.
     */
    private List<List<GiftDetailEntity>> giftPagerList;

    /**
     * Gift that the send button sends; defaults to the first gift of the first page and is
     * replaced by each GiftSelectEvent.
     */
    private GiftDetailEntity selectGiftEntity;


    private Group giftGroup;
    private Group battleGroup;
    private ConvenientBanner<BattleUserSelectAdapter> pbPlayerBanner;
    private List<GiftDetailAdapter> adapters;
    /**
     * Decides what the send button does: true sends the selected gift, false opens recharge
     * instead.
     */
    private boolean isMyCoinEnough;

    /**
     * Balance used for the gift and vote affordability checks; falls back to 0 when the stored or
     * pushed value is not a number.
     */
    private double myCoinNum = 0;

    private final onTouchListener listener;
    private final static int pagedPlayerCount = 6;
    private TopVoteCoinPopWindow voteCoinPopWindow;
    private TextView tvVoteCost;
    private TextView tvVoteCount;
    /**
     * Player whose currentVoteWanted the vote controls edit; while null, the +/- buttons do
     * nothing and the count and cost show 0.
     */
    private BattleUser selectedVotePlayer;
    private View btVote;
    /**
     * Null means the dialog shows gifts only; set by the constructor only for a qualifying battle,
     * or by updateBattleData.
     */
    private BattleEntity currentBattle;

    /**
     * Message codes for the repeating long-press steps posted by the +/- touch listeners.
     */
    private final int increaseVote = 11;
    private final int decreaseVote = 12;
    private final static int GIFT = 10;
    /**
     * Repeats long-press steps on the main thread: each message changes the count by 5 and posts
     * itself again one second later, so holding plus from 1 gives 6 after the first second and 11
     * after the next, until the touch listener clears the queue on release.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case increaseVote:
                    if (selectedVotePlayer != null) {
                        selectedVotePlayer.currentVoteWanted += 5;
                        updateVoteCount();
                        updateVoteCountToPage();
                        sendEmptyMessageDelayed(increaseVote, 1000);
                    }
                    break;
                case decreaseVote:
                    if (selectedVotePlayer != null) {
                        // Floored at 1, so holding minus from 8 goes to 3, then 1, and then stays
                        // at 1 while the message keeps repeating until release.
                        selectedVotePlayer.currentVoteWanted = Math.max(1, selectedVotePlayer.currentVoteWanted - 5);
                        updateVoteCount();
                        updateVoteCountToPage();
                        if (selectedVotePlayer.currentVoteWanted > 0) {
                            sendEmptyMessageDelayed(decreaseVote, 1000);
                        }
                    }
                    break;
            }
        }
    };
    List<BattleUserSelectAdapter> pbPlayersAdapters = new ArrayList<>();
    /**
     * Called by the vote-count popup; the picked amount is added to the current count rather than
     * replacing it, so a count of 3 plus a pick of 10 gives 13.
     */
    private final TopVoteCoinPopWindow.OnVoteCountSelectListener onVoteCountListener = new TopVoteCoinPopWindow.OnVoteCountSelectListener() {
        @Override
        public void onVoteCountSelected(int voteCount) {
            if (selectedVotePlayer != null) {
                selectedVotePlayer.currentVoteWanted += voteCount;
                updateVoteCountToPage();
                updateVoteCount();
            }
        }
    };
    /**
     * Clicking the already selected player only refreshes the counters. Picking another player
     * moves the selection in every page adapter and shows that player's own currentVoteWanted,
     * since counts are kept per player object; the first pick also makes the vote bar fully
     * opaque.
     */
    private final OnItemClickListener<BattleUser> battlePlayerClickListener = new OnItemClickListener<BattleUser>() {
        @Override
        public void onItemClicked(int position, BattleUser user) {
            if (selectedVotePlayer != null && selectedVotePlayer.guid.equals(user.guid)) {
                updateVoteCount();
            } else {
                if (selectedVotePlayer == null) {
                    voteBarGroup.setAlpha(1);
                }
                selectedVotePlayer = user;
                updateVoteCountToPage();
                updateVoteCount();
            }
        }
    };

    /**
     * The battle is kept only when publishResult is not 1 and closeTime is still ahead of
     * MessageIdGenerator's current time or is 0; otherwise the dialog opens in gift-only mode.
     * initView runs last because it reads currentBattle and exclusiveGiftIds.
     */
    @SuppressLint("InflateParams")
    public GiftBottomImDialog(Context context, List<String> exclusiveGiftList, onTouchListener listener, BattleEntity currentBattle) {
        super(context, R.style.dialog);
        this.exclusiveGiftIds = exclusiveGiftList;
        this.listener = listener;
        if (currentBattle != null && 1 != currentBattle.publishResult) {
            if (currentBattle.closeTime > MessageIdGenerator.INSTANCE.currentTime() || currentBattle.closeTime == 0) {
                this.currentBattle = currentBattle;
            }
        }
        initView(context);
    }

    /**
     * Loads the gift cache and, when exclusiveGiftIds is non-empty, keeps only gifts whose guid is
     * listed. It then cuts the result into pages of ten, so 23 gifts give pages of 10, 10 and 3.
     * It also creates the empty adapters list that updateCoinNumFromUserInfo fills.
     */
    private void initGifts() {
        List<GiftDetailEntity> list = GiftCache.load(getContext());
        if (list != null && !list.isEmpty()) {
            if (!exclusiveGiftIds.isEmpty()) {
                Iterator<GiftDetailEntity> giftEntityIterator = list.iterator();
                while (giftEntityIterator.hasNext()) {
                    GiftDetailEntity giftDetailEntity = giftEntityIterator.next();
                    if (!exclusiveGiftIds.contains(giftDetailEntity.guid)) {
                        giftEntityIterator.remove();
                    }
                }
            }
            List<GiftDetailEntity> pagerItem = new ArrayList<>();
            adapters = new ArrayList<>();
            giftPagerList = new ArrayList<>();
            for (GiftDetailEntity entity : list) {
                pagerItem.add(entity);
                if (pagerItem.size() == 10) {
                    giftPagerList.add(pagerItem);
                    pagerItem = new ArrayList<>();
                }
            }

            if (!pagerItem.isEmpty()) {
                giftPagerList.add(pagerItem);
            }
        }
    }

    /**
     * Rebuilds the player banner from currentBattle.userList in pages of six, one
     * BattleUserSelectAdapter per page wired to battlePlayerClickListener; 14 players give pages
     * of 6, 6 and 2. pbPlayersAdapters is cleared first because updateVoteCountToPage walks this
     * list to spread the selection. currentBattle and its userList must be non-null.
     */
    private void initPbPlayers() {
        pbPlayersAdapters.clear();
        List<List<BattleUser>> pagedBattlePlayerList = new ArrayList<>();
        List<BattleUser> listItem = new ArrayList<>();
        for (BattleUser user : currentBattle.userList) {
            listItem.add(user);
            if (listItem.size() == pagedPlayerCount) {
                pagedBattlePlayerList.add(listItem);
                listItem = new ArrayList<>();
            }
        }

        if (!listItem.isEmpty()) {
            pagedBattlePlayerList.add(listItem);
        }

        for (int i = 0; i < pagedBattlePlayerList.size(); i++) {
            BaseAdapter<BattleUser> userBaseAdapter = new BattleUserSelectAdapter(getContext(), battlePlayerClickListener);
            userBaseAdapter.replaceAll(pagedBattlePlayerList.get(i));
            pbPlayersAdapters.add((BattleUserSelectAdapter) userBaseAdapter);
        }
        pbPlayerBanner.setPages(BattleUserBinder::new, pbPlayersAdapters);
    }

    /**
     * Builds the whole layout once, in a fixed order: initGifts must run before
     * updateCoinNumFromUserInfo, which turns the gift pages into adapters. Gift versus battle
     * visibility is chosen only after every view has been found.
     */
    private void initView(Context context) {
        @SuppressLint("InflateParams") View view = View.inflate(context, R.layout.dialog_gift_surprise_vip2, null);

        tvMyCoins = view.findViewById(R.id.tv_coins);

        banner = view.findViewById(R.id.banner);
        banner.setPageIndicator(new int[]{R.drawable.dot_select_black, R.drawable.dot_unselect});

        btSendGift = view.findViewById(R.id.bt_send_gift);
        // Without enough coins the button opens recharge instead of sending; "1" is passed as
        // giftType for every send from this dialog.
        btSendGift.setOnClickListener(v -> {
            if (!isMyCoinEnough) {
                listener.onCoinRechargeClick();
            } else if (selectGiftEntity != null) {
                listener.sendGift(selectGiftEntity, "1");
                VibrationUtilsKt.vibrate(context, 180, 100L);
            }
        });

        view.findViewById(R.id.tv_more).setOnClickListener(v -> listener.onCoinRechargeClick());

        initGifts();

        updateCoinNumFromUserInfo();

        // 礼物/PB参赛ui显隐
        giftGroup = view.findViewById(R.id.gift_group);
        battleGroup = view.findViewById(R.id.battle_group);

        giftDataGroup = view.findViewById(R.id.gift_page_group);
        voteDataGroup = view.findViewById(R.id.vote_page_group);
        voteBarGroup = view.findViewById(R.id.group_send_gift);

        pbPlayerBanner = view.findViewById(R.id.reclvBattlePlayers);
        pbPlayerBanner.setPageIndicator(new int[]{R.drawable.dot_select_black, R.drawable.dot_unselect});
        typeSwitch = view.findViewById(R.id.tabSwitch_gift_pager);
        TabLayout.Tab tabGift = typeSwitch.newTab();
        @SuppressLint("InflateParams") @SuppressWarnings("ConstantConditions")
        View tabViewGift = LayoutInflater.from(context).inflate(R.layout.layout_live_data_tab_new, tabGift.view, false);
        tabViewGift.findViewById(R.id.group_gift_normal).setVisibility(View.VISIBLE);
        ImageView iv_gift_type = tabViewGift.findViewById(R.id.iv_gift_type);
        iv_gift_type.setImageResource(R.mipmap.gift_tab_normal_gift);
        TextView tv_gift_type = tabViewGift.findViewById(R.id.tv_gift_type);
        tv_gift_type.setText(R.string.gift_category_normal);
        tabGift.setCustomView(tabViewGift);
        typeSwitch.addTab(tabGift, true);
        typeSwitch.addTab(typeSwitch.newTab().setCustomView(R.layout.layout_live_data_tab_new));
        // Selecting tab 0 shows the vote pages and the vote bar and hides the send button;
        // selecting any other tab shows the gift pages and the send button instead.
        typeSwitch.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    btSendGift.setVisibility(View.GONE);
                    giftDataGroup.setVisibility(View.INVISIBLE);
                    voteDataGroup.setVisibility(View.VISIBLE);
                    voteBarGroup.setVisibility(View.VISIBLE);
                } else {
                    btSendGift.setVisibility(View.VISIBLE);
                    giftDataGroup.setVisibility(View.VISIBLE);
                    voteDataGroup.setVisibility(View.INVISIBLE);
                    voteBarGroup.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //将投票数选项放到弹窗中，选中后直接触发投票钻石数修改
        {
            tvVoteCost = view.findViewById(R.id.tv_vote_coin_cost);
            tvVoteCount = view.findViewById(R.id.tv_vote_num);
            // Tapping the vote count opens the amount popup, which is created on first use and
            // then reused.
            tvVoteCount.setOnClickListener(v -> {
                if (voteCoinPopWindow == null) {
                    voteCoinPopWindow = new TopVoteCoinPopWindow(getContext(), onVoteCountListener);
                }
                voteCoinPopWindow.showWindow(v);
            });
            btVote = view.findViewById(R.id.tv_vote);
            // Each vote costs 5 coins: with 3 votes wanted and a balance of 10, the cost of 15
            // exceeds it, so recharge opens instead of onVoteBattlePlayer. Nothing happens with no
            // player selected or a count of 0.
            btVote.setOnClickListener(v -> {
                if (selectedVotePlayer != null && selectedVotePlayer.currentVoteWanted > 0) {
                    if (selectedVotePlayer.currentVoteWanted * 5 > myCoinNum) {
                        listener.onCoinRechargeClick();
                    } else {
                        listener.onVoteBattlePlayer(selectedVotePlayer);
                        VibrationUtilsKt.vibrate(context, 180, 100L);
                    }
                }
            });
        }
        {
            //减投票   长按减5，单击减1
            View ivReduceVote = view.findViewById(R.id.iv_reduce_vote);
            ivReduceVote.setOnClickListener(v -> {
                if (selectedVotePlayer == null) return;
                // A single tap lowers the count by 1, never below 1.
                selectedVotePlayer.currentVoteWanted = Math.max(1, selectedVotePlayer.currentVoteWanted - 1);
                updateVoteCount();
                updateVoteCountToPage();
            });
            // ACTION_DOWN schedules the repeating step one second later. On release or cancel the
            // queue is cleared, and the event is consumed only when the press lasted over a
            // second, so a long press does not also fire the single-tap click. Clearing with null
            // removes every pending message on mHandler, including those of the other button.
            ivReduceVote.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mHandler.sendEmptyMessageDelayed(decreaseVote, 1000);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        mHandler.removeCallbacksAndMessages(null);
                        long interval = event.getEventTime() - event.getDownTime();
                        return interval > 1000;
                    }
                    return false;
                }
            });
        }

        {
            //加投票   长按加5，单击加1
            View ivAddVote = view.findViewById(R.id.iv_add_vote);
            // A single tap adds 1 and then opens the amount popup anchored on the count text, so
            // more votes can be added in bulk.
            ivAddVote.setOnClickListener(v -> {
                //单击事件
                if (selectedVotePlayer == null) return;
                selectedVotePlayer.currentVoteWanted++;
                updateVoteCount();
                updateVoteCountToPage();
                if (voteCoinPopWindow == null) {
                    voteCoinPopWindow = new TopVoteCoinPopWindow(getContext(), onVoteCountListener);
                }
                voteCoinPopWindow.showWindow(tvVoteCount);
            });
            // Uses the same press timing as the minus button: a hold of over one second repeats +5
            // through increaseVote and suppresses the click that would add 1 and open the popup.
            ivAddVote.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mHandler.sendEmptyMessageDelayed(increaseVote, 1000);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        mHandler.removeCallbacksAndMessages(null);
                        long interval = event.getEventTime() - event.getDownTime();
                        return interval > 1000;
                    }
                    return false;
                }
            });
        }

        // Battle mode is used only when a qualifying battle has at least one player; otherwise the
        // battle and vote groups are hidden and the gifts are shown.
        if (currentBattle != null && currentBattle.userList != null && !currentBattle.userList.isEmpty()) {
            initPbPlayers();
            giftGroup.setVisibility(View.GONE);
            battleGroup.setVisibility(View.VISIBLE);
            btSendGift.setVisibility(View.GONE);
            giftDataGroup.setVisibility(View.GONE);
            voteDataGroup.setVisibility(View.VISIBLE);
            voteBarGroup.setVisibility(View.VISIBLE);
        } else {
            giftGroup.setVisibility(View.VISIBLE);
            giftDataGroup.setVisibility(View.VISIBLE);
            battleGroup.setVisibility(View.GONE);
            voteDataGroup.setVisibility(View.GONE);
            voteBarGroup.setVisibility(View.GONE);
        }

        setContentView(view);

        setCanceledOnTouchOutside(true);

        setCancelable(true);

        Window window = getWindow();

        if (window != null) {
            android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();

            // The window spans the full screen width, sits at the bottom and does not dim what is
            // behind it, so the content above stays visible.
            layoutParams.width = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
            layoutParams.dimAmount = 0f;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Shows a pushed balance. Only when a gift is selected does it recompute affordability and
     * hand the new balance to every gift page adapter so the items can redraw.
     */
    private void updateCoinNum(String coinNum) {
        if (tvMyCoins != null) {
            tvMyCoins.setText(coinNum);
            if (selectGiftEntity != null) {
                isMyCoinEnough = Double.parseDouble(selectGiftEntity.coin) <= Double.parseDouble(coinNum);
                if (btSendGift != null) {
                    btSendGift.setSelected(isMyCoinEnough);
                }
                if (adapters != null) {
                    for (GiftDetailAdapter adapter : adapters) {
                        adapter.setBalance(Double.parseDouble(coinNum));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Reads the balance from UserSession and rebuilds one GiftDetailAdapter per gift page each
     * time it runs, which includes every show. On the first build the first gift of page one is
     * marked selected; later runs keep the existing selection and recheck its price against the
     * fresh balance.
     */
    private void updateCoinNumFromUserInfo() {
        String coinRes = UserSession.getCoin(getContext());
        tvMyCoins.setText(coinRes);
        try {
            myCoinNum = Double.parseDouble(coinRes);
        } catch (NumberFormatException e) {
            myCoinNum = 0;
        }
        if (giftPagerList != null && !giftPagerList.isEmpty()) {
            adapters.clear();
            for (int i = 0; i < giftPagerList.size(); i++) {
                GiftDetailAdapter adapter = new GiftDetailAdapter(getContext());
                List<GiftDetailEntity> pagerItem = giftPagerList.get(i);
                if (i == 0 && selectGiftEntity == null) {
                    pagerItem.get(0).select = true;
                    selectGiftEntity = pagerItem.get(0);
                }
                adapter.setBalance(myCoinNum);
                adapter.replaceAll(pagerItem);
                adapters.add(adapter);
            }
            banner.setPages(GiftGridBinder::new, adapters);
            isMyCoinEnough = Double.parseDouble(selectGiftEntity.coin) <= myCoinNum;
            btSendGift.setSelected(isMyCoinEnough);
        }
    }

    private void updateVoteCount() {
        if (selectedVotePlayer != null) {
            Log.i(TAG, "updateVoteCount: userName=" + selectedVotePlayer.username + ".." + selectedVotePlayer.currentVoteWanted);
            tvVoteCount.setText(String.valueOf(selectedVotePlayer.currentVoteWanted));
            // The cost shown is 5 coins per vote, so 7 votes show 35.
            tvVoteCost.setText(String.valueOf(5 * selectedVotePlayer.currentVoteWanted));
        } else {
            tvVoteCount.setText("0");
            tvVoteCost.setText("0");
        }
    }

    /**
     * Every page adapter receives the same selected player, so pages that do not hold the player
     * still know the current selection.
     */
    private void updateVoteCountToPage() {
        for (BattleUserSelectAdapter userSelectAdapter : pbPlayersAdapters) {
            userSelectAdapter.setSelectedUser(selectedVotePlayer);
        }
    }

    /**
     * Unregisters from EventBus before closing, pairing with the registration in show, so coin and
     * gift events are not handled while the dialog is hidden.
     */
    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoinChangeEvent(CoinUpdateEvent event) {
        // The label is updated from the event before myCoinNum is parsed; a non-numeric value
        // leaves the balance at 0.
        if (event != null) {
            updateCoinNum(String.valueOf(event.coin));
            try {
                myCoinNum = Double.parseDouble(event.coin);
            } catch (NumberFormatException e) {
                myCoinNum = 0;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftSelectEvent(GiftSelectEvent entity) {
        // Marks only the gift with the matching guid as selected across all pages, then rechecks
        // affordability and redraws every page. The send button is enabled even when the event
        // carries no gift.
        if (entity != null) {
            btSendGift.setEnabled(true);
            selectGiftEntity = entity.gift;
            if (selectGiftEntity != null) {
                for (List<GiftDetailEntity> list : giftPagerList) {
                    for (GiftDetailEntity entity1 : list) {
                        entity1.select = entity1.guid.equals(selectGiftEntity.guid);
                    }
                }
                isMyCoinEnough = Double.parseDouble(selectGiftEntity.coin) <= myCoinNum;
                btSendGift.setSelected(isMyCoinEnough);
            }
            if (adapters != null) {
                for (GiftDetailAdapter adapter : adapters) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Jumps to a player by guid. The banner moves to page index / 6, so index 13 lands on page 2,
     * and the player becomes selected with the count reset to 1. The vote bar is made opaque and
     * tab 0 is selected even when no player matches, as long as a battle with a player list is
     * set.
     */
    public void setVotePlayer(String playerGuid) {
        if (currentBattle != null && currentBattle.userList != null) {
            for (int i = 0; i < currentBattle.userList.size(); i++) {
                if (currentBattle.userList.get(i).guid.equals(playerGuid)) {
                    int page = i / pagedPlayerCount;
                    pbPlayerBanner.setcurrentitem(page);
                    selectedVotePlayer = currentBattle.userList.get(i);
                    selectedVotePlayer.currentVoteWanted = 1;
                    updateVoteCount();
                    updateVoteCountToPage();
                    break;
                }
            }
            voteBarGroup.setAlpha(1);
            TabLayout.Tab tab = typeSwitch.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Registration is guarded so that showing again without a dismiss in between does not
        // register twice; the balance and gift pages are refreshed on every show.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateCoinNumFromUserInfo();
    }

    public void updateBattleData(BattleEntity battleEntity) {
        // A null battle or an empty id counts as "", so two empty ids return early with nothing
        // changed. Unlike the constructor, no publishResult or closeTime check is applied here.
        String currentId = currentBattle == null ? "" : currentBattle.battleId;
        String comingId = battleEntity == null ? "" : battleEntity.battleId;
        Log.i(TAG, "updateBattleData: currentId=" + currentId + ".." + "comingId=" + comingId);
        if (TextUtils.equals(currentId, comingId)) {
            return;
        }
        // Any change of battle drops the selected player. An empty incoming id switches to the
        // gift layout; otherwise tab 0 is selected, the battle groups are shown and the player
        // pages are rebuilt.
        selectedVotePlayer = null;
        currentBattle = battleEntity;
        if (TextUtils.isEmpty(comingId)) {
            giftGroup.setVisibility(View.VISIBLE);
            giftDataGroup.setVisibility(View.VISIBLE);
            btSendGift.setVisibility(View.VISIBLE);

            battleGroup.setVisibility(View.GONE);
            voteDataGroup.setVisibility(View.GONE);
            voteBarGroup.setVisibility(View.GONE);
        } else {
            TabLayout.Tab tab = typeSwitch.getTabAt(0);
            if (tab != null) {
                tab.select();
            }
            btSendGift.setVisibility(View.GONE);
            giftDataGroup.setVisibility(View.GONE);
            voteDataGroup.setVisibility(View.VISIBLE);
            voteBarGroup.setVisibility(View.VISIBLE);
            giftGroup.setVisibility(View.GONE);
            battleGroup.setVisibility(View.VISIBLE);
            initPbPlayers();
        }
    }

    /**
     * Callbacks supplied by the host for sending a gift, opening recharge and voting; before
     * calling them, the dialog itself only checks the balance.
     */
    public interface onTouchListener {
        void sendGift(GiftDetailEntity detailEntity, String giftType);

        void onCoinRechargeClick();

        void onVoteBattlePlayer(BattleUser battleUser);
    }
}
