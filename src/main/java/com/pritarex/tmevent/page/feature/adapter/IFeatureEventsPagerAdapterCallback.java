package com.pritarex.tmevent.page.feature.adapter;

import com.pritarex.tmevent.model.Event;

import java.util.ArrayList;

/**
 * What a row of the feature pager reports back: the down arrow, the favourite badge and the row
 * itself. FeatureEventsPagerAdapter holds it weakly, so the presenter is not kept alive by the list.
 */
public interface IFeatureEventsPagerAdapterCallback {
    void onDownArrowClicked();
    void onEventFavoriteBadgeClicked(Event event, int index);
    void onEventSelected(ArrayList<Event> events, int index);
}
