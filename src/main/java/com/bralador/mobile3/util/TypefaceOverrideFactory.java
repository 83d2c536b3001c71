/*
 * Hooks into an activity's layout inflation so that every inflated TextView, subclasses included,
 * gets a font from a TypefaceSet that matches its current style. It creates each view itself,
 * trying the activity's own factory first, then the inflating context, then the standard
 * android.view and android.widget packages. It then sets the typeface on whatever view results.
 */
package com.bralador.mobile3.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class TypefaceOverrideFactory implements LayoutInflater.Factory {

    private final Activity mContext;
    private final TypefaceHelper.TypefaceSet mTypefaceSet;

    public static void apply(Activity activity, TypefaceHelper.TypefaceSet typefaceSet) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        // An inflater accepts only one factory, so this must run before anything, super.onCreate
        // included, installs one.
        if (layoutInflater.getFactory() != null) {
            throw new IllegalStateException("use before super.onCreate()");
        }

        layoutInflater.setFactory(new TypefaceOverrideFactory(activity, typefaceSet));
    }

    protected TypefaceOverrideFactory(Activity context, TypefaceHelper.TypefaceSet typefaceSet) {
        mContext = context;
        mTypefaceSet = typefaceSet;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;

        if (mContext instanceof LayoutInflater.Factory) {
            view = ((LayoutInflater.Factory) mContext).onCreateView(name, context, attrs);
        }

        if (view == null) {
            // When inflation uses a different context, that context's inflater is tried first,
            // with the name taken as written.
            if (context != mContext) {
                view = createView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), name, null, attrs);
            }

            if (view == null) {
                LayoutInflater layoutInflater = mContext.getLayoutInflater();

                if (name.indexOf('.') == -1) {
                    view = createView(layoutInflater, name, "android.view.", attrs);

                    if (view == null) {
                        view = createView(layoutInflater, name, "android.widget.", attrs);
                    }
                } else {
                    view = createView(layoutInflater, name, null, attrs);
                }
            }
        }

        return setViewTypeface(view);
    }

    /**
     * A missing class yields null so the caller can try the next package.
     */
    private View createView(LayoutInflater layoutInflater, String name, String prefix, AttributeSet attrs) {
        try {
            return layoutInflater.createView(name, prefix, attrs);
        } catch (ClassNotFoundException e) {
        }

        return null;
    }

    private View setViewTypeface(View view) {
        if ((view != null) && (view instanceof TextView)) {
            TextView textView = (TextView) view;

            // The current typeface's style picks the set entry, so a bold TextView gets the set's
            // bold font if the set has one.
            if (textView.getTypeface() != null) {
                textView.setTypeface(mTypefaceSet.getTypeface(textView.getTypeface().getStyle()));
            } else {
                textView.setTypeface(mTypefaceSet.getDefaultTypeface());
            }
        }

        return view;
    }
}
