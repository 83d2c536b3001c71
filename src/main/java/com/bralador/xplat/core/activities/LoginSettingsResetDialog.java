/*
 * Shows a modal confirmation dialog as soon as the object is constructed. Each of its two buttons
 * logs a page-view event through XplatCoreLib and then forwards the choice to the caller's
 * Callback. Touches outside the dialog do not dismiss it, but the builder's default cancelable
 * setting is left unchanged, so the back key can still close it without any callback.
 */
package com.bralador.xplat.core.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bralador.xplat.core.R;
import com.bralador.xplat.core.XplatCoreLib;

public class LoginSettingsResetDialog {

    public interface Callback {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    private Context context;
    private Callback callback;

    /**
     * Constructing the object displays the dialog at once; context supplies both the strings and
     * the window the dialog is attached to.
     */
    public LoginSettingsResetDialog(Context context, Callback callback)
    {
        this.context = context;
        this.callback = callback;
        showDialog();
    }

    private void showDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context, R.style.MaterialDialog);
        dialogBuilder.setTitle(context.getString(R.string.xplat_login_new_user_dialog_title));
        dialogBuilder.setMessage(context.getString(R.string.xplat_login_new_user_message));

        dialogBuilder.setPositiveButton(R.string.xplat_btn_yes_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                XplatCoreLib.getXplatCore().reportPageView("reset settings warning:continue");
                callback.onPositiveButtonClicked();
            }
        });

        // The "no" choice sits in the neutral slot but reports onNegativeButtonClicked.
        dialogBuilder.setNeutralButton(R.string.xplat_btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                XplatCoreLib.getXplatCore().reportPageView("reset settings warning:no");
                callback.onNegativeButtonClicked();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
