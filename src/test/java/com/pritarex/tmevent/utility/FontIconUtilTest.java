/*
 * Loads the bundled icon font with java.awt.Font and checks FontIconUtil's mapping from names to
 * string resources. Every mapped name must give a single character that the font can draw, no two
 * names may share a glyph, and unknown or null names must give the one-character fallback.
 */
package com.pritarex.tmevent.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pritarex.tmevent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Font;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FontIconUtilTest {

    @Test
    public void iconNamesGiveOneGlyphEachOfTheIconFont() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // AWT parses the TrueType asset on the JVM, so canDisplay can check glyph coverage without
        // a device.
        Font iconFont = Font.createFont(Font.TRUETYPE_FONT, context.getAssets().open("fonts/eventpick_icons.ttf"));

        assertEquals("\u2691", context.getString(FontIconUtil.getIconResByName("icon_location")));
        // Spans style exactly one char, so each glyph is one char the icon font draws, and icons
        // with different names must not look alike.
        Set<String> glyphs = new HashSet<>();
        for (String name : FontIconUtil.sIconNameMap.keySet()) {
            String glyph = context.getString(FontIconUtil.getIconResByName(name));
            // The name is passed as the message, so a failure points at the bad entry.
            assertEquals(name, 1, glyph.length());
            assertTrue(name, iconFont.canDisplay(glyph.charAt(0)));
            glyphs.add(glyph);
        }
        // A set drops repeats, so 90 counts distinct glyphs rather than names.
        assertEquals(90, glyphs.size());
    }

    @Test
    public void unknownNamesGiveTheFallbackGlyph() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(R.string.font_icon_fallback, FontIconUtil.getIconResByName("icon_no_such_thing"));
        // Null is treated like an unknown name and does not throw.
        assertEquals(R.string.font_icon_fallback, FontIconUtil.getIconResByName(null));
        assertEquals(1, context.getString(R.string.font_icon_fallback).length());
    }
}
