/*
 * Applies bundled font files from the app's assets to text views. Each Typeface is cached by asset
 * path in a singleton, so later calls with the same path reuse the loaded font. overrideFonts
 * walks a view tree and handles every TextView, including Button, CheckBox and ToggleButton since
 * they extend it. It picks the bold file for a bold typeface and the light file otherwise. The
 * older per-widget setters share the same cache.
 */
package com.galvezo.legacy.library.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

/**
 * Utility class to handle fonts from library.
 */
public class FontUtil {

    public static final String FONT_LIGHT = "fonts/HelveticaNeue-Light.otf";
    public static final String FONT_MEDIUM = "fonts/HelveticaNeue-Medium.otf";
    public static final String FONT_BOLD = "fonts/HelveticaNeue-Bold.otf";

    /**
     * Keyed by asset path, such as FONT_LIGHT. The instance lives for the whole process and
     * entries are never removed, so loaded fonts stay in memory.
     */
    private HashMap<String, Typeface> mTypeFace = new HashMap<String, Typeface>();

    private static FontUtil mInstance;

    public static synchronized FontUtil getInstance() {
        if (mInstance == null) {
            mInstance = new FontUtil();
        }
        return mInstance;
    }

    @Deprecated
    public void setButtonFont(Button view, Context context, String font) {
        if (!mTypeFace.containsKey(font)) {
            mTypeFace.put(font, Typeface.createFromAsset(context.getAssets(), font));
        }
        view.setTypeface(mTypeFace.get(font));
    }

    /**
     * Loads the asset the first time a path is used and caches it; later calls reuse the cached
     * Typeface.
     */
    private void setTextFont(TextView view, Context context, String font) {
        if (!mTypeFace.containsKey(font)) {
            mTypeFace.put(font, Typeface.createFromAsset(context.getAssets(), font));
        }
        view.setTypeface(mTypeFace.get(font));
    }

    @Deprecated
    public void setCheckboxFont(CheckBox view, Context context, String font) {
        if (!mTypeFace.containsKey(font)) {
            mTypeFace.put(font, Typeface.createFromAsset(context.getAssets(), font));
        }
        view.setTypeface(mTypeFace.get(font));
    }

    @Deprecated
    public void setToggleButtonFont(ToggleButton view, Context context, String font) {
        if (!mTypeFace.containsKey(font)) {
            mTypeFace.put(font, Typeface.createFromAsset(context.getAssets(), font));
        }
        view.setTypeface(mTypeFace.get(font));
    }

    /**
     * Returns the view it was given, so it can wrap an inflated layout in one expression. Each
     * recursive call has its own try, so a failure on one child is printed and its siblings are
     * still processed.
     */
    public static View overrideFonts(final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child);
                }
            } else if (v instanceof TextView) {
                TextView textView = ((TextView) v);
                Typeface typeface = textView.getTypeface();
                // A view with no typeface set gets the light font.
                if (typeface == null)
                    FontUtil.getInstance().setTextFont(textView, v.getContext(), FONT_LIGHT);
                else {
                    // Only a style of exactly BOLD gets the bold file. BOLD_ITALIC, ITALIC and
                    // NORMAL all get the light file, and FONT_MEDIUM is never chosen here.
                    switch(typeface.getStyle()) {
                        case Typeface.BOLD:
                            FontUtil.getInstance().setTextFont(textView, v.getContext(), FONT_BOLD);
                            break;
                        default:
                            FontUtil.getInstance().setTextFont(textView, v.getContext(), FONT_LIGHT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

}
