/*
 * Horizontally scrolling strip of image items built from a list of entities. setData clears the
 * previous items and inflates one item per non-null entity, showing its image and a selection
 * marker. It places them all in one horizontal LinearLayout that becomes the scroll view's only
 * child. Taps on an image go to the listener from setListener; that field is read at tap time, so
 * it can be set before or after setData.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import listener.FunImageClickListener;

import net.prilevel.app.R;
import net.prilevel.app.entry.FunImagesEntity;

public class HorizontalFunLayout extends HorizontalScrollView {

    private LinearLayout linearLayout;
    private FunImageClickListener listener;

    public HorizontalFunLayout(Context context) {
        super(context);
    }

    public HorizontalFunLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);//去掉指示条
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setData(List<FunImagesEntity> data) {
        if (null != linearLayout) {
            linearLayout.removeAllViews();
        }
        // The scroll view holds at most one child, so the old container is detached here and
        // re-added at the end.
        removeAllViews();
        // A null or empty list hides the whole strip instead of leaving an empty row.
        if (null == data || data.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        for (int i = 0; i < data.size(); i++) {
            final FunImagesEntity entity = data.get(i);
            if (null == entity) {
                continue;
            }
            View view = View.inflate(getContext(), R.layout.audience_fun_image_item, null);
            ImageView iv_select = view.findViewById(R.id.iv_select);
            iv_select.setVisibility(entity.select ? View.VISIBLE : View.GONE);
            // 12 px of right padding separates adjacent items; this is raw pixels, not dp.
            view.setPadding(0, 0, 12, 0);
            FrescoImageView frescoImageView = view.findViewById(R.id.fiv_head);
            frescoImageView.setImageUri(entity.temp_url);
            frescoImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // The listener gets the tapped entity plus the full list given to setData,
                        // including any null entries skipped above.
                        listener.onImageClick(entity, data);
                    }
                }
            });
            linearLayout.addView(view);
        }
        addView(linearLayout);
    }

    public void setListener(FunImageClickListener listener) {
        this.listener = listener;
    }
}
