/*
 * Response holding the fetched themes in its own ArrayList.
 */
package com.pritarex.tmevent.network.response.theme;

import com.pritarex.tmevent.model.Theme;
import com.pritarex.tmevent.network.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class FetchThemesResponse extends BaseResponse {

    public ArrayList<Theme> mThemes;

    public void setThemes(List<Theme> themes) {

        // A null list marks failure and leaves mThemes untouched, while an empty list still counts
        // as success.
        if(themes != null) {
            mThemes = new ArrayList<>();
            mThemes.addAll(themes);
            mIsSuccess = true;
        } else {
            mIsSuccess = false;
        }
    }
}
