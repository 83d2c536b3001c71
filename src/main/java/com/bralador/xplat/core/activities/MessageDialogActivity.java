/*
 * Presents a MessageInfo as a dialog-styled activity and returns the chosen button's label through
 * a statically held MessageCallback. createIntent stores the callback and parcels the message.
 * onCreate shows the title, the message and only those buttons whose labels are non-null, and a
 * click or a cancel reports one MessageResult and finishes.
 */
package com.bralador.xplat.core.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bralador.xplat.core.MessageCallback;
import com.bralador.xplat.core.MessageInfo;
import com.bralador.xplat.core.MessageResult;

public class MessageDialogActivity extends DialogActivity {

    private static final String EXTRA_MESSAGE_INFO = "messageinfo";

    /**
     * Static so the callback survives the trip through the intent; it is never cleared, so each
     * result goes to whichever callback createIntent set last.
     */
    private static MessageCallback messageCallback;

    public static Intent createIntent(Context context, MessageInfo messageInfo, MessageCallback callback) {
        messageCallback = callback;

        Intent intent = new Intent(context, MessageDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MESSAGE_INFO, messageInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageInfo info = getIntent().getParcelableExtra(EXTRA_MESSAGE_INFO);

        setTitleText(info.getTitle());
        setMessageText(info.getMessage());

        if (info.getPositiveButton() != null) {
            setPositiveButton(info.getPositiveButton(), true);
        }

        if (info.getNegativeButton() != null) {
            setNegativeButton(info.getNegativeButton(), true);
        }

        if (info.getNeutralButton() != null) {
            setNeutralButton(info.getNeutralButton(), true);
        }
    }

    /**
     * button is the clicked button's label, or null on cancel; the activity finishes even when no
     * callback is set.
     */
    private void sendResult(String button) {
        if (messageCallback != null) {
            messageCallback.result(new MessageResult(button));
        }

        finish();
    }

    @Override
    protected void onDialogCanceled() {
        sendResult(null);
    }

    @Override
    protected void onButtonClick(int which) {
        // Labels are read again from the intent rather than cached, and a which value outside the
        // three cases neither reports nor finishes.
        MessageInfo info = getIntent().getParcelableExtra(EXTRA_MESSAGE_INFO);

        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                sendResult(info.getPositiveButton());
                break;
            case Dialog.BUTTON_NEGATIVE:
                sendResult(info.getNegativeButton());
                break;
            case Dialog.BUTTON_NEUTRAL:
                sendResult(info.getNeutralButton());
                break;
        }
    }

}
