/*
 * Inflates one item_theme cell and fills in its name, picture and font icon from a Theme.
 */
package com.pritarex.tmevent.page.theme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.common.views.imageview.TMDraweeView;
import com.pritarex.tmevent.model.Theme;
import com.pritarex.tmevent.utility.FontIconUtil;

public class ThemeViewHolder extends RecyclerView.ViewHolder {

    TextView mNameTextView;
    TextView mIconTextView;
    TMDraweeView mCategoryImageView;

    public ThemeViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false));
        mCategoryImageView = (TMDraweeView) itemView.findViewById(R.id.theme_imageview);
        mIconTextView = (TextView) itemView.findViewById(R.id.theme_icon_textview);
        mNameTextView = (TextView) itemView.findViewById(R.id.theme_name_textview);
    }

    public void render(Theme theme, int position) {

        mNameTextView.setText(theme.getThemeName());

        // Only the first cell, the full-width one, plays the theme's GIF, and only when the theme
        // has a GIF image set; every other case loads the thumbnail URL, with 500 passed to
        // renderByAbsoluteSize.
        if (theme.getThemeGifImageSet() != null && position == 0) {
            mCategoryImageView.renderGif(theme.getThemeGifImageSet().getOriginalURL());
        } else {
            mCategoryImageView.renderByAbsoluteSize(theme.getThemeImage().getThumbURL(), 500);
        }

        // The theme's icon name is mapped to a font-icon resource, which is shown as the text of
        // this view.
        mIconTextView.setText(FontIconUtil.getIconResByName(theme.getThemeIconName()));
    }
}
