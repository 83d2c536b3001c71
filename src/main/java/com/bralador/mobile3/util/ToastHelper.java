package com.bralador.mobile3.util;

import android.content.Context;

import com.bralador.mobile.Base;

public final class ToastHelper {

    public static void showToastShort(Context context, int string) {
        Base.toastShort(context, string);
    }

    public static void showToastShort(Context context, CharSequence string) {
        // The context argument is not used here. Only the text is passed to Base.
        Base.toastShort(string.toString());
    }

    public static void showToastLong(Context context, int string) {
        Base.toastLong(context, string);
    }

    public static void showToastLong(Context context, CharSequence string) {
        Base.toastLong(string.toString());
    }
}
