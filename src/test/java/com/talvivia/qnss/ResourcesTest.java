/*
 * Robolectric tests that check the app's generated resource constants against the resources they
 * load. Each int constant of each nested R class is collected by reflection through ids, then
 * checked by name lookup, string text, layout inflation, drawable loading or colour lookup. The
 * context and res fields come from the Robolectric application, so every test reads the same
 * resource table. Theme and styleable checks build a fresh theme or attribute set and recycle each
 * TypedArray after reading it.
 */
package com.talvivia.qnss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    /** The int constants of one nested class of R, by name. */
    private static Map<String, Integer> ids(Class<?> type) throws IllegalAccessException {
        Map<String, Integer> ids = new LinkedHashMap<>();
        for (Field field : type.getFields()) {
            // Only int fields are kept, so int[] fields such as the styleable arrays are dropped;
            // getInt(null) works because the constants are static.
            if (field.getType() == int.class) {
                ids.put(field.getName(), field.getInt(null));
            }
        }
        // Failing here, with the class's simple name as message, stops an empty resource type from
        // passing the callers' loops without checking anything.
        assertFalse(type.getSimpleName(), ids.isEmpty());
        return ids;
    }

    @Test
    public void everyConstantNamesItsOwnResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            // Styleable int fields are indices into attribute arrays, not resource ids, so
            // getResourceName would not resolve them; the two asserts after the loop check instead
            // that each index picks out the matching attr id.
            if (type == R.styleable.class) {
                continue;
            }
            for (Map.Entry<String, Integer> e : ids(type).entrySet()) {
                String name = type.getSimpleName() + "/" + e.getKey();
                // For example, R.string.qs_login gives name "string/qs_login", which must resolve
                // to "com.talvivia.qnss:string/qs_login".
                assertEquals(name, "com.talvivia.qnss:" + name, res.getResourceName(e.getValue()));
            }
        }
        assertEquals(R.attr.dotColor, R.styleable.DottedLine[R.styleable.DottedLine_dotColor]);
        assertEquals(R.attr.delSrc, R.styleable.ETWithDelete[R.styleable.ETWithDelete_delSrc]);
    }

    @Test
    public void everyStringHasText() throws Exception {
        for (Map.Entry<String, Integer> e : ids(R.string.class).entrySet()) {
            // Trimming rejects strings made only of whitespace as well as empty ones.
            assertFalse(e.getKey(), res.getString(e.getValue()).trim().isEmpty());
        }
        assertEquals("Log in", res.getString(R.string.qs_login));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Map.Entry<String, Integer> e : ids(R.layout.class).entrySet()) {
            // A null root means no parent layout params are needed; a layout that cannot inflate
            // throws and fails the test.
            assertNotNull(e.getKey(), inflater.inflate(e.getValue(), null));
        }
    }

    @Test
    public void everyImageLoads() throws Exception {
        Map<String, Integer> images = ids(R.drawable.class);
        // A mipmap with the same name as a drawable replaces that drawable's entry, so only the
        // mipmap is loaded for that name.
        images.putAll(ids(R.mipmap.class));
        for (Map.Entry<String, Integer> e : images.entrySet()) {
            assertNotNull(e.getKey(), context.getDrawable(e.getValue()));
        }
    }

    @Test
    public void everyColourResolves() throws Exception {
        for (Map.Entry<String, Integer> e : ids(R.color.class).entrySet()) {
            // The colour is discarded; the call fails the test only by throwing when the id cannot
            // be resolved.
            res.getColor(e.getValue(), null);
        }
        assertEquals(0xFF000000, res.getColor(R.color.qs_black, null));
        assertEquals(0xFFFFFFFF, res.getColor(R.color.qs_white, null));
        // In ARGB, 0xFF is full alpha, so transparent has alpha zero.
        assertEquals(0x00000000, res.getColor(R.color.qs_transparent, null));
    }

    /**
     * Returns false when the style leaves the attribute unset, so an assertFalse on it passes
     * whether the style sets the attribute to false or never sets it.
     */
    private boolean themeFlag(int style, int attr) {
        Resources.Theme theme = res.newTheme();
        theme.applyStyle(style, true);
        TypedArray a = theme.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    @Test
    public void themesSetTheirWindows() {
        assertTrue(themeFlag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowFullscreen));
        assertTrue(themeFlag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowFullscreen));
        assertTrue(themeFlag(R.style.QSGame_Theme_Translucent_FullScreen, android.R.attr.windowIsTranslucent));
        assertFalse(themeFlag(R.style.QSGame_Theme_FullScreen, android.R.attr.windowIsTranslucent));
        assertTrue(themeFlag(R.style.QSGame_Dialog, android.R.attr.windowIsFloating));
        assertTrue(themeFlag(R.style.QSGame_AgeTips_Dialog, android.R.attr.windowIsFloating));
    }

    @Test
    public void customViewAttributesReadBack() {
        // Values are raw strings: "#FF112233" must parse to 0xFF112233 and the drawable reference
        // must resolve to R.drawable.qs_delete.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotColor, "#FF112233")
                .addAttribute(R.attr.delSrc, "@drawable/qs_delete")
                .build();
        TypedArray dotted = context.obtainStyledAttributes(attrs, R.styleable.DottedLine);
        assertEquals(0xFF112233, dotted.getColor(R.styleable.DottedLine_dotColor, 0));
        dotted.recycle();
        TypedArray delete = context.obtainStyledAttributes(attrs, R.styleable.ETWithDelete);
        assertEquals(R.drawable.qs_delete, delete.getResourceId(R.styleable.ETWithDelete_delSrc, 0));
        delete.recycle();
    }
}
