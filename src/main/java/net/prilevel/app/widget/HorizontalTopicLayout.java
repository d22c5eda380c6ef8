/*
 * Horizontally scrolling row of topic entries built from a Gson JsonArray. Each setData call
 * rebuilds the row from scratch, inflating one item per JSON object. It fills each item's name
 * text and avatar image when those keys are present, then adds all items to one horizontal
 * LinearLayout that becomes the scroll view's single child. Tapping an avatar only shows a short
 * toast, and only while AgoraService.isWorking is set.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.prilevel.app.R;
import net.prilevel.app.agora.AgoraService;

public class HorizontalTopicLayout extends HorizontalScrollView {

    private LinearLayout linearLayout;

    public HorizontalTopicLayout(Context context) {
        super(context);
    }

    public HorizontalTopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);//去掉指示条
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setData(JsonArray array) {
        // Both the scroll view and the inner row are cleared, so repeated calls neither stack old
        // items nor add the row twice.
        removeAllViews();
        linearLayout.removeAllViews();
        // A null array hides the row; an empty array still shows it, with no items.
        if (null == array) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        for (int i = 0; i < array.size(); i++) {
            JsonElement object = array.get(i);
            // Elements that are null or fail isJsonObject() are skipped; if element 0 is skipped, no item
            // gets the wider first padding.
            if (null == object || !object.isJsonObject()) {
                continue;
            }
            JsonObject t = object.getAsJsonObject();
            View pk_view = View.inflate(getContext(), R.layout.layout_topic_list_item, null);
            // The first item gets 20 px on the left instead of 14, so the row starts with a wider
            // margin; values are raw pixels.
            if (i == 0) {
                pk_view.setPadding(20, 0, 14, 0);
            } else {
                pk_view.setPadding(14, 0, 14, 0);
            }
            TextView tv_name = pk_view.findViewById(R.id.tv_name);
            // A missing name or avatar key leaves the inflated layout's default text or image in
            // place.
            if (t.get("name") != null) {
                tv_name.setText(t.get("name").getAsString());
            }
            FrescoImageView frescoImageView = pk_view.findViewById(R.id.fiv_head);
            if (t.get("avatar") != null) {
                frescoImageView.setImageUri(t.get("avatar").getAsString());
            }
            frescoImageView.setOnClickListener(v -> onAvatarClick(v));
            linearLayout.addView(pk_view);
        }
        addView(linearLayout);
    }

    /**
     * Does nothing while AgoraService.isWorking is false; otherwise it shows the act_guest_live
     * string as a short toast.
     */
    void onAvatarClick(View v) {
        if (AgoraService.isWorking) {
            ToastUtils.showShort(getResources().getString(R.string.act_guest_live));
        }
    }
}
