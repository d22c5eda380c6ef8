/*
 * Shows a bottom-anchored two-step dialog for creating a vote among the users of a channel. The
 * first step takes the question text. The second step lets the user pick between two and four
 * people from a host tab and a paged audience tab, and the vote button then posts the poll. Both
 * adapters share one selection listener, so the guid list selectUserList is the single record of
 * choices across both tabs. setData must supply the channel id before next is pressed, since both
 * list loads and the poll request send it, and every network call runs on the io scheduler and
 * reports back on the main thread.
 */
package net.prilevel.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.adapter.AudienceAdapter;
import app.adapter.HostAdapter;

import app.common.ScreenUtils;
import app.common.KeyboardUtils2;

import java.util.ArrayList;
import java.util.List;

import net.prilevel.app.R;
import net.prilevel.app.base.HttpObserver;
import net.prilevel.app.entry.AudienceEntity;
import net.prilevel.app.entry.live.LiveAudienceList;
import net.prilevel.app.entry.HttpResult;
import net.prilevel.app.entry.QuizListEntity;
import net.prilevel.app.ui.live.LiveApiImpl;
import net.prilevel.app.widget.CommRecyclerView;

import listener.SelectionListener;
import refresh.RefreshListener;

public class CreateUserVoteDialog extends Dialog {

    private TextView tvError;
    private TextView nextTv;
    private View line;
    private TextView contentTv;
    TextView contentTv2;
    private EditText editText;
    private CommRecyclerView recyclerViewHost;
    CommRecyclerView recyclerViewAudience;
    private HostAdapter hostAdapter;
    AudienceAdapter audienceAdapter;
    private RadioGroup radioGroup;
    /**
     * Holds the guids of the chosen users in the order they were picked. It never grows past four,
     * because the selection listener refuses a fifth, and it is sent to createPoll as an array.
     */
    private final ArrayList<String> selectUserList = new ArrayList<>();
    private SelectionListener<AudienceEntity> selectedListener = null;
    /**
     * Every host load path sets this back to 1, so host results always replace the list.
     */
    private int pageHost = 1;
    /**
     * Audience page number: load-more advances it, refresh resets it to 1, and a failed load steps
     * it back.
     */
    int pageUser = 1;
    private TextView titleTv, voteTv;
    private FrameLayout listLayout, submitLayout;
    private TextView hostCount;
    /**
     * Set by setData and sent with both list requests and the poll request.
     */
    private String channelId;
    TextView audienceCount;
    private LiveApiImpl broadcastModel;
    protected LoadingDialog loadingDialog;

    public CreateUserVoteDialog(Context context) {
        this(context, R.style.CommDialogTheme);
    }

    public CreateUserVoteDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.layout_create_user_vote, null);
        setContentView(view);
        final Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog spans the full screen width, dims nothing behind it, and sits at the
            // bottom of the screen.
            lp.width = ScreenUtils.getScreenWidth(context);
            lp.dimAmount = 0.0f;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
        }
        broadcastModel = new LiveApiImpl();
        submitLayout = view.findViewById(R.id.layout_submit);
        voteTv = view.findViewById(R.id.tv_vote);
        listLayout = view.findViewById(R.id.layout_list);
        radioGroup = view.findViewById(R.id.radio_group);
        editText = view.findViewById(R.id.et_value);
        titleTv = view.findViewById(R.id.tv_title);
        contentTv = view.findViewById(R.id.tv_content);
        contentTv2 = view.findViewById(R.id.tv_content2);
        nextTv = view.findViewById(R.id.tv_next);
        line = view.findViewById(R.id.v_line);
        tvError = view.findViewById(R.id.tv_error);

        ViewGroup.LayoutParams lp2 = listLayout.getLayoutParams();
        // The list area takes 45 percent of the physical display height, read from system
        // resources; on a 2000 px tall display that is 900 px.
        lp2.height = (int) ((double) Resources.getSystem().getDisplayMetrics().heightPixels * 0.45);
        listLayout.setLayoutParams(lp2);
        // The arrow returns to the text step. The current selection is kept until next is pressed
        // again, which clears it.
        view.findViewById(R.id.iv_arrow).setOnClickListener(v -> {
            titleTv.setText(R.string.create_user_vote);
            contentTv2.setVisibility(View.GONE);
            contentTv.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            nextTv.setVisibility(View.VISIBLE);
            voteTv.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            tvError.setVisibility(View.INVISIBLE);
            submitLayout.setVisibility(View.GONE);
        });
        nextTv.setOnClickListener(v -> {
            // Only an empty field is rejected; it shows the error and stays on the text step.
            if (TextUtils.isEmpty(editText.getText().toString())) {
                tvError.setVisibility(View.VISIBLE);
            } else {
                // Switches to the invite step: hides the text input and shows the tabs, the lists
                // and the vote button, with the counter text reset to zero selected.
                KeyboardUtils2.hideKeyboardFor(context, editText);
                titleTv.setText(R.string.invite_audience);
                editText.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                nextTv.setVisibility(View.GONE);
                voteTv.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.VISIBLE);
                contentTv.setVisibility(View.GONE);
                contentTv2.setVisibility(View.VISIBLE);
                contentTv2.setText(getContext().getString(R.string.un_selected_members, 0));
                // The shared selection is cleared, then both lists load at once.
                selectUserList.clear();
                loadHostList();
                loadUserList();
            }
        });
        voteTv.setOnClickListener(v -> sendUserVote());
        // Toggles a user's selection; returns false when the selection limit of four is reached
        selectedListener = (position, item) -> {
            boolean result = true;
            if (selectUserList.contains(item.guid)) {
                selectUserList.remove(item.guid);
            } else {
                // size() > 3 means four guids are already held, so only an unselected fifth user
                // is refused. Deselecting someone always succeeds.
                if (selectUserList.size() > 3) {
                    result = false;
                    ToastUtils.showShort(context.getString(R.string.vote_user_count_limit, 4));
                } else {
                    selectUserList.add(item.guid);
                }
            }
            // The vote button looks active only from two selections up, matching the minimum that
            // sendUserVote enforces; with 3 chosen it shows the vote_people_count text for 3.
            if (selectUserList.size() > 1) {
                voteTv.setTextColor(getContext().getResources().getColor(R.color.color_151517));
                voteTv.setText(getContext().getString(R.string.vote_people_count, selectUserList.size()));
            } else {
                voteTv.setTextColor(getContext().getResources().getColor(R.color.color_999999));
                voteTv.setText(R.string.vote_minimum_limit);
            }
            return result;
        };
        recyclerViewHost = view.findViewById(R.id.recycler_host);
        recyclerViewAudience = view.findViewById(R.id.recycler_user);
        hostAdapter = new HostAdapter(context);
        // Both adapters get the same listener, so a guid chosen in either tab lands in the one
        // shared list.
        hostAdapter.itemSelectedListener = selectedListener;
        recyclerViewHost.setAdapter(hostAdapter);
        audienceAdapter = new AudienceAdapter(context);
        audienceAdapter.itemSelectedListener = selectedListener;
        recyclerViewAudience.setAdapter(audienceAdapter);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs hands the shared list to the adapter being shown, so its rows
                // reflect choices made in the other tab. contentTv2 is visible only on the
                // audience tab.
                switch (checkedId) {
                    default:
                        break;
                    case R.id.rb_host:
                        contentTv2.setVisibility(View.INVISIBLE);
                        recyclerViewHost.setVisibility(View.VISIBLE);
                        recyclerViewAudience.setVisibility(View.GONE);
                        if (hostAdapter != null) {
                            hostAdapter.setSelectedList(selectUserList);
                        }
                        break;
                    case R.id.rb_client:
                        contentTv2.setVisibility(View.VISIBLE);
                        recyclerViewHost.setVisibility(View.GONE);
                        recyclerViewAudience.setVisibility(View.VISIBLE);
                        if (audienceAdapter != null) {
                            audienceAdapter.setSelectedList(selectUserList);
                        }
                        break;
                }
            }
        });

        recyclerViewHost.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // The host list is not paged, so refresh and load-more both restart at page 1 and
                // the result replaces the list.
                pageHost = 1;
                loadHostList();
            }

            @Override
            public void onLoadMore() {
                pageHost = 1;
                loadHostList();
            }
        });
        recyclerViewAudience.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                pageUser = 1;
                loadUserList();
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next audience page; loadUserList steps the page back if
                // that request fails.
                pageUser++;
                loadUserList();
            }
        });
        // Each list gets its own header inflated from the same layout, and its tv_count shows how
        // many rows that list holds.
        View headerHost = View.inflate(getContext(), R.layout.item_top_title, null);
        hostCount = headerHost.findViewById(R.id.tv_count);
        View headerUser = View.inflate(getContext(), R.layout.item_top_title, null);
        audienceCount = headerUser.findViewById(R.id.tv_count);
        recyclerViewHost.addHeader(headerHost);
        recyclerViewAudience.addHeader(headerUser);
    }

    /**
     * getAudienceUsers takes no page number, so each reply replaces the host rows. The addAll
     * branch runs only if pageHost is above 1.
     */
    private void loadHostList() {
        broadcastModel.getAudienceUsers(channelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<HttpResult<List<AudienceEntity>>>() {
                    @Override
                    protected void onSuccess(HttpResult<List<AudienceEntity>> entity) {
                        if (hostAdapter != null) {
                            if (pageHost == 1) {
                                hostAdapter.replaceAll(entity.data);
                            } else {
                                hostAdapter.addAll(entity.data);
                            }
                            // The count is the number of rows held in the adapter after this load,
                            // not a server total.
                            hostCount.setText(String.valueOf(hostAdapter.mData.size()));
                            recyclerViewHost.loadSuccess();
                        }
                    }

                    @Override
                    protected void onFail(String message) {
                        // Failure makes the same loadSuccess call as the success path before
                        // showing the server message.
                        recyclerViewHost.loadSuccess();
                        ToastUtils.showShort(message);
                    }
                });
    }

    /**
     * Fetches one audience page from getAudienceList. Page 1 replaces the rows, and later pages
     * are appended after them.
     */
    private void loadUserList() {
        broadcastModel.getAudienceList(channelId, pageUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<HttpResult<LiveAudienceList>>() {
                    @Override
                    protected void onSuccess(HttpResult<LiveAudienceList> entity) {
                        if (audienceAdapter != null) {
                            if (pageUser == 1) {
                                audienceAdapter.replaceAll(entity.data.list);
                            } else {
                                audienceAdapter.addAll(entity.data.list);
                            }
                            audienceCount.setText(String.valueOf(audienceAdapter.mData.size()));
                            recyclerViewAudience.loadSuccess();
                        }
                    }

                    @Override
                    protected void onFail(String message) {
                        // Undoing the increment keeps the page number in step with what is loaded.
                        // If page 3 fails, pageUser goes back to 2 and the next load-more asks for
                        // 3 again; page 1 is never lowered.
                        if (pageUser > 1) {
                            pageUser--;
                        }
                        recyclerViewAudience.loadSuccess();
                        ToastUtils.showShort(message);
                    }
                });
    }

    /**
     * Posts the poll with the trimmed text, the selected guids in pick order and the channel id.
     * With fewer than two selections it shows a toast and sends no request.
     */
    private void sendUserVote() {
        if (selectUserList.size() < 2) {
            ToastUtils.showShort(R.string.vote_minimum_limit);
            return;
        }
        // The loading dialog stays up until either callback hides it. Only success closes this
        // dialog, so a failed request keeps the selection for another try.
        showBaseLoading(null, true);
        broadcastModel.createPoll(editText.getText().toString().trim(), selectUserList.toArray(new String[selectUserList.size()]), channelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpObserver<HttpResult<QuizListEntity>>() {
                    @Override
                    protected void onFail(String message) {
                        hideBaseLoading();
                        ToastUtils.showShort(message);
                    }

                    @Override
                    protected void onSuccess(HttpResult<QuizListEntity> entity) {
                        hideBaseLoading();
                        dismiss();
                    }
                });
    }

    /**
     * Returns this so the call can be chained before showDialog.
     */
    public CreateUserVoteDialog setData(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public void showDialog() {
        // Calling show only when the dialog is not already showing makes repeated calls harmless.
        if (!this.isShowing()) {
            this.show();
        }
    }

    /**
     * The loading dialog is built only on first use, so the cancelable flag from that first call
     * applies to every later call. A null or empty message falls back to the loading string.
     */
    public void showBaseLoading(String content, boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setCancelable(cancelable);
        }
        if (content == null || content.isEmpty()) {
            loadingDialog.setMessage(getContext().getString(R.string.loading));
        } else {
            loadingDialog.setMessage(content);
        }
        loadingDialog.show();
    }

    public void hideBaseLoading() {
        // Does nothing if the loading dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
