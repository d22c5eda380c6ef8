/*
 * Shows a zoomable image loaded through Fresco by wrapping a DraweeHolder inside a PhotoView.
 * setImageUri starts two fetches of one request. The holder's controller drives the hierarchy, and
 * its progress bar shows first. A separate decoded fetch supplies the raw bitmap that replaces
 * that drawable once the final image is set. Attach and detach callbacks must reach the holder so
 * its controller can load and release. mPendingDataSource and mShownImage track which fetch and
 * which bitmap reference are still open.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ScreenUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.github.chrisbanes.photoview.PhotoView;

import storage.CacheDirs;

import logging.Logger;

public class MyPhotoView extends PhotoView {

    /**
     * Created once by selfInit from the constructor chain, so the lifecycle and touch methods use
     * it without null checks.
     */
    private DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;
    private DataSource<CloseableReference<CloseableImage>> mPendingDataSource;
    private CloseableReference<CloseableImage> mShownImage;

    /**
     * onChange(0) fires right after a new request is set up. loadSuccess fires after the final
     * image is set, even when no bitmap could be taken from the separate fetch.
     */
    public interface LoadSuccessListener{
        void loadSuccess();
        void onChange(int type);// 0 准备加载
    }

    private LoadingProgressDrawable loadingProgressDrawable;
    public MyPhotoView.LoadSuccessListener successListener;

    public MyPhotoView(Context context) {
        this(context, null);
    }

    public MyPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MyPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selfInit();
    }


    /**
     * Builds a hierarchy whose progress bar image is LoadingProgressDrawable and wraps it in the
     * holder; the null check keeps a second call from replacing the holder and its controller.
     */
    private void selfInit(){
        if (mDraweeHolder == null){
            loadingProgressDrawable = new LoadingProgressDrawable();
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setProgressBarImage(loadingProgressDrawable).build();
            mDraweeHolder = DraweeHolder.create(hierarchy, getContext());
        }
    }

    /**
     * Attach and detach, including the temporary kind below, are forwarded so the holder knows
     * when its drawable is visible; without them the controller would not start or release its
     * image.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDraweeHolder.onAttach();
        Logger.log();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDraweeHolder.onDetach();
        Logger.log();
    }
    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.onAttach();
        Logger.log();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mDraweeHolder.onDetach();
        Logger.log();
    }

    /**
     * The holder sees each touch first; only when it does not consume the event does PhotoView's
     * zoom and pan handling receive it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchEvent = mDraweeHolder.onTouchEvent(event);
        return  touchEvent || super.onTouchEvent(event);
    }

    public void setImageUri(String uri, ResizeOptions defaultSize) {
        final Uri imageUri = Uri.parse(uri);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setResizeOptions(defaultSize)
                .build();
        // A separate fetch of the same request gives the listener direct access to the decoded
        // bitmap. It is closed when the final image is set, when loading fails, or when a newer
        // request replaces it.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, this);
        // Closing the previous pending fetch cancels it when a newer URI arrives before it
        // finished.
        if (mPendingDataSource != null) mPendingDataSource.close();
        mPendingDataSource = dataSource;
        // The listener captures the local dataSource rather than the field, so each request's
        // callbacks close only their own fetch; setOldController lets the existing controller be
        // reused.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setOldController(mDraweeHolder.getController()).setImageRequest(request).setControllerListener(new BaseControllerListener<ImageInfo>(){
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                dataSource.close();
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);

                // Full-width images are resized to screen width keeping the aspect ratio: a
                // 1080x540 image on a 1440-pixel screen gives ratio 0.5 and height 720.
                if (imageUri != null && CacheDirs.isFullWidthImage(imageUri.toString())){
                    ViewGroup.LayoutParams params = getLayoutParams(); // 图片适配布局
                    int width = ScreenUtils.getScreenWidth();
                    float scare = 1.0f*imageInfo.getHeight() / imageInfo.getWidth();
                    params.height = (int) (width*scare);
                    params.width = width;
                    setLayoutParams(params);
                }

                CloseableReference<CloseableImage> imageReference = null;
                try{
                    // The result may be null if the separate fetch has not finished; then the
                    // hierarchy drawable stays shown.
                    imageReference = dataSource.getResult();
                    if (imageReference != null){
                        CloseableImage closeableImage = imageReference.get();
                        if (closeableImage != null && closeableImage instanceof CloseableStaticBitmap){
                            CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) closeableImage;
                            Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                            if (bitmap != null){
                                // Only static bitmaps are swapped in; animated images keep playing
                                // through the hierarchy drawable.
                                setImageBitmap(bitmap);
                            }
                        }

                    }
                }finally {
                    // Sits in finally, so loadSuccess fires even if reading the result threw.
                    if (successListener != null) successListener.loadSuccess();
                    // The data source is released here whatever happened above. The image
                    // reference is kept while its bitmap shows and released when a later image
                    // replaces it.
                    dataSource.close();
                    CloseableReference.closeSafely(mShownImage);
                    mShownImage = imageReference;
                }
            }
        }).build();
        mDraweeHolder.setController(controller);
        // Until the final image arrives, the view shows the hierarchy's top-level drawable with
        // its progress bar.
        setImageDrawable(mDraweeHolder.getTopLevelDrawable());
        if (successListener != null) successListener.onChange(0);
    }

    /**
     * Also handed to the progress drawable; a listener set after setImageUri misses that call's
     * onChange(0).
     */
    public void setLoadSuccessListener(MyPhotoView.LoadSuccessListener successListener){
        this.successListener = successListener;
        if (loadingProgressDrawable != null){
            loadingProgressDrawable.setListener(successListener);
        }
    }


    /**
     * 返回topLevelDrawable，这个drawable是我们自定义的那个hierarchy里面的drawable
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Only the holder's top-level drawable is accepted, so its invalidations, such as progress
        // updates, redraw this view.
        super.verifyDrawable(who);
        return who == mDraweeHolder.getHierarchy().getTopLevelDrawable();
    }
}
