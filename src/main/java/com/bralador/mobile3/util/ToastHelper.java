/*
 * Forwards short and long toast requests to Base; the text overloads ignore the context and need
 * non-null text, since they call toString on it.
 */
package com.bralador.mobile3.util;

import android.content.Context;

import com.bralador.mobile.Base;

public final class ToastHelper {

    public static void showToastShort(Context context, int resId) {
        Base.toastShort(context, resId);
    }

    public static void showToastShort(Context context, CharSequence text) {
        Base.toastShort(text.toString());
    }

    public static void showToastLong(Context context, int resId) {
        Base.toastLong(context, resId);
    }

    public static void showToastLong(Context context, CharSequence text) {
        Base.toastLong(text.toString());
    }
}
