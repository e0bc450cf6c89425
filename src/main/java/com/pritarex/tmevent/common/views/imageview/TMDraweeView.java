/*
 * Loads images into a Fresco SimpleDraweeView from a drawable resource or a URL, optionally
 * resized and blurred, and plays animated GIFs. Every URL entry point except renderGif funnels
 * into the private render, which builds an ImageRequest, wraps it in a controller that reuses the
 * current one, and installs it. Two fields carry state across calls: mImageKey remembers the URL
 * whose final image is on screen so a repeat call is skipped, and mFirstFrame keeps the first
 * frame of the first animated image shown so later renderGif calls can use it as a placeholder.
 */
package com.pritarex.tmevent.common.views.imageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.AttributeSet;

import com.facebook.animated.gif.GifImage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.velsavo.util.StringUtil;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

public class TMDraweeView extends SimpleDraweeView implements ITMDraweeView {
    /**
     * URL of the last final image set by render; it is null after render(int) or once the
     * controller is released, so only a completed load blocks a repeat.
     */
    private String mImageKey;

    /**
     * First GIF frame captured by renderGif's listener; it is set once, never replaced, and reused
     * as the placeholder.
     */
    private Bitmap mFirstFrame;


    public TMDraweeView(Context context) {
        super(context);
    }

    public TMDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public TMDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TMDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void render(@DrawableRes int resourceId) {
        // Clearing the key keeps a following URL render from being skipped as a duplicate:
        // render("u") finishing, then render(R.drawable.x), then render("u") loads "u" again.
        mImageKey = null;
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(resourceId)
                .setProgressiveRenderingEnabled(false).build();
        // Passing the old controller lets Fresco reuse it rather than build a fresh one on each
        // call.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(imageRequest).build();
        setController(controller);
    }

    @Override
    public void render(String imageUrl, @DimenRes int dimenResId) {
        // getDimension returns pixels as a float and the cast truncates, so 48.7px becomes a 48x48
        // resize target.
        int imageSize = (int) getContext().getResources().getDimension(dimenResId);
        this.render(imageUrl, imageSize, imageSize, null);
    }

    public void renderBlurSmall(String imageUrl, @DimenRes int dimenResId) {
        int imageSize = (int) getContext().getResources().getDimension(dimenResId);
        // Same as renderBlur but passes 8 to BlurPostprocessor instead of using its one-argument
        // constructor.
        this.render(imageUrl, imageSize, imageSize, new BlurPostprocessor(getContext(), 8));
    }

    @Override
    public void renderBlur(String imageUrl, @DimenRes int dimenResId) {
        int imageSize = (int) getContext().getResources().getDimension(dimenResId);
        this.render(imageUrl, imageSize, imageSize, new BlurPostprocessor(getContext()));
    }

    @Override
    public void renderByAbsoluteSize(String imageUrl, @Size int width, @Size int height) {
        this.render(imageUrl, width, height, null);
    }

    @Override
    public void renderByAbsoluteSize(String imageUrl, @Size int size) {
        this.render(imageUrl, size, size, null);
    }

    /**
     * Shared path for URL loads: width and height become ResizeOptions so the decode is downsized
     * toward that box, and postProcessor, if given, runs on the decoded bitmap before display.
     */
    private void render(final String imageUrl, @Size int width, @Size int height, @Nullable Postprocessor postProcessor) {
        // Null or empty URLs do nothing, as does the URL whose final image is already set; a
        // second call made while the first is still loading is not skipped, because the key is
        // only written on completion.
        if (StringUtil.isEmpty(imageUrl) || imageUrl.equals(mImageKey)) return;
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setResizeOptions(new ResizeOptions(width, height));
        if (postProcessor != null) builder.setPostprocessor(postProcessor);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(builder.build())
                .setControllerListener(new ControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {}

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        // Recorded only here, on success, so a failed load does not record its URL
                        // and calling again with it retries.
                        mImageKey = imageUrl;
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {}

                    @Override
                    public void onFailure(String id, Throwable throwable) {}

                    @Override
                    public void onRelease(String id) { mImageKey = null;}

                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {}
                })
                .build();
        setController(controller);
    }


    /**
     * Loads an animated image from the URL with autoplay and, after the first animated image,
     * shows its cached first frame while loading. It does not set mImageKey, so the duplicate
     * check here only matches a URL last completed through render.
     */
    public void renderGif(final String imageUrl) {
        if (StringUtil.isEmpty(imageUrl) || imageUrl.equals(mImageKey)) return;

        // Shows the frame captured from an earlier animated load while this one is fetched; on the
        // first call there is none yet.
        if(mFirstFrame != null) {
            getHierarchy().setPlaceholderImage(new BitmapDrawable(mFirstFrame));
        }
        // setForceStaticImage(false) leaves animated decoding on, and local thumbnail previews let
        // a local file show its thumbnail first.
        ImageDecodeOptions imageDecodeOptions = new ImageDecodeOptionsBuilder()
                .setForceStaticImage(false)
                .build();
        final ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setImageDecodeOptions(imageDecodeOptions)
                .setLocalThumbnailPreviewsEnabled(true);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(imageRequestBuilder.build())
                .setAutoPlayAnimations(true)
                .setControllerListener(new ControllerListener() {
                    // Keeps the first frame of an animated GIF as the placeholder for the next load
                    public void onFinalImageSet(final String id,
                                                @Nullable final CloseableImage imageInfo,
                                                @Nullable Animatable anim) {
                        // Static images and missing info return early, so mFirstFrame is only ever
                        // taken from an animated result.
                        if (imageInfo==null||!(imageInfo instanceof CloseableAnimatedImage)){
                            return;
                        }
                        GifImage gifImage=(GifImage)((CloseableAnimatedImage) imageInfo).getImage();
                        // Only the first animated image loaded into this view is captured; later
                        // GIFs reuse that same frame as their placeholder.
                        if (gifImage!=null && mFirstFrame == null) {
                            // The bitmap matches the decoded size at 4 bytes per pixel, so a
                            // 200x100 GIF takes 80,000 bytes.
                            Bitmap bmp = Bitmap.createBitmap(imageInfo.getWidth(),
                                    imageInfo.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            gifImage.getFrame(0).renderFrame(imageInfo.getWidth(),
                                    imageInfo.getHeight(),
                                    bmp);
                            mFirstFrame = bmp;
                        }
                    }

                    @Override
                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                        // Fresco calls this Object version; the cast routes it to the typed
                        // overload above, which overrides nothing itself.
                        onFinalImageSet(id, (CloseableImage) imageInfo, anim);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {}

                    @Override
                    public void onSubmit(String id, Object callerContext) {}

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {}

                    @Override
                    public void onFailure(String id, Throwable throwable) {}

                    @Override
                    public void onRelease(String id) {}
                })
                .build();
        this.setController(controller);
    }
}
