/*
 * Shows a single image at full width with a height taken from the image's own aspect ratio, by
 * plugging into the nine-grid layout. In NineGridLayout the controller hook is reached only for a
 * one-entry list. Its Fresco controller waits for the final image, computes a size and passes it
 * to applyViewSize, which resizes both the image and the whole grid. A fixed width or height read
 * from XML at construction replaces the computed value. A tap passes the tapped index and the full
 * entry list to Navigator.showPhotoLimitError.
 */
package net.prilevel.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.blankj.utilcode.util.ScreenUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import app.common.TypedArrayUtils;
import app.common.Navigator;

import net.prilevel.app.R;
import net.prilevel.app.entry.PhotoViewEntry;
import net.prilevel.app.widget.FrescoImageView;

public class DiscoverImagesLayout extends NineGridLayout {

    /**
     * -1 means unset; any other value is a pixel size from XML that replaces the width (or height)
     * computed in onFinalImageSet.
     */
    private int customWidth = -1;
    private int customHeight = -1;
    /**
     * The width that the aspect-ratio height is scaled against; -1 falls back to the screen width.
     */
    private int baseWidth = -1;

    public DiscoverImagesLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public DiscoverImagesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    @Override
    protected void loadImage(FrescoImageView iv, String uri) {
        iv.setImageUri(uri);
    }

    @Override
    protected boolean setupImageController(FrescoImageView view, String imgUrl, int screenWidth) {
        // Passing the view's current controller as the old one lets Fresco reuse it, and animated
        // images start playing by themselves.
        PipelineDraweeControllerBuilder controllerBuilder = (PipelineDraweeControllerBuilder) ((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true))
                .setOldController(view.getController());

        controllerBuilder.setControllerListener(new ControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                // no-op
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                int originalWidth = imageInfo.getWidth();
                int originalHeight = imageInfo.getHeight();

                int base = (baseWidth == -1) ? ScreenUtils.getScreenWidth() : baseWidth;

                // The height keeps the image's aspect ratio at the base width and is capped at 1.4
                // times that width. With a 1080 px base, a 1000x2000 image gives 2160, which is
                // cut to 1512.
                int computedHeight = (int) (base * (originalHeight * 1F / originalWidth));
                double threshold = base * (3.5 / 2.5);

                if (computedHeight > threshold) {
                    computedHeight = (int) threshold;
                }

                int resultWidth = customWidth != -1 ? customWidth : base;
                int resultHeight = customHeight != -1 ? customHeight : computedHeight;

                // This resizes the grid itself as well as the image, so the grid ends up exactly
                // the size of the single image.
                applyViewSize(view, resultWidth, resultHeight);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                // no-op
            }

            @Override
            public void onIntermediateImageFailed(String id, Throwable throwable) {
                // no-op
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // no-op
            }

            @Override
            public void onRelease(String id) {
                // no-op
            }
        });

        controllerBuilder.setUri(Uri.parse(imgUrl));
        view.setController(controllerBuilder.build());

        // Returning false makes NineGridLayout add the view as it is, skipping the cell layout and
        // loadImage, because this controller already loads the URL.
        return false;
    }

    @Override
    protected void openPhotoViewer(int index, String url, List<PhotoViewEntry> urlList) {
        // The context must be an Activity and the list an ArrayList, otherwise these casts throw
        // ClassCastException.
        Navigator.showPhotoLimitError((Activity) getContext(), index, (ArrayList<PhotoViewEntry>) urlList);
    }

    @Override
    public void setUrlList(List<PhotoViewEntry> urlList) {
        super.setUrlList(urlList);
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DiscoverImagesLayout);

        // Sizes are read only when the styled array holds some value; index 1 is the width and
        // index 0 the height, each defaulting to -1. The array is recycled either way.
        if (TypedArrayUtils.hasAnyValue(ta)) {
            customWidth = ta.getDimensionPixelOffset(1, -1);
            customHeight = ta.getDimensionPixelOffset(0, -1);
        }

        ta.recycle();
    }
}
