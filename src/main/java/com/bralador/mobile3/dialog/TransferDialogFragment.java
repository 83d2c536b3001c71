/*
 * Shows a transfer summary line and a confirmation line inside the message dialog. Callers set the
 * summary values and the confirmation string resource before the dialog is shown. Both values are
 * saved in the instance state and restored in onCreate, so onCreateDialog can rebuild the text
 * after recreation. applyChanges formats the values into one styled line and sets the confirmation
 * text.
 */
package com.bralador.mobile3.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import com.bralador.mobile.tdacommon.ViewHolder;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.Utils;

public class TransferDialogFragment extends MessageDialogFragment {
    public static final String TAG = TransferDialogFragment.class.getSimpleName();

    private static int[] mViewIds = { R.id.transfer_dialog_message, R.id.transfer_dialog_confirmation };

    private ViewHolder mHolder;
    private String[] mValue;
    private int mTransferConfirmationMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the values stored under TAG and "msg" before onCreateDialog reads them.
        if (savedInstanceState != null) {
            setValue(savedInstanceState.getStringArray(TAG));
            setConfirmation(savedInstanceState.getInt("msg"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArray(TAG, getValue());
        outState.putInt("msg", mTransferConfirmationMessage);
    }

    public String[] getValue() {
        return mValue;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View layout = getLayoutInflater(savedInstanceState).inflate(R.layout.transfer_dialog, null);
        mHolder = new ViewHolder(layout, mViewIds);
        super.setCustomView(layout);

        applyChanges();

        return super.onCreateDialog(savedInstanceState);
    }

    private void applyChanges() {
        // Places the values into "%1" to "%5" with alternating styles: for values {a, b, c, d, e},
        // a, c and e get the primary style and b and d the secondary style.
        SpannableString message = Utils.simpleFormatWithTextApperances(mHolder.getTextView(R.id.transfer_dialog_confirmation).getContext(),
                "%1 %2 %3 %4 %5", mValue, new int[] { R.style.Body1Text_Primary, R.style.Body1Text_Secondary, R.style.Body1Text_Primary,
                        R.style.Body1Text_Secondary, R.style.Body1Text_Primary});

        mHolder.setTextViewText(R.id.transfer_dialog_message, message);
        // mTransferConfirmationMessage is a string resource id and must be set before the dialog
        // is built.
        mHolder.setTextViewText(R.id.transfer_dialog_confirmation, getResources().getString(mTransferConfirmationMessage));
    }

    public void setValue(String[] value) {
        this.mValue = value;
    }

    public void setConfirmation(int message) {
        this.mTransferConfirmationMessage = message;
    }
}
