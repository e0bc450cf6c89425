/*
 * Declares the image-loading calls shared by the plain and zoomable drawee views so callers can
 * drive either one; setTag and setLayoutParams match android.view.View methods, which both
 * implementations inherit.
 */
package com.pritarex.tmevent.common.views.imageview;

import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Size;
import android.view.ViewGroup;

public interface ITMDraweeView {
    void setTag(int tagKey, Object tagValue);
    void render(@DrawableRes int resourceId);
    void render(String imageUrl, @DimenRes int dimenResId);
    void renderBlur(String imageUrl, @DimenRes int dimenResId);

    void renderByAbsoluteSize(String imageUrl, @Size int size);
    void renderByAbsoluteSize(String imageUrl, @Size int width, @Size int height);

    void setLayoutParams(ViewGroup.LayoutParams params);
}
