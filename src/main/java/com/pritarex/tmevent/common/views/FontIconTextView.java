/*
 * A LinearLayout that inflates a layout holding an icon TextView and a title TextView, then sets
 * their colours and text. Every constructor goes through commonInit. It sets default colours from
 * resources, overrides them and reads both texts from the FontIconTextView XML attributes when an
 * attribute set exists, inflates the children into this view, and applies the values. render can
 * replace both texts later.
 */
package com.pritarex.tmevent.common.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritarex.tmevent.R;

public class FontIconTextView extends LinearLayout {
    /**
     * Defaults come from the primary and text colour resources, replaced by XML values when
     * present.
     */
    private int mIconColor;
    private int mTitleTextColor;
    /**
     * Null when the attribute is absent; the inflated layout's own text is then left in place.
     */
    private String mIconText;
    private String mTitleText;
    private TextView mIconTextView;
    private TextView mTextView;

    public FontIconTextView(Context context) {
        super(context);
        // With no attribute set, only the default colours apply and no text is set.
        commonInit(context, null);
    }

    public FontIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context, attrs);
    }

    public FontIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FontIconTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        commonInit(context, attrs);
    }


    private void commonInit(Context context, AttributeSet attrs) {
        mIconColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        mTitleTextColor = ContextCompat.getColor(getContext(), R.color.textColor);
        if (attrs != null) {
            // Only attrs and the theme are read; a defStyleAttr passed to a constructor is not
            // forwarded here, so styles supplied that way are ignored.
            TypedArray a = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.FontIconTextView
            );
            mIconColor = a.getColor(R.styleable.FontIconTextView_iconColor, mIconColor);
            mTitleTextColor = a.getColor(R.styleable.FontIconTextView_titleTextColor, mTitleTextColor);
            mIconText = a.getString(R.styleable.FontIconTextView_iconText);
            mTitleText = a.getString(R.styleable.FontIconTextView_titleText);
            // Recycling must follow every read, since the TypedArray is returned for reuse.
            a.recycle();
        }
        // Inflate view
        View.inflate(getContext(), R.layout.view_font_icon_text, this);
        // Get views
        mIconTextView = (TextView) this.findViewById(R.id.view_font_icon_text_icon_view);
        mTextView = (TextView) this.findViewById(R.id.view_font_icon_text_text_view);

        // Set views properties
        mIconTextView.setTextColor(mIconColor);
        mTextView.setTextColor(mTitleTextColor);
        if (mIconText != null) {
            mIconTextView.setText(mIconText);
        }
        if(mTitleText != null) {
            mTextView.setText(mTitleText);
        }
    }

    /**
     * The icon takes a string resource id, which setText resolves, while the title is a plain
     * string.
     */
    public void render(int iconTextResId, String titleText) {
        mIconTextView.setText(iconTextResId);
        mTextView.setText(titleText);
    }
}
