/*
 * Builds and shows a modal choice dialog as soon as the object is constructed, taking its title
 * from showLoginOption and having each button forward straight to the caller's Callback without
 * extra work.
 */
package com.bralador.xplat.core.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bralador.xplat.core.R;

/**
 * Dialog offering the identity fallback, a cancel option and, when {@code showLoginOption} is set,
 * logging in as a new user. The cancel button reports {@code onNegativeButtonClicked} and the
 * new-user button reports {@code onNeutralButtonClicked}.
 */
public class OtherLoginOptionsDialog {

    public interface Callback {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();

        void onNeutralButtonClicked();
    }

    private boolean showLoginOption;
    private Context context;
    private Callback callback;

    /**
     * The Boolean argument is unboxed into the field, so passing null throws NullPointerException
     * before any dialog appears.
     */
    public OtherLoginOptionsDialog(Boolean showLoginOption, Context context, Callback callback) {
        this.showLoginOption = showLoginOption;
        this.context = context;
        this.callback = callback;

        showDialog();
    }

    private void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MaterialDialog);
        // The login-wording title is used when the new-user button will be added; otherwise the
        // confirm wording is used.
        if (showLoginOption) {
            dialogBuilder.setTitle(R.string.xplat_other_login_options_dialog_title_login);
        } else {
            dialogBuilder.setTitle(R.string.xplat_other_login_options_dialog_title_confirm);
        }

        dialogBuilder.setMessage("");

        dialogBuilder.setPositiveButton(R.string.xplat_btn_identity_fallback, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callback.onPositiveButtonClicked();
            }
        });

        dialogBuilder.setNeutralButton(R.string.xplat_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callback.onNegativeButtonClicked();
            }
        });

        // Without showLoginOption only two buttons appear, so onNeutralButtonClicked can never
        // fire.
        if (showLoginOption) {
            dialogBuilder.setNegativeButton(R.string.xplat_btn_login_new_user, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    callback.onNeutralButtonClicked();
                }
            });
        }

        // Touching outside does not dismiss the dialog, but the cancelable setting keeps the
        // builder's default, so the back key can close it with no callback at all.
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
