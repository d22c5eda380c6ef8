/*
 * Wraps one inflated row layout and offers chainable setters that find child views by id and set
 * their text, images, visibility, checked or selected state and click listeners. Child lookups go
 * through findViewCached, which stores each findViewById result in a SparseArray so repeated binds
 * of the same row skip the search. The holder stores itself in the row view's tag, which lets
 * obtain recover it from a recycled view, and keeps the bound item in its own tag field. Most
 * setters require the id to exist in the layout. setText2, setSelectedState, setChecked and
 * setImageUrl leave a missing view untouched.
 */
package net.prilevel.app.adapter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DensityUtil;
import app.util.ImageLoaderKt;

import net.prilevel.app.widget.FrescoImageView;

import com.bumptech.glide.request.RequestOptions;

public class BaseViewHolder2 {

    private final SparseArray<View> views;
    private final Context context;
    private View itemView;
    private int layoutId;
    /**
     * Glide options for plain ImageViews in setImageUrl: center-crop and a fixed 46 dp size,
     * converted to pixels once per holder.
     */
    private final RequestOptions imageOptions = new RequestOptions()
            .centerCrop().override(DensityUtil.dpToPx(46));
    /**
     * The bound item, set by the adapter before each bind. It is package-private, so classes in
     * this package can read it.
     */
    Object tag;

    protected BaseViewHolder2(Context context, ViewGroup parent, int layoutId, int contentType) {
        this.context = context;
        this.layoutId = layoutId;
        this.views = new SparseArray<>();
        this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the view's tag is what lets obtain find it again from a
        // convertView.
        itemView.setTag(this);

    }

    /**
     * Reuses the holder stored on convertView only if it was inflated from the same layout.
     * Otherwise, or with no convertView, it inflates a new one.
     */
    static BaseViewHolder2 obtain(Context context, View convertView, ViewGroup parent, int layoutId, int contentType) {
        if (convertView == null) {
            return new BaseViewHolder2(context, parent, layoutId, contentType);
        } else {
            BaseViewHolder2 holder = (BaseViewHolder2) convertView.getTag();
            if (holder.layoutId != layoutId) {
                // Create a new holder if the layout doesn't match.
                return new BaseViewHolder2(context, parent, layoutId, contentType);
            } else {
                return holder;
            }
        }
    }

    public View getItemView() {
        return itemView;
    }


    public <T extends View> T getView(int viewId) {
        return findViewCached(viewId);
    }

    protected <T extends View> T findViewCached(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A miss is stored as null too. Because get returns null for it, the next call
            // searches the layout again.
            views.put(viewId, view);
        }
        if (view == null) return null;
        return (T) view;
    }


    public BaseViewHolder2 setAlpha(int viewId, float alpha) {
        // View.setAlpha exists from API 11. Older versions fake a fixed alpha with a zero-length
        // animation, which keeps its end state through setFillAfter.
        if (Build.VERSION.SDK_INT >= 11) {
            findViewCached(viewId).setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
            alphaAnim.setDuration(0L);
            alphaAnim.setFillAfter(true);
            findViewCached(viewId). startAnimation(alphaAnim);
        }
        return this;
    }


    public void setTag(Object item) {
       tag = item;

    }

    public BaseViewHolder2 setBackgroundRes(int viewId, int bgColorResId) {
        findViewCached(viewId) . setBackgroundResource(bgColorResId);
        return this;
    }

    public BaseViewHolder2 setChecked ( int viewId, boolean isChecked){
        View view = findViewCached(viewId);
        // Only CompoundButton and CheckedTextView are set here. Any other view, or a missing id,
        // is left unchanged.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(isChecked);
        } else if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(isChecked);
        }
        return this;
    }
    public   BaseViewHolder2 setEnabledState ( int viewId, boolean enabled){
        findViewCached(viewId) . setEnabled(enabled);
        return this;
    }

    public  BaseViewHolder2 setImageBitmap2 ( int viewId, Bitmap bitmap){
        // The cast in findViewCached is unchecked, so a view at this id that is not an ImageView
        // fails here with a ClassCastException.
        ImageView view = findViewCached(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }



    public BaseViewHolder2 setImageRes ( int viewId, int resId){
        ImageView view = findViewCached(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseViewHolder2 setImageUrl ( int viewId, String url){
        View view = findViewCached(viewId);
        // Other view types are ignored. Plain ImageViews load with the cropped 46 dp options. A
        // FrescoImageView without a url is cleared, so a reused row shows no one else's picture.
        if (view instanceof FrescoImageView && TextUtils.isEmpty(url)) {
            ((FrescoImageView) view).setImageURI((String) null);
        } else if (view instanceof FrescoImageView) {
            ((FrescoImageView) view).setImageUri(url);
        }else if (view instanceof ImageView) {
            ImageLoaderKt.loadImageWithOptions((ImageView) view, context, url, imageOptions);
        }
        return this;
    }

    public   BaseViewHolder2 setVisibleState ( int viewId, boolean visible){
        View view = findViewCached(viewId);
        // INVISIBLE keeps the view's space in the layout. Use setVisibleOrGone to collapse it.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public   BaseViewHolder2 setOnClick ( int viewId, View.OnClickListener listener){
        View view = findViewCached(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public   BaseViewHolder2 setItemOnClick ( View.OnClickListener listener){

        // Sets the listener on the row view itself rather than on a child.
        itemView.setOnClickListener(listener);
        return this;
    }

    public  BaseViewHolder2 setText2 ( int viewId, CharSequence text){
        TextView view = findViewCached(viewId);
        // A null text or a missing view leaves the previous text in place, so a reused row keeps
        // whatever text it showed before.
        if (text != null && view != null) {
            view.setText(text);
        }
        return this;
    }

    public  BaseViewHolder2 setTextColor ( int viewId, int textColor){
        TextView view = findViewCached(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public   BaseViewHolder2 setTextRes ( int viewId, int resId){
        TextView view = findViewCached(viewId);
        view.setText(resId);
        return this;
    }

    public  BaseViewHolder2 setSelectedState ( int viewId, boolean selected){
        View view = findViewCached(viewId);
        if (view != null) {
            view.setSelected(selected);
        }
        return this;
    }

    /**
     * The value goes straight to setVisibility, so it should be VISIBLE, INVISIBLE or GONE.
     */
    public  BaseViewHolder2 setVisibilityValue ( int viewId, int value){
        findViewCached(viewId).setVisibility(value);
        return this;
    }

    public   BaseViewHolder2 setVisibleOrGone ( int viewId, boolean visible){
        // GONE removes the view's space from the layout, unlike setVisibleState.
        findViewCached(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
