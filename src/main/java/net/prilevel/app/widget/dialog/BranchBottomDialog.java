/*
 * Shows a full-width bottom sheet with a horizontal list of share channels and hands the chosen
 * channel to an InviteListener. The list holds an entry for each of several social apps found on
 * the device, followed by entries that are always present. The same list backs both the adapter
 * and the lookup when an entry is tapped. A caller passes the item and index to share through
 * showDialog; a tap sends the entry's channel string with that item and index to the listener and
 * closes the dialog.
 */
package net.prilevel.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ShareTargetAdapter;

import java.util.ArrayList;
import java.util.List;

import app.common.ScreenUtils;
import app.common.UserSession;

import net.prilevel.app.R;
import net.prilevel.app.entry.BroadCastJoinEntity;
import net.prilevel.app.entry.GetSocialShareEntity;
import net.prilevel.app.entry.UserInfoEntity;
import net.prilevel.app.widget.BroadCastDecoration;

import listener.InviteListener;
import listener.ItemClickListener;

public class BranchBottomDialog extends Dialog implements ItemClickListener {

    private static final String WHATS_APP = "WhatsApp";
    private static final String INSTAGRAM = "Instagram";
    private static final String FACEBOOK = "Facebook";
    private static final String TWITTER = "Twitter";
    private static final String EMAIL = "Email";
    private static final String LINK = "Copy Link";

    private static final String WHATSAPP_BUNDLE_ID = "com.whatsapp";
    private static final String INSTAGRAM_BUNDLE_ID = "com.instagram.android";
    private static final String FACEBOOK_BUNDLE_ID = "com.facebook.katana";
    private static final String TWITTER_BUNDLE_ID = "com.twitter.android";

    /**
     * Holds the same entries, in the same order, as the adapter; onItemClick resolves a tapped
     * position against this list, so any change here must also be pushed to the adapter.
     */
    private ShareTargetAdapter branchShareAdapter;
    private List<GetSocialShareEntity> branchShareEntityList;
    private InviteListener listener;
    /**
     * Set by showDialog and passed unchanged to the listener on a tap; it stays null if the dialog
     * is shown without showDialog.
     */
    private BroadCastJoinEntity item;
    private Context context;
    private int index;
    /**
     * Filled from the stored session user in initView; it stays empty when no user is stored.
     */
    private String username = "";
    private static final String MESSENGER = "Messenger";
    private static final String IG_STORY = "IG Story";
    private static final String FB_STORY = "FB Story";
    private static final String FACEBOOK_STORY = "Facebook story";
    private static final String MESSENGER_STORY = "Messenger story";
    private String type = "0";
    private boolean isShowMessage = false;
    private boolean isFull = false;
    private boolean isFromLive;

    private static final String MORE = "More";


    private static final String MESSENGER_BUNDLE_ID = "com.facebook.orca";


    public BranchBottomDialog(Context context, InviteListener listener) {
        this(context, R.style.MyDialogStyleBottom, listener);
    }

    /**
     * An app entry is added only when its package is found, so positions depend on the device.
     * With only WhatsApp and Twitter installed, the list is WhatsApp, Twitter, Email, Copy Link,
     * and position 1 resolves to the twitter channel.
     */
    private void initData() {
        branchShareEntityList = new ArrayList<>();
        branchShareAdapter = new ShareTargetAdapter(context);
        branchShareAdapter.setItemClickListener(this);
        if (isAppInstalled(WHATSAPP_BUNDLE_ID)) {
            branchShareEntityList.add(new GetSocialShareEntity(R.drawable.ic_whatsapp, WHATS_APP, "whatsapp"));
        }
        if (isAppInstalled(INSTAGRAM_BUNDLE_ID)) {
            branchShareEntityList.add(new GetSocialShareEntity(R.drawable.ic_instagram, INSTAGRAM, "instagram"));
        }
        if (isAppInstalled(FACEBOOK_BUNDLE_ID)) {
            branchShareEntityList.add(new GetSocialShareEntity(R.drawable.ic_facebook, FACEBOOK, "facebook"));
        }
        if (isAppInstalled(TWITTER_BUNDLE_ID)) {
            branchShareEntityList.add(new GetSocialShareEntity(R.drawable.ic_twitter, TWITTER, "twitter"));
        }
        // Email and copy-link do not depend on an installed app, so they are always present and
        // always last.
        branchShareEntityList.add(new GetSocialShareEntity(R.drawable.ic_email, EMAIL, "email"));
        branchShareEntityList.add(new GetSocialShareEntity(R.drawable.ic_copy, LINK, "copy"));


        branchShareAdapter.addAll(branchShareEntityList);
    }


    private void initView(Context context) {
        View view = View.inflate(context, R.layout.dialog_branch, null);

        @Nullable UserInfoEntity userInfo = UserSession.getUserInfo(context);

        if (userInfo != null) {
            username = userInfo.username;
        }

        view.findViewById(R.id.text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.iv_dialog_cancel).setOnClickListener(v -> dismiss());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        RecyclerView recyclerView = view.findViewById(R.id.branch_list);
        // Gap of 10dp between entries, converted to pixels for the current display density.
        recyclerView.addItemDecoration(new BroadCastDecoration(ScreenUtils.dpToPx(getContext(), 10.0F)));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(branchShareAdapter);

        setContentView(view);
        // Widening the window comes after setContentView, so the sheet spans the full screen
        // width.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getScreenWidth(context);
            window.setAttributes(lp);
        }
    }

    /**
     * The package manager lookup throws NameNotFoundException when the package is not installed,
     * and that case is returned as false.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    public void onItemClick(int pos) {
        // With no listener, a tap does nothing and the dialog stays open.
        if (listener != null) {
            String inviteChannel = branchShareEntityList.get(pos).inviteChannel;
            listener.invite(inviteChannel, item, index);
            dismiss();
        }
    }

    public void setHideDownload() {
        // Removes the first entry only when its name is exactly "Download", then refreshes the
        // adapter from the list so positions stay aligned. Otherwise nothing changes, including
        // isFromLive.
        if (branchShareEntityList != null && !branchShareEntityList.isEmpty() && branchShareEntityList.get(0).name.equals("Download")) {
            isFromLive = true;
            branchShareEntityList.remove(0);
            branchShareAdapter.replaceAll(branchShareEntityList);
        }
    }

    /**
     * A repeated call while the dialog is visible only replaces item, index and isFull, so the
     * next tap uses the latest values.
     */
    public void showDialog(BroadCastJoinEntity item, int index, boolean isFull) {
        this.item = item;
        this.index = index;
        this.isFull = isFull;
        if (!isShowing()) this.show();
    }


    public BranchBottomDialog(Context context, String type, boolean isShowMessage, InviteListener listener) {
        // Chains to the themed constructor, which already runs initData and initView, then stores
        // the flags and runs both again.
        this(context, R.style.MyDialogStyleBottom, listener);
        this.context = context;
        this.listener = listener;
        this.isShowMessage = isShowMessage;
        this.type = type;

        initData();
        initView(context);
    }

    public BranchBottomDialog(Context context, int themeResId, InviteListener listener) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;

        // The list is built before the view because initView hands the adapter created in initData
        // to the RecyclerView.
        initData();
        initView(context);
    }

}
