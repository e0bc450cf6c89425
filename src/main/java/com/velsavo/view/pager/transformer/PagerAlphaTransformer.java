package com.velsavo.view.pager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades pages as they slide: opaque in the centre, transparent one page away.
 */
public class PagerAlphaTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
