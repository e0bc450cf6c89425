/*
 * Zoomable counterpart of the plain drawee view, built on PhotoDraweeView, loading either a
 * drawable resource or a resized, optionally blurred URL through one private render. mImageKey
 * skips a repeat of the URL whose final image is already shown and is cleared on release. Once a
 * URL image is final, its decoded size is passed to update so the zoom view matches the new image.
 */
package com.pritarex.tmevent.common.views.imageview;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.velsavo.util.StringUtil;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

import me.relex.photodraweeview.PhotoDraweeView;

public class TMZoomDraweeView extends PhotoDraweeView implements ITMDraweeView {
    /**
     * URL of the last final image set by render; null until then and after the controller is
     * released.
     */
    private String mImageKey;

    public TMZoomDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public TMZoomDraweeView(Context context) {
        super(context);
    }

    public TMZoomDraweeView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public TMZoomDraweeView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public void render(int resourceId) {
        // Does not touch mImageKey, so after a resource render the URL shown before it still
        // counts as current and rendering that same URL returns early.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(resourceId)
                .setProgressiveRenderingEnabled(false).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(imageRequest).build();
        setController(controller);
    }

    @Override
    public void render(String imageUrl, @DimenRes int dimenResId) {
        // The float pixel size is truncated, so 64.5px becomes a 64x64 resize target.
        int imageSize = (int) getContext().getResources().getDimension(dimenResId);
        this.render(imageUrl, imageSize, imageSize, null);
    }

    @Override
    public void renderBlur(String imageUrl, @DimenRes int dimenResId) {
        int imageSize = (int) getContext().getResources().getDimension(dimenResId);
        this.render(imageUrl, imageSize, imageSize, new BlurPostprocessor(getContext()));
    }

    @Override
    public void renderByAbsoluteSize(String imageUrl, @Size int size) {
        this.render(imageUrl, size, size, null);
    }

    @Override
    public void renderByAbsoluteSize(String imageUrl, @Size int width, @Size int height) {
        this.render(imageUrl, width, height, null);
    }



    private void render(final String imageUrl, @Size int width, @Size int height, @Nullable Postprocessor postProcessor) {
        // Null or empty URLs and the URL whose final image is already set return at once; a load
        // still in flight does not block a repeat.
        if (StringUtil.isEmpty(imageUrl) || imageUrl.equals(mImageKey)) return;

        // Case-sensitive suffix test: "a/b.gif" autoplays, while "a/b.GIF" and "a/b.gif?x=1" do
        // not.
        boolean isGif = imageUrl.endsWith("gif");
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setResizeOptions(new ResizeOptions(width, height));
        if (postProcessor != null) builder.setPostprocessor(postProcessor);
        // Reusing the old controller avoids building a new one; autoplay is on only when the URL
        // passes the GIF test above.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(builder.build())
                .setAutoPlayAnimations(isGif)
                .setControllerListener(new ControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {}

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        // The Object from Fresco is cast to read its pixel size; a null image
                        // skips the update but still records the key.
                        CloseableImage closeableImage = (CloseableImage) imageInfo;
                        mImageKey = imageUrl;
                        if (closeableImage != null) {
                            // Passes the decoded width and height to the inherited update, so
                            // zooming works from the new image's real dimensions.
                            update(closeableImage.getWidth(), closeableImage.getHeight());
                        }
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
}
