/*
 * Binds themes to ThemeViewHolder cells from a list the adapter owns. One click listener serves
 * all cells, and each cell's view is tagged with its bound position so a click can be mapped back
 * to its theme. The chosen theme goes to the presenter through a weak reference set by
 * setCallback, and setCallback must run before the first click.
 */
package com.pritarex.tmevent.page.theme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pritarex.tmevent.R;
import com.pritarex.tmevent.model.Theme;
import com.pritarex.tmevent.page.theme.ThemesFragmentPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ThemesAdapter extends RecyclerView.Adapter<ThemeViewHolder>
    implements View.OnClickListener {

    private ArrayList<Theme> mThemes;
    /**
     * The adapter alone does not keep the presenter alive; onClick does nothing once the reference
     * has been cleared.
     */
    private WeakReference<ThemesFragmentPresenter> mCallback;

    public ThemesAdapter() {
        super();
        mThemes = new ArrayList<>();
    }

    public void setThemes(List<Theme> themes) {
        // Replaces the whole contents, and notifyDataSetChanged makes every visible cell rebind.
        mThemes.clear();
        mThemes.addAll(themes);
        notifyDataSetChanged();
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ThemeViewHolder holder = new ThemeViewHolder(parent);
        holder.itemView.setOnClickListener(this);

        return holder;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        Theme theme = mThemes.get(position);

        holder.render(theme, position);
        // The tag is reset on every bind because recycled holders move between positions, and
        // onClick reads it to find the theme.
        holder.itemView.setTag(R.id.item_index_tag, position);
    }

    @Override
    public int getItemCount() {
        return mThemes.size();
    }

    public void setCallback(ThemesFragmentPresenter themesFragmentPresenter) {
        mCallback = new WeakReference<ThemesFragmentPresenter>(themesFragmentPresenter);
    }

    @Override
    public void onClick(View v) {
        if(mCallback.get() != null) {

            // The tag is null for a view that has never been bound, and such clicks are ignored.
            Integer index = (Integer) v.getTag(R.id.item_index_tag);
            if(index != null) {
                mCallback.get().onThemeSelected(mThemes.get(index));
            }

        }
    }
}
