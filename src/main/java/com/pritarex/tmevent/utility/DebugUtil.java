/*
 * Picks a random theme icon, returned as a string resource id, from a fixed table that is built on
 * first use. The table sits in a public static field, so it is built once per process and later
 * calls only sample from it. The names serve only as keys to sample over and are never returned.
 */
package com.pritarex.tmevent.utility;

import com.pritarex.tmevent.R;

import java.util.HashMap;

public class DebugUtil {
    public static HashMap<String, Integer> sThemeIconNameMap = null;
    public static HashMap<String, Integer> sCategoryIconNameMap = null;

    public static int getRandomThemeIcon() {
        // The table is filled lazily and only while the field is null, so any map assigned to
        // sThemeIconNameMap elsewhere is used as it is.
        if (sThemeIconNameMap == null) {
            sThemeIconNameMap = new HashMap<>();

            sThemeIconNameMap.put("icon_theme_art", R.string.font_icon_art);
            sThemeIconNameMap.put("icon_theme_book", R.string.font_icon_book);
            sThemeIconNameMap.put("icon_theme_boxingday", R.string.font_icon_boxingday);
            sThemeIconNameMap.put("icon_theme_brunch", R.string.font_icon_brunch);
            sThemeIconNameMap.put("icon_theme_business", R.string.font_icon_business);
            sThemeIconNameMap.put("icon_theme_chill_1", R.string.font_icon_chill_1);
            sThemeIconNameMap.put("icon_theme_dating", R.string.font_icon_dating);
            sThemeIconNameMap.put("icon_theme_drink", R.string.font_icon_drink);
            sThemeIconNameMap.put("icon_theme_familyday", R.string.font_icon_familyday);
            sThemeIconNameMap.put("icon_theme_feature", R.string.font_icon_feature);
            sThemeIconNameMap.put("icon_theme_food", R.string.font_icon_food);
            sThemeIconNameMap.put("icon_theme_holiday", R.string.font_icon_holiday);
            sThemeIconNameMap.put("icon_theme_lady", R.string.font_icon_lady);
            sThemeIconNameMap.put("icon_theme_man", R.string.font_icon_man);
            sThemeIconNameMap.put("icon_theme_music", R.string.font_icon_music);
            sThemeIconNameMap.put("icon_theme_new_1", R.string.font_icon_new_1);
            sThemeIconNameMap.put("icon_theme_night", R.string.font_icon_night);
            sThemeIconNameMap.put("icon_theme_now", R.string.font_icon_now);
            sThemeIconNameMap.put("icon_theme_outdoor_1", R.string.font_icon_outdoor_1);
            sThemeIconNameMap.put("icon_theme_pet", R.string.font_icon_pet);
            sThemeIconNameMap.put("icon_theme_sport", R.string.font_icon_sport);
            sThemeIconNameMap.put("icon_theme_study", R.string.font_icon_study);
        }

        Object[] themeNames = sThemeIconNameMap.keySet().toArray();
        // Math.random() lies in [0, 1), so the index runs from 0 to length - 1. With the 22
        // entries above, a draw of 0.999 gives (int) 21.978 = 21, the last slot. The map must not
        // be empty, since index 0 would then fall outside the empty array.
        int index = (int) (Math.random() * themeNames.length);
        // HashMap key order is unspecified, but each key still has the same chance of being
        // picked.
        return sThemeIconNameMap.get(themeNames[index]);
    }
}
