/*
 * Extends the Fresco drawee view with helpers that turn a path string into an http, file or asset
 * URI and load it. Some helpers also replace the controller, to autoplay animations, resize or
 * show a low-resolution image first. Rounding settings live in the drawee hierarchy, which
 * setRounder writes and checkRounder reads. A touch flag can grey the image while pressed, and one
 * loader resizes the view to the image's aspect ratio.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.util.DensityUtil;

public class FrescoImageView extends SimpleDraweeView
{

    private boolean showFilter = false;

    public FrescoImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FrescoImageView(Context context)
    {
        super(context);
    }

    public FrescoImageView loadImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            if (imagePath.startsWith("http")) {
                this.setImageURI(imagePath);
            } else {
                this.setImageURI("file:///" + imagePath);
            }
        }
        return this;
    }

    public void setImageFile1(String path){
        // Null or empty is passed straight to setImageURI; a non-empty path without an http or
        // file prefix changes nothing.
        if(path==null||path.isEmpty()){
            this.setImageURI(path);
            return;
        }
        if(path.startsWith("http")){
            this.setImageURI(path);
        }else if(path.startsWith("file")){
            this.setImageURI(path);
        }
    }

    /**
     * Non-http values are treated as asset paths. The URI is set, and then a controller with
     * animation autoplay replaces the one just made, reusing the previous controller.
     */
    public void setImageUri(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (url.startsWith("http")) {
            this.setImageURI(url);
        } else {
            this.setImageURI("asset:///" + url);
        }
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setOldController(this.getController())
                .setUri(Uri.parse(url.startsWith("http") ? url : "asset:///" + url))
                .build();
        this.setController(draweeController);
        checkRounder();

    }

    public void setImageUri2(String uri) {
        if (uri != null && !uri.isEmpty()) {
            this.setImageURI("file:///" + uri);
        }
        // Runs even when nothing was loaded.
        checkRounder();
    }

    /**
     * The first argument is shown as a low-resolution placeholder until the second, full image
     * arrives.
     */
    public void setImageUri2(String uri2,String uri) {

        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(Uri.parse(uri2)))
                .setImageRequest(ImageRequest.fromUri(Uri.parse(uri)))
                .setOldController(this.getController())
                .build();
       this.setController(draweeController);

    }

    /**
     * Acts only when rounding parameters exist, as after setRounder. It turns on bitmap filtering,
     * then sets the parameters back so the hierarchy applies the change.
     */
    private void checkRounder() {
        GenericDraweeHierarchy hierarchy = this.getHierarchy();
        if (hierarchy.getRoundingParams() != null) {
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            roundingParams.setPaintFilterBitmap(true);
            hierarchy.setRoundingParams(roundingParams);
        }
    }

    /**
     * @param width  图片缩放宽度 单位:dp
     * @param height 图片缩放高度 单位:dp
     */
    public void setNetRes(String url,int width,int height) {
        // Width and height are converted from dp to pixels for decode resizing. The controller
        // built below replaces the one this call creates.
        this.setImageURI(url);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(DensityUtil.dpToPx(width),DensityUtil.dpToPx(height)))
                .build();
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(this.getController())
                .build();
        this.setController(draweeController);
    }

    public void setRounder(float corner) {
        GenericDraweeHierarchy hierarchy = this.getHierarchy();
        // Replaces any earlier rounding with a fixed corner radius that is not a circle.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(corner);
        roundingParams.setRoundAsCircle(false);
        hierarchy.setRoundingParams(roundingParams);
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the flag off, touches go straight to the superclass with no tinting.
        if (showFilter) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (getDrawable() != null) {
                        // mutate() keeps the gray multiply tint off other users of the same
                        // drawable state; ACTION_UP or ACTION_CANCEL clears it.
                        getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (getDrawable() != null) {
                        getDrawable().mutate().clearColorFilter();
                    }
                    break;
            }
        }

        // The event is always passed on, so clicks still work while tinting.
        return super.onTouchEvent(event);
    }

    public void setControllerListener(final String imagePath, final int measuredWidth) {
        if (imagePath == null) {
            return;
        }
        // The current layout params are captured now and changed later, when the final image
        // arrives.
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        ControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable imagePipelineError) {
                // A failed load is only printed; the layout is left as it was.
                imagePipelineError.printStackTrace();
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                int mHeight = imageInfo.getHeight();
                int mWidth = imageInfo.getWidth();
                layoutParams.width = measuredWidth;
                // The height follows the image's aspect ratio: measuredWidth 720 with a 1080x1920
                // image gives 720 * 1920 / 1080 = 1280. The product is computed in int before the
                // float cast.
                layoutParams.height = (int) ((float) (measuredWidth * mHeight) / mWidth);
                FrescoImageView.this.setLayoutParams(layoutParams);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            }
        };
        // 非网络地址按本地文件加载
        if (!imagePath.startsWith("http")) {
            setController(Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setControllerListener(listener)
                    .setUri(Uri.parse("file:///" + imagePath))
                    .build());

        } else {
            setController(Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true)
                    .setControllerListener(listener)
                    .setUri(Uri.parse(imagePath))
                    .build());
        }
    }
}
