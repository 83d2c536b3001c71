/*
 * Loads font files from the app's assets once each and keeps them in a static cache keyed by asset
 * path. It also groups several fonts into a set indexed by Typeface style, with a default
 * fallback.
 */
package com.bralador.mobile3.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceHelper {

    private static final HashMap<String, Typeface> TYPEFACE_CACHE = new HashMap<String, Typeface>();

    public static class TypefaceSet {

        private final Typeface[] mTypefaces;
        private int mDefaultIndex = 0;

        public TypefaceSet(Context context, String[] typefaces) {
            if (typefaces == null || typefaces.length == 0) {
                throw new IllegalStateException("You must provide at least 1 font.");
            }

            mTypefaces = new Typeface[typefaces.length];

            for (int i = 0; i < typefaces.length; i++) {
                mTypefaces[i] = TypefaceHelper.getTypeface(context, typefaces[i]);
            }
        }

        public TypefaceSet(Context context, int[] typefaces) {
            if (typefaces == null || typefaces.length == 0) {
                throw new IllegalStateException("You must provide at least 1 font.");
            }

            mTypefaces = new Typeface[typefaces.length];

            for (int i = 0; i < typefaces.length; i++) {
                // Each resource id names a string that holds an asset path.
                mTypefaces[i] = TypefaceHelper.getTypeface(context, context.getString(typefaces[i]));
            }
        }

        /**
         * Not range-checked; an index outside the array makes getDefaultTypeface throw.
         */
        public void setDefaultIndex(int defaultIndex) {
            mDefaultIndex = defaultIndex;
        }

        public final Typeface getDefaultTypeface() {
            return mTypefaces[mDefaultIndex];
        }

        /**
         * Style values index the array: with two fonts, NORMAL (0) and BOLD (1) get their own
         * entries, while ITALIC (2) or any null entry falls back to the default.
         */
        Typeface getTypeface(int style) {
            Typeface typeface = style >= 0 && style < mTypefaces.length ? mTypefaces[style] : null;

            return typeface != null ? typeface : getDefaultTypeface();
        }
    }

    public static Typeface getTypeface(Context context, String font) {
        Context appContext = context.getApplicationContext();

        // Only non-null results are cached, so a failed load is tried again on the next call.
        if (TYPEFACE_CACHE.containsKey(font)) {
            return TYPEFACE_CACHE.get(font);
        } else {
            Typeface typeFace = Typeface.createFromAsset(appContext.getAssets(), font);

            if (typeFace != null) {
                TYPEFACE_CACHE.put(font, typeFace);
            }

            return typeFace;
        }
    }
}
