/*
 * Recolours a Snackbar's background view with a colour resource and returns the same Snackbar so
 * calls can be chained. All four public variants pass the same primary colour, so they differ only
 * in name.
 */
package com.pritarex.tmevent.common.snackbar;

import android.support.annotation.ColorRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.pritarex.tmevent.R;

public class TMSnackBar {
    /**
     * A null Snackbar or a null view is skipped and the input is returned unchanged, so passing
     * null gives back null without an exception.
     */
    private static Snackbar OHSnackBar(Snackbar snackbar, @ColorRes int colorRes) {
        View view = null;
        if (snackbar != null) {
            view = snackbar.getView();
        }
        if (view != null) {
            view.setBackgroundResource(colorRes);
        }
        return snackbar;
    }

    public static Snackbar info(Snackbar snackbar) {
        return OHSnackBar(snackbar, R.color.colorPrimary);
    }

    public static Snackbar warning(Snackbar snackbar) {
        return OHSnackBar(snackbar, R.color.colorPrimary);
    }

    public static Snackbar alert(Snackbar snackbar) {
        return OHSnackBar(snackbar, R.color.colorPrimary);
    }

    public static Snackbar confirm(Snackbar snackbar) {
        return OHSnackBar(snackbar, R.color.colorPrimary);
    }
}
