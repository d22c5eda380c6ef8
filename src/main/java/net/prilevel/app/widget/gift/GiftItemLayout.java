package net.prilevel.app.widget.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ScreenUtils;

import net.prilevel.app.R;
import net.prilevel.app.entry.GiftDetailEntity;
import net.prilevel.app.widget.FrescoImageView;

/**
 * One of GiftRootLayout's three slots: who sent which gift, the gift's picture (or its animation)
 * and the "x N" count. A slot is free (state 0) until a gift is set, then showing (state 1); more of
 * the same gift raise the count and keep it up. When no more arrive for SHOW_MS the slot tells its
 * listener, which plays the out-animation, and is free again.
 */
public class GiftItemLayout extends LinearLayout {

    private static final long SHOW_MS = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endShow = this::endShow;
    private FrescoImageView avatarView;
    private TextView senderView;
    private TextView giftNameView;
    private FrescoImageView giftImageView;
    private CustomLottieView giftLottieView;
    private TextView countView;
    private GiftAnimListener animListener;
    private String myTag = "";
    private int state = 0;
    private int count = 0;

    public GiftItemLayout(Context context) {
        super(context);
        init(context);
    }

    public GiftItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = ScreenUtils.dpToPx(context, 36f);
        avatarView = new FrescoImageView(context);
        addView(avatarView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        senderView = new TextView(context);
        giftNameView = new TextView(context);
        texts.addView(senderView);
        texts.addView(giftNameView);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = ScreenUtils.dpToPx(context, 6f);
        addView(texts, textParams);
        giftImageView = new FrescoImageView(context);
        addView(giftImageView, new LayoutParams(size, size));
        giftLottieView = new CustomLottieView(context);
        addView(giftLottieView, new LayoutParams(size, size));
        countView = new TextView(context);
        countView.setTextSize(20f);
        addView(countView);
        setVisibility(INVISIBLE);
    }

    public void setAnimListener(GiftAnimListener animListener) {
        this.animListener = animListener;
    }

    public int getState() {
        return state;
    }

    public String getMyTag() {
        return myTag;
    }

    /**
     * A null gift (nothing queued) leaves the slot free.
     */
    public void setData(GiftDetailEntity gift) {
        if (gift == null) return;
        state = 1;
        myTag = gift.getTag();
        count = Math.max(gift.repeat, 1);
        avatarView.setImageUri(gift.avatar);
        senderView.setText(gift.username);
        giftNameView.setText(getContext().getString(R.string.gift_item_sent, gift.name));
        boolean animated = !TextUtils.isEmpty(gift.json_url);
        giftLottieView.setVisibility(animated ? VISIBLE : GONE);
        giftImageView.setVisibility(animated ? GONE : VISIBLE);
        if (animated) {
            giftLottieView.setAnimationFromUrl(gift.json_url);
        } else {
            giftImageView.setImageUri(gift.image);
        }
        showCount();
    }

    public void addCount(int repeat) {
        count += Math.max(repeat, 1);
        showCount();
        startAnimation();
    }

    /**
     * Starts (or restarts) the time the slot stays up, and plays the gift's animation if it has one.
     */
    public void startAnimation() {
        if (state != 1) return;
        if (giftLottieView.getVisibility() == VISIBLE && !giftLottieView.isAnimating()) {
            giftLottieView.playAnimation();
        }
        handler.removeCallbacks(endShow);
        handler.postDelayed(endShow, SHOW_MS);
    }

    public void cancelLottie() {
        giftLottieView.cancelAnimation();
    }

    private void showCount() {
        countView.setText(getContext().getString(R.string.gift_item_count, count));
    }

    private void endShow() {
        state = 0;
        if (animListener != null) animListener.giftAnimEnd(slotIndex());
    }

    /**
     * GiftRootLayout numbers its slots from the bottom: gift_item2 is 0, gift_item1 is 1 and
     * gift_item0 is 2.
     */
    private int slotIndex() {
        int id = getId();
        if (id == R.id.gift_item0) return 2;
        if (id == R.id.gift_item1) return 1;
        return 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(endShow);
        super.onDetachedFromWindow();
    }
}
