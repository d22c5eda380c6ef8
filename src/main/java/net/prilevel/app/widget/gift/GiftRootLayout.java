/*
 * Shows incoming gifts in three slots (gift_item0, gift_item1, gift_item2) and queues the rest in
 * a map ordered by descending sortNum. loadGift either adds to the count of a slot already showing
 * the same tag or queues the gift, and showGift moves the highest sortNum entry into the first
 * free slot. When a slot finishes, giftAnimEnd plays its out-animation, whose
 * GiftAnimationListener hides the slot and calls showGift again, so the queue drains as slots free
 * up. Slots and listeners are bound in onLayout, so loadGift and showGift need a completed layout
 * pass first.
 */
package net.prilevel.app.widget.gift;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import net.prilevel.app.R;
import net.prilevel.app.entry.GiftDetailEntity;

public class GiftRootLayout extends RelativeLayout implements GiftAnimListener {

    public final String TAG = GiftRootLayout.class.getSimpleName();

    // Newest sort numbers first
    private final TreeMap<Long , GiftDetailEntity> giftBeanTreeMap = new TreeMap<>((o1, o2) ->o2.compareTo(o1));

    /**
     * The three slots, looked up by id in onLayout; they stay null until a changed layout with at
     * least one child.
     */
    private GiftItemLayout firstItemLayout,midItemLayout,lastItemLayout;
    /**
     * Each slot loads its own copies of gift_in and gift_out, so every out-animation can carry a
     * listener for its own slot.
     */
    private Animation firstGiftItemInAnim,midGiftItemInAnim,lastGiftItemInAnim;
    private Animation firstGiftItemOutAnim,midGiftItemOutAnim,lastGiftItemOutAnim;

    /**
     * Created once in onLayout and set on the matching out-animation.
     */
    private Animation.AnimationListener firstGiftItemListener,midGiftItemListener,lastGiftItemListener;

    public GiftRootLayout(Context context) {
        super(context);
        init(context);
    }

    public GiftRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){

        firstGiftItemInAnim = AnimationUtils.loadAnimation(context, R.anim.gift_in);
        // setFillAfter keeps each slot in the state its animation ends in instead of snapping
        // back.
        firstGiftItemInAnim.setFillAfter(true);
        firstGiftItemOutAnim = AnimationUtils.loadAnimation(context, R.anim.gift_out);
        firstGiftItemOutAnim.setFillAfter(true);

        midGiftItemInAnim = AnimationUtils.loadAnimation(context, R.anim.gift_in);
        midGiftItemInAnim.setFillAfter(true);
        midGiftItemOutAnim = AnimationUtils.loadAnimation(context, R.anim.gift_out);
        midGiftItemOutAnim.setFillAfter(true);

        lastGiftItemInAnim = AnimationUtils.loadAnimation(context, R.anim.gift_in);
        lastGiftItemInAnim.setFillAfter(true);
        lastGiftItemOutAnim = AnimationUtils.loadAnimation(context, R.anim.gift_out);
        lastGiftItemOutAnim.setFillAfter(true);

        LayoutTransition layoutTransition = new LayoutTransition();
        // Other layout changes still animate, but a child disappearing does not.
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        setLayoutTransition(layoutTransition);
    }

    public void enable(final boolean isEnable){
        // Hiding also drops every queued gift, and loadGift rejects new gifts until this view is
        // VISIBLE again.
        setVisibility(isEnable ? VISIBLE : INVISIBLE);
        if(!isEnable) giftBeanTreeMap.clear();
    }

    /**
     * Pops the entry with the largest sortNum, which is first under the reversed comparator, or
     * returns null when the queue is empty. With keys 7 and 3 it returns the gift at 7 and leaves
     * 3.
     */
    public GiftDetailEntity getGiftShowEntity(){
        GiftDetailEntity giftDetailEntity = null;
        if(giftBeanTreeMap.size() != 0){
            giftDetailEntity = (GiftDetailEntity) giftBeanTreeMap.firstEntry().getValue();
            giftBeanTreeMap.remove(giftBeanTreeMap.firstKey());
        }
        return giftDetailEntity;
    }

    @Override
    public void giftAnimEnd(int index) {
        switch (index){
            case 0:
                lastItemLayout.startAnimation(lastGiftItemOutAnim);
                lastItemLayout.cancelLottie();
                break;
            case 1:
                midItemLayout.startAnimation(midGiftItemOutAnim);
                midItemLayout.cancelLottie();
                break;
            case 2:
                firstItemLayout.startAnimation(firstGiftItemOutAnim);
                firstItemLayout.cancelLottie();
                break;
        }
    }

    public boolean isEmpty(){
        return giftBeanTreeMap == null || giftBeanTreeMap.size() == 0;
    }

    /**
     * Returns false and drops the gift when this view is not VISIBLE, otherwise true. Slots are
     * checked first, mid, last, and a slot in state 1 with the same tag only gets this gift's
     * repeat added to its count.
     */
    public boolean loadGift(GiftDetailEntity giftDetailEntity) {
        if (getVisibility() != View.VISIBLE) return false;
        String tag = giftDetailEntity.getTag();
        // state 1: the item is currently showing a gift
        if (firstItemLayout.getState() == 1 && firstItemLayout.getMyTag().equals(tag)) {
            firstItemLayout.addCount(giftDetailEntity.repeat);
        } else if (midItemLayout.getState() == 1 && midItemLayout.getMyTag().equals(tag)) {
            midItemLayout.addCount(giftDetailEntity.repeat);
        } else if (lastItemLayout.getState() == 1 && lastItemLayout.getMyTag().equals(tag)) {
            lastItemLayout.addCount(giftDetailEntity.repeat);
        } else {
            addGift(giftDetailEntity);
        }
        return true;
    }

    private void addGift(GiftDetailEntity giftDetailEntity){
        // Only an empty queue triggers showGift here; otherwise the gift waits until an
        // out-animation's listener calls showGift.
        if(giftBeanTreeMap.size() == 0) {
            giftBeanTreeMap.put(giftDetailEntity.sortNum,giftDetailEntity);
            showGift();
        }else{
            Set set = giftBeanTreeMap.keySet();
            Iterator iterator = set.iterator();
            // A queued gift with the same tag is replaced by the new one under the new sortNum,
            // with repeat set to the old repeat plus one. Queued tag A with repeat 2 at key 5,
            // then A at key 9: key 5 is removed and key 9 holds A with repeat 3.
            while (iterator.hasNext()) {
                Long key = (Long) iterator.next();
                GiftDetailEntity giftDetailEntity1 = giftBeanTreeMap.get(key);
                if(giftDetailEntity1 == null) break;
                if(giftDetailEntity.getTag().equals(giftDetailEntity1.getTag())){
                    giftDetailEntity.repeat = giftDetailEntity1.repeat + 1;
                    giftBeanTreeMap.remove(giftDetailEntity1.sortNum);
                    giftBeanTreeMap.put(giftDetailEntity.sortNum,giftDetailEntity);
                    // Returning right after the map changes keeps the iterator from calling next,
                    // which would throw ConcurrentModificationException.
                    return;
                }
            }
            // No queued gift shares the tag, so it becomes a new entry; an equal sortNum would
            // overwrite the entry already stored under that key.
            giftBeanTreeMap.put(giftDetailEntity.sortNum,giftDetailEntity);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Slots are looked up again on every changed layout, but the listeners are only created on
        // the first one and keep the slot views found then.
        if(changed){
            View childView = getChildAt(0);
            if(childView == null) return;

            firstItemLayout = findViewById(R.id.gift_item0);
            firstItemLayout.setAnimListener(this);
            midItemLayout = findViewById(R.id.gift_item1);
            midItemLayout.setAnimListener(this);
            lastItemLayout = findViewById(R.id.gift_item2);
            lastItemLayout.setAnimListener(this);

            if (firstGiftItemListener == null) firstGiftItemListener = new GiftAnimationListener(firstItemLayout,this);
            if (midGiftItemListener  == null)  midGiftItemListener  = new GiftAnimationListener(midItemLayout, this);
            if(lastGiftItemListener == null) lastGiftItemListener = new GiftAnimationListener(lastItemLayout,this);

            firstGiftItemOutAnim.setAnimationListener(firstGiftItemListener);
            midGiftItemOutAnim.setAnimationListener(midGiftItemListener);
            lastGiftItemOutAnim.setAnimationListener(lastGiftItemListener);

        }
    }

    /**
     * Fills at most one slot per call, the first of first, mid, last in state 0. If all three are
     * busy, the gift stays queued until an out-animation's listener calls this again.
     */
    public void showGift() {
        if(isEmpty()) return;

        // state 0: the item is free to show a new gift
        if(firstItemLayout.getState() == 0){
            firstItemLayout.setData(getGiftShowEntity());
            firstItemLayout.setVisibility(VISIBLE);
            firstItemLayout.startAnimation(firstGiftItemInAnim);
            // This no-argument startAnimation belongs to GiftItemLayout and is separate from the
            // View animation started just above.
            firstItemLayout.startAnimation();
        }else if(midItemLayout.getState() == 0){
            midItemLayout.setData(getGiftShowEntity());
            midItemLayout.setVisibility(VISIBLE);
            midItemLayout.startAnimation(midGiftItemInAnim);
            midItemLayout.startAnimation();
        }else if(lastItemLayout.getState() == 0){
            lastItemLayout.setData(getGiftShowEntity());
            lastItemLayout.setVisibility(VISIBLE);
            lastItemLayout.startAnimation(lastGiftItemInAnim);
            lastItemLayout.startAnimation();
        }
    }
}
