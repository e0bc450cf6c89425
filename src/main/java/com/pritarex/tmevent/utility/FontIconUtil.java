/*
 * Turns icon names into string resources whose text is a glyph in the app's icon font, and builds
 * styled text that shows such a glyph next to ordinary words. getIconResByName looks up a name in
 * a static table built on the first call, and it falls back to one resource for unknown names. The
 * two createSpannableString overloads are told apart by whether the int comes before or after the
 * string; they put the glyph before or after the text and style only that one character with the
 * icon typeface at 70% size. getFontIconTypeface returns that same typeface for other uses.
 */
package com.pritarex.tmevent.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.pritarex.tmevent.R;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class FontIconUtil {
    /**
     * Maps names such as "icon_add" to R.string ids. It is null until the first getIconResByName
     * call fills it, and after that the same map serves every lookup.
     */
    public static HashMap<String, Integer> sIconNameMap = null;

    public static int getIconResByName(String iconName) {
        // The table is built only while the field is null. Its icon_theme_* entries cover the same
        // resources as DebugUtil's theme table, plus health, sale and street.
        if (sIconNameMap == null) {
            sIconNameMap = new HashMap<>();

            sIconNameMap.put("icon_add", R.string.font_icon_add);
            sIconNameMap.put("icon_arrow_back", R.string.font_icon_arrow_back);
            sIconNameMap.put("icon_arrow_down", R.string.font_icon_arrow_down);
            sIconNameMap.put("icon_arrow_forward", R.string.font_icon_arrow_forward);
            sIconNameMap.put("icon_bone_1", R.string.font_icon_bone_1);
            sIconNameMap.put("icon_bone_2", R.string.font_icon_bone_2);
            sIconNameMap.put("icon_bone_3", R.string.font_icon_bone_3);
            sIconNameMap.put("icon_bone_4", R.string.font_icon_bone_4);
            sIconNameMap.put("icon_bone_5", R.string.font_icon_bone_5);
            sIconNameMap.put("icon_bone_6", R.string.font_icon_bone_6);
            sIconNameMap.put("icon_bone_7", R.string.font_icon_bone_7);
            sIconNameMap.put("icon_bone_8", R.string.font_icon_bone_8);
            sIconNameMap.put("icon_bone_filled", R.string.font_icon_bone_filled);
            sIconNameMap.put("icon_bone_solid", R.string.font_icon_bone_solid);
            sIconNameMap.put("icon_bone_stroke", R.string.font_icon_bone_stroke);
            sIconNameMap.put("icon_camera", R.string.font_icon_camera);
            sIconNameMap.put("icon_close", R.string.font_icon_close);
            sIconNameMap.put("icon_closed", R.string.font_icon_closed);
            sIconNameMap.put("icon_collect_solid", R.string.font_icon_collect_solid);
            sIconNameMap.put("icon_collect_stroke", R.string.font_icon_collect_stroke);
            sIconNameMap.put("icon_collections_stroke", R.string.font_icon_collections_stroke);
            sIconNameMap.put("icon_contact_stroke", R.string.font_icon_contact_stroke);
            sIconNameMap.put("icon_contact", R.string.font_icon_contact);
            sIconNameMap.put("icon_cost", R.string.font_icon_cost);
            sIconNameMap.put("icon_date", R.string.font_icon_date);
            sIconNameMap.put("icon_delete", R.string.font_icon_delete);
            sIconNameMap.put("icon_dog_food", R.string.font_icon_dog_food);
            sIconNameMap.put("icon_double_bone", R.string.font_icon_double_bone);
            sIconNameMap.put("icon_email_filled", R.string.font_icon_email_filled);
            sIconNameMap.put("icon_email_stroke", R.string.font_icon_email_stroke);
            sIconNameMap.put("icon_email", R.string.font_icon_email);
            sIconNameMap.put("icon_heart_solid", R.string.font_icon_heart_solid);
            sIconNameMap.put("icon_heart_stroke", R.string.font_icon_heart_stroke);
            sIconNameMap.put("icon_home_solid", R.string.font_icon_home_solid);
            sIconNameMap.put("icon_home", R.string.font_icon_home);
            sIconNameMap.put("icon_liked_solid", R.string.font_icon_liked_solid);
            sIconNameMap.put("icon_liked_stroke", R.string.font_icon_liked_stroke);
            sIconNameMap.put("icon_location", R.string.font_icon_location);
            sIconNameMap.put("icon_mapview", R.string.font_icon_mapview);
            sIconNameMap.put("icon_more", R.string.font_icon_more);
            sIconNameMap.put("icon_move", R.string.font_icon_move);
            sIconNameMap.put("icon_open", R.string.font_icon_open);
            sIconNameMap.put("icon_paw_filled", R.string.font_icon_paw_filled);
            sIconNameMap.put("icon_paw_stroke", R.string.font_icon_paw_stroke);
            sIconNameMap.put("icon_paw", R.string.font_icon_paw);
            sIconNameMap.put("icon_people_stroke", R.string.font_icon_people_stroke);
            sIconNameMap.put("icon_people", R.string.font_icon_people);
            sIconNameMap.put("icon_phone_filled", R.string.font_icon_phone_filled);
            sIconNameMap.put("icon_pick_filled", R.string.font_icon_pick_filled);
            sIconNameMap.put("icon_pick_stroke", R.string.font_icon_pick_stroke);
            sIconNameMap.put("icon_search", R.string.font_icon_search);
            sIconNameMap.put("icon_share_android", R.string.font_icon_share_android);
            sIconNameMap.put("icon_share_ios", R.string.font_icon_share_ios);
            sIconNameMap.put("icon_share_others", R.string.font_icon_share_others);
            sIconNameMap.put("icon_signout", R.string.font_icon_signout);
            sIconNameMap.put("icon_slider_solid", R.string.font_icon_slider_solid);
            sIconNameMap.put("icon_slider_stroke", R.string.font_icon_slider_stroke);
            sIconNameMap.put("icon_solid_bone_1", R.string.font_icon_solid_bone_1);
            // Theme keys carry an icon_theme_ prefix, while most of their resources drop the
            // theme_ part; for example, icon_theme_art maps to font_icon_art. Health is the only
            // one that keeps the theme_ part.
            sIconNameMap.put("icon_theme_art", R.string.font_icon_art);
            sIconNameMap.put("icon_theme_book", R.string.font_icon_book);
            sIconNameMap.put("icon_theme_boxingday", R.string.font_icon_boxingday);
            sIconNameMap.put("icon_theme_brunch", R.string.font_icon_brunch);
            sIconNameMap.put("icon_theme_business", R.string.font_icon_business);
            sIconNameMap.put("icon_theme_chill_1", R.string.font_icon_chill_1);
          sIconNameMap.put("icon_theme_dating", R.string.font_icon_dating);
          sIconNameMap.put("icon_theme_drink", R.string.font_icon_drink);
          sIconNameMap.put("icon_theme_familyday", R.string.font_icon_familyday);
          sIconNameMap.put("icon_theme_feature", R.string.font_icon_feature);
          sIconNameMap.put("icon_theme_food", R.string.font_icon_food);
          sIconNameMap.put("icon_theme_health", R.string.font_icon_theme_health
              );
          sIconNameMap.put("icon_theme_holiday", R.string.font_icon_holiday);
          sIconNameMap.put("icon_theme_lady", R.string.font_icon_lady);
          sIconNameMap.put("icon_theme_man", R.string.font_icon_man);
          sIconNameMap.put("icon_theme_music", R.string.font_icon_music);
          sIconNameMap.put("icon_theme_new_1", R.string.font_icon_new_1);
            sIconNameMap.put("icon_theme_night", R.string.font_icon_night);
            sIconNameMap.put("icon_theme_now", R.string.font_icon_now);
            sIconNameMap.put("icon_theme_outdoor_1", R.string.font_icon_outdoor_1);
            sIconNameMap.put("icon_theme_pet", R.string.font_icon_pet);
            sIconNameMap.put("icon_theme_sale", R.string.font_icon_sale);
            sIconNameMap.put("icon_theme_sport", R.string.font_icon_sport);
            sIconNameMap.put("icon_theme_street", R.string.font_icon_street);
            sIconNameMap.put("icon_theme_study", R.string.font_icon_study);
            sIconNameMap.put("icon_themes_solid", R.string.font_icon_themes_solid);
            sIconNameMap.put("icon_themes_stroke", R.string.font_icon_themes_stroke);
            sIconNameMap.put("icon_time", R.string.font_icon_time);
            sIconNameMap.put("icon_website_filled", R.string.font_icon_website_filled);
            sIconNameMap.put("icon_webstie", R.string.font_icon_webstie);
            sIconNameMap.put("icon_wechat", R.string.font_icon_wechat);
            sIconNameMap.put("icon_wechat_pyq", R.string.font_icon_wechat_pyq);
        }

        // Matching is exact and case-sensitive. A null or unlisted name gives null here, because
        // the map holds no null key.
        Integer iconRes = sIconNameMap.get(iconName);
        // The value is unboxed only when it is found; otherwise control falls through to the
        // fallback, so an unknown name such as "icon_unknown" yields font_icon_fallback instead of
        // null.
        if (iconRes != null) {
            return iconRes;
        }

        // fallback icon resource for unknown names
        return R.string.font_icon_fallback;
        }

    // Load fonticon as prefix and keep original string unchanged
    public static SpannableStringBuilder createSpannableString(Context context, int fontIconRes, String str) {
        // The layout is glyph, space, text. For example, a one-character glyph and "Today" make 7
        // characters, with the glyph at index 0.
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // The spans below cover only index 0, which assumes the icon resource text is one
        // character long; if it were longer, only its first character would be styled.
        ssb.append(context.getString(fontIconRes)).append(" ").append(str);
        // The typeface is loaded from the app's assets on every call, from the same path that
        // getFontIconTypeface uses.
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(context.getAssets(), "fonts/eventpick_icons.ttf"));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps any text later inserted at either edge of the span out of
        // the icon font.
        ssb.setSpan(typefaceSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Shrinks the glyph to 70% of the surrounding text size, while the space and str keep
        // normal styling.
        ssb.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    // Load fonticon as postfix and keep original string unchanged
    public static SpannableStringBuilder createSpannableString(Context context, String str, int fontIconRes) {
        // Mirrors the prefix form with text, space, glyph, so the glyph is the last character. For
        // example, "Today" plus a one-character glyph gives length 7 and spans [6, 7).
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(str).append(" ").append(context.getString(fontIconRes));
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(context.getAssets(), "fonts/eventpick_icons.ttf"));
        // ssb.length() is read after all the appends, so length - 1 is the index of the glyph. As
        // in the prefix form, only the last character of the icon text is styled.
        ssb.setSpan(typefaceSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.7f), ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    /**
     * Loads the same asset that the span builders use, so a view set to this typeface shows the
     * icon resource strings in the icon font.
     */
    public static Typeface getFontIconTypeface(Context context) {
        return TypefaceUtils.load(context.getAssets(), "fonts/eventpick_icons.ttf");
    }
}
