package com.pritarex.tmevent.page.feature.adapter;

/**
 * The type under which FeatureEventsPagerAdapter holds its presenter weakly, so the presenter is not
 * kept alive by the list. The adapter casts back to the presenter for each call, so nothing is
 * declared here.
 */
public interface IFeatureEventsPagerAdapterCallback {
}
